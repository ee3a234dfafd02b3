/*
 * Tests IntentSendHandlerActivity under Robolectric with a connected extension context whose
 * status events land in a queue as code and level pairs. Each test starts the activity with an
 * ACTION_SEND intent, pumps the main looper until it finishes, then inspects the queue, toasts and
 * files, covering stream copies, shared text or HTML, missing send action, cancelling with Back,
 * refused content and French messages.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.calnotor.dts.mobile.nativeextensions.android.i18n.Strings;

@RunWith( RobolectricTestRunner.class )
public class IntentSendHandlerActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final DTNativeExtension extension = new DTNativeExtension();
	/**
	 * Filled by the status event listener, which the context calls on the dispatching thread, so a
	 * blocking queue lets tests wait with a timeout.
	 */
	private final BlockingQueue<String[]> events = new LinkedBlockingQueue<String[]>();

	@Before
	public void connectFlex() {
		DTNativeExtensionContext context = (DTNativeExtensionContext)extension.createContext( "" );
		context.setStatusEventListener( ( code, level ) -> events.add( new String[] { code, level } ) );
		// initMe with null args connects the context to Flex so dispatches during a test are not
		// held back.
		context.getFunctions().get( "initMe" ).call( context, null );
	}

	@After
	public void dispose() {
		extension.dispose();
	}

	private IntentSendHandlerActivity start( Intent share ) {
		// setAction forces ACTION_SEND onto every intent passed in; setup takes the activity
		// through create, start and resume.
		return Robolectric.buildActivity( IntentSendHandlerActivity.class, share.setAction( Intent.ACTION_SEND ) ).setup().get();
	}

	private IntentSendHandlerActivity waitForFinish( IntentSendHandlerActivity activity ) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds, each idling the main looper so posted UI
		// work and finish run; the last idle flushes what the final round posted.
		for( int i = 0; i < 200 && !activity.isFinishing(); i++ ){
			Thread.sleep( 50 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( activity.isFinishing() );
		return activity;
	}

	private File received() throws InterruptedException {
		// poll gives null after five seconds, so a missing event fails on the array access instead
		// of hanging.
		String[] event = events.poll( 5, TimeUnit.SECONDS );
		assertEquals( "FILE_RECEIVED", event[ 0 ] );
		return new File( event[ 1 ] );
	}

	private void assertRefused( Intent share, String toast ) throws InterruptedException {
		waitForFinish( start( share ) );
		// The actual toast text is the failure message, and the expected toast is a regular
		// expression matched against the whole text.
		assertTrue( ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches( toast ) );
		assertNull( events.poll( 300, TimeUnit.MILLISECONDS ) );
	}

	@Test
	public void copiesASharedFileAndDispatchesItsPath() throws Exception {
		byte[] data = new byte[ 30000 ];
		// Seed 1 makes the 30000 bytes the same on every run.
		new Random( 1 ).nextBytes( data );
		File file = folder.newFile( "photo.jpg" );
		Files.write( file.toPath(), data );

		IntentSendHandlerActivity activity = waitForFinish( start( new Intent().putExtra( Intent.EXTRA_STREAM, Uri.fromFile( file ) ) ) );
		File copy = received();
		assertEquals( "photo.jpg", copy.getName() );
		// The copy keeps the shared file's name inside a folder whose name starts with received.
		assertTrue( copy.getParentFile().getName().startsWith( "received" ) );
		assertArrayEquals( data, Files.readAllBytes( copy.toPath() ) );
		assertEquals( "Saving file photo.jpg", ReflectionHelpers.<TextView>getField( activity, "textView" ).getText().toString() );
		ProgressBar progressBar = ReflectionHelpers.getField( activity, "progressBar" );
		// A finished copy leaves the progress bar full.
		assertEquals( progressBar.getMax(), progressBar.getProgress() );
		assertEquals( MainActivity.class.getName(), shadowOf( activity ).getNextStartedActivity().getComponent().getClassName() );
	}

	@Test
	public void savesSharedTextOrHtmlPreferringHtml() throws Exception {
		waitForFinish( start( new Intent().putExtra( Intent.EXTRA_TEXT, "some text" ) ) );
		File text = received();
		assertTrue( text.getName().endsWith( ".txt" ) );
		assertEquals( "some text", new String( Files.readAllBytes( text.toPath() ), "UTF-8" ) );

		// When both extras are present the HTML wins and is saved as an .html file.
		waitForFinish( start( new Intent().putExtra( Intent.EXTRA_TEXT, "some text" ).putExtra( Intent.EXTRA_HTML_TEXT, "<b>html</b>" ) ) );
		File html = received();
		assertTrue( html.getName().endsWith( ".html" ) );
		assertEquals( "<b>html</b>", new String( Files.readAllBytes( html.toPath() ), "UTF-8" ) );

		// A styled CharSequence is saved as its plain text.
		waitForFinish( start( new Intent().putExtra( Intent.EXTRA_TEXT, new SpannableString( "styled text" ) ) ) );
		assertEquals( "styled text", new String( Files.readAllBytes( received().toPath() ), "UTF-8" ) );
	}

	@Test
	public void startsNoWorkWithoutSendAction() throws Exception {
		// Built from a plain Intent rather than through start, so there is no send action: the
		// activity must stay open and dispatch nothing.
		IntentSendHandlerActivity activity = Robolectric.buildActivity( IntentSendHandlerActivity.class, new Intent() ).setup().get();
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( activity.isFinishing() );
		assertNull( events.poll( 300, TimeUnit.MILLISECONDS ) );
	}

	@Test
	public void backCancelsACopyAndRemovesIt() throws Exception {
		Uri uri = Uri.parse( "content://sender/pipe.bin" );
		PipedOutputStream sender = new PipedOutputStream();
		PipedInputStream stream = new PipedInputStream( sender );
		// A content URI backed by a pipe lets the test decide when the sender's data arrives and
		// ends, so the copy is still running when Back is pressed.
		shadowOf( RuntimeEnvironment.getApplication().getContentResolver() ).registerInputStream( uri, stream );

		IntentSendHandlerActivity activity = start( new Intent().putExtra( Intent.EXTRA_STREAM, uri ) );
		sender.write( new byte[ 1000 ] );
		// Waits up to five seconds for the copy to drain the first 1000 bytes, so Back lands
		// mid-copy.
		for( int i = 0; i < 100 && stream.available() > 0; i++ ){
			Thread.sleep( 50 );
		}
		activity.onKeyDown( KeyEvent.KEYCODE_BACK, new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK ) );
		// More data and the close after Back let any read blocked on the pipe return so the copy
		// can see the cancel.
		sender.write( new byte[ 1000 ] );
		sender.close();
		waitForFinish( activity );

		// The partial copy must be gone from DTS Live/temp on external storage, with no event and
		// no toast.
		assertEquals( 0, new File( Environment.getExternalStorageDirectory(), "DTS Live/temp" ).list().length );
		assertNull( events.poll( 300, TimeUnit.MILLISECONDS ) );
		assertNull( ShadowToast.getLatestToast() );
	}

	private Intent sharePrivateFile() throws Exception {
		// A file inside the app's own data directory, which the handler must refuse to copy.
		File secret = new File( RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "secret.txt" );
		Files.write( secret.toPath(), new byte[ 10 ] );
		return new Intent().putExtra( Intent.EXTRA_STREAM, Uri.fromFile( secret ) );
	}

	@Test
	public void refusesPrivateFilesAndUnknownContent() throws Exception {
		assertRefused( sharePrivateFile(), "Could not make a copy of the file : Access to .*secret.txt is not allowed" );

		// An intent with only a subject has neither a stream nor text to read.
		assertRefused( new Intent().putExtra( Intent.EXTRA_SUBJECT, "subject" ), "No data reader found for this intent" );
	}

	@Test
	public void speaksFrenchInAFrenchLocale() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault( Locale.FRENCH );
		// The static strings field is cleared here and again after restoring the locale, so
		// strings loaded for one locale do not carry into the next test.
		ReflectionHelpers.setStaticField( Strings.class, "strings", null );
		try {
			// Only the prefix is translated; the exception text after the colon stays in English.
			assertRefused( sharePrivateFile(), "Erreur lors de la copie du fichier : Access to .*secret.txt is not allowed" );
		} finally {
			Locale.setDefault( locale );
			ReflectionHelpers.setStaticField( Strings.class, "strings", null );
		}
	}
}
