/*
 * Holds one shop for a deal: ids, name, phone, address and position, all as server text.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * A shop of a seller where a deal can be used. Serializable because the list rides in an Intent
 * extra to the shop map.
 */
public class ShopAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	private String goods_id;
	private String shop_id;
	private String shop_name;
	private String tel;
	private String shop_address;
	/** "lat,lng", or "" when the shop has no position */
	private String shop_latlng;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getShop_address() {
		return shop_address;
	}

	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}

	/**
	 * Test for the empty string before splitting at the comma. ShopAddressParser sets "" when the
	 * reply gives no position, and a split of "" yields no lat or lng.
	 */
	public String getShop_latlng() {
		return shop_latlng;
	}

	public void setShop_latlng(String shop_latlng) {
		this.shop_latlng = shop_latlng;
	}
}
