/*
 * Reads the code and message found inside a welrolio_tuangou element into a Response. Without that
 * element it falls back to SignStr, or throws when SignStr is null.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UpomPayParser extends AbstractXmlParser {
	@Override
	protected Response parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		Response response = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:

				// The Response is created only at welrolio_tuangou, so code and message outside it
				// are not read.
				if ("welrolio_tuangou".equals(parser.getName())) {
					// A later welrolio_tuangou element starts a fresh Response and drops the
					// fields already read.
					response = new Response();
					break;
				}

				// Before welrolio_tuangou, tags are stepped into, not skipped, so it may be nested
				// inside other elements.
				if (response == null) {
					break;
				}

				if ("code".equals(parser.getName())) {
					response.setCode(Integer.parseInt(parser.nextText()));
				} else if ("message".equals(parser.getName())) {
					response.setMessage(parser.nextText());
				} else {
					// Inside it, every tag besides code and message goes to skipSubTree.
					skipSubTree(parser);
				}
				break;
			}
		}

		if (response != null) {
			return response;
		} else if (SignStr != null) {
			return new Response(10000, SignStr);
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}
}
