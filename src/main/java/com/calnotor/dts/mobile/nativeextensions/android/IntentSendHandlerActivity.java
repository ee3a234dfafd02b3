/*
 * Shows a centered file-name label and progress bar, and starts the send handling when launched
 * with ACTION_SEND. onCreate builds the views before handleIntent runs, so the IntentSendHandler
 * given this activity has a label and a bar to update through setProgressFileName and
 * setProgressValue. Pressing back sets a cancel flag, which isCanceled exposes; only a new
 * onCreate resets it.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnotor.dts.mobile.nativeextensions.android.i18n.Strings;
import com.calnotor.dts.mobile.nativeextensions.android.intentsend.IntentSendHandler;

public class IntentSendHandlerActivity extends Activity {

	private final String TAG = IntentSendHandlerActivity.class.getCanonicalName();
	private TextView textView = null;
	private ProgressBar progressBar = null;
	private boolean canceled = false;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		layoutGui();
		canceled = false;
		handleIntent();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Only the back key sets the flag. The key is still passed on, which by default finishes
		// the activity.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			Log.d( TAG, "Back key pressed : canceling" );
			canceled = true;
		}
		return super.onKeyDown( keyCode, event );
	}

	protected void handleIntent() {
		String action = getIntent().getAction();
		Log.d( TAG, "handleIntent, action = " + action );

		// Any other action leaves the empty progress screen showing with nothing started.
		if( Intent.ACTION_SEND.equals( action ) ){
			IntentSendHandler handler = new IntentSendHandler( this );
			handler.handleIntentAsync();
		}
	}

	private void layoutGui() {
		// Must run before setContentView, as Android requires for window features.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		RelativeLayout relLayout = new RelativeLayout( this );  
		relLayout.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT ) );
		relLayout.setBackgroundColor( 0xFFFFFFFF );

		LinearLayout linLayout = new LinearLayout( this );
		// A column 240 dp wide, centered both ways on the white background.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( dips( 240 ), LayoutParams.WRAP_CONTENT );
		params.addRule( RelativeLayout.CENTER_HORIZONTAL );
		params.addRule( RelativeLayout.CENTER_VERTICAL );
		linLayout.setLayoutParams( params );
		linLayout.setOrientation( LinearLayout.VERTICAL );
		linLayout.setBackgroundColor( 0xFFFFFFFF );
		linLayout.setPadding( dips( 10 ), 0, dips( 10 ), 0 );

		textView = new TextView( this );
		textView.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		textView.setText( "" );  

		progressBar = new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal);


		int dp5 = dips( 5 );
		// The eight values are the x and y radii of the four corners, giving 5 dp rounding on
		// every corner.
		float[] roundedCorners = new float[] { dp5, dp5, dp5, dp5, dp5, dp5, dp5, dp5 };
		ShapeDrawable pgDrawable = new ShapeDrawable( new RoundRectShape( roundedCorners, null, null ) );
		pgDrawable.getPaint().setColor( Color.parseColor( "#63B030" ) );
		// Clipping from the left makes the green fill grow from left to right as the progress
		// level rises.
		ClipDrawable progress = new ClipDrawable( pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL );
		progressBar.setProgressDrawable( progress );
		progressBar.setBackgroundDrawable( this.getResources().getDrawable( android.R.drawable.progress_horizontal ) );
		progressBar.setLayoutParams( new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		// Initial scale only; setProgressValue replaces max on every update.
		progressBar.setMax( 1000 );
		
		linLayout.addView( textView );
		linLayout.addView( progressBar );
		
		relLayout.addView( linLayout );
		setContentView( relLayout );  
	}

	private int dips( float dips ) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Adds 0.5 before truncating to round to the nearest pixel. At density 1.5, 5 dp is 7.5
		// plus 0.5, giving 8 px, and 240 dp gives 360 px.
		return (int) ( 0.5f + ( dips * metrics.density ) );
	}

	public void setProgressFileName( String fileName ) {
		// The template is looked up by key and receives the file name as its first argument.
		String title = String.format( Strings.get( "intent.send.progresstitle" ), fileName );
		// Sets the text directly, unlike setProgressValue, so callers off the UI thread must post
		// this call themselves.
		textView.setText( title );
		Log.d( TAG, title );
	}

	public void setProgressValue( final int value, final int max ) {
		// Posted to the UI thread because the caller may be running on a background thread.
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				progressBar.setMax( max );
				progressBar.setProgress( value );
			}
		} );
		// Integer math gives a whole percentage: value 250 with max 1000 logs 25.
		Log.d( TAG, String.format( "Progression : %1$d", ( value * 100 ) / max ) );
	}

	public boolean isCanceled(){
		return canceled;
	}
}
