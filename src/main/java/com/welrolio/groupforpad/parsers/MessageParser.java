/*
 * Scans the reply for code and message texts, keeping the last of each, and builds one Response
 * from them.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a status reply, code and message, into a Response. Callers use the result at once, so a
 * reply without a code throws instead of returning null.
 */
public class MessageParser extends AbstractXmlParser {
	@Override
	protected Object parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, GroupPurchaseError,
			GroupPurchaseParseException {
		String code = null;
		String message = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("code".equals(parser.getName())) {
					code = parser.nextText();
				} else if ("message".equals(parser.getName())) {
					message = parser.nextText();
				}
			}
		}
		if (code == null) {
			// Also thrown when the document ends before any code element appears.
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
		// parseInt throws on an empty or non-numeric code. message stays null when absent, so the
		// Response can carry a null message.
		return new Response(Integer.parseInt(code), message);
	}
}
