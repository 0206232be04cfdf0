/*
 * Checked base failure for the app; HttpApi methods declare it, and the subclasses add only a type
 * and a message.
 */
package com.welrolio.groupforpad.exception;

public class GroupPurchaseException extends Exception {
    private static final long serialVersionUID = 4379094719984634463L;

    public GroupPurchaseException(String Message) {
        super(Message);
    }
}
