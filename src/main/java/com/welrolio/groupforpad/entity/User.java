/*
 * Holds one account's identity, credentials and check-in tallies as a serializable value passed
 * around as a GroupPurchaseEntity. Balances, counts and rebates are all kept as strings, so any
 * arithmetic on them means parsing at the point of use. Equality and hashing cover every field
 * except email, so changing the email never alters whether two users compare equal.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

public class User implements GroupPurchaseEntity , Serializable {

	/**
	 * A fixed serial id lets stored or transferred instances deserialize while the field layout
	 * stays compatible; changing it makes previously serialized users unreadable.
	 */
	private static final long serialVersionUID = -4424219546360127673L;

	/**
	 * A primitive long, so it is 0 whenever a constructor without an id is used, and that 0 still
	 * takes part in equals and hashCode.
	 */
	private long user_id;
	private String username;
	private String password;
	/**
	 * Kept exactly as received; nothing here checks that the text is numeric.
	 */
	private String money;
	private String point;
	private String allCheckinmoney;// 签到总金额
	private String allCheckinCnts;// 签到总次数
	private String allCheckinBackMoney;// 签到总返利
	private String playCheckinMoney;// 随机签到总金额
	private String playCheckinCnts;// 随机签到总次数
	private String playCheckinLeft;// 随机今日剩余签到次数
	private String playCheckinLimit;// 剩余投掷次数
	private String playCheckinGet;// 本次签到获得抵扣金
	private String backMoney;// 签到总抵扣金
	/**
	 * 用于暂时存储用户的Email
	 */
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Leaves user_id at 0 and every tally and email null.
	 */
	public User(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/**
	 * Runs the two-argument constructor first, then sets the id, so all three values end up
	 * assigned.
	 */
	public User(long user_id, String username, String password) {
		this(username, password);
		this.user_id = user_id;
	}

	/**
	 * Leaves every field at its default (id 0, strings null) for callers that fill the object
	 * through setters.
	 */
	public User() {
	}

	public String getBackMoney() {
		return backMoney;
	}

	public void setBackMoney(String backMoney) {
		this.backMoney = backMoney;
	}

	public String getPlayCheckinLimit() {
		return playCheckinLimit;
	}

	public void setPlayCheckinLimit(String playCheckinLimit) {
		this.playCheckinLimit = playCheckinLimit;
	}

	public String getAllCheckinmoney() {
		return allCheckinmoney;
	}

	public void setAllCheckinmoney(String allCheckinmoney) {
		this.allCheckinmoney = allCheckinmoney;
	}

	public String getAllCheckinCnts() {
		return allCheckinCnts;
	}

	public void setAllCheckinCnts(String allCheckinCnts) {
		this.allCheckinCnts = allCheckinCnts;
	}

	public String getAllCheckinBackMoney() {
		return allCheckinBackMoney;
	}

	public void setAllCheckinBackMoney(String allCheckinBackMoney) {
		this.allCheckinBackMoney = allCheckinBackMoney;
	}

	public String getPlayCheckinMoney() {
		return playCheckinMoney;
	}

	public void setPlayCheckinMoney(String playCheckinMoney) {
		this.playCheckinMoney = playCheckinMoney;
	}

	public String getPlayCheckinCnts() {
		return playCheckinCnts;
	}

	public void setPlayCheckinCnts(String playCheckinCnts) {
		this.playCheckinCnts = playCheckinCnts;
	}

	public String getPlayCheckinLeft() {
		return playCheckinLeft;
	}

	public void setPlayCheckinLeft(String playCheckinLeft) {
		this.playCheckinLeft = playCheckinLeft;
	}

	public String getPlayCheckinGet() {
		return playCheckinGet;
	}

	public void setPlayCheckinGet(String playCheckinGet) {
		this.playCheckinGet = playCheckinGet;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Mixes the same fourteen fields that equals compares, in a fixed order, multiplying by 31 at
	 * each step, with null fields counting as 0. Keep it in step with equals: a field added to one
	 * but not the other breaks lookups in hash-based collections.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((allCheckinBackMoney == null) ? 0 : allCheckinBackMoney
						.hashCode());
		result = prime * result
				+ ((allCheckinCnts == null) ? 0 : allCheckinCnts.hashCode());
		result = prime * result
				+ ((allCheckinmoney == null) ? 0 : allCheckinmoney.hashCode());
		result = prime * result
				+ ((backMoney == null) ? 0 : backMoney.hashCode());
		result = prime * result + ((money == null) ? 0 : money.hashCode());
		result = prime * result
				+ ((password == null) ? 0 : password.hashCode());
		result = prime * result
				+ ((playCheckinCnts == null) ? 0 : playCheckinCnts.hashCode());
		result = prime * result
				+ ((playCheckinGet == null) ? 0 : playCheckinGet.hashCode());
		result = prime * result
				+ ((playCheckinLeft == null) ? 0 : playCheckinLeft.hashCode());
		result = prime
				* result
				+ ((playCheckinLimit == null) ? 0 : playCheckinLimit.hashCode());
		result = prime
				* result
				+ ((playCheckinMoney == null) ? 0 : playCheckinMoney.hashCode());
		result = prime * result + ((point == null) ? 0 : point.hashCode());
		// Folds the 64-bit id into 32 bits by XOR-ing its high and low halves; for id 5 the high
		// half is 0, so the term is 5.
		result = prime * result + (int) (user_id ^ (user_id >>> 32));
		result = prime * result
				+ ((username == null) ? 0 : username.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals a plain User.
	 * Each string field is compared null-safely: two nulls match, but one null against a value
	 * fails.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (allCheckinBackMoney == null) {
			if (other.allCheckinBackMoney != null)
				return false;
		} else if (!allCheckinBackMoney.equals(other.allCheckinBackMoney))
			return false;
		if (allCheckinCnts == null) {
			if (other.allCheckinCnts != null)
				return false;
		} else if (!allCheckinCnts.equals(other.allCheckinCnts))
			return false;
		if (allCheckinmoney == null) {
			if (other.allCheckinmoney != null)
				return false;
		} else if (!allCheckinmoney.equals(other.allCheckinmoney))
			return false;
		if (backMoney == null) {
			if (other.backMoney != null)
				return false;
		} else if (!backMoney.equals(other.backMoney))
			return false;
		if (money == null) {
			if (other.money != null)
				return false;
		} else if (!money.equals(other.money))
			return false;
		if (password == null) {
			if (other.password != null)
				return false;
		} else if (!password.equals(other.password))
			return false;
		if (playCheckinCnts == null) {
			if (other.playCheckinCnts != null)
				return false;
		} else if (!playCheckinCnts.equals(other.playCheckinCnts))
			return false;
		if (playCheckinGet == null) {
			if (other.playCheckinGet != null)
				return false;
		} else if (!playCheckinGet.equals(other.playCheckinGet))
			return false;
		if (playCheckinLeft == null) {
			if (other.playCheckinLeft != null)
				return false;
		} else if (!playCheckinLeft.equals(other.playCheckinLeft))
			return false;
		if (playCheckinLimit == null) {
			if (other.playCheckinLimit != null)
				return false;
		} else if (!playCheckinLimit.equals(other.playCheckinLimit))
			return false;
		if (playCheckinMoney == null) {
			if (other.playCheckinMoney != null)
				return false;
		} else if (!playCheckinMoney.equals(other.playCheckinMoney))
			return false;
		if (point == null) {
			if (other.point != null)
				return false;
		} else if (!point.equals(other.point))
			return false;
		// The id is compared by value, so two users built without an id both hold 0 and pass this
		// check.
		if (user_id != other.user_id)
			return false;
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		return true;
	}

	/**
	 * Lists every field except email, in a fixed order, with null fields printed as "null".
	 */
	@Override
	public String toString() {
		return "User [user_id=" + user_id + ", username=" + username
				+ ", password=" + password + ", money=" + money + ", point="
				+ point + ", allCheckinmoney=" + allCheckinmoney
				+ ", allCheckinCnts=" + allCheckinCnts
				+ ", allCheckinBackMoney=" + allCheckinBackMoney
				+ ", playCheckinMoney=" + playCheckinMoney
				+ ", playCheckinCnts=" + playCheckinCnts + ", playCheckinLeft="
				+ playCheckinLeft + ", playCheckinLimit=" + playCheckinLimit
				+ ", playCheckinGet=" + playCheckinGet + ", backMoney="
				+ backMoney + "]";
	}

}
