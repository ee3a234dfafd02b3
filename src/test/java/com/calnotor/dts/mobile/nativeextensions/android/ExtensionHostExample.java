package com.calnotor.dts.mobile.nativeextensions.android;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Does the AIR runtime's part, and no more: loads the extension, hands its context the activity
 * and a status event listener, and calls its functions by the names ActionScript uses.
 * Run: mvn test -Dtest=ExtensionHostExample -Dfile=PATH
 */
@RunWith( RobolectricTestRunner.class )
public class ExtensionHostExample {
	@Test
	public void run() {
		MainActivity activity = Robolectric.setupActivity( MainActivity.class );
		DTNativeExtension extension = new DTNativeExtension();
		extension.initialize();
		FREContext context = extension.createContext( "" );
		context.setActivity( activity );
		context.setStatusEventListener( ( code, level ) -> System.out.println( "status event : " + code + " " + level ) );
		Map<String, FREFunction> functions = context.getFunctions();

		System.out.println( "isSupported : " + functions.get( "isSupported" ).call( context, new FREObject[ 0 ] ).getAsBool() );
		System.out.println( "initMe : " + functions.get( "initMe" ).call( context, new FREObject[ 0 ] ) );
		FREObject[] file = { FREObject.newObject( System.getProperty( "file" ) ) };
		System.out.println( "viewFile : \"" + functions.get( "viewFile" ).call( context, file ).getAsString() + "\"" );
		Intent started = shadowOf( activity ).getNextStartedActivity();
		System.out.println( "started : " + ( started == null ? null : started.getAction() + " " + started.getData() + " " + started.getType() ) );

		extension.dispose();
	}
}
