/*
 * Checked exception that readers and the intent handler throw when saving shared content fails;
 * the handler shows its message to the user as a toast.
 */
package com.calnotor.dts.mobile.nativeextensions.android.intentsend;

public class IntentSendException extends Exception {
	private static final long serialVersionUID = 317313653058963830L;

	public IntentSendException() {
		super();
	}
	
	public IntentSendException(String message) {
		super(message);
	}
	
	public IntentSendException(Throwable cause) {
		super(cause);
	}
	
	public IntentSendException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
