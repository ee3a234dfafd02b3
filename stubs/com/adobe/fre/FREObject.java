/*
 * Stand-in for the AIR runtime's Java API (com.adobe.fre), which ships only inside the runtime:
 * the members this extension calls, so that it builds and runs outside AIR.
 */
package com.adobe.fre;

/**
 * An ActionScript value passed to or returned from a native function.
 */
public class FREObject {
	private final Object value;

	private FREObject( Object value ) {
		this.value = value;
	}

	public static FREObject newObject( String value ) {
		return new FREObject( value );
	}

	public static FREObject newObject( boolean value ) {
		return new FREObject( value );
	}

	/**
	 * Throws IllegalStateException when the value is no String, as the runtime refuses a type
	 * mismatch.
	 */
	public String getAsString() {
		return as( String.class );
	}

	public boolean getAsBool() {
		return as( Boolean.class );
	}

	private <T> T as( Class<T> type ) {
		if( !type.isInstance( value ) ){
			// The AIR FREObject signals a mismatch with the checked FRETypeMismatchException; this
			// stub throws the unchecked IllegalStateException instead.
			throw new IllegalStateException( "Type mismatch : " + value + " is no " + type.getSimpleName() );
		}
		return type.cast( value );
	}
}
