/*
 * Carries the data of one placed order: its number, goods, quantity, times, total and payable
 * amounts, delivery choice, address and payment flags. Most values are text; status and delivery
 * type are ints, the two amounts are doubles and the address id is a long. It is Serializable and
 * a GroupPurchaseEntity. The equals, hashCode and toString methods all work over the same fifteen
 * fields, leaving six stored values out of identity.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * 我的订单,订单类
 */

public class WelroLioOrder implements  Serializable,GroupPurchaseEntity{
	
	/**
	 * Changing this value stops orders serialized under the old one from deserializing.
	 */
	private static final long serialVersionUID = 7100971387674831145L;
	
	/**
	 * order_payed, order_delivery and order_send_time are text compared with String.equals, so
	 * formatting differences such as extra spaces make two orders unequal.
	 */
	private String order_payed;
	private String product;// 商品性质
	private String short_title;// 商品简介
	private String isSubGoods;
	private String order_delivery;
	private String order_send_time;
	/**
	 * orderStatus and orderType are plain ints with no range check, and both default to 0 when
	 * unset.
	 */
	private int orderStatus;               //订单状态
	private String orderNumber;            //订单编号
	private String orderGoodsId;           //商品id
	private String orderGoodsTitle;        //商品简介
	private String orderGoodsNum;          //商品数量
	private String orderTime;              //购买日期
	/**
	 * Both amounts are doubles, so fractional currency values carry binary rounding, and equals
	 * matches them by exact bit pattern rather than within a tolerance.
	 */
	private double orderSumprice;          //商品金额
	private double orderNeedPay;           //应付金额
	private int orderType;                 //配送方式
	private long orderAddressId;           //收货地址
	private String orderAddress;
	private String pay_state;
	private String delivery_company;
	private String delivery_stat;
	/**
	 * isFeedBack, like product, isSubGoods, pay_state, delivery_company and delivery_stat, takes
	 * no part in equals, hashCode or toString, so two orders that differ only in these fields are
	 * equal.
	 */
	private String  isFeedBack;//是否评价标示


	public String getIsFeedBack() {
		return isFeedBack;
	}

	public void setIsFeedBack(String isFeedBack) {
		this.isFeedBack = isFeedBack;
	}

	public String getDelivery_stat() {
		return delivery_stat;
	}

	public void setDelivery_stat(String delivery_stat) {
		this.delivery_stat = delivery_stat;
	}

	public String getDelivery_company() {
		return delivery_company;
	}

	public void setDelivery_company(String delivery_company) {
		this.delivery_company = delivery_company;
	}

	public String getPay_state() {
		return pay_state;
	}

	public void setPay_state(String pay_state) {
		this.pay_state = pay_state;
	}

	public String getIsSubGoods() {
		return isSubGoods;
	}

	public void setIsSubGoods(String isSubGoods) {
		this.isSubGoods = isSubGoods;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getOrder_send_time() {
		return order_send_time;
	}

	public void setOrder_send_time(String order_send_time) {
		this.order_send_time = order_send_time;
	}

	public String getShort_title() {
		return short_title;
	}

	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}

	public String getOrder_payed() {
		return order_payed;
	}

	/**
	 * The parameter is named orderPayed, so the field is assigned directly without this.
	 */
	public void setOrder_payed(String orderPayed) {
		order_payed = orderPayed;
	}

	public String getOrderGoodsId() {
		return orderGoodsId;
	}

	public void setOrderGoodsId(String orderGoodsId) {
		this.orderGoodsId = orderGoodsId;
	}

	public String getOrder_delivery() {
		return order_delivery;
	}

