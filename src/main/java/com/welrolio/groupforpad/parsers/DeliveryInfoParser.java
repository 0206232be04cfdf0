/*
 * Parses an XML delivery-tracking reply into one DeliveryInfo whose detail entries are gathered
 * into a Group of DeliveryDetail. A delivery start tag creates the info object. Inside it,
 * delivery_details creates the group and each delivery_detail creates an entry. The matching end
 * tags append each entry and then attach the whole group to the info. Any code element ends in a
 * GroupPurchaseParseException carrying the server's message, and so does a reply that lacks
 * delivery.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.DeliveryDetail;
import com.welrolio.groupforpad.entity.DeliveryInfo;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeliveryInfoParser extends AbstractXmlParser {

	/**
	 * The return type is narrowed to DeliveryInfo, so code typed against this class gets the
	 * object without a cast.
	 */
	@Override
	protected DeliveryInfo parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {

		int eventType = parser.getEventType();
		DeliveryInfo deliveryInfo = null;
		Response response = null;
		Group<DeliveryDetail> deliveryDetails = null;
		DeliveryDetail deliveryDetail = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			// No START_DOCUMENT case is needed: the group is created from the delivery_details
			// tag, not at document start.
			case XmlPullParser.START_TAG:
				if ("code".equals(parser.getName())) {
					response = new Response();
					int code = Integer.parseInt(parser.nextText());
					response.setCode(code);
				} else if ("message".equals(parser.getName())) {
					response.setMessage(parser.nextText());
				} else if ("delivery".equals(parser.getName())) {
					deliveryInfo = new DeliveryInfo();
				} else {
					if (deliveryInfo != null) {
						if ("trade_no".equals(parser.getName())) {
							deliveryInfo.setTradeNo(parser.nextText());
						} else if("delivery_no".equals(parser.getName())) {
							deliveryInfo.setDeliveryNo(parser.nextText());
						} else if("delivery_company".equals(parser.getName())) {
							deliveryInfo.setDeliveryCompany(parser.nextText());
						}else if("delivery_stat".equals(parser.getName())) {
							deliveryInfo.setDeliveryStat(parser.nextText());
						}else if("address".equals(parser.getName())) {
							deliveryInfo.setAddress(parser.nextText());
						}else if("addressid".equals(parser.getName())) {
							deliveryInfo.setAddressId(parser.nextText());
						}else if("sendtime".equals(parser.getName())) {
							deliveryInfo.setSendTime(parser.nextText());
						}else if("delivery_details".equals(parser.getName())) {
							deliveryDetails = new Group<DeliveryDetail>();
						}else if("delivery_detail".equals(parser.getName())) {
							deliveryDetail = new DeliveryDetail();
						} else {
							// Detail fields are read only while a delivery_detail is open. Unknown
							// tags there go to skipSubTree, while unknown tags between details are
							// ignored.
							if(deliveryDetail != null) {
								if("delivery_detail_time".equals(parser.getName())) {
									deliveryDetail.setDeliveryDetailTime(parser.nextText());
								} else if("delivery_detail_stat".equals(parser.getName())) {
									deliveryDetail.setDeliveryDetailStat(parser.nextText());
								} else {
									skipSubTree(parser);
								}
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if("delivery_detail".equals(parser.getName())) {
					// Appending needs deliveryDetails, which exists only after a delivery_details
					// start tag. So each delivery_detail must sit inside that wrapper.
					deliveryDetails.add(deliveryDetail);
					deliveryDetail = null;
				} else if("delivery_details".equals(parser.getName())) {
					// A reply without delivery_details leaves the info's detail group unset.
					deliveryInfo.setDeliveryDetail(deliveryDetails);
				}
				break;
			}
			eventType = parser.next();
		}
		if (response != null) {
			// Any code element at all reaches this throw, even a success code. For example, code 0
			// with message ok throws with the message ok.
			throw new GroupPurchaseParseException(response.getMessage());
		} else if (deliveryInfo == null) {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
		return deliveryInfo;
	}
}
