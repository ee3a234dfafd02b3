/*
 * Stand-in for the AIR runtime's Java API (com.adobe.fre), which ships only inside the runtime:
 * the members this extension calls, so that it builds and runs outside AIR.
 */
package com.adobe.fre;

/**
 * The runtime calls initialize, then createContext for each ActionScript context, and dispose
 * when the extension is unloaded.
 */
public interface FREExtension {
	public void initialize();

	public FREContext createContext( String type );

	public void dispose();
}
