/*
 * Holds one order's payment and status values, all as strings, through plain accessors with no
 * checks or arithmetic. equals and hashCode use only trade_delivery, trade_lack_money,
 * trade_number, trade_tuangou_status and trade_user_money. Two instances that differ only in paid
 * amount, total fee, product or boughtCount therefore compare equal and hash alike. toString
 * prints those same five fields.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * (订单信息----团购码列表)
 *
 */
public class TradeInfo implements GroupPurchaseEntity,Serializable{

	/**
	 * Java serialization checks this value when an instance is read back; changing it breaks
	 * loading of instances serialized earlier.
	 */
	private static final long serialVersionUID = 487318091244775451L;
	private String trade_number;//订单号码
	private String trade_user_money;//账户余额
	private String trade_tuangou_status;//团购令状态
	private String trade_delivery;
	/**
	 * Stored as given; nothing here derives it from trade_total_fee and trade_payed_money.
	 */
	private String trade_lack_money;//还需支付的金额
        /**
         * This field, trade_total_fee, product and boughtCount are outside equals, hashCode and
         * toString.
         */
        private String trade_payed_money;//已支付的金额
        private String trade_total_fee;//总价
        private String product;
        private String boughtCount;

        public String getTrade_payed_money() {
        
        	return trade_payed_money;
        }
        
        public void setTrade_payed_money(String trade_payed_money) {
        
        	this.trade_payed_money = trade_payed_money;
        }
        
        public String getTrade_total_fee() {
        
        	return trade_total_fee;
        }
        
        public void setTrade_total_fee(String trade_total_fee) {
        
        	this.trade_total_fee = trade_total_fee;
        }

        public String getProduct() {
        
                return product;
        }

        public void setProduct(String product) {
        
                this.product = product;
        }

        public String getBoughtCount() {
        
                return boughtCount;
        }

        public void setBoughtCount(String boughtCount) {
        
                this.boughtCount = boughtCount;
        }

        public String getTrade_lack_money() {
		return trade_lack_money;
	}
	public void setTrade_lack_money(String trade_lack_money) {
		this.trade_lack_money = trade_lack_money;
	}
	public String getTrade_number() {
		return trade_number;
	}
	public void setTrade_number(String trade_number) {
		this.trade_number = trade_number;
	}
	public String getTrade_user_money() {
		return trade_user_money;
	}
	public void setTrade_user_money(String trade_user_money) {
		this.trade_user_money = trade_user_money;
	}
	public String getTrade_tuangou_status() {
		return trade_tuangou_status;
	}
	public void setTrade_tuangou_status(String trade_tuangou_status) {
		this.trade_tuangou_status = trade_tuangou_status;
	}
	public String getTrade_delivery() {
	    return trade_delivery;
	}
	public void setTrade_delivery(String trade_delivery) {
	    this.trade_delivery = trade_delivery;
	}
	
	/**
	 * Uses a 31-based polynomial over the five compared fields, with 0 for a null. Example: an
	 * instance with all five fields null hashes to 31^5 = 28629151.
	 */
	@Override
	public int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((trade_delivery == null) ? 0 : trade_delivery.hashCode());
	    result = prime * result + ((trade_lack_money == null) ? 0 : trade_lack_money.hashCode());
	    result = prime * result + ((trade_number == null) ? 0 : trade_number.hashCode());
	    result = prime * result + ((trade_tuangou_status == null) ? 0 : trade_tuangou_status.hashCode());
	    result = prime * result + ((trade_user_money == null) ? 0 : trade_user_money.hashCode());
	    return result;
	}
	/**
	 * The exact class check means subclass instances never compare equal. Each field is compared
	 * null-safely, and the first mismatch returns false.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (getClass() != obj.getClass())
		return false;
	    TradeInfo other = (TradeInfo) obj;
	    if (trade_delivery == null) {
		if (other.trade_delivery != null)
		    return false;
	    } else if (!trade_delivery.equals(other.trade_delivery))
		return false;
	    if (trade_lack_money == null) {
		if (other.trade_lack_money != null)
		    return false;
	    } else if (!trade_lack_money.equals(other.trade_lack_money))
		return false;
	    if (trade_number == null) {
		if (other.trade_number != null)
		    return false;
	    } else if (!trade_number.equals(other.trade_number))
		return false;
	    if (trade_tuangou_status == null) {
		if (other.trade_tuangou_status != null)
		    return false;
	    } else if (!trade_tuangou_status.equals(other.trade_tuangou_status))
		return false;
	    if (trade_user_money == null) {
		if (other.trade_user_money != null)
		    return false;
	    } else if (!trade_user_money.equals(other.trade_user_money))
		return false;
	    return true;
	}
	
	/**
	 * Prints only the five fields used by equals, so the amounts paid, total fee, product and
	 * boughtCount do not appear.
	 */
	@Override
	public String toString() {
	    return "TradeInfo [trade_number=" + trade_number + ", trade_user_money=" + trade_user_money
		    + ", trade_tuangou_status=" + trade_tuangou_status + ", trade_delivery=" + trade_delivery
		    + ", trade_lack_money=" + trade_lack_money + "]";
	}
	
	
	
}
