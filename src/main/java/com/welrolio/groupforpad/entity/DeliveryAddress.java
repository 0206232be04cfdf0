/*
 * Carries one recipient address record: two numeric ids plus name, street address, postal code and
 * phone as text. It is Serializable and a GroupPurchaseEntity. Its equals and hashCode read the
 * same six fields, so equal addresses always hash alike.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

public class DeliveryAddress implements Serializable,GroupPurchaseEntity{
	
	/**
	 * Altering this value breaks deserialization of address objects serialized under the old one.
	 */
	private static final long serialVersionUID = 4595628546514775605L;
	private long addressId;    //id
	/**
	 * Both long ids default to 0 until set, so an unset id compares equal to an explicit 0.
	 */
	private long addressUserId; //收件人id
	private String addressUserName; //收件人
	private String addressAddress;   //收件人地址
	private String addressCode;	//收件人邮编
	private String addressMobliePhone;   //收件电话


	public long getAddressId() {
		return addressId;
	}

	public void setAddressId(long addressId) {
		this.addressId = addressId;
	}

	public long getAddressUserId() {
		return addressUserId;
	}

	public void setAddressUserId(long addressUserId) {
		this.addressUserId = addressUserId;
	}

	public String getAddressUserName() {
		return addressUserName;
	}

	public void setAddressUserName(String addressUserName) {
		this.addressUserName = addressUserName;
	}

	public String getAddressAddress() {
		return addressAddress;
	}

	public void setAddressAddress(String addressAddress) {
		this.addressAddress = addressAddress;
	}

	public String getAddressCode() {
		return addressCode;
	}

	public void setAddressCode(String addressCode) {
		this.addressCode = addressCode;
	}

	public String getAddressMobliePhone() {
		return addressMobliePhone;
	}

	public void setAddressMobliePhone(String addressMobliePhone) {
		this.addressMobliePhone = addressMobliePhone;
	}

	/**
	 * Combines the six fields with multiplier 31 in alphabetical order of field name, with null
	 * strings counting as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((addressAddress == null) ? 0 : addressAddress.hashCode());
		result = prime * result
				+ ((addressCode == null) ? 0 : addressCode.hashCode());
		// Folds the high 32 bits into the low ones before narrowing to int. For example, addressId
		// 5 gives 5, while 4294967296 (1L<<32) gives 1, not the 0 a plain cast would give.
		result = prime * result + (int) (addressId ^ (addressId >>> 32));
		result = prime
				* result
				+ ((addressMobliePhone == null) ? 0 : addressMobliePhone
						.hashCode());
		result = prime * result
				+ (int) (addressUserId ^ (addressUserId >>> 32));
		result = prime * result
				+ ((addressUserName == null) ? 0 : addressUserName.hashCode());
		return result;
	}

	/**
	 * Requires the exact runtime class, then compares the ids with == and the text fields with
	 * null-aware String.equals, stopping at the first difference.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DeliveryAddress other = (DeliveryAddress) obj;
		if (addressAddress == null) {
			if (other.addressAddress != null)
				return false;
		} else if (!addressAddress.equals(other.addressAddress))
			return false;
		if (addressCode == null) {
			if (other.addressCode != null)
				return false;
		} else if (!addressCode.equals(other.addressCode))
			return false;
		if (addressId != other.addressId)
			return false;
		if (addressMobliePhone == null) {
			if (other.addressMobliePhone != null)
				return false;
		} else if (!addressMobliePhone.equals(other.addressMobliePhone))
			return false;
		if (addressUserId != other.addressUserId)
			return false;
		if (addressUserName == null) {
			if (other.addressUserName != null)
				return false;
		} else if (!addressUserName.equals(other.addressUserName))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DeliveryAddress [addressId=" + addressId + ", addressUserId="
				+ addressUserId + ", addressUserName=" + addressUserName
				+ ", addressAddress=" + addressAddress + ", addressCode="
				+ addressCode + ", addressMobliePhone=" + addressMobliePhone
				+ "]";
	}
	

}
