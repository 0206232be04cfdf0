/*
 * A single pass fills the list. START_DOCUMENT creates the group, and START_TAG events fill either
 * the paging headers or the ticket currently open. The END_TAG of each ticket appends that ticket
 * to the group. Header names are compared exactly, while most ticket field names ignore case.
 */
package com.welrolio.groupforpad.parsers;

import com.welrolio.groupforpad.entity.Group;
import com.welrolio.groupforpad.entity.WelroLioTicket;
import com.welrolio.groupforpad.entity.Response;
import com.welrolio.groupforpad.exception.GroupPurchaseError;
import com.welrolio.groupforpad.exception.GroupPurchaseParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a Group of WelroLioTicket from a ticket list, or returns a Response when a code element is
 * present.
 */
public class TicketListParser extends AbstractXmlParser {
	@Override
	protected Object parseInner(XmlPullParser parser) throws XmlPullParserException, IOException, GroupPurchaseError, GroupPurchaseParseException {
        Group<WelroLioTicket> ticketListGroup = null;
        WelroLioTicket welroLioTicket = null;
        Response response = null;

        // The group exists only if the first event seen here is START_DOCUMENT, so the parser must
        // still be at the document start when parseInner is called.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) 
        {
            switch (eventType) 
            {
                case XmlPullParser.START_DOCUMENT:

                	// The group is created even if no ticket follows, so a reply with no tickets
                	// returns an empty group rather than throwing.
                	ticketListGroup = new Group<WelroLioTicket>();
                    
                    break;
                    
                case XmlPullParser.START_TAG:

                	// These names are checked ahead of the ticket fields and matched
                	// case-sensitively; a ticket child with any of these six names updates the
                	// Response or the group, not the ticket.
                	if ("code".equals(parser.getName())) {
                		response = new Response();
                		// A second code element replaces the Response and drops any message
                		// already set on it.
                		response.setCode(Integer.parseInt(parser.nextText()));
                		break;
                    } else if ("message".equals(parser.getName())) {
                		// This needs an earlier code element, since the Response is created there.
                		response.setMessage(parser.nextText());
                		break;
                    } else if("time".equals(parser.getName())){                	
                		// time, count, offset and pageSize are stored as raw text; no number is
                		// parsed here.
                		ticketListGroup.setTime(parser.nextText());
                		break;
                	} else if("count".equals(parser.getName())){                	
                		ticketListGroup.setCount(parser.nextText());
                		break;
                	} else if("offset".equals(parser.getName())){       
						ticketListGroup.setOffset(parser.nextText());
						break;
                	} else if("pageSize".equals(parser.getName())){                	
                		ticketListGroup.setPageSize(parser.nextText());
                		break;
                	} else if("ticket".equals(parser.getName())){

						// Each ticket start begins a fresh WelroLioTicket; ticket fields met
						// before the first one are ignored because welroLioTicket is still null.
						welroLioTicket = new WelroLioTicket();
						break;
                	}
                	// Outside a ticket, unmatched tags are neither read nor skipped, so the loop
                	// walks into their children; this lets tickets sit inside wrapper elements.
                	if (welroLioTicket == null) {
						break;
					}
                    // Only status is compared case-sensitively; the other ticket fields use
                    // equalsIgnoreCase, so TITLE and title both set the goods title.
                    if ("status".equals(parser.getName())) {
                    	welroLioTicket.setTicketStatus(parser.nextText());
                    	
                    } else if ("ticket_help_phone".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketHelpPhone(parser.nextText());
                    	
                    } else if ("ticket_help_email".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketHelpEmail(parser.nextText());
                    	
                    } else if ("goods_id".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketGoodsId(parser.nextText());
                    	
                    } else if ("title".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketGoodsTitle(parser.nextText());
                    	
                    } else if ("codeId".equalsIgnoreCase(parser.getName())) {
                    	// The ticket code is read from codeId; a child named exactly code is
                    	// caught earlier as a header.
                    	welroLioTicket.setTicketCode(parser.nextText());
						
                    } else if ("password".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketPassword(parser.nextText());
                    	
					} else if ("notice".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketDiscription(parser.nextText());
                    	
					} else if ("expire".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketExpire(parser.nextText());
                    	
					} else if ("ticket_expire_hint".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketExpireHint(parser.nextText());
                    	
                    } else if ("sp_name".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketSpName(parser.nextText());
                    	
					} else if ("sp_phone".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketSpPhone(parser.nextText());
                    	
					} else if ("address".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketSpAddress(parser.nextText());
                    	
					} else if ("add_time".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketAddTime(parser.nextText());
                    	
					} else if ("small_image".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketSpAddressPic(parser.nextText());
                    	
					} else if ("open_time".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketSpBusinessHours(parser.nextText());
                    	
					} else if ("consume_time".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketUseTime(parser.nextText());
        
					} else if ("ticket_donor_id".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketDonorId(parser.nextText());                    	

					} else if ("donor".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketDonorName(parser.nextText());

					} else if ("donor_say".equalsIgnoreCase(parser.getName())) {
                    	welroLioTicket.setTicketDonorSay(parser.nextText());
						
                    }
                    else {
                        // Unknown ticket children go to skipSubTree instead of being walked.
                        skipSubTree(parser);
                    }
                    break;
			
	            case XmlPullParser.END_TAG:
                    
		             // Closing a ticket appends it and clears welroLioTicket, so tags between
		             // tickets are not written to the last one. For example, two ticket elements
		             // that each hold a status give a group of two tickets in document order.
		             if ("ticket".equals(parser.getName())) {
		            	 if (welroLioTicket != null) {
		            		 ticketListGroup.add(welroLioTicket);
	            			 welroLioTicket = null;
						}
		                }
                    
		             break;
            }
            
        }
        
        // A reply with a code element and three tickets returns only the Response, and the parsed
        // tickets are dropped.
        if (response != null) {
        	return response;
        }
        else if (ticketListGroup != null) {
            return ticketListGroup;
        }
        else {
            // This is reached only when START_DOCUMENT never arrived, since otherwise the group is
            // non-null.
            throw new GroupPurchaseParseException("服务器返回数据格式错误！");
        }
	}
}
