/*
 * Reads an XML city-list reply into a Group of DredgeCity, or into a Response when a code element
 * appears. Each city start tag opens a record and its leaf tags fill it. The closing city tag
 * appends the record to the group created at START_DOCUMENT.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DredgeCityParser extends AbstractXmlParser {

	@Override
	public Object parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {
		int eventType = parser.getEventType();
		Response response = null;
		Group<DredgeCity> cityList = null;
		DredgeCity city = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				cityList = new Group<DredgeCity>();
				break;
			case XmlPullParser.START_TAG:
				if ("code".equals(parser.getName())) {
					response = new Response();
					int code = Integer.parseInt(parser.nextText());
					response.setCode(code);
				} else if ("message".equals(parser.getName())) {
					// message writes into the Response created by code, so code must come first.
					response.setMessage(parser.nextText());
				} else if ("city".equals(parser.getName())) {
					city = new DredgeCity();
				} else {
					if (city != null) {
						if ("city_id".equals(parser.getName())) {
							city.setId(parser.nextText());
						} else if ("name".equals(parser.getName())) {
							// The tag names and property names differ here: name fills setName_ch,
							// and pinyin further down fills setName_en.
							city.setName_ch(parser.nextText());
						} else if ("province".equals(parser.getName())) {
							city.setProvince(parser.nextText());
						} else if ("pinyin".equals(parser.getName())) {
							city.setName_en(parser.nextText());
						} else if ("hot".equals(parser.getName())) {
							city.setHotCity(parser.nextText());
						} else {
							// Other tags inside an open city go to the inherited skipSubTree.
							// Outside a city they are ignored.
							skipSubTree(parser);
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("city".equals(parser.getName())) {
					// The null check means a closing city tag with no matching open record adds
					// nothing.
					if (city != null) {
						cityList.add(city);
						city = null;
					}
				} 
				break;
			}
			eventType = parser.next();
		}
		// The Response takes precedence. cityList is non-null whenever START_DOCUMENT was seen, so
		// the throw is reached only if the parser started past that event.
		if (response != null) {
			return response;
		} else if (cityList != null) {
			return cityList;
		}
		throw new GroupPurchaseParseException("服务器返回数据格式错误！");
	}
}
