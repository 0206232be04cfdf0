/*
 * Checked failure for location lookup; the no-argument form supplies a fixed English message, the
 * other form takes the caller's.
 */
package com.welrolio.groupforpad.exception;

public class GroupPurchaseLocationException extends GroupPurchaseException {

	private static final long serialVersionUID = 1L;

	public GroupPurchaseLocationException() {
		super("Unable to determine your location.");
	}

	public GroupPurchaseLocationException(String message) {
		super(message);
	}

}
