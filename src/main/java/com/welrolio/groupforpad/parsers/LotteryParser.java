/*
 * Collects entries from a lotterys list. Each lottery element starts an entry, three known
 * children fill it, other children are skipped, and the closing tag adds it.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Lottery;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Yields the user's lottery numbers for a goods. The caller casts the result, so a code element
 * throws the server's message instead of returning a Response.
 */
public class LotteryParser extends AbstractXmlParser {
	@Override
	protected Group<Lottery> parseInner(XmlPullParser parser) throws XmlPullParserException,
			IOException, GroupPurchaseError, GroupPurchaseParseException {
		Group<Lottery> lotterys = null;
		Lottery lottery = null;
		boolean hasCode = false;
		String message = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("code".equals(name)) {
					hasCode = true;
					// The code text is read only to move past it. Its value is never used, so any
					// code counts as failure.
					parser.nextText();
				} else if ("message".equals(name)) {
					message = parser.nextText();
				} else if ("lotterys".equals(name)) {
					lotterys = new Group<Lottery>();
				} else if (lotterys != null) {
					if ("lottery".equals(name)) {
						lottery = new Lottery();
					} else if (lottery != null) {
						if ("lottery_number".equals(name)) {
							lottery.setLottery_number(parser.nextText());
						} else if ("lottery_time".equals(name)) {
							lottery.setLottery_time(parser.nextText());
						} else if ("lottery_source_id".equals(name)) {
							lottery.setLottery_source_id(parser.nextText());
						} else {
							// Unknown children inside an entry go to skipSubTree instead of being
							// read as fields.
							skipSubTree(parser);
						}
					}
				}
				break;

			case XmlPullParser.END_TAG:
				// The null check keeps a stray closing tag from adding a null entry.
				if ("lottery".equals(parser.getName()) && lottery != null) {
					lotterys.add(lottery);
					lottery = null;
				}
				break;
			}
		}

		if (hasCode) {
			// message is null here when the reply had a code but no message element.
			throw new GroupPurchaseParseException(message);
		} else if (lotterys != null) {
			return lotterys;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}
}
