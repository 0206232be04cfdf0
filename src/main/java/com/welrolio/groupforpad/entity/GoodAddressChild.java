/*
 * Holds one map point's address and coordinates. lat and lon stay strings, so the map code must
 * parse them and cope with missing or bad text.
 */
package com.welrolio.groupforpad.entity;

import java.io.Serializable;

/**
 * A point on the map where a deal can be used.
 */
public class GoodAddressChild implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String lat;
	private String lon;

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
