/*
 * Stand-in for the AIR runtime's Java API (com.adobe.fre), which ships only inside the runtime:
 * the members this extension calls, so that it builds and runs outside AIR.
 */
package com.adobe.fre;

/**
 * A native function that ActionScript calls by the name its context maps it to.
 */
public interface FREFunction {
	public FREObject call( FREContext context, FREObject[] args );
}
