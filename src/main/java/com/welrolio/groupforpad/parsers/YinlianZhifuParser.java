/*
 * Turns an XML string into a YinLianzhifuEntity by matching element names against its fields, one
 * setter per known element. Elements that never appear leave their fields unset. On any exception
 * the method prints the stack trace and returns a fixed message string instead of the entity, so
 * callers must check the result's type with instanceof before casting.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.YinLianzhifuEntity;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class YinlianZhifuParser {

	public static Object parserXml(String result) {
		byte[] bytes = result.getBytes();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);

		// The entity is created before parsing starts, so a well-formed document with none of the
		// known elements still returns an empty entity rather than the error string.
		YinLianzhifuEntity  entity=new YinLianzhifuEntity ();
		 
		
		try {
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser pullParser = xmlPullParserFactory.newPullParser();
			// The bytes are decoded as UTF-8 here, whatever charset produced them on the line
			// above.
			pullParser.setInput(inputStream, "UTF-8");

			int event = pullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				pullParser.getName();
				
				switch (event) {
				// Only start tags matter here; nextText() consumes the text and stops on the
				// matching end tag, so the next() call below moves on to the following element.
				case XmlPullParser.START_TAG:
					if ("merchantId".equals(pullParser.getName())) {
						entity.setMerchantId(pullParser.nextText());
					} 
					else if("merchantOrderId".equals(pullParser.getName())){
						entity.setMerchantOrderId(pullParser.nextText());
					}
					else if("merchantOrderTime".equals(pullParser.getName())){
						entity.setMerchantOrderTime(pullParser.nextText());
					}
					else if("merchantOrderAmt".equals(pullParser.getName())){
						entity.setMerchantOrderAmt(pullParser.nextText());
					}else if("backEndUrl".equals(pullParser.getName())){
						entity.setBackEndUrl(pullParser.nextText());
					}
					else if("cupsQid".equals(pullParser.getName())){
						entity.setCupsQid(pullParser.nextText());
					}
					else if("cupsTraceNum".equals(pullParser.getName())){
						entity.setCupsTraceNum(pullParser.nextText());
					}
					else if("cupsTraceTime".equals(pullParser.getName())){
						entity.setCupsTraceTime(pullParser.nextText());
					}
					else if("cupsRespCode".equals(pullParser.getName())){
						entity.setCupsRespCode(pullParser.nextText());
					}
					else if("respCode".equals(pullParser.getName())){
						entity.setRespCode(pullParser.nextText());
					}
					else if("respDesc".equals(pullParser.getName())){
						entity.setRespDesc(pullParser.nextText());
					}
					break;
				}
				event = pullParser.next();
			}
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This line is reached only after an exception, because the successful path returns the
		// entity inside the try block.
		return "解析错误";
	}
}
