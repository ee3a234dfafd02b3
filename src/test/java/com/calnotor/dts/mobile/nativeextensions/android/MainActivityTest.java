/*
 * Checks that MainActivity's setters drive its progress views: setProgressFileName puts the name
 * after Saving file in the title, and setProgressValue sets the bar's progress and maximum.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import static org.junit.Assert.assertEquals;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {
	@Test
	public void showsTheFileNameAndProgress() {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		activity.setProgressFileName( "a.pdf" );
		// 250 of 1000 shows as progress 250 with max 1000, so the values reach the bar unscaled.
		activity.setProgressValue( 250, 1000 );

		assertEquals( "Saving file a.pdf", ( (TextView)activity.findViewById( R.id.progressTitle ) ).getText().toString() );
		ProgressBar progressBar = activity.findViewById( R.id.progressBar );
		assertEquals( 250, progressBar.getProgress() );
		assertEquals( 1000, progressBar.getMax() );
	}
}
