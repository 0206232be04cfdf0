/*
 * Walks the XML pull-parser events and builds either a Response from code/message elements or a
 * User from a profile element's children. A Response wins over a User when both appear, and
 * finding neither throws a parse exception.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.User;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserParser extends AbstractXmlParser {

	@Override
	protected Object parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {

		User user = null;
		Response response = null;
		int eventType = parser.getEventType();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// A code element starts a fresh Response, and the message branch below writes into
				// that same object.
				if ("code".equals(parser.getName())) {
					response = new Response();
					response.setCode(Integer.parseInt(parser.nextText()));
				} else if ("message".equals(parser
						.getName())) {
					response.setMessage(parser.nextText());
				} else if ("profile".equals(parser
						.getName())) {
					user = new User();
				} else if (null != user
						&& "id".equals(parser.getName())) {
					user.setUser_id(Long.parseLong(parser.nextText()));
				} else if (null != user
						&& "userId".equals(parser
								.getName())) {
					user.setUsername(parser.nextText());
				} else if (null != user
						&& "money".equals(parser
								.getName())) {
					user.setMoney(parser.nextText());
				} else if (null != user
						&& "point".equals(parser
								.getName())) {
					user.setPoint(parser.nextText());
				} else {
					// Unknown elements are skipped whole only once a profile has started; before
					// that the loop steps into them and reads their children as ordinary events.
					if (null != user) {
						skipSubTree(parser);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			// nextText() leaves the parser on the element's end tag, so next() moves past it
			// without reading the text a second time.
			eventType = parser.next();
		}

		// A document holding both a code and a profile returns only the Response, and the User
		// built here is dropped.
		if (response != null) {
			return response;
		} else if (user != null) {
			return user;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据错误！");
		}
	}
}
