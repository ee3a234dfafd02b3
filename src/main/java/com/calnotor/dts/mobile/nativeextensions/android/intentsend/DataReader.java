package com.calnotor.dts.mobile.nativeextensions.android.intentsend;

import android.os.Bundle;

import com.calnotor.dts.mobile.nativeextensions.android.IntentSendHandlerActivity;

/**
 * Turns the extras of a received share intent into a file. The handler tries readers in list order
 * and uses only the first whose canHandle is true.
 */
public interface DataReader {
	
	/**
	 * Returns true if the reader can handle the content of the intent
	 * described in the bundle
	 * @param bundle
	 * @return
	 */
	public boolean canHandle(Bundle bundle);
	
	/**
	 * Will attempt to saved content to a file and return its full path
	 * @param callingActivity
	 * @param bundle 
	 * @param destinationFolder
	 * @return
	 * @throws IntentSendException 
	 */
	public String saveContentToFile(IntentSendHandlerActivity callingActivity, Bundle bundle, String destinationFolder) throws IntentSendException;
}
