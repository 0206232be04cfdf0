/*
 * Holds one order's delivery: trade and delivery numbers, company, state, address and send time,
 * plus deliveryDetail, the Group of progress entries. Every value is kept as the server's text.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * The delivery of an order and its progress entries. Serializable because the delivery screen
 * caches it serialized in the preferences.
 */
public class DeliveryInfo implements Serializable {

	/**
	 * The UID is fixed at 1L. Changing a field's type or removing a field can make an earlier
	 * serialized copy fail to load, so keep the class shape stable.
	 */
	private static final long serialVersionUID = 1L;

	private String tradeNo;
	private String deliveryNo;
	private String deliveryCompany;
	private String deliveryStat;
	private String address;
	private String addressId;
	private String sendTime;
	/**
	 * Group is an ArrayList and so is Serializable. Its DeliveryDetail elements must also be
	 * serializable, or writing the whole object fails.
	 */
	private Group<DeliveryDetail> deliveryDetail;

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	public String getDeliveryNo() {
		return deliveryNo;
	}

	public void setDeliveryNo(String deliveryNo) {
		this.deliveryNo = deliveryNo;
	}

	public String getDeliveryCompany() {
		return deliveryCompany;
	}

	public void setDeliveryCompany(String deliveryCompany) {
		this.deliveryCompany = deliveryCompany;
	}

	public void setDeliveryStat(String deliveryStat) {
		this.deliveryStat = deliveryStat;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public Group<DeliveryDetail> getDeliveryDetail() {
		return deliveryDetail;
	}

	public void setDeliveryDetail(Group<DeliveryDetail> deliveryDetail) {
		this.deliveryDetail = deliveryDetail;
	}

	@Override
	public String toString() {
		// Includes deliveryDetail, which prints through ArrayList's toString calling each entry's
		// toString.
		return "DeliveryInfo [tradeNo=" + tradeNo + ", deliveryNo=" + deliveryNo
				+ ", deliveryCompany=" + deliveryCompany + ", deliveryStat="
				+ deliveryStat + ", address=" + address + ", addressId="
				+ addressId + ", sendTime=" + sendTime + ", deliveryDetail="
				+ deliveryDetail + "]";
	}
}
