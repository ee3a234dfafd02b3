/*
 * Handles initMe by marking the shared context as connected. This releases any thread waiting to
 * dispatch an event, and the call returns null.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class DTNativeInitFunction implements FREFunction {
	private final String TAG = DTNativeInitFunction.class.getCanonicalName();

	public FREObject call(FREContext context, FREObject[] args) {

		Log.d( TAG, "InitMe !" );
		
		// Throws ClassCastException if it is given any other context type.
		DTNativeExtensionContext ctx = (DTNativeExtensionContext)context;
		ctx.setConnectedToFlex( true );
		
		return null;
	}
}