	public void setOrder_delivery(String order_delivery) {
		this.order_delivery = order_delivery;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderGoodsTitle() {
		return orderGoodsTitle;
	}
	
	public void setOrderGoodsTitle(String orderGoodsTitle) {
		this.orderGoodsTitle = orderGoodsTitle;
	}
	
	public String getOrderGoodsNum() {
		return orderGoodsNum;
	}
	
	public void setOrderGoodsNum(String orderGoodsNum) {
		this.orderGoodsNum = orderGoodsNum;
	}
	
	public String getOrderTime() {
		return orderTime;
	}
	
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public double getOrderSumprice() {
		return orderSumprice;
	}
	
	public void setOrderSumprice(double orderSumprice) {
		this.orderSumprice = orderSumprice;
	}
	
	public double getOrderNeedPay() {
		return orderNeedPay;
	}
	
	public void setOrderNeedPay(double orderNeedPay) {
		this.orderNeedPay = orderNeedPay;
	}

	
	public long getOrderAddressId() {
		return orderAddressId;
	}

	public void setOrderAddressId(long orderAddressId) {
		this.orderAddressId = orderAddressId;
	}

	
	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(String orderAddress) {
		this.orderAddress = orderAddress;
	}
	

	/**
	 * Combines fifteen fields with multiplier 31 in alphabetical order of field name. Null strings
	 * add 0, and the ints are added as they are.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((orderAddress == null) ? 0 : orderAddress.hashCode());
		// Folds the long into an int by XORing its high and low halves. An id of 12 hashes to 12,
		// since its high half is zero.
		result = prime * result
				+ (int) (orderAddressId ^ (orderAddressId >>> 32));
		result = prime * result
				+ ((orderGoodsId == null) ? 0 : orderGoodsId.hashCode());
		result = prime * result
				+ ((orderGoodsNum == null) ? 0 : orderGoodsNum.hashCode());
		result = prime * result
				+ ((orderGoodsTitle == null) ? 0 : orderGoodsTitle.hashCode());
		long temp;
		// Each double is hashed via its raw IEEE 754 bits, matching the bitwise comparison in
		// equals so that equal orders get equal hashes. As a result, 0.0 and -0.0 hash differently
		// (0 versus Integer.MIN_VALUE).
		temp = Double.doubleToLongBits(orderNeedPay);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((orderNumber == null) ? 0 : orderNumber.hashCode());
		result = prime * result + orderStatus;
		temp = Double.doubleToLongBits(orderSumprice);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((orderTime == null) ? 0 : orderTime.hashCode());
		result = prime * result + orderType;
		result = prime * result
				+ ((order_delivery == null) ? 0 : order_delivery.hashCode());
		result = prime * result
				+ ((order_payed == null) ? 0 : order_payed.hashCode());
		result = prime
				* result
				+ ((order_send_time == null) ? 0 : order_send_time.hashCode());
		result = prime * result
				+ ((short_title == null) ? 0 : short_title.hashCode());
		return result;
	}

	/**
	 * Requires the same class, then checks the fifteen fields in hashCode's order, returning false
	 * at the first one that differs.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a WelroLioOrder.
		if (getClass() != obj.getClass())
			return false;
		WelroLioOrder other = (WelroLioOrder) obj;
		if (orderAddress == null) {
			if (other.orderAddress != null)
				return false;
		} else if (!orderAddress.equals(other.orderAddress))
			return false;
		if (orderAddressId != other.orderAddressId)
			return false;
		if (orderGoodsId == null) {
			if (other.orderGoodsId != null)
				return false;
		} else if (!orderGoodsId.equals(other.orderGoodsId))
			return false;
		if (orderGoodsNum == null) {
			if (other.orderGoodsNum != null)
				return false;
		} else if (!orderGoodsNum.equals(other.orderGoodsNum))
			return false;
		if (orderGoodsTitle == null) {
			if (other.orderGoodsTitle != null)
				return false;
		} else if (!orderGoodsTitle.equals(other.orderGoodsTitle))
			return false;
		// Bit comparison makes NaN equal NaN and makes 0.0 unequal to -0.0, which is the opposite
		// of the == operator in both cases.
		if (Double.doubleToLongBits(orderNeedPay) != Double
				.doubleToLongBits(other.orderNeedPay))
			return false;
		if (orderNumber == null) {
			if (other.orderNumber != null)
				return false;
		} else if (!orderNumber.equals(other.orderNumber))
			return false;
		if (orderStatus != other.orderStatus)
			return false;
		if (Double.doubleToLongBits(orderSumprice) != Double
				.doubleToLongBits(other.orderSumprice))
			return false;
		if (orderTime == null) {
			if (other.orderTime != null)
				return false;
		} else if (!orderTime.equals(other.orderTime))
			return false;
		if (orderType != other.orderType)
			return false;
		if (order_delivery == null) {
			if (other.order_delivery != null)
				return false;
		} else if (!order_delivery.equals(other.order_delivery))
			return false;
		if (order_payed == null) {
			if (other.order_payed != null)
				return false;
		} else if (!order_payed.equals(other.order_payed))
			return false;
		if (order_send_time == null) {
			if (other.order_send_time != null)
				return false;
		} else if (!order_send_time.equals(other.order_send_time))
			return false;
		if (short_title == null) {
			if (other.short_title != null)
				return false;
		} else if (!short_title.equals(other.short_title))
			return false;
		return true;
	}

	/**
	 * Prints the fifteen compared fields, starting with orderStatus. Doubles appear in
	 * Double.toString form, such as 12.5, or 1.0E7 for ten million.
	 */
	@Override
	public String toString() {
		return "WelroLioOrder [orderStatus=" + orderStatus + ", orderNumber="
				+ orderNumber + ", orderGoodsId=" + orderGoodsId
				+ ", orderGoodsTitle=" + orderGoodsTitle + ", short_title="
				+ short_title + ", orderGoodsNum=" + orderGoodsNum
				+ ", orderTime=" + orderTime + ", orderSumprice="
				+ orderSumprice + ", orderNeedPay=" + orderNeedPay
				+ ", orderType=" + orderType + ", orderAddressId="
				+ orderAddressId + ", orderAddress=" + orderAddress
				+ ", order_delivery=" + order_delivery + ", order_payed="
				+ order_payed + ", order_send_time=" + order_send_time + "]";
	}
}
