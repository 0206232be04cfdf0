/*
 * Reads an order list in one pass. The Group is created at document start, header elements fill
 * its paging fields wherever they appear, and each order element starts a WelroLioOrder whose
 * children are copied by name. The order's closing tag appends it, and a code anywhere makes the
 * result a Response.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.WelroLioOrder;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a Group of WelroLioOrder with the paging headers, or returns a Response when a code
 * element is present. The order children carry the WelroLioOrder field names.
 */
public class OrderListParser extends AbstractXmlParser {
	@Override
	protected Object parseInner(XmlPullParser parser) throws XmlPullParserException,
			IOException, GroupPurchaseError, GroupPurchaseParseException {
		Group<WelroLioOrder> orders = null;
		WelroLioOrder order = null;
		Response response = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// Created before any element is seen, so header setters and add have a list to
				// write to when parsing starts at the document start.
				orders = new Group<WelroLioOrder>();
				break;

			case XmlPullParser.START_TAG:
				// Header names are tested first, so order children must not use them.
				String name = parser.getName();
				if ("code".equals(name)) {
					response = new Response();
					response.setCode(Integer.parseInt(parser.nextText()));
					// Each header branch breaks at once, so a header name never falls through to
					// the order-child tests below.
					break;
				} else if ("message".equals(name)) {
					if (response != null) {
						response.setMessage(parser.nextText());
					}
					break;
				} else if ("time".equals(name)) {
					orders.setTime(parser.nextText());
					break;
				} else if ("count".equals(name)) {
					orders.setCount(parser.nextText());
					break;
				} else if ("offset".equals(name)) {
					orders.setOffset(parser.nextText());
					break;
				} else if ("pageSize".equals(name)) {
					orders.setPageSize(parser.nextText());
					break;
				} else if ("order".equals(name)) {
					order = new WelroLioOrder();
					break;
				}

				// Elements outside an order, such as the root, are ignored rather than skipped, so
				// their children are still visited.
				if (order == null) {
					break;
				}
				if ("orderNumber".equals(name)) {
					order.setOrderNumber(parser.nextText());
				} else if ("orderStatus".equals(name)) {
					// Numeric fields go through number and are then cast: "3" gives 3.0 and then
					// 3, while "2.9" truncates to 2.
					order.setOrderStatus((int) number(parser.nextText()));
				} else if ("orderGoodsId".equals(name)) {
					order.setOrderGoodsId(parser.nextText());
				} else if ("orderGoodsTitle".equals(name)) {
					order.setOrderGoodsTitle(parser.nextText());
				} else if ("short_title".equals(name)) {
					order.setShort_title(parser.nextText());
				} else if ("product".equals(name)) {
					order.setProduct(parser.nextText());
				} else if ("orderGoodsNum".equals(name)) {
					order.setOrderGoodsNum(parser.nextText());
				} else if ("orderTime".equals(name)) {
					order.setOrderTime(parser.nextText());
				} else if ("orderSumprice".equals(name)) {
					// Amounts stay doubles, so "12.50" gives 12.5 and an empty amount gives 0.0.
					order.setOrderSumprice(number(parser.nextText()));
				} else if ("orderNeedPay".equals(name)) {
					order.setOrderNeedPay(number(parser.nextText()));
				} else if ("order_payed".equals(name)) {
					order.setOrder_payed(parser.nextText());
				} else if ("orderType".equals(name)) {
					order.setOrderType((int) number(parser.nextText()));
				} else if ("orderAddressId".equals(name)) {
					// Casting the double to long keeps ids exact only up to 2^53.
					order.setOrderAddressId((long) number(parser.nextText()));
				} else if ("orderAddress".equals(name)) {
					order.setOrderAddress(parser.nextText());
				} else if ("order_send_time".equals(name)) {
					order.setOrder_send_time(parser.nextText());
				} else if ("order_delivery".equals(name)) {
					order.setOrder_delivery(parser.nextText());
				} else if ("pay_state".equals(name)) {
					order.setPay_state(parser.nextText());
				} else if ("delivery_stat".equals(name)) {
					order.setDelivery_stat(parser.nextText());
				} else if ("delivery_company".equals(name)) {
					order.setDelivery_company(parser.nextText());
				} else if ("isSubGoods".equals(name)) {
					order.setIsSubGoods(parser.nextText());
				} else if ("isFeedBack".equals(name)) {
					order.setIsFeedBack(parser.nextText());
				} else {
					// An unknown child is handed to skipSubTree so its contents are not read as
					// order fields.
					skipSubTree(parser);
				}
				break;

			case XmlPullParser.END_TAG:
				// An order is added only at its own closing tag, and order is reset so the next
				// one starts fresh.
				if ("order".equals(parser.getName()) && order != null) {
					orders.add(order);
					order = null;
				}
				break;
			}
		}

		// A Response takes priority, so a reply with both a code and orders yields only the
		// Response.
		if (response != null) {
			return response;
		} else if (orders != null) {
			return orders;
		} else {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
	}

	/**
	 * Empty text (an order without address or amount yet) reads as 0.
	 */
	private static double number(String text) {
		// Only the exact empty string maps to 0. Whitespace or any other non-numeric text makes
		// parseDouble throw NumberFormatException.
		return text.length() == 0 ? 0 : Double.parseDouble(text);
	}
}
