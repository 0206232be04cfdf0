/*
 * Holder filled through its two setters. The user and the goods group are set separately, and each
 * stays null until its own setter runs.
 */
package com.welrolio.groupforpad.entity;

/**
 * The check-in reply: the user's totals and the goods that can be checked in.
 */
public class CheckIn {

	private User user;
	private Group<CheckInGoods> group;

	public void setUser(User user) {
		this.user = user;
	}

	public void setGroup(Group<CheckInGoods> group) {
		this.group = group;
	}
}
