/*
 * The single entry point of every reply parser. parse returns the object the caller expects or
 * throws one of the two parse exceptions.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import org.xmlpull.v1.XmlPullParser;

/**
 * Turns a server reply into the object its caller expects.
 */
public interface Parser {

	Object parse(XmlPullParser parser) throws GroupPurchaseError,
			GroupPurchaseParseException;

}
