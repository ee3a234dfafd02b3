/*
 * Drives DTNativeExtension under Robolectric the way the AIR host would: each test starts a
 * MainActivity, initializes the extension, takes its context, hands it the activity and calls
 * functions by name through the context's function map. The tests pin down that one context is
 * shared until dispose, that initMe releases a dispatch queued before it, and that viewFile
 * reports success as an empty string and failures as error codes.
 */
package com.calnotor.dts.mobile.nativeextensions.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

@RunWith( RobolectricTestRunner.class )
public class DTNativeExtensionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final DTNativeExtension extension = new DTNativeExtension();
	private MainActivity activity;
	private FREContext context;

	@Before
	public void createContext() {
		activity = Robolectric.setupActivity( MainActivity.class );
		extension.initialize();
		context = extension.createContext( "" );
		context.setActivity( activity );
	}

	@After
	public void dispose() {
		extension.dispose();
	}

	/**
	 * Arguments are passed as given; with none, the function receives an empty array.
	 */
	private FREObject call( String name, FREObject... args ) {
		return context.getFunctions().get( name ).call( context, args );
	}

	@Test
	public void sharesOneContextUntilDispose() {
		// createContext ignores its type argument here: a second call with another type still
		// gives the same instance.
		assertSame( context, extension.createContext( "other" ) );
		extension.dispose();
		// After dispose the next createContext must build a new context.
		assertNotSame( context, extension.createContext( "" ) );
	}

	@Test
	public void isSupported() {
		assertTrue( call( "isSupported" ).getAsBool() );
	}

	@Test
	public void initMeReleasesAWaitingDispatch() throws Exception {
		CountDownLatch dispatched = new CountDownLatch( 1 );
		context.setStatusEventListener( ( code, level ) -> dispatched.countDown() );
		( (DTNativeExtensionContext)context ).waitForFlexAndDispatchEventAsync( activity, "FILE_RECEIVED", "/a" );
		// The 300 ms wait shows the dispatch is held back while the context is not yet connected
		// to Flex.
		assertFalse( dispatched.await( 300, TimeUnit.MILLISECONDS ) );

		// initMe returns null, and afterward the held event must arrive within five seconds.
		assertNull( call( "initMe" ) );
		assertTrue( ( (DTNativeExtensionContext)context ).isConnectedToFlex() );
		assertTrue( dispatched.await( 5, TimeUnit.SECONDS ) );
	}

	@Test
	public void viewFileStartsAViewerWithTheFilesMimeType() throws Exception {
		File file = folder.newFile( "report.PDF" );
		// An empty string is viewFile's success result; the upper-case PDF extension must still
		// map to application/pdf.
		assertEquals( "", call( "viewFile", FREObject.newObject( file.getPath() ) ).getAsString() );

		Intent started = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, started.getAction() );
		assertEquals( Uri.fromFile( file ), started.getData() );
		assertEquals( "application/pdf", started.getType() );
	}

	@Test
	public void viewFileReportsErrors() throws Exception {
		assertEquals( "could_not_find_file", call( "viewFile", FREObject.newObject( "/no/such/file.pdf" ) ).getAsString() );
		// With no argument viewFile returns a message starting with "unkown " rather than a fixed
		// code.
		assertTrue( call( "viewFile" ).getAsString().startsWith( "unkown " ) );

		// checkActivities makes startActivity fail when no activity resolves the intent, so an
		// existing file yields no_application_found.
		shadowOf( activity.getApplication() ).checkActivities( true );
		FREObject path = FREObject.newObject( folder.newFile( "report.pdf" ).getPath() );
		assertEquals( "no_application_found", call( "viewFile", path ).getAsString() );
	}
}
