/*
 * Builds a User from a reply, or returns a Response when a code element appears. A good_convey_fee
 * element creates the User and supplies its username. After it, free_convey_amount sets the
 * password and user_money sets the money, and other tags are skipped.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.User;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserInfoParser extends AbstractXmlParser {

	@Override
	protected Object parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		User user = null;
		Response response = null;

		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:

				if ("code".equals(parser.getName())) {
					// Each code element creates a new Response, so a message must come after the
					// code it belongs to.
					response = new Response();
					response.setCode(Integer.parseInt(parser.nextText()));
					break;
				} else if ("message".equals(parser.getName())) {
					response.setMessage(parser.nextText());
					break;
				} else if ("good_convey_fee".equals(parser.getName())) {

					// The User starts here, so fields placed before good_convey_fee are not read,
					// and a second good_convey_fee replaces the User.
					user = new User();
					user.setUsername(parser.nextText());
					break;
				}
				// Before the User exists, other tags are stepped into rather than skipped.
				if (user == null) {
					break;
				}
				if ("good_convey_fee".equals(parser.getName())) {
					user.setUsername(parser.nextText());
				} else if ("free_convey_amount".equals(parser.getName())) {
					user.setPassword(parser.nextText());
				} else if ("user_money".equals(parser.getName())) {
					user.setMoney(parser.nextText());
				} else {
					skipSubTree(parser);
				}
				break;
			}

		}
		// A code element wins over a parsed User.
		if (response != null) {

			return response;
		} else if (user != null) {

			return user;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据错误！");
		}
	}
}
