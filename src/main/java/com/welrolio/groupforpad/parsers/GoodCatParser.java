/*
 * Builds a list of GoodCatsList categories, each with a list of GoodCatsChildList subcategories,
 * from an XML reply opened by a categories element. category_id starts a new category with an
 * empty child list, and subcategory_id starts a new subcategory under the latest category. The
 * name and count tags that follow fill whichever record was started last. Before returning, the
 * list size and each category's toString are written to the Android log.
 */
package com.welrolio.groupforpad.parsers;

import android.util.Log;

import com.welrolio.groupforpad.entity.GoodCatsChildList;
import com.welrolio.groupforpad.entity.GoodCatsList;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GoodCatParser extends AbstractXmlParser {

	@Override
	protected Object parseInner(XmlPullParser parser)
			throws XmlPullParserException, IOException, GroupPurchaseError,
			GroupPurchaseParseException {

		int eventType = parser.getEventType();
		Response entity = null;
		GoodCatsList goodCats = null;
		GoodCatsChildList goodChildCats = null;
		ArrayList<GoodCatsList> goodCatsList = new ArrayList<GoodCatsList>();
		ArrayList<GoodCatsChildList> childCatsList = null;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("categories".equals(parser.getName())) {
					// The Response is only a flag that categories was seen. It holds no data and
					// is never returned.
					entity = new Response();
				} else {
					if (entity != null) {
						if ("category_id".equals(parser.getName())) {
							goodCats = new GoodCatsList();
							// The category is listed before its fields are set. category_name and
							// category_count need an earlier category_id, because goodCats is
							// created only here.
							goodCatsList.add(goodCats);
							childCatsList = new ArrayList<GoodCatsChildList>();
							goodCats.setCategory_id(parser.nextText());
							goodCats.setList(childCatsList);
						} else if ("category_name".equals(parser.getName())) {
							goodCats.setCategory_name(parser.nextText());
						} else if ("category_count".equals(parser.getName())) {
							goodCats.setCategory_count(parser.nextText());
						} else if ("subcategory_id".equals(parser.getName())) {
							goodChildCats = new GoodCatsChildList();
							// Each subcategory goes into the child list of the latest category.
							// The subcategory name and count tags then fill it.
							childCatsList.add(goodChildCats);
							goodChildCats.setSubcategory_id(parser.nextText());
						} else if ("subcategory_name".equals(parser.getName())) {
							goodChildCats.setSubcategory_name(parser.nextText());
						} else if ("subcategory_count"
								.equals(parser.getName())) {
							goodChildCats.setSubcategory_count(parser.nextText());
						}
					}
				}
				break;
			}
			eventType = parser.next();
		}
		// Example: categories holding two category_id blocks, the first followed by three
		// subcategory_id tags, returns a list of 2 whose first entry has 3 children.
		if (entity == null) {
			throw new GroupPurchaseParseException("服务器返回数据格式错误！");
		}
		Log.i("aa",goodCatsList.size()+"size");
		for (GoodCatsList g : goodCatsList) {
			Log.i("aa",g.toString());
		}
		return goodCatsList;
	}

}
