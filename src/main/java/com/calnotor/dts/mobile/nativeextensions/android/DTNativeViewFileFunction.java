/*
 * Opens the file named by the first argument in whichever app handles ACTION_VIEW for its MIME
 * type. The outcome comes back as a string: empty on success, could_not_find_file,
 * no_application_found, or unkown followed by the exception message.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.util.Locale;

public class DTNativeViewFileFunction implements FREFunction {
	private final String TAG = DTNativeViewFileFunction.class.getCanonicalName();
	
	@Override
	public FREObject call( FREContext context, FREObject[] passedArgs ) {
		FREObject result;
		
		// A missing first argument raises an index exception, which the generic catch turns into
		// an unkown result.
		try {
			String filePath = passedArgs[ 0 ].getAsString();
			Log.d( TAG, "filePath = " + filePath );
			
			File f = new File( filePath );
			// Checked first so that a missing file yields its own result code and no activity is
			// started.
			if( f.exists() ){
				Uri fileUri = Uri.fromFile( f );
				Log.d( TAG, "uri = " + fileUri );
				String mimeType = getMimeType( filePath ); 
				Log.d( TAG, "mimeType = " + mimeType );
				startViewActivity( context, fileUri, mimeType );
				
				result = createReturnValue( "" );
			}else{
				Log.e( TAG, "File " + filePath + " does not exist" );
				result = createReturnValue( "could_not_find_file" );
			}
		} catch( ActivityNotFoundException e ){
			// This catch must stay before the generic one, since ActivityNotFoundException is
			// itself an Exception and would otherwise never be reached.
			Log.e( TAG, "Not activity found to open file : " + e.getMessage() );
			result = createReturnValue( "no_application_found" );
		} catch( Exception e ){
			e.printStackTrace();
			result = createReturnValue( "unkown " + e.getMessage() );
		}
		
		return result;
	}
	
	private void startViewActivity( FREContext context, Uri fileUri, String mimeType ){
		Intent intent = new Intent();	
		intent.setAction( Intent.ACTION_VIEW );	 
		intent.setDataAndType( fileUri, mimeType );
		
		Log.d( TAG, "about to startActivity" );
		
		context.getActivity().startActivity( intent );
	}
	
	private FREObject createReturnValue( String value ){
		FREObject result = null;
		
		try{
			// If wrapping fails, the error is logged and null is returned, so call hands null back
			// to the AIR side.
			result = FREObject.newObject( value );
		}catch( Exception e ){
			Log.e( TAG, "Could not create return value : '" + value + "', message = " + e.getMessage() );
		}
		
		return result;
	}
	
	/**
	 * For "report.PDF" the extension is "pdf". A path with no dot, or an extension the map does not know,
	 * keeps "application/data".
	 */
	private String getMimeType( String filepath ) {
		String mimeType = "application/data";
		if( filepath.lastIndexOf( "." ) != -1 ){
			String ext = filepath.substring( filepath.lastIndexOf( "." ) + 1 );
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String extMimeType = mime.getMimeTypeFromExtension( ext.toLowerCase( Locale.ENGLISH ) );
			if( extMimeType != null ){
				mimeType = extMimeType;
			}
		}
		return mimeType;
	}
}
