/*
 * Holds a subcategory's id, name and item count as text. It is Serializable, and its toString
 * doubles as the stored cache form.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * A subcategory of a goods category.
 */
public class GoodCatsChildList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subcategory_id;
	private String subcategory_name;
	private String subcategory_count;

	public String getSubcategory_id() {
		return subcategory_id;
	}

	public void setSubcategory_id(String subcategory_id) {
		this.subcategory_id = subcategory_id;
	}

	public String getSubcategory_name() {
		return subcategory_name;
	}

	public void setSubcategory_name(String subcategory_name) {
		this.subcategory_name = subcategory_name;
	}

	public String getSubcategory_count() {
		return subcategory_count;
	}

	public void setSubcategory_count(String subcategory_count) {
		this.subcategory_count = subcategory_count;
	}

	/**
	 * "id-name-count": the category cache in GroupPurchaseDBService stores this text and splits it
	 * back at "-".
	 */
	@Override
	public String toString() {
		// The text only splits back cleanly when no value contains "-". A name with a hyphen
		// yields more than three parts on read, and a null field prints as "null".
		return subcategory_id + "-" + subcategory_name + "-" + subcategory_count;
	}
}
