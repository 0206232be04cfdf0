/*
 * Parses an XML check-in reply into one of two results: a Response if a code element appears, or
 * otherwise a CheckIn holding a User and a Group of CheckInGoods. One forward pass over pull
 * events keeps the partial objects in locals. A user tag creates the CheckIn and the User, and a
 * checkin tag starts a goods record. Closing tags attach each finished piece to its owner. A
 * Response always wins over the CheckIn at the end, and a reply with neither raises
 * GroupPurchaseParseException.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.CheckIn;
import com.welrolio.groupforpad.entity.CheckInGoods;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.User;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CheckInParser extends AbstractXmlParser {

	/**
	 * Each leaf is read with nextText, which leaves the parser on that element's END_TAG. The
	 * next() at the loop bottom then steps past that tag. So the END_TAG case below only ever sees
	 * container tags such as user, checkin and checkins.
	 */
	@Override
	protected Object parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		int eventType = parser.getEventType();
		Response mResponse = null;
		Group<CheckInGoods> mGroup = null;
		CheckInGoods goods = null;
		CheckIn mCheckIn = null;
		User mUser = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// mGroup exists only once START_DOCUMENT has been seen. The count, offset and
				// pageSize setters and the checkin and checkins end tags all rely on it.
				mGroup = new Group<CheckInGoods>();
				break;
			case XmlPullParser.START_TAG:
				if ("code".equals(parser.getName())) {
					mResponse = new Response();
					// A non-numeric code makes parseInt throw NumberFormatException, which is
					// unchecked and leaves this method.
					int code = Integer.parseInt(parser.nextText());
					mResponse.setCode(code);
				} else if ("message".equals(parser.getName())) {
					// message writes into the Response created by code, so the reply must put code
					// before message.
					mResponse.setMessage(parser.nextText());
				} else if ("count".equals(parser.getName())) {
					mGroup.setCount(parser.nextText());
				} else if ("offset".equals(parser.getName())) {
					mGroup.setOffset(parser.nextText());
				} else if ("pageSize".equals(parser.getName())) {
					mGroup.setPageSize(parser.nextText());
				}
				
				/**
				 * 个人信息
				 */
				else if ("user".equals(parser.getName())) {
					// Both objects are created when user opens, so the user fields below must come
					// inside or after it. These branches are tested before the goods fields, so an
					// id or name tag anywhere, even inside a checkin, is written to the user.
					mCheckIn = new CheckIn();
					mUser = new User();
				} else if("id".equals(parser.getName())){
					// id goes through Long.parseLong, so non-numeric text throws
					// NumberFormatException.
					mUser.setUser_id(Long.parseLong(parser.nextText()));
				} else if("name".equals(parser.getName())){
					mUser.setUsername(parser.nextText());
				} else if("money".equals(parser.getName())){
					mUser.setMoney(parser.nextText());
				} else if("point".equals(parser.getName())){
					mUser.setPoint(parser.nextText());
				} else if("allCheckinMoney".equals(parser.getName())){
					mUser.setAllCheckinmoney(parser.nextText());
				} else if("allCheckinCnts".equals(parser.getName())){
					mUser.setAllCheckinCnts(parser.nextText());
				} else if("allCheckinBackMoney".equals(parser.getName())){
					mUser.setAllCheckinBackMoney(parser.nextText());
				} else if("playCheckinMoney".equals(parser.getName())){
					mUser.setPlayCheckinMoney(parser.nextText());
				} else if("playCheckinCnts".equals(parser.getName())){
					mUser.setPlayCheckinCnts(parser.nextText());
				} else if("playCheckinLeft".equals(parser.getName())){
					mUser.setPlayCheckinLeft(parser.nextText());
				} else if("playCheckinLimit".equals(parser.getName())){
					mUser.setPlayCheckinLimit(parser.nextText());
				} else if("playCheckinGet".equals(parser.getName())){
					mUser.setPlayCheckinGet(parser.nextText());
				} else if("backMoney".equals(parser.getName())){
					mUser.setBackMoney(parser.nextText());
				}
				
				/**
				 * 查询历史对象信息
				 */
				else if("checkins".equals(parser.getName())) {
					
				}
				
				else if ("checkin".equals(parser.getName())) {
					// checkins is matched above with an empty body only so that it never reaches
					// the field branch below. Each checkin start tag then replaces goods with a
					// fresh record.
					goods = new CheckInGoods();
				}else{
					// Goods fields are read only while a checkin is open. Outside one, unmatched
					// tags get no handling here, and their text events fall through the switch.
					// Several tags land in differently named setters: back_rate in setRebate,
					// goods_pic in setImage_url, bought_time in setBuy_time and consumer_time in
					// setUse_time.
					if(goods != null){
						/**
						 * 历史产品信息
						 */
						if ("user_id".equals(parser.getName())) {
							goods.setUser_id(parser.nextText());
						} else if ("goods_id".equals(parser.getName())) {
							goods.setGoods_id(parser.nextText());
						} else if ("goods_title".equals(parser.getName())) {
							goods.setGoods_title(parser.nextText());
						} else if("sum_price".equals(parser.getName())) {
							goods.setSum_price(parser.nextText());
						} else if("goods_value".equals(parser.getName())) {
							goods.setGoods_value(parser.nextText());
						} else if("goods_price".equals(parser.getName())) {
							goods.setGoods_price(parser.nextText());
						} else if("back_rate".equals(parser.getName())) {
							goods.setRebate(parser.nextText());
						} else if("sp_id".equals(parser.getName())) {
							goods.setSp_id(parser.nextText());
						} else if("sp_name".equals(parser.getName())) {
							goods.setSp_name(parser.nextText());
						} else if("code_id".equals(parser.getName())) {
							goods.setCode_id(parser.nextText());
						} else if ("goods_pic".equals(parser.getName())) {
							goods.setImage_url(parser.nextText());
						} else if ("bought_time".equals(parser.getName())) {
							goods.setBuy_time(parser.nextText());
						} else if ("consumer_time".equals(parser.getName())) {
							goods.setUse_time(parser.nextText());
						} else {
							// Any other tag inside an open checkin is passed to the inherited
							// skipSubTree.
							skipSubTree(parser);
						}	
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("checkin".equals(parser.getName())) {
					// Goods are collected only while no code has been seen. Once a code is
					// present, the group stays empty, since the Response is what gets returned.
					if (mResponse == null) {
						mGroup.add(goods);
						goods = null;
					}
				} else if ("user".equals(parser.getName())) {
					// setUser and the setGroup below need mCheckIn, which exists only after a user
					// start tag. So user must open before either closing tag arrives.
					mCheckIn.setUser(mUser);
				} else if("checkins".equals(parser.getName())) {
					mCheckIn.setGroup(mGroup);
				}
				break;
			}
			eventType = parser.next();
		}
		// Example: a reply with code 0, a user and two checkin elements returns the Response. The
		// two goods are never added to the group.
		if (mResponse != null) {
			return mResponse;
		} else if(mCheckIn != null){
			return mCheckIn;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}

}
