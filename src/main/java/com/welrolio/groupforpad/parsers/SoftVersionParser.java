/*
 * Reads an XML reply that carries an android version, a download URL and an update description
 * into a DredgeCity, or into a Response when a code element appears. One loop walks the START_TAG
 * events. A code element and a message element fill the Response. A version element opens the
 * DredgeCity, and known tags after it fill its fields. The Response takes precedence over the
 * DredgeCity, and a document with neither ends in GroupPurchaseParseException.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.DredgeCity;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoftVersionParser extends AbstractXmlParser {
	@Override
	protected Object parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, GroupPurchaseError, GroupPurchaseParseException {
        DredgeCity softVersion = null;
        Response response = null;

        // The loop starts from the parser's current event and stops at END_DOCUMENT; only
        // START_TAG events are handled, so end tags and text pass through untouched.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) 
        {
            switch (eventType) 
            {
                case XmlPullParser.START_TAG:

                	if ("code".equals(parser.getName())) {
                		response = new Response();
                		// Integer.parseInt is not caught in this method, so a non-numeric code
                		// aborts the parse with NumberFormatException.
                		response.setCode(Integer.parseInt(parser.nextText()));
                		break;
                    } else if ("message".equals(parser.getName())) {
                		// The message is stored on the Response made by the code element, so code
                		// must come before message in the document.
                		response.setMessage(parser.nextText());
                		break;
                    } else if("version".equals(parser.getName())){
                	
                		softVersion = new DredgeCity();
                		break;
                	}
                	// Before a version element, any other tag is neither read nor skipped, so the
                	// loop steps into its children; this lets version sit inside wrapper elements.
                	if (softVersion == null) {
						break;
					}
                    if ("android_version".equals(parser.getName())){    
                    	// The android_version text goes into name_ch, the download URL below into
                    	// name_en and the update description into hotCity.
                    	softVersion.setName_ch(parser.nextText());
                    	
                    }else if ("android_download_url".equals(parser.getName())){
                    	softVersion.setName_en(parser.nextText());
                    	
                    } else if ("android_updata_description".equals(parser.getName())) {
                    	softVersion.setHotCity(parser.nextText());                   
                    }
                    else {
                        // Unknown children of version are handed to skipSubTree instead of being
                        // walked.
                        skipSubTree(parser);
                    }
                    break;                
            }
        }

        // A code element anywhere in the reply wins: the Response is returned even when a version
        // block was also read.
        if (response != null) {
        	return response;
        }
        else if(softVersion != null){
        	return softVersion;
        }
        else {
            throw new GroupPurchaseParseException("服务器返回数据格式错误！");
        }
	}
	
	
}
