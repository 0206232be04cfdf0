/*
 * Turns a balance or trade response into one PayInfo or TradeInfo, or into an exception when the
 * server reports an error. A single forward walk over start tags fills whichever object its
 * container tag created. A code tag anywhere makes the method throw with the accompanying message
 * after the walk ends, ahead of any parsed data.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.PayInfo;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TradeInfo;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BalanceInfoParser extends AbstractXmlParser {
	@Override
	protected Object parseInner(final XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		int eventCode = parser.getEventType();
		Response objResult = null;
		PayInfo mPayInfo = null;
		TradeInfo mTradeInfo = null;
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// nextText leaves the parser on this element's END_TAG, so the next() at the
				// bottom of the loop moves past it. A non-numeric code throws
				// NumberFormatException, which parse does not convert.
				if ("code".equals(parser.getName())) {
					objResult = new Response();
					objResult.setCode(Integer.parseInt(parser.nextText()));
				} else if ("message".equals(parser.getName())) {
					objResult.setMessage(parser.nextText());
				} else if ("payinfo".equals(parser.getName())) {
					mPayInfo = new PayInfo();
				} else if (mPayInfo != null) {
					if ("userMoney".equals(parser.getName())) {
						mPayInfo.setUserMoney(parser.nextText());
					} else if ("shouldPay".equals(parser.getName())) {
						mPayInfo.setShouldPay(parser.nextText());
					} else if ("totalPay".equals(parser.getName())) {
						mPayInfo.setTotalPay(parser.nextText());
					} else if ("chargePay".equals(parser.getName())) {
						mPayInfo.setChargePay(parser.nextText());
					} else if ("epursePayed".equals(parser.getName())) {
						mPayInfo.setEpursePayed(parser.nextText());
					} else if ("payed".equals(parser.getName())) {
						mPayInfo.setPayed(parser.nextText());
					} else if ("shouldThirdPartyPay".equals(parser.getName())) {
						mPayInfo.setShouldThirdPartyPay(parser.nextText());
					} else {
						skipSubTree(parser);
					}
				} else if ("trade_message".equals(parser.getName())) {
					mTradeInfo = new TradeInfo();
				} else if (mTradeInfo != null) {
					if ("trade_number".equals(parser.getName())) {
						mTradeInfo.setTrade_number(parser.nextText());
					} else if ("trade_user_money".equals(parser.getName())) {
						mTradeInfo.setTrade_user_money(parser.nextText());
					} else if ("trade_tuangou_status".equals(parser.getName())) {
						mTradeInfo.setTrade_tuangou_status(parser.nextText());
					} else if ("trade_delivery".equals(parser.getName())) {
						mTradeInfo.setTrade_delivery(parser.nextText());
					} else {
						skipSubTree(parser);
					}
				}
				break;
			}
			eventCode = parser.next();
		}
		// Precedence: any code tag wins whatever its value, then PayInfo, then TradeInfo. With
		// none of them, the response counts as malformed.
		if (objResult != null) {
			throw new GroupPurchaseParseException(objResult.getMessage());
		} else if (mPayInfo != null) {
			return mPayInfo;
		} else if (mTradeInfo != null) {
			return mTradeInfo;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}

	}
}
