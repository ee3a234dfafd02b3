/*
 * Holds one static helper that captures a Throwable's printed stack trace as a String by printing
 * it into an in-memory writer.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils {
	/**
	 * Returns the stack trace that printStackTrace would print, causes included.
	 */
	public static String stackTraceToString( Throwable e ){
		StringWriter writer = new StringWriter();
		e.printStackTrace( new PrintWriter( writer ) );
		return writer.toString();
	}
}
