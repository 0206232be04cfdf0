/*
 * Holds the shipping fee, purchase limits, stock figures and user balance for one purchase as
 * strings, plus a Group of SubGoods entries, in a Serializable GroupPurchaseEntity. Values come in
 * only through the setters, and nothing here parses or range-checks them, so any numeric meaning
 * is left to callers. The equals and hashCode methods read the same ten fields, so two instances
 * that are equal always hash alike and behave consistently as map keys or set members.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

public class BuyInfo implements Serializable, GroupPurchaseEntity {

	/**
	 * Changing this value makes BuyInfo objects serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 6749904477949481777L;
	/**
	 * Every amount and limit below is held as text, so "10" and "10.0" count as different values
	 * to equals and hashCode.
	 */
	private String good_convey_fee;   //物流费用
	private String free_convey_amount; //满足多少才包邮
	private String user_money;        //用户金额
	private String good_left;		//商品总的剩余
	private String good_can_pre_bought;//商品可以预订
	private String good_max_bought;  //每个商品最多购买
	private String good_max_per_user;  //每个人最大限购
	private String good_min_per_user; //每个人最小限购
	private String can_multiply_select;  //可以改变商品
    /**
     * Capitalized unlike the other fields; the setter assigns it without this because its
     * parameter name differs only in case.
     */
    private Group<SubGoods>  SubGoodses;

	
	public String getGood_left() {
		return good_left;
	}
	public void setGood_left(String good_left) {
		this.good_left = good_left;
	}
	public String getGood_can_pre_bought() {
		return good_can_pre_bought;
	}
	public void setGood_can_pre_bought(String good_can_pre_bought) {
		this.good_can_pre_bought = good_can_pre_bought;
	}
	public String getCan_multiply_select() {
		return can_multiply_select;
	}
	public void setCan_multiply_select(String can_multiply_select) {
		this.can_multiply_select = can_multiply_select;
	}
	
	public String getGood_max_bought() {
		return good_max_bought;
	}
	public void setGood_max_bought(String good_max_bought) {
		this.good_max_bought = good_max_bought;
	}
	public String getGood_max_per_user() {
		return good_max_per_user;
	}
	public void setGood_max_per_user(String good_max_per_user) {
		this.good_max_per_user = good_max_per_user;
	}
	public String getGood_min_per_user() {
		return good_min_per_user;
	}
	public void setGood_min_per_user(String good_min_per_user) {
		this.good_min_per_user = good_min_per_user;
	}
	public String getGood_convey_fee() {
		return good_convey_fee;
	}
	public void setGood_convey_fee(String good_convey_fee) {
		this.good_convey_fee = good_convey_fee;
	}
	public String getFree_convey_amount() {
		return free_convey_amount;
	}
	public void setFree_convey_amount(String free_convey_amount) {
		this.free_convey_amount = free_convey_amount;
	}
	public String getUser_money() {
		return user_money;
	}
	public void setUser_money(String user_money) {
		this.user_money = user_money;
	}

	public Group<SubGoods> getSubGoodses() {
		return SubGoodses;
	}
	public void setSubGoodses(Group<SubGoods> subGoodses) {
		SubGoodses = subGoodses;
	}
	/**
	 * Folds each field into result with multiplier 31, and a null field adds 0; int overflow
	 * simply wraps. Field order matters, so swapping values between two fields changes the hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((SubGoodses == null) ? 0 : SubGoodses.hashCode());
		result = prime
				* result
				+ ((can_multiply_select == null) ? 0 : can_multiply_select
						.hashCode());
		result = prime
				* result
				+ ((free_convey_amount == null) ? 0 : free_convey_amount
						.hashCode());
		result = prime
				* result
				+ ((good_can_pre_bought == null) ? 0 : good_can_pre_bought
						.hashCode());
		result = prime
				* result
				+ ((good_convey_fee == null) ? 0 : good_convey_fee.hashCode());
		result = prime * result
				+ ((good_left == null) ? 0 : good_left.hashCode());
		result = prime
				* result
				+ ((good_max_bought == null) ? 0 : good_max_bought.hashCode());
		result = prime
				* result
				+ ((good_max_per_user == null) ? 0 : good_max_per_user
						.hashCode());
		result = prime
				* result
				+ ((good_min_per_user == null) ? 0 : good_min_per_user
						.hashCode());
		result = prime * result
				+ ((user_money == null) ? 0 : user_money.hashCode());
		return result;
	}
	/**
	 * Rejects null and any object whose runtime class is not exactly BuyInfo. It then compares
	 * field by field, treating two nulls as equal and returning false at the first mismatch.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BuyInfo other = (BuyInfo) obj;
		// The same null-or-equals pattern repeats for every field: null matches only null, and
		// otherwise String.equals decides, or Group.equals for SubGoodses.
		if (SubGoodses == null) {
			if (other.SubGoodses != null)
				return false;
		} else if (!SubGoodses.equals(other.SubGoodses))
			return false;
		if (can_multiply_select == null) {
			if (other.can_multiply_select != null)
				return false;
		} else if (!can_multiply_select.equals(other.can_multiply_select))
			return false;
		if (free_convey_amount == null) {
			if (other.free_convey_amount != null)
				return false;
		} else if (!free_convey_amount.equals(other.free_convey_amount))
			return false;
		if (good_can_pre_bought == null) {
			if (other.good_can_pre_bought != null)
				return false;
		} else if (!good_can_pre_bought.equals(other.good_can_pre_bought))
			return false;
		if (good_convey_fee == null) {
			if (other.good_convey_fee != null)
				return false;
		} else if (!good_convey_fee.equals(other.good_convey_fee))
			return false;
		if (good_left == null) {
			if (other.good_left != null)
				return false;
		} else if (!good_left.equals(other.good_left))
			return false;
		if (good_max_bought == null) {
			if (other.good_max_bought != null)
				return false;
		} else if (!good_max_bought.equals(other.good_max_bought))
			return false;
		if (good_max_per_user == null) {
			if (other.good_max_per_user != null)
				return false;
		} else if (!good_max_per_user.equals(other.good_max_per_user))
			return false;
		if (good_min_per_user == null) {
			if (other.good_min_per_user != null)
				return false;
		} else if (!good_min_per_user.equals(other.good_min_per_user))
			return false;
		if (user_money == null) {
			if (other.user_money != null)
				return false;
		} else if (!user_money.equals(other.user_money))
			return false;
		return true;
	}
	/**
	 * Lists all ten fields in bracket form. SubGoodses appears through its own toString, and null
	 * fields print as "null".
	 */
	@Override
	public String toString() {
		return "BuyInfo [good_convey_fee=" + good_convey_fee
				+ ", free_convey_amount=" + free_convey_amount
				+ ", user_money=" + user_money + ", good_left=" + good_left
				+ ", good_can_pre_bought=" + good_can_pre_bought
				+ ", good_max_bought=" + good_max_bought
				+ ", good_max_per_user=" + good_max_per_user
				+ ", good_min_per_user=" + good_min_per_user
				+ ", can_multiply_select=" + can_multiply_select
				+ ", SubGoodses=" + SubGoodses + "]";
	}
	
}
