/*
 * Write-only holder for one check-in ticket. Every field is filled through its setter, and all
 * values, prices and times included, are kept as the server's text.
 */
package com.welrolio.groupforpad.entity;

/**
 * A used ticket that can be checked in (commented on for a rebate).
 */
public class CheckInGoods {

	private String user_id;
	private String goods_id;
	private String goods_title;
	/**
	 * sum_price, goods_value, goods_price and rebate are strings. Nothing here checks that they
	 * are numeric, so code reading them must parse them and handle bad text.
	 */
	private String sum_price;
	private String goods_value;
	private String goods_price;
	private String rebate;
	private String sp_id;
	private String sp_name;
	private String code_id;
	private String image_url;
	/**
	 * buy_time and use_time are stored as received. No date parsing or time-zone handling is done
	 * here.
	 */
	private String buy_time;
	private String use_time;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}

	public void setSum_price(String sum_price) {
		this.sum_price = sum_price;
	}

	public void setGoods_value(String goods_value) {
		this.goods_value = goods_value;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public void setSp_id(String sp_id) {
		this.sp_id = sp_id;
	}

	public void setSp_name(String sp_name) {
		this.sp_name = sp_name;
	}

	public void setCode_id(String code_id) {
		this.code_id = code_id;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}

	public void setUse_time(String use_time) {
		this.use_time = use_time;
	}
}
