/*
 * Builds a list of GoodAddress entries, each owning a list of GoodAddressChild locations, from an
 * XML reply opened by a goods element. Records are not bounded by container tags. A goodid tag
 * starts a new good with its own child list, and each addressname tag starts a new location under
 * the most recent good. The sibling tags that follow fill whichever record was started last.
 */
package com.welrolio.groupforpad.parsers;

import android.util.Log;

import com.welrolio.groupforpad.entity.GoodAddress;
import com.welrolio.groupforpad.entity.GoodAddressChild;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoodAddressParser extends AbstractXmlParser {

	@Override
	protected Object parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {

		int eventType = parser.getEventType();
		Response entity = null;
		GoodAddress goodEntity = null;
		GoodAddressChild goodChildEntity = null;
		ArrayList<GoodAddress> goodEntitylist = new ArrayList<GoodAddress>();
		ArrayList<GoodAddressChild> childGoodEntitylist = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("goods".equals(parser.getName())) {
					// The Response created here serves only as a flag that goods was seen. Nothing
					// is stored in it and it is never returned.
					entity = new Response();
				} else {
					if (entity != null) {
						if ("goodid".equals(parser.getName())) {
							// The good is added to the list before its fields are set, so later
							// spid and goodname tags update an object already in the list. Those
							// tags need an earlier goodid, since goodEntity is created only here.
							goodEntity = new GoodAddress();
							goodEntitylist.add(goodEntity);
							goodEntity.setGood_id(parser.nextText());
							childGoodEntitylist = new ArrayList<GoodAddressChild>();
							goodEntity.setList(childGoodEntitylist);
						} else if ("spid".equals(parser.getName())) {
							goodEntity.setSp_id(parser.nextText());
						} else if ("goodname".equals(parser.getName())) {
							String name=parser.nextText();
							// After nextText the parser sits on an END_TAG. XmlPullParser's
							// getAttributeCount returns -1 off a START_TAG, so the logged count is
							// -1.
							Log.i("aa","goodname"+name+"---"+parser.getAttributeCount());
							goodEntity.setGood_name(name);
						} else if ("addressname".equals(parser.getName())) {
							goodChildEntity = new GoodAddressChild();
							// Each location is appended to the child list of the latest good.
							// addresslat and addresslon then fill the location started last.
							childGoodEntitylist.add(goodChildEntity);
							goodChildEntity.setAddress(parser.nextText());
						} else if ("addresslat".equals(parser.getName())) {
							goodChildEntity.setLat(parser.nextText());
						} else if ("addresslon".equals(parser.getName())) {
							goodChildEntity.setLon(parser.nextText());

						}
					}
				}
				break;
			}
			eventType = parser.next();
		}
		// The list is returned only when goods appeared. A goods element with no goodid yields an
		// empty list.
		if (entity == null) {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
		return goodEntitylist;
	}

}
