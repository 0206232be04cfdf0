/*
 * Reads a list of check-in records into a Group of CheckInGoods. Unlike its sibling parsers, it
 * returns the server's Response object instead of throwing when a code tag is present. Records are
 * filled from child tags during the start-tag walk and added when each checkin closes. Several tag
 * names map to setters with different names, such as back_rate to setRebate and goods_pic to
 * setImage_url.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.CheckInGoods;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckInGoodsParser extends AbstractXmlParser {

	@Override
	protected Object parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		int eventCode = parser.getEventType();
		Group<CheckInGoods> checkIns = null;
		CheckInGoods checkIn = null;
		Response objResult = null;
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
				} else if ("checkins".equals(parser.getName())) {
					checkIns = new Group<CheckInGoods>();
				} else if (checkIns != null) {
					if ("checkin".equals(parser.getName())) {
						checkIn = new CheckInGoods();
					} else if (checkIn != null) {
						if ("user_id".equals(parser.getName())) {
							checkIn.setUser_id(parser.nextText());
						} else if ("goods_id".equals(parser.getName())) {
							checkIn.setGoods_id(parser.nextText());
						} else if ("goods_title".equals(parser.getName())) {
							checkIn.setGoods_title(parser.nextText());
						} else if ("sum_price".equals(parser.getName())) {
							checkIn.setSum_price(parser.nextText());
						} else if ("goods_value".equals(parser.getName())) {
							checkIn.setGoods_value(parser.nextText());
						} else if ("goods_price".equals(parser.getName())) {
							checkIn.setGoods_price(parser.nextText());
						} else if ("back_rate".equals(parser.getName())) {
							checkIn.setRebate(parser.nextText());
						} else if ("sp_id".equals(parser.getName())) {
							checkIn.setSp_id(parser.nextText());
						} else if ("sp_name".equals(parser.getName())) {
							checkIn.setSp_name(parser.nextText());
						} else if ("code_id".equals(parser.getName())) {
							checkIn.setCode_id(parser.nextText());
						} else if ("goods_pic".equals(parser.getName())) {
							checkIn.setImage_url(parser.nextText());
						} else if ("bought_time".equals(parser.getName())) {
							checkIn.setBuy_time(parser.nextText());
						} else if ("consumer_time".equals(parser.getName())) {
							checkIn.setUse_time(parser.nextText());
						} else {
							skipSubTree(parser);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Records are committed only while no code has been seen. Once a code tag appears,
				// later checkin closings leave the list unchanged.
				if ("checkin".equals(parser.getName())
						&& objResult == null) {
					checkIns.add(checkIn);
					checkIn = null;
				}
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		// Return order: a Response whenever a code tag appeared, otherwise the Group (empty if
		// checkins held no records), otherwise a format error.
		if (objResult != null) {
			return objResult;
		} else if (checkIns != null) {
			return checkIns;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}

}
