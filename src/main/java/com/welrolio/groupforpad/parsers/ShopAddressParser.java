/*
 * Reads the shop list in one pass. The Group is made at document start and each shop element opens
 * a ShopAddress; known children are copied and unknown ones skipped. The closing tag adds the shop
 * after filling in a missing position.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.ShopAddress;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a Group of the seller's shops, or returns a Response when a code element is present.
 */
public class ShopAddressParser extends AbstractXmlParser {
	@Override
	protected Object parseInner(XmlPullParser parser) throws XmlPullParserException,
			IOException, GroupPurchaseError, GroupPurchaseParseException {
		Group<ShopAddress> shops = null;
		ShopAddress shop = null;
		Response response = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				shops = new Group<ShopAddress>();
				break;

			case XmlPullParser.START_TAG:
				String name = parser.getName();
				if ("code".equals(name)) {
					response = new Response();
					// A non-numeric code makes parseInt throw NumberFormatException, which escapes
					// the parser.
					response.setCode(Integer.parseInt(parser.nextText()));
				} else if ("message".equals(name)) {
					// A message with no code before it is not read, so a Response only keeps text
					// that follows its code.
					if (response != null) {
						response.setMessage(parser.nextText());
					}
				} else if ("shop".equals(name)) {
					shop = new ShopAddress();
				} else if (shop != null) {
					if ("goods_id".equals(name)) {
						shop.setGoods_id(parser.nextText());
					} else if ("shop_id".equals(name)) {
						shop.setShop_id(parser.nextText());
					} else if ("shop_name".equals(name)) {
						shop.setShop_name(parser.nextText());
					} else if ("shop_address".equals(name)) {
						shop.setShop_address(parser.nextText());
					} else if ("tel".equals(name)) {
						shop.setTel(parser.nextText());
					} else if ("shop_latlng".equals(name)) {
						shop.setShop_latlng(parser.nextText());
					} else {
						skipSubTree(parser);
					}
				}
				break;

			case XmlPullParser.END_TAG:
				if ("shop".equals(parser.getName()) && shop != null) {
					// The detail screen tests the position's length to hide the map, so a shop
					// without one gets "".
					if (shop.getShop_latlng() == null) {
						shop.setShop_latlng("");
					}
					// Each shop is added once and then shop is reset, so fields after the closing
					// tag cannot leak into it.
					shops.add(shop);
					shop = null;
				}
				break;
			}
		}

		// A code overrides any shops gathered, so callers must check for a Response before
		// treating the result as a list.
		if (response != null) {
			return response;
		} else if (shops != null) {
			return shops;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}
}
