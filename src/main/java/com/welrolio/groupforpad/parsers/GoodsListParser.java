package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a Group of TodaysGoods with the list's time, city and paging headers, or returns a
 * Response when a code element is present.
 */
public class GoodsListParser extends AbstractXmlParser {

	/**
	 * The page head put before every description (as TodaysGoodsParser does). It opens html, body,
	 * div and p, so the server text lands inside the p; the big-font mode rewrites its body style.
	 */
	static final String DESC_HEAD =
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \" " +
			"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\" " +
			"http://www.w3.org/1999/xhtml\"><head><meta name=\"viewport\" content=\"width=275, " +
			"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">" +
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
			"<title>示例商城</title></head><style>*{margin:0px;padding:0px}body{font-size:12px;" +
			"line-height:20px}img{width:275px}</style><body><div style=\"width:275px\">" +
			"<p style=\"line-height:200%;color:#1291A9;font-weight:bold;text-indent:28px;\">";

	@Override
	protected Object parseInner(XmlPullParser parser) throws XmlPullParserException,
			IOException, GroupPurchaseError, GroupPurchaseParseException {
		Group<TodaysGoods> goodses = null;
		TodaysGoods goods = null;
		Response response = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				goodses = new Group<TodaysGoods>();
				break;

			case XmlPullParser.START_TAG:
				// Header names are tested first, so goods children must not use them.
				String name = parser.getName();
				if ("code".equals(name)) {
					response = new Response();
					response.setCode(Integer.parseInt(parser.nextText()));
					break;
				} else if ("message".equals(name)) {
					if (response != null) {
						response.setMessage(parser.nextText());
					}
					break;
				} else if ("time".equals(name)) {
					goodses.setTime(parser.nextText());
					break;
				} else if ("city".equals(name)) {
					goodses.setCity(parser.nextText());
					break;
				} else if ("count".equals(name)) {
					goodses.setCount(parser.nextText());
					break;
				} else if ("offset".equals(name)) {
					goodses.setOffset(parser.nextText());
					break;
				} else if ("pageSize".equals(name)) {
					goodses.setPageSize(parser.nextText());
					break;
				} else if ("goods".equals(name)) {
					goods = new TodaysGoods();
					break;
				}

				if (goods == null) {
					break;
				}
				if ("goods_id".equals(name)) {
					goods.setGoodId(Long.parseLong(parser.nextText()));
				} else if ("sp_id".equals(name)) {
					goods.setSp_id(parser.nextText());
				} else if ("class".equals(name)) {
					goods.setCategory(parser.nextText());
				} else if ("type".equals(name)) {
					goods.setType(parser.nextText());
				} else if ("start_time".equals(name)) {
					goods.setGoodStartTime(parser.nextText());
				} else if ("end_time".equals(name)) {
					goods.setGoodDeadLine(parser.nextText());
				} else if ("title".equals(name)) {
					goods.setGoodTitle(parser.nextText());
				} else if ("short_title".equals(name)) {
					goods.setShort_title(parser.nextText());
				} else if ("value".equals(name)) {
					goods.setGoodValue(Double.parseDouble(parser.nextText()));
				} else if ("price".equals(name)) {
					goods.setGoodPrice(Double.parseDouble(parser.nextText()));
				} else if ("rebate".equals(name)) {
					goods.setGoodRebate(parser.nextText());
				} else if ("good_save".equals(name)) {
					String save = parser.nextText();
					if (save.length() > 0) {
						goods.setGoodSave(Double.parseDouble(save));
					}
				} else if ("description".equals(name)) {
					goods.setGoodDescription(DESC_HEAD + parser.nextText());
				} else if ("bought".equals(name)) {
					goods.setGoodBought(parser.nextText());
				} else if ("min_bought".equals(name)) {
					goods.setGoodMinBought(parser.nextText());
				} else if ("max_bought".equals(name)) {
					goods.setGoodMaxBought(parser.nextText());
				} else if ("max_per_user".equals(name)) {
					goods.setGoodUserCanBuy(parser.nextText());
				} else if ("min_per_user".equals(name)) {
					goods.setMinPerUser(parser.nextText());
				} else if ("pay_mobile".equals(name)) {
					goods.setGoodPayByMobile(parser.nextText());
				} else if ("notice".equals(name)) {
					goods.setGoodRules(parser.nextText());
				} else if ("sp_address".equals(name)) {
					goods.setSp_address(parser.nextText());
				} else if ("seven_refund".equals(name)) {
					goods.setSeven_refund(parser.nextText());
				} else if ("timeout_refund".equals(name)) {
					goods.setTimeout_refund(parser.nextText());
				} else if ("free_convey_amount".equals(name)) {
					goods.setFree_convey_amount(parser.nextText());
				} else if ("convey_fee".equals(name)) {
					goods.setGoodConveyFee(parser.nextText());
				} else if ("sp_name".equals(name)) {
					goods.setGoodSpName(parser.nextText());
				} else if ("phone".equals(name)) {
					goods.setGoodPhone(parser.nextText());
				} else if ("sp_latlng".equals(name)) {
					goods.setSpLatLng(parser.nextText());
				} else if ("tradearea".equals(name)) {
					goods.setTradearea(parser.nextText());
				} else if ("group_notice".equals(name)) {
					goods.setGroupNotice(parser.nextText());
				} else if ("expire_hint".equals(name)) {
					goods.setExpireHint(parser.nextText());
				} else if ("distance".equals(name)) {
					goods.setDistanceOfShopToCurrentLocation(parser.nextText());
				} else if ("images".equals(name)) {
					// container: step into it so its image children are read
				} else if ("image".equals(name) && parser.getAttributeCount() > 0
						&& "440".equals(parser.getAttributeValue(0))) {
					// the picture whose first attribute is 440 is the one shown
					goods.setGoodSpUrl(parser.nextText());
				} else {
					skipSubTree(parser);
				}
				break;

			case XmlPullParser.END_TAG:
				if ("goods".equals(parser.getName()) && goods != null) {
					goodses.add(goods);
					goods = null;
				}
				break;
			}
		}

		if (response != null) {
			return response;
		} else if (goodses != null) {
			return goodses;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}
}
