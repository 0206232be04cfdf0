/*
 * Marks a separate failure kind by its type alone, carrying only a message.
 */
package com.welrolio.groupforpad.exception;

public class GroupPurchaseError extends GroupPurchaseException {
	private static final long serialVersionUID = 1L;

	public GroupPurchaseError(String message) {
		super(message);
	}

}
