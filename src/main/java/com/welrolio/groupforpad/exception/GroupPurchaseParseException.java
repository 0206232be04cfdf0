/*
 * Checked failure type for parsing that carries only the caller's message.
 */
package com.welrolio.groupforpad.exception;

public class GroupPurchaseParseException extends GroupPurchaseException {

	private static final long serialVersionUID = 1L;

	public GroupPurchaseParseException(String message) {
		super(message);
	}

}
