/*
 * Runs the whole extension against the file named by the file system property, printing rather
 * than asserting: what isSupported, initMe and viewFile return, which activity viewFile started,
 * and each status event. The share step then waits for IntentSendHandlerActivity to finish before
 * the extension is disposed.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Does the AIR runtime's part, and no more: loads the extension, hands its context the activity
 * and a status event listener, and calls its functions by the names ActionScript uses; then
 * shares the file with IntentSendHandlerActivity, as Android does for a sending app.
 * Run: mvn test -Dtest=ExtensionHostExample -Dfile=PATH
 */
@RunWith( RobolectricTestRunner.class )
public class ExtensionHostExample {
	@Test
	public void run() throws InterruptedException {
		String path = System.getProperty( "file" );
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		DTNativeExtension extension = new DTNativeExtension();
		extension.initialize();
		FREContext context = extension.createContext( "" );
		context.setActivity( activity );
		CountDownLatch received = new CountDownLatch( 1 );
		context.setStatusEventListener( ( code, level ) -> {
			// The level of a status event carries a path, so when it names an existing file its
			// length in bytes is shown too.
			System.out.println( "status event : " + code + " " + level + ( new File( level ).isFile() ? " (" + new File( level ).length() + " bytes)" : "" ) );
			received.countDown();
		} );
		Map<String, FREFunction> functions = context.getFunctions();

		System.out.println( "isSupported : " + functions.get( "isSupported" ).call( context, new FREObject[ 0 ] ).getAsBool() );
		// initMe comes before the share so the context is already connected when the handler
		// dispatches its event.
		System.out.println( "initMe : " + functions.get( "initMe" ).call( context, new FREObject[ 0 ] ) );
		FREObject[] file = { FREObject.newObject( path ) };
		System.out.println( "viewFile : \"" + functions.get( "viewFile" ).call( context, file ).getAsString() + "\"" );
		Intent started = shadowOf( activity ).getNextStartedActivity();
		// Null when viewFile started no activity, for example after an error result.
		System.out.println( "started : " + ( started == null ? null : started.getAction() + " " + started.getData() + " " + started.getType() ) );

		// What Android and a sending app do: share the file with IntentSendHandlerActivity.
		Intent share = new Intent( Intent.ACTION_SEND ).putExtra( Intent.EXTRA_STREAM, Uri.fromFile( new File( path ) ) );
		IntentSendHandlerActivity handler = Robolectric.buildActivity( IntentSendHandlerActivity.class, share ).setup().get();
		// Robolectric runs the main looper only when told, so each round advances it 100 ms of
		// virtual time and sleeps 100 ms of real time for the background copy; 600 rounds cap the
		// wait at about a minute.
		for( int i = 0; i < 600 && !handler.isFinishing(); i++ ){
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
			Thread.sleep( 100 );
		}
		// The result of await is ignored: if no event comes within two seconds the run simply goes
		// on to dispose.
		received.await( 2, TimeUnit.SECONDS );

		extension.dispose();
	}
}
