/*
 * An ArrayList that carries five text headers beside its elements. List operations come from
 * ArrayList, while the headers are plain fields.
 */
package com.welrolio.groupforpad.entity;

import java.util.ArrayList;

/**
 * A list of entities with the paging data the server sends beside them. The paging values are
 * kept as the server's text; callers parse them.
 */
public class Group<T> extends ArrayList<T> {

	/**
	 * ArrayList is Serializable, so the header fields are written along with the elements when a
	 * Group is serialized.
	 */
	private static final long serialVersionUID = 1L;

	private String time;
	private String city;
	private String count;
	/**
	 * Any header may be null when the reply lacks that element, so parse these values with a null
	 * check.
	 */
	private String offset;
	private String pageSize;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
