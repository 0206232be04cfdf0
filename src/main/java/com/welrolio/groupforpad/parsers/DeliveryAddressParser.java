/*
 * Turns an XML address-list reply into either a List of DeliveryAddress or, if a code element is
 * present, a Response. Each address start tag begins a record, and leaf tags fill it while it is
 * open. The closing address tag appends the record to the list created at START_DOCUMENT.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.DeliveryAddress;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeliveryAddressParser extends AbstractXmlParser {

	@SuppressWarnings("null")
	@Override
	protected Object parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {

		int eventType = parser.getEventType();
		Response entity = null;
		List<DeliveryAddress> addressList = null;
		DeliveryAddress addressEntity = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				addressList = new ArrayList<DeliveryAddress>();
				break;
			case XmlPullParser.START_TAG:
				if ("code".equals(parser.getName())) {
					entity = new Response();
					int code = Integer.parseInt(parser.nextText());
					entity.setCode(code);
				} else if ("message".equals(parser.getName())) {
					// message writes into the Response created by code, so code must come before
					// it.
					entity.setMessage(parser.nextText());
				} else if ("address".equals(parser.getName())) {
					addressEntity = new DeliveryAddress();
				} else {
					if (addressEntity != null) {
						if ("address_id".equals(parser.getName())) {
							// Both id fields go through Long.parseLong, so non-numeric text throws
							// NumberFormatException out of this method.
							addressEntity.setAddressId(Long.parseLong(parser
									.nextText()));
						} else if ("address_user_id".equals(parser.getName())) {
							addressEntity.setAddressUserId(Long
									.parseLong(parser.nextText()));
						} else if ("address_user_name"
								.equals(parser.getName())) {
							addressEntity.setAddressUserName(parser.nextText());
						} else if ("address_address".equals(parser.getName())) {
							addressEntity.setAddressAddress(parser.nextText());
						} else if ("address_code".equals(parser.getName())) {
							addressEntity.setAddressCode(parser.nextText());
						} else if ("address_mobliephone".equals(parser
								.getName())) {
							addressEntity.setAddressMobliePhone(parser
									.nextText());
						} else {
							// Unlisted tags inside an open address go to the inherited
							// skipSubTree. Outside an address they are ignored.
							skipSubTree(parser);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("address".equals(parser.getName())) {
					// After a code has been seen, later addresses are not appended, because only
					// the Response is returned.
					if (entity == null) {
						addressList.add(addressEntity);
						addressEntity = null;
					}
				}
				break;
			}
			eventType = parser.next();
		}
		if (entity != null) {
			return entity;
		}
		// With no code, the list is returned even when empty. For example, a reply with no address
		// elements gives an empty list.
		return addressList;
	}

}
