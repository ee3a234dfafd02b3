/*
 * Exposes three named native functions to the AIR side and lets native code deliver a status event
 * once the AIR app is up. waitForFlexAndDispatchEventAsync brings the package's launch activity to
 * the front on a new thread. It then blocks until initMe calls setConnectedToFlex(true) or 60
 * seconds pass, and dispatches the event in either case.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DTNativeExtensionContext extends FREContext {
	private final String TAG = DTNativeExtensionContext.class.getCanonicalName(); 

	/**
	 * Single-use gate: once counted down it stays open, so later waits return at once even if the
	 * flag goes false and then true again.
	 */
	private CountDownLatch latch = new CountDownLatch( 1 );
	private boolean _isConnectedToFlex = false;
	
	@Override
	public void dispose() {
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a fresh map holding new function objects.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put( "initMe", new DTNativeInitFunction() );
		functionMap.put( "isSupported", new DTNativeIsSupportedFunction() );
		functionMap.put( "viewFile", new DTNativeViewFileFunction() );
		return functionMap;
	}

	public void waitForFlexAndDispatchEventAsync( final Activity activity, final String eventName, final String param ){
		new Thread( new Runnable() {
			public void run() {
				startFlexAppActivity( activity );
				if( ! isConnectedToFlex() ){
					try {
						Log.d( TAG, "Waiting for Flex Activity" );
						// On timeout or interruption the thread still falls through to the
						// dispatch below, so the event is never dropped.
						latch.await( 60, TimeUnit.SECONDS );
						Log.d( TAG, "End await !" );
					} catch( InterruptedException e ){ /* Nothing to do */ }
				}else{
					Log.d( TAG, "Flex activity already started" );
				}
				dispatchStatusEventAsync( eventName, param );
			}
		}).start();
	}
	
	private void startFlexAppActivity( Activity activity ){
		PackageManager pm = activity.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage( activity.getPackageName() );
		if( launchIntent != null ){
			Log.d( TAG, "Starting activity : " + launchIntent.getPackage() + " / " + launchIntent.getAction() + "!!" );
			Log.d( TAG, "CompontentInfo : " + launchIntent.getComponent().getClassName() );
			launchIntent.addCategory( Intent.CATEGORY_LAUNCHER );
			activity.startActivity( launchIntent );
		}else{
			Log.e( TAG, "Launch intent is null" );
		}
	}

	public boolean isConnectedToFlex() {
		return _isConnectedToFlex;
	}

	public void setConnectedToFlex(boolean isConnectedToFlex) {
		// Only a change counts, so repeated true calls count the latch down once.
		if(isConnectedToFlex != _isConnectedToFlex)
		{
			_isConnectedToFlex = isConnectedToFlex;
			if(isConnectedToFlex)
				latch.countDown();
		}
	}
}
