/*
 * Reads a list of bought goods, each with a title and count, into a Group, or throws the server's
 * message when the response carries a code tag. Items are built from child tags during the
 * start-tag walk and committed when their closing tag arrives.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.BoughtGoods;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BoughtGoodsParser extends AbstractXmlParser {
	@Override
	protected Group<BoughtGoods> parseInner(final XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		int eventCode = parser.getEventType();
		Group<BoughtGoods> mBoughtGoodses = null;
		Response objResult = null;
		BoughtGoods mBoughtGoods = null;
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("code".equals(parser.getName())) {
					objResult = new Response();
					objResult.setCode(Integer.parseInt(parser.nextText()));
				} else if ("message".equals(parser.getName())) {
					objResult.setMessage(parser.nextText());
				} else if ("bought_goodses".equals(parser.getName())) {
					mBoughtGoodses = new Group<BoughtGoods>();
				} else if (mBoughtGoodses != null) {
					if ("bought_goods".equals(parser.getName())) {
						mBoughtGoods = new BoughtGoods();
					} else if (mBoughtGoods != null) {
						if ("title".equals(parser.getName())) {
							mBoughtGoods.setTitle(parser.nextText());
						} else if ("count".equals(parser.getName())) {
							mBoughtGoods.setCount(parser.nextText());
						} else {
							skipSubTree(parser);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Because items are appended on the closing tag, an item is added even if it had
				// no fields. Resetting to null keeps stray field tags between items from landing
				// on the previous one.
				if ("bought_goods".equals(parser.getName())) {
					mBoughtGoodses.add(mBoughtGoods);
					mBoughtGoods = null;
				}
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		if (objResult != null) {
			throw new GroupPurchaseParseException(objResult.getMessage());
		} else if (mBoughtGoodses != null) {
			return mBoughtGoodses;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}

	}
}
