/*
 * Pairs a delivery time with a delivery status, both as plain text, in a serializable
 * GroupPurchaseEntity whose equality and hash depend only on those two values.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

public class DeliveryDetail implements Serializable,GroupPurchaseEntity{

	/**
	 * This value must stay fixed for previously serialized details to deserialize.
	 */
	private static final long serialVersionUID = 3016313374212423888L;
	private String deliveryDetailTime;     //时间
	private String deliveryDetailStat;     //状态
	
	
	public String getDeliveryDetailTime() {
		return deliveryDetailTime;
	}
	public void setDeliveryDetailTime(String deliveryDetailTime) {
		this.deliveryDetailTime = deliveryDetailTime;
	}
	public String getDeliveryDetailStat() {
		return deliveryDetailStat;
	}
	public void setDeliveryDetailStat(String deliveryDetailStat) {
		this.deliveryDetailStat = deliveryDetailStat;
	}
	
	/**
	 * With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961, so every empty instance
	 * shares that hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((deliveryDetailStat == null) ? 0 : deliveryDetailStat
						.hashCode());
		result = prime * result
				+ ((deliveryDetailTime == null) ? 0 : deliveryDetailTime.hashCode());
		return result;
	}
	
	/**
	 * Two details are equal only when they share the exact class and both strings match, with null
	 * matching only null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeliveryDetail other = (DeliveryDetail) obj;
		if (deliveryDetailStat == null) {
			if (other.deliveryDetailStat != null)
				return false;
		} else if (!deliveryDetailStat.equals(other.deliveryDetailStat))
			return false;
		if (deliveryDetailTime == null) {
			if (other.deliveryDetailTime != null)
				return false;
		} else if (!deliveryDetailTime.equals(other.deliveryDetailTime))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return "DeliveryDetail [deliveryDetailTime=" + deliveryDetailTime
				+ ", deliveryDetailStat=" + deliveryDetailStat + "]";
	}
	
}
