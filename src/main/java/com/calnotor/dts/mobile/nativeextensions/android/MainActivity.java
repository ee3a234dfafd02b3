/*
 * Shows a progress title and bar from the activity_main layout, with no title bar. The two setters
 * look the views up by id on each call.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MainActivity extends Activity {
	private final String TAG = MainActivity.class.getCanonicalName();

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		Log.d( TAG, "onCreate" );
		super.onCreate( savedInstanceState );

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView(R.layout.activity_main);
	}

	public void setProgressFileName( String fileName ){
		TextView progressTitle = findViewById( R.id.progressTitle );
		
		try {
			// Fills the progressTitleText resource with the file name, and falls back to a plain
			// format string if that throws.
			progressTitle.setText( getString( R.string.progressTitleText, fileName ) );
		} catch( Exception e ){
			progressTitle.setText( String.format( "Fuck !! %1$s", fileName ) );
			e.printStackTrace();
		}
	}

	public void setProgressValue( int value, int max ){
		// The logged figure is value divided by 10, so a value of 250 logs 25%.
		Log.d( TAG, "Progress = " + ( value / 10 ) + "%" );
		try {
		ProgressBar progressBar = findViewById( R.id.progressBar );
		progressBar.setMax( max );
		progressBar.setProgress( value );}catch(Exception e){e.printStackTrace();}
	}
}
