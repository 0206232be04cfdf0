/*
 * Reads a trade_message block into a TradeInfo, but turns any code element into a
 * GroupPurchaseParseException that carries the reply's message. START_TAG events fill a Response
 * from code and message. Once trade_message starts, they also fill the TradeInfo fields, all kept
 * as text. Other tags inside the block are skipped.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TradeInfo;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TradeInfoParser extends AbstractXmlParser {

	@Override
	protected TradeInfo parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		TradeInfo tradeInfo = null;
		Response response = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) 
        {
			switch (eventType) {
			case XmlPullParser.START_TAG:

				if ("code".equals(parser.getName())) {
					// The Response is reused across repeated code elements, so a later code
					// overwrites the code but keeps an earlier message.
					if (response == null) {
						response = new Response();
					}
					response.setCode(Integer.parseInt(parser.nextText()));
					break;
				} else if ("message".equals(parser.getName())) {
					// This relies on a code element earlier in the document to create the
					// Response.
					response.setMessage(parser.nextText());
					break;
				} else if ("trade_message".equals(parser.getName())) {
					// There is no end-tag handling, so fields after trade_message closes still go
					// into this TradeInfo, and a second trade_message replaces it.
					tradeInfo = new TradeInfo();
					break;
				}

				// Before trade_message, other tags are stepped into rather than skipped, which
				// lets it sit inside wrapper elements.
				if (tradeInfo == null) {
					break;
				}

				if ("trade_number".equals(parser.getName())) {
					tradeInfo.setTrade_number(parser.nextText());
				} else if ("trade_user_money".equals(parser.getName())) {
					tradeInfo.setTrade_user_money(parser.nextText());
				} else if ("trade_tuangou_status".equals(parser.getName())) {
					tradeInfo.setTrade_tuangou_status(parser.nextText());
				} else if ("trade_delivery".equals(parser.getName())) {
					tradeInfo.setTrade_delivery(parser.nextText());
				} else if ("trade_lack_money".equals(parser.getName())) {
					tradeInfo.setTrade_lack_money(parser.nextText());
				} else if ("trade_payed_money".equals(parser.getName())) {
					tradeInfo.setTrade_payed_money(parser.nextText());
				} else if ("trade_total_fee".equals(parser.getName())) {
					tradeInfo.setTrade_total_fee(parser.nextText());
				} else if ("product".equals(parser.getName())) {
					tradeInfo.setProduct(parser.nextText());
				} else if ("boughtCount".equals(parser.getName())) {
					tradeInfo.setBoughtCount(parser.nextText());
				} else {
					skipSubTree(parser);
				}
				break;
			}
		}

		// Any code element makes the parse fail, even one sent alongside a full trade_message; the
		// exception message is null when no message element came.
		if (response != null) {
			throw new GroupPurchaseParseException(response.getMessage());
		} else if (tradeInfo != null) {
			return tradeInfo;
		}

		throw new GroupPurchaseParseException("服务器返回数据格式错误！");
	}

}
