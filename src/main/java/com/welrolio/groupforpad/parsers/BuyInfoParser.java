/*
 * Builds one BuyInfo describing purchase limits, fees and balance for a goods item, including an
 * optional list of SubGoods, or throws the server's message when a code tag appears. The start-tag
 * walk routes each tag by which objects already exist: BuyInfo first, then the sub-goods group,
 * then the current sub-goods item. Closing tags commit each SubGoods to the group and, when the
 * group closes, attach it to BuyInfo.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.BuyInfo;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.SubGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BuyInfoParser extends AbstractXmlParser {
	@Override
	protected BuyInfo parseInner(final XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		int eventCode = parser.getEventType();
		BuyInfo mBuyInfo = null;
		Response objResult = null;
		SubGoods mSubGoods = null;
		Group<SubGoods> mSubGoodses = null;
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
				} else if ("good_convey_fee".equals(parser.getName())) {
					mBuyInfo = new BuyInfo();
					mBuyInfo.setGood_convey_fee(parser.nextText());
				} else if (mBuyInfo != null) {
					if ("good_convey_fee".equals(parser.getName())) {
						mBuyInfo.setGood_convey_fee(parser.nextText());
					} else if ("free_convey_amount".equals(parser.getName())) {
						mBuyInfo.setFree_convey_amount(parser.nextText());
					} else if ("user_money".equals(parser.getName())) {
						mBuyInfo.setUser_money(parser.nextText());
					} else if ("can_multiply_select".equals(parser.getName())) {
						mBuyInfo.setCan_multiply_select(parser.nextText());
					} else if ("good_left".equals(parser.getName())) {
						mBuyInfo.setGood_left(parser.nextText());
					} else if ("good_can_pre_bought".equals(parser.getName())) {
						mBuyInfo.setGood_can_pre_bought(parser.nextText());
					} else if ("good_max_bought".equals(parser.getName())) {
						mBuyInfo.setGood_max_bought(parser.nextText());
					} else if ("good_max_per_user".equals(parser.getName())) {
						mBuyInfo.setGood_max_per_user(parser.nextText());
					} else if ("good_min_per_user".equals(parser.getName())) {
						mBuyInfo.setGood_min_per_user(parser.nextText());
					} else if ("sub_goodses".equals(parser.getName())) {
						mSubGoodses = new Group<SubGoods>();
					} else if (mSubGoodses != null) {
						if ("sub_goods".equals(parser.getName())) {
							mSubGoods = new SubGoods();
						} else if (mSubGoods != null) {
							if ("id".equals(parser.getName())) {
								mSubGoods.setId(parser.nextText());
							} else if ("title".equals(parser.getName())) {
								mSubGoods.setTitle(parser.nextText());
							} else if ("left".equals(parser.getName())) {
								mSubGoods.setLeft(parser.nextText());
							} else if ("max_bought".equals(parser.getName())) {
								mSubGoods.setMax_bought(parser.nextText());
							} else if ("min_per_user".equals(parser.getName())) {
								mSubGoods.setMin_per_user(parser.nextText());
							} else if ("max_per_user".equals(parser.getName())) {
								mSubGoods.setMax_per_user(parser.nextText());
							} else if ("user_can_bought".equals(parser.getName())) {
								mSubGoods.setUser_can_bought(parser.nextText());
							} else {
								skipSubTree(parser);
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// Committing on the closing tag and then nulling the item keeps fields that appear
				// between items from reaching the previous one.
				if ("sub_goods".equals(parser.getName())) {
					mSubGoodses.add(mSubGoods);
					mSubGoods = null;
				} else if ("sub_goodses".equals(parser.getName())) {
					// The group is attached only when sub_goodses closes. Without that closing
					// tag, BuyInfo keeps no sub-goods even if items were read.
					mBuyInfo.setSubGoodses(mSubGoodses);
				}
				break;
			default:
				break;
			}
			eventCode = parser.next();
		}
		// A code tag takes precedence over any parsed BuyInfo, whatever its value.
		if (objResult != null) {
			throw new GroupPurchaseParseException(objResult.getMessage());
		}
		if (mBuyInfo != null) {
			return mBuyInfo;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据错误！");
		}
	}
}
