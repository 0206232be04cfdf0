/*
 * Pulls a token_id string out of a reply and returns it when one is present. Otherwise it throws
 * GroupPurchaseParseException with the decoded err_info text, or with a fixed message when
 * err_info is absent too. Tags other than root, token_id and err_info are handed to skipSubTree.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TokenIdParser extends AbstractXmlParserForTenPay {
	@Override
	protected String parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, GroupPurchaseError, GroupPurchaseParseException {

		String token_id = null;
		String failResult = null;
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) 
        {
            switch (eventType) 
            {
                case XmlPullParser.START_TAG:

                	// root is only stepped into, so its children are read as top-level tags.
                	if ("root".equals(parser.getName())) {
                		break;
                    } else if ("token_id".equals(parser.getName())) {
                    	token_id = parser.nextText();
                    } else if ("err_info".equals(parser.getName())) {
						// Each char of the text becomes its ISO-8859-1 byte, and those bytes are
						// decoded as GB2312; chars above U+00FF turn into '?' bytes before
						// decoding.
						byte bytes[] = parser.nextText().getBytes("iso-8859-1");
						failResult = new String(bytes, "gb2312");
                    }
                    else {
                        skipSubTree(parser);
                    }
                    break;
            }
            
        } 
		
		// A token wins even when err_info was also present.
		if (token_id != null) {
			return token_id;
		}
		else if (failResult != null) {
            throw new GroupPurchaseParseException(failResult);
        }
        else {
            throw new GroupPurchaseParseException("服务器返回数据格式错误！");
        }
	}
}
