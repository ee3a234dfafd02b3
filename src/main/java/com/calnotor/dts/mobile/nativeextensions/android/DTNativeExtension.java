/*
 * Serves one shared extension context to the AIR runtime. createContext ignores its type argument
 * and returns a static instance that is built on first use. dispose drops that instance, so the
 * next request builds a new one.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class DTNativeExtension implements FREExtension {
	private static final String TAG = DTNativeExtension.class.getCanonicalName();
	private static DTNativeExtensionContext instance = null;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String type) {
		return getContextInstance();
	}

	@Override
	public void dispose() {
		Log.d( TAG, "Native extension dispose" );
		instance = null;
	}

	/**
	 * Public and static so the same context can be fetched outside createContext, creating it if
	 * no instance exists yet.
	 */
	public static DTNativeExtensionContext getContextInstance(){
		Log.d( TAG, "Création du contexte" );
		if( instance == null ){
			Log.d( TAG, "Contexte non encore existant" );
			instance = new DTNativeExtensionContext();
		}else{
			Log.d( TAG, "Contexte déjà existant" );
		}
		return instance;
	}
}
