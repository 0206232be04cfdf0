/*
 * Walks the whole reply once, noting a code, a message after it, and a description. A code wins
 * over a description, and a reply with neither throws.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Yields the goods description as an HTML page (the same head the goods list puts before it), or
 * a Response when a code element is present.
 */
public class GoodsDescParser extends AbstractXmlParser {
	@Override
	protected Object parseInner(XmlPullParser parser) throws IOException,
			XmlPullParserException, GroupPurchaseError,
			GroupPurchaseParseException {
		Response response = null;
		String description = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("code".equals(parser.getName())) {
					response = new Response();
					// Integer.parseInt throws NumberFormatException on empty or non-numeric code
					// text.
					response.setCode(Integer.parseInt(parser.nextText()));
				} else if ("message".equals(parser.getName()) && response != null) {
					response.setMessage(parser.nextText());
				} else if ("description".equals(parser.getName())) {
					// A later description element replaces an earlier one, so only the last is
					// returned.
					description = TodaysGoodsParser.desc + parser.nextText();
				}
			}
		}
		if (response != null) {
			return response;
		} else if (description != null) {
			return description;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}
}
