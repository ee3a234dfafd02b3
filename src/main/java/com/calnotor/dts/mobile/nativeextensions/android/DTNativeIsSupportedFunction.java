/*
 * Answers ActionScript's isSupported call with a boolean true wrapped in an FREObject, or with
 * null when the wrap throws, after logging the message under the class's canonical name.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Backs the "isSupported" function: this Android code is the supported platform, so it returns true.
 */
public class DTNativeIsSupportedFunction implements FREFunction {
	private final String TAG = DTNativeIsSupportedFunction.class.getCanonicalName();

	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs ) {
		FREObject result = null;

		try{
			result = FREObject.newObject( true );
		}catch( Exception e ){
			// Only the message is logged, not the stack, and the call still returns normally with
			// result left null.
			Log.e( TAG, "Could not create return value, message = " + e.getMessage() );
		}

		return result;
	}
}
