/*
 * Turns a goods list reply into a Group of TodaysGoods with paging and city headers, or into a
 * Response when a code element appears. The loop creates the group at START_DOCUMENT and fills the
 * headers or the current goods from START_TAG events. It appends each goods to the group at the
 * goods END_TAG. A few numeric fields are parsed to long or double while the rest stay as text.
 * The description is prefixed with the HTML page header held in desc, and at most one image URL is
 * kept per goods.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.entity.TodaysGoods;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TodaysGoodsParser extends AbstractXmlParser {
	
	/**
	 * This is the HTML head, style block and an opening paragraph placed before each description.
	 * It fixes the viewport and every img at 275 pixels wide, and the server text follows directly
	 * after the paragraph tag that ends the prefix.
	 */
	static final String desc = 
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \" " +
			"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\" " +
			"http://www.w3.org/1999/xhtml\"><head><meta name=\"viewport\" content=\"width=275, " +
			"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\">" +
			"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
			"<title>示例商城</title></head><style>*{margin:0px;padding:0px}body{font-size:12px;" +
			"line-height:20px}img{width:275px}</style><body><div style=\"width:275px\">" +
			"<p style=\"line-height:200%;color:#1291A9;font-weight:bold;text-indent:28px;\">";
    
    
	@Override
	protected Object parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, GroupPurchaseError, GroupPurchaseParseException {
	    
		Group<TodaysGoods> todaysGoodList = null;
        TodaysGoods todaysGood = null;
        Response response = null;
        // START_DOCUMENT must be the current event on entry; otherwise todaysGoodList stays null
        // and the header setters have no group to write to.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) 
        {
            switch (eventType) 
            {
                case XmlPullParser.START_DOCUMENT:
                	
                	todaysGoodList = new Group<TodaysGoods>();
                    break;
                    
                case XmlPullParser.START_TAG:

                	// Header names are tested first, so a goods child named code, message, time,
                	// city or a paging header never reaches the goods fields.
                	if ("code".equals(parser.getName())) {
                		response = new Response();
                		// Integer.parseInt is not caught in this method, so a non-numeric code
                		// aborts the parse.
                		response.setCode(Integer.parseInt(parser.nextText()));
                		break;
                    } else if ("message".equals(parser.getName())) {
                		// This uses the Response created by an earlier code element, so code must
                		// precede message.
                		response.setMessage(parser.nextText());
                		break;
                    } else if ("time".equals(parser.getName())) {
                    	todaysGoodList.setTime(parser.nextText());
                    	break;
                	} else if ("city".equals(parser.getName())) {
                    	todaysGoodList.setCity(parser.nextText());
                    	break;
                	} else if ("count".equals(parser.getName())) {
                    	todaysGoodList.setCount(parser.nextText());
                    	break;
                	} else if ("offset".equals(parser.getName())) {
                    	todaysGoodList.setOffset(parser.nextText());
                    	break;
                	} else if ("pageSize".equals(parser.getName())) {
                    	todaysGoodList.setPageSize(parser.nextText());
                    	break;
                	} else if ("goods".equals(parser.getName())) {
                		// A new goods starts at each goods tag; goods fields seen before the first
                		// one are dropped because todaysGood is null.
                		todaysGood = new TodaysGoods();
                		break;
                	}
                	
                	// Outside a goods, unmatched tags are stepped into rather than skipped, so
                	// goods can be nested in wrapper elements.
                	if (todaysGood == null) {
						break;
					}
                    // Only goods_id is compared case-sensitively, and it is parsed with
                    // Long.parseLong; the other goods fields ignore case.
                    if ("goods_id".equals(parser.getName())) {
                    	todaysGood.setGoodId(Long.parseLong(parser.nextText()));
                    	
                    } else if ("sp_id".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setSp_id(parser.nextText());
                    	
                    } else if ("class".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setCategory(parser.nextText());    
                    	
                    } else if ("type".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setType(parser.nextText());
                    	
                    } else if ("start_time".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setGoodStartTime(parser.nextText());
                    	
                    } else if ("end_time".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setGoodDeadLine(parser.nextText());
                    	
                    } else if ("title".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setGoodTitle(parser.nextText());
                    	
                    } else if ("short_title".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setShort_title(parser.nextText());     
                    	
                    } else if ("value".equalsIgnoreCase(parser.getName())) {
                    	// value, price and good_save go through Double.parseDouble, so empty or
                    	// non-numeric text throws NumberFormatException; rebate and the counts
                    	// below stay as text.
                    	todaysGood.setGoodValue(Double.parseDouble(parser.nextText()));

					} else if ("price".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setGoodPrice(Double.parseDouble(parser.nextText()));

					} else if ("rebate".equalsIgnoreCase(parser.getName())) {
                    	todaysGood.setGoodRebate(parser.nextText());

					} else if ("good_save".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodSave(Double.parseDouble(parser.nextText()));

					} else if ("description".equalsIgnoreCase(parser.getName())) {
						// For example, description text <img src=a.jpg/> is stored as desc
						// followed by that text, so the image lands inside the styled paragraph
						// and is drawn 275 pixels wide.
						todaysGood.setGoodDescription(desc + parser.nextText());
                    	
					} else if ("bought".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodBought(parser.nextText());

					} else if ("min_bought".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodMinBought(parser.nextText());

					} else if ("max_bought".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodMaxBought(parser.nextText());

					} else if ("max_per_user".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodUserCanBuy(parser.nextText());

					} else if ("min_per_user".equalsIgnoreCase(parser.getName())) {
						todaysGood.setMinPerUser(parser.nextText());

					} else if ("pay_mobile".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodPayByMobile(parser.nextText());

					} else if ("notice".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodRules(parser.nextText());

					} else if ("sp_address".equalsIgnoreCase(parser.getName())) {
						todaysGood.setSp_address(parser.nextText());

					} else if ("seven_refund".equalsIgnoreCase(parser.getName())) {
						todaysGood.setSeven_refund(parser.nextText());
					} else if ("timeout_refund".equalsIgnoreCase(parser.getName())) {
						todaysGood.setTimeout_refund(parser.nextText());
					} else if ("free_convey_amount".equalsIgnoreCase(parser.getName())) {
						todaysGood.setFree_convey_amount(parser.nextText());
					} else if ("convey_fee".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodConveyFee(parser.nextText());
					} else if ("sp_name".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodSpName(parser.nextText());
					} else if ("phone".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGoodPhone(parser.nextText());
					} else if ("sp_latlng".equalsIgnoreCase(parser.getName())) {
						todaysGood.setSpLatLng(parser.nextText());
					} else if ("tradearea".equalsIgnoreCase(parser.getName())) {
						todaysGood.setTradearea(parser.nextText());
					} else if ("group_notice".equalsIgnoreCase(parser.getName())) {
						todaysGood.setGroupNotice(parser.nextText());
					} else if ("expire_hint".equalsIgnoreCase(parser.getName())) {
						todaysGood.setExpireHint(parser.nextText());
					} else if ("distance".equalsIgnoreCase(parser.getName())) {
						todaysGood.setDistanceOfShopToCurrentLocation(parser.nextText());
					} else if ("images".equalsIgnoreCase(parser.getName())) {
						// container element: step into it so its <image> children are read

					} else if ("image".equalsIgnoreCase(parser.getName()) && "440".equals(parser.getAttributeValue(0))) {
						// Only an image whose first attribute value equals 440 is stored, and
						// other image elements fall to skipSubTree; if several match, the last one
						// read wins.
						todaysGood.setGoodSpUrl(parser.nextText());

					} else {
						// Unknown goods children, including image elements that did not match, are
						// handed to skipSubTree.
						skipSubTree(parser);
					}
					break;
                    
	            case XmlPullParser.END_TAG:
	                    
	                    // Closing a goods appends the current item and clears it, so each goods
	                    // element yields one list entry.
	                    if ("goods".equals(parser.getName())) {
	                    	if (todaysGood != null) {
	                    		todaysGoodList.add(todaysGood);
	                    		todaysGood = null;
							}	                    	
	                     }
	                    
	                     break;
            }
            
        }
        
        // A Response beats the list even when goods were parsed; the exception below is reached
        // only if START_DOCUMENT was never seen.
        if (response != null) {
        	return response;
        }
        else if (todaysGoodList != null) {
            return todaysGoodList;
        }
        else {
            throw new GroupPurchaseParseException("服务器返回数据格式错误！");
        }
	}
}
