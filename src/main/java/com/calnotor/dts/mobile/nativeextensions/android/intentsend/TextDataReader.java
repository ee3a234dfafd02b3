/*
 * Saves text shared through an intent extra into a new file in the destination folder. The extra
 * is either HTML or plain text, fixed at construction. The file name carries the current timestamp
 * and an extension matching the text kind. canHandle only checks that the chosen extra key is
 * present. saveContentToFile writes the whole text at once and reports full progress to the
 * activity.
 */
package com.calnotor.dts.mobile.nativeextensions.android.intentsend;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calnotor.dts.mobile.nativeextensions.android.IntentSendHandlerActivity;
import com.calnotor.dts.mobile.nativeextensions.android.i18n.Strings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TextDataReader implements DataReader {
	private final String TAG = TextDataReader.class.getCanonicalName();
	@SuppressLint("SimpleDateFormat")
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String extension = null;
	private String intentType = null;
	
	
	/**
	 * Only EXTRA_TEXT and EXTRA_HTML_TEXT are accepted; any other key fails at once with
	 * IllegalArgumentException, so extension is always set.
	 */
	public TextDataReader(String intentType) {
		this.intentType = intentType;
		
		if (intentType.equals(Intent.EXTRA_TEXT)) {
			extension = ".txt";
			
		} else if (intentType.equals(Intent.EXTRA_HTML_TEXT)) {
			extension = ".html";
			
		} else {
			throw new IllegalArgumentException(intentType + " can not be handled by this type of DataReader");
		}
	}
	
	
	@Override
	public boolean canHandle(Bundle bundle) {
		return bundle.containsKey(intentType);
	}

	
	@Override
	public String saveContentToFile(IntentSendHandlerActivity callingActivity, Bundle bundle, String destinationFolder) throws IntentSendException {
		Log.d(TAG, "saving text to file");
		// canHandle has confirmed the key exists; the value is read as a CharSequence and
		// converted to a String.
		String data = bundle.getCharSequence(intentType).toString();
		
		// The name is the fixed prefix, then a yyyy-MM-dd HH:mm:ss timestamp, then .txt or .html;
		// the handler gives each call a fresh folder, so the seconds-level timestamp need not be
		// unique across transfers.
		File destinationFile = new File(destinationFolder, "fichier reçu le " + dateFormat.format(Calendar.getInstance().getTime()) + extension);
		String filePath = destinationFile.getAbsolutePath();
		Log.d(TAG, "trying to save to " + destinationFile);
		callingActivity.setProgressFileName(destinationFile.getName());
		
		FileWriter writer = null;

		try {
			writer = new FileWriter(destinationFile);
			writer.write(data);
			
		} catch (IOException e) {
			// Writer failures are wrapped with the localized message so the handler can show them
			// in a toast.
			throw new IntentSendException (String.format(Strings.get("intent.send.couldnotcreatefile"), e.getMessage()), e);
		} finally {
	        // Runs on success and failure alike, setting progress to 1000 of 1000 because there is
	        // no incremental copy; close errors are ignored.
	        callingActivity.setProgressValue(1000, 1000);
	        if (writer != null) { try {writer.close();} catch (Exception ignored) {} }
	    }
		return filePath;
	}
	
	
	@Override
	public String toString() {
	    return getClass().getSimpleName() + " (" + intentType + ")";
	}


}
