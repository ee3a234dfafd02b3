/*
 * Processes a share intent for the calling activity. It picks the first registered reader whose
 * canHandle accepts the intent extras and has it write the content into a freshly made folder. It
 * then dispatches a FILE_RECEIVED event with the resulting path through the extension context.
 * Readers are tried in registration order, and the reader list is static and shared by all
 * instances. Reader errors and unmatched content end in a toast on the UI thread, and handleIntent
 * finishes the activity after either a result or a caught exception.
 */
package com.calnotor.dts.mobile.nativeextensions.android.intentsend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.calnotor.dts.mobile.nativeextensions.android.DTNativeExtension;
import com.calnotor.dts.mobile.nativeextensions.android.DTNativeExtensionContext;
import com.calnotor.dts.mobile.nativeextensions.android.IntentSendHandlerActivity;
import com.calnotor.dts.mobile.nativeextensions.android.Utils;
import com.calnotor.dts.mobile.nativeextensions.android.i18n.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class IntentSendHandler {
	private final String TAG = IntentSendHandler.class.getCanonicalName();
	private DTNativeExtensionContext context = null;
	private IntentSendHandlerActivity activity = null;
	
	/**
	 * Built by the first constructor call and shared by every handler; list order sets reader
	 * priority.
	 */
	private static ArrayList<DataReader> dataReaders = null;
	
	
	public IntentSendHandler(IntentSendHandlerActivity callingActivity)  {
		this.context = DTNativeExtension.getContextInstance();
		this.activity = callingActivity;
		initDataReadersMap();
	}

	
	@SuppressWarnings("boxing")
	private void initDataReadersMap() {
		if (dataReaders == null) {
			dataReaders = new ArrayList<DataReader>();
		
			// Index order matters: a share carrying both a stream and text is saved as the stream,
			// and HTML text wins over plain text.
			dataReaders.add(0, new StreamDataReader());
			dataReaders.add(1, new TextDataReader(Intent.EXTRA_HTML_TEXT));
			dataReaders.add(2, new TextDataReader(Intent.EXTRA_TEXT));
		}
	}
	
	
	/**
	 * handles the incoming intent in background
	 */
	public void handleIntentAsync() {
		// If no extension context was obtained, the call does nothing.
		if (context != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					handleIntent();
				}
			}).start();
		}
	}
	
	
	/**
	 * handles the incoming intent 
	 */
	public void handleIntent() {
		Log.d(TAG, "handleIntent");
		
		try {
			Intent inputIntent = activity.getIntent();
			Bundle bundle = inputIntent.getExtras();
			String filePath = null;
			
			// getDestinationFolder is called only for the matching reader, so a temp folder is
			// created only when some reader accepts the extras.
			for (DataReader dataReader : dataReaders) {
				Log.d(TAG, "Is data reader " + dataReader.toString() + " appropriate for this intent ?");
				if (dataReader.canHandle(bundle)) {
					Log.d(TAG, "yes it is !");
					filePath = dataReader.saveContentToFile(activity, bundle, getDestinationFolder());
					break;
				}
				Log.d(TAG, "no it ain't");
			}
			
			// A null path means either that no reader matched or that the stream reader returned
			// null after a cancel; the cancel flag tells them apart, so a cancel shows no toast.
			if (filePath != null) {
				Log.d(TAG, "Raising event !");
				context.waitForFlexAndDispatchEventAsync(activity, "FILE_RECEIVED", filePath);
			} else if (!activity.isCanceled()) {
				Log.e(TAG, "Did not find any reader for this type of content");
				safeToast(Strings.get("intent.send.nodatareader"));
			} else {
				Log.w(TAG, "Processing has been canceled");
			}
		} catch (IntentSendException e) {
			Log.e(TAG, "Data reader exception : " + e.getMessage());
			Log.e(TAG, Utils.stackTraceToString(e));
			safeToast(e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "Unexpected exception : " + e.getMessage());
			Log.e(TAG, Utils.stackTraceToString(e));
		}
		
		Log.d(TAG, "handleIntent : finished");
		// Reached after success or any caught exception, so the activity closes even when
		// processing failed.
		activity.finish();
	}
	
	
	
	/**
	 * Builds a unique folder per received item inside a temp directory under external storage,
	 * named received followed by a number chosen by createTempFile.
	 */
	private String getDestinationFolder() throws IntentSendException {
		try {
			File destinationFolder = new File(Environment.getExternalStorageDirectory(), "DTS Live");
			destinationFolder = new File(destinationFolder, "temp");
			
			if (!destinationFolder.exists()) {
				destinationFolder.mkdirs();
			}
			
			// Reserve a unique name, then turn it into a directory
			File tempFolder = File.createTempFile("received", "", destinationFolder);
			// The reserved file is deleted and recreated as a directory under the same name, so
			// each transfer gets its own folder and identically named files do not collide.
			tempFolder.delete();
			tempFolder.mkdirs();
			
			return tempFolder.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "Could not create temp folder : " + e.getMessage(), e);
			Log.e(TAG, Utils.stackTraceToString(e));
			// The localized template's %1$s receives the IO error message, and the IOException
			// becomes the cause.
			throw new IntentSendException (String.format(Strings.get("intent.send.couldnotcreatetempfolder"), e.getMessage()), e);
		}
	}
	
	
	/**
	 * Toasts must be shown on the UI thread, while handleIntent may run on the background thread
	 * started by handleIntentAsync.
	 */
	private void safeToast(final String message) {
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast = Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
				toast.show();
			}
		});
		
	}

	

}
