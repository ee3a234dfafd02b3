/*
 * Stand-in for the AIR runtime's Java API (com.adobe.fre), which ships only inside the runtime:
 * the members this extension calls, so that it builds and runs outside AIR, plus the two things
 * the runtime does for a context: hand it its activity and deliver its status events.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * One ActionScript context of an extension: its functions by name and its status events.
 */
public abstract class FREContext {
	/**
	 * Null until setActivity is called; in AIR, getActivity returns the activity the application
	 * runs in without any such call.
	 */
	private Activity activity = null;
	private BiConsumer<String, String> statusEventListener = null;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/**
	 * Hands the event to the host's listener (code, then level) on the calling thread.
	 */
	public void dispatchStatusEventAsync( String code, String level ) {
		if( statusEventListener != null ){
			statusEventListener.accept( code, level );
		}
	}

	/** Host hook: the activity the runtime runs in. */
	public void setActivity( Activity activity ) {
		this.activity = activity;
	}

	/** Host hook: where the runtime delivers this context's status events. */
	public void setStatusEventListener( BiConsumer<String, String> statusEventListener ) {
		this.statusEventListener = statusEventListener;
	}
}
