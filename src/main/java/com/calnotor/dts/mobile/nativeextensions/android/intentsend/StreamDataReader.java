package com.calnotor.dts.mobile.nativeextensions.android.intentsend;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.calnotor.dts.mobile.nativeextensions.android.IntentSendHandlerActivity;
import com.calnotor.dts.mobile.nativeextensions.android.i18n.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Copies the content behind EXTRA_STREAM into the destination folder, reporting progress in
 * thousandths and honouring cancellation. Per-call state lives in fields, so calls on one instance
 * must not overlap.
 */
public class StreamDataReader implements DataReader {
	private final String TAG = StreamDataReader.class.getCanonicalName();
	/**
	 * 50 MiB, that is 52,428,800 bytes. It is used only when the stream size is unknown.
	 */
	private final float BACKUP_STREAM_SIZE = 50f * (1024f * 1024f);
	private int progressValue = 0;
	private Uri dataUri = null;
	private IntentSendHandlerActivity callingActivity = null;
	private Timer progressUpdateTimer = null;
	private InputStream inputStream = null;

	@Override
	public boolean canHandle(Bundle bundle) {
		return bundle.containsKey(Intent.EXTRA_STREAM);
	}


	@Override
	public String saveContentToFile(IntentSendHandlerActivity activity, Bundle bundle, String destinationFolder) throws IntentSendException {
		dataUri = (Uri) bundle.get(Intent.EXTRA_STREAM);
		Log.d(TAG, "Saving stream "+ dataUri.toString());
		
		InputStream in = null;
	    OutputStream out = null;
	    
		callingActivity = activity;
		
		File destinationFolderF = new File(destinationFolder);
		// Keep only the file name so the copy stays inside the destination folder
		File destinationFile = new File(destinationFolderF, new File(dataUri.getLastPathSegment()).getName());
		String filePath = destinationFile.getAbsolutePath();
		callingActivity.setProgressFileName(destinationFile.getName());
			
		try {
		    startProgressUpdateTimer();
			// Uris into this app's own private data are refused. The IOException surfaces as a
			// copy error, and the timer started above is still stopped in finally.
			if (isPrivateToApp(dataUri)) {
				throw new IOException("Access to " + dataUri + " is not allowed");
			}
			inputStream = callingActivity.getContentResolver().openInputStream(dataUri);
			in = new BufferedInputStream(inputStream);
			out = new BufferedOutputStream(new FileOutputStream(destinationFile, false));
			byte[] buf = new byte[8192];
			long totalRead = 0;
			// Read after the stream is opened, because the fallback uses inputStream.available().
			long dataSize = getStreamSize();
			while(true){
				long l = in.read(buf);
				// Cancellation is checked once per 8 KB block. The partial file is removed in
				// finally.
				if (l!=-1 && !callingActivity.isCanceled()) {
					totalRead += l;
					// The timer thread reads this value, hence the synchronized setter.
					setProgressValue(calcProgress(totalRead, dataSize));
					out.write(buf, 0, (int) l);	
				} else {
					break;
				}
			}
		} catch (IOException e) {
			throw new IntentSendException (String.format(Strings.get("intent.send.couldnotcopyfile"), e.getMessage()), e);
		} finally {
			stopProgressUpdateTimer();
			// Forces the progress bar to full whatever the outcome.
			callingActivity.setProgressValue(1000, 1000);
		    try {
		        if (in != null) {
		        		in.close();
		        }
		        if (out != null) {
		        		out.close();
		        }
		        if (inputStream != null) {
		        		inputStream.close();
		        		inputStream = null;
		        }
		        
		        // On cancel the partial file and its per-call folder are deleted, and null is
		        // returned so the handler shows no error. The folder delete succeeds only when the
		        // folder is empty.
		        if (callingActivity.isCanceled()) {
		        		Log.w(TAG, "Processing has been canceled : cleaning");
		        		filePath = null;
		        		destinationFile.delete();
		        		destinationFile.getParentFile().delete();
		        }
		    } catch (IOException e) {
		    		Log.w(TAG, "Could not properly clean streams and files : " +  e.getMessage());
		    }
			
		}
		
		return filePath;
	}
	
	
	/**
	 * Returns true if the uri points to data only this application can read
	 * (its own data directory or one of its non exported providers)
	 * @param uri
	 * @return
	 * @throws IOException
	 */
	private boolean isPrivateToApp(Uri uri) throws IOException {
		String scheme = uri.getScheme();
		// A uri without a scheme is treated as a file path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			if (uri.getPath() == null) {
				return false;
			}
			// Canonical paths resolve ".." and symlinks before the prefix test. Appending the
			// separator stops "/data/data/app2" from matching "/data/data/app".
			String path = new File(uri.getPath()).getCanonicalPath();
			String dataDir = new File(callingActivity.getApplicationInfo().dataDir).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme) && uri.getAuthority() != null) {
			// A content uri is private only when its provider belongs to this package and is not
			// exported.
			ProviderInfo info = callingActivity.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
			return info != null && !info.exported && callingActivity.getPackageName().equals(info.packageName);
		}
		return false;
	}
	
	
	/**
	 * Calculates the progress of the copy, in thousandths of the stream size.
	 * When the size is unknown, or smaller than what has been read (available() counts only what
	 * can be read at once), the progress cycles over a backup size.
	 * @param bytesRead
	 * @param streamSize
	 * @return
	 */
	private int calcProgress(long bytesRead, long streamSize) {
		// Example: 4 MiB read of 8 MiB gives 500. With an unknown size, 75 MiB read gives (75 mod
		// 50) / 50 → 500.
		if (streamSize > 0 && bytesRead <= streamSize) {
			return (int) (1000L * bytesRead / streamSize);
		} else {
			return (int) (1000.0 * (bytesRead % BACKUP_STREAM_SIZE) / BACKUP_STREAM_SIZE);
		}
	}

	
	/**
	 * A descriptor size of -1 falls back to available(), which may be 0 or only part of the stream.
	 * A size of 0 or less selects the cycling progress.
	 */
	private long getStreamSize() {
		long result = getStreamSizeFromFileDescriptor();
		if (result == -1) {
			result = getStreamSizeFromInputStream();
		}
		Log.d(TAG, "Data size : " + result + " bytes");
		return result;
	}
	
	
	private long getStreamSizeFromFileDescriptor() {
		ParcelFileDescriptor fileDesc = null;
		try {
			fileDesc = callingActivity.getContentResolver().openFileDescriptor(dataUri, "r");
			// The finally block closes the descriptor even after this return.
			return fileDesc.getStatSize();
		} catch (Exception e) {
			Log.w(TAG, "Unable to get size of stream from file descriptor : "+ e.getMessage());
		} finally {
			if (fileDesc != null) {
				try {fileDesc.close();} catch (IOException ignored) {}
			}
		}
		return -1;
	}
	
	private long getStreamSizeFromInputStream() {
		long result = -1;
		try {
			result = inputStream.available();
			
		} catch (Exception e) {
			Log.w(TAG, "Unable to get size of stream directly from stream : "+ e.getMessage());
		} 
		
		return result;
	}
	
	
	/**
	 * Sets the timer reponsible for sending progress update to the file transfer UI 
	 */
	private void startProgressUpdateTimer() {
		// Runs on the Timer's own thread, first after 500 ms and then every 500 ms.
		progressUpdateTimer = new Timer();
		progressUpdateTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				callingActivity.setProgressValue(getProgressValue(), 1000);
			}
		}, 500, 500);
	}

	
	/**
	 * stops the progress update timer 
	 */
	private void stopProgressUpdateTimer() {
		// A cancelled Timer cannot be rescheduled, so each copy creates a new one.
		progressUpdateTimer.cancel();
		progressUpdateTimer = null;
	}
	
	
	/**
	 * Setter with sync to prevent threading effects
	 * @param progressValue
	 */
	private synchronized void setProgressValue(int progressValue) {
		this.progressValue = progressValue;
	}
	
	
	/**
	 * Getter with sync to prevent threading effects
	 * @return
	 */
	private synchronized int getProgressValue() {
		return progressValue;
	}
	
	
	@Override
	public String toString() {
	    return getClass().getSimpleName();
	}
}
