/*
 * Plain holder of a sub-goods line. The count stays the server's text, so callers must parse it
 * when they need a number.
 */
package com.welrolio.groupforpad.entity;

/**
 * One line of an order's sub goods: its title and the count bought.
 */
public class BoughtGoods {

	private String title;
	private String count;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
