/*
 * Plain text holder for a city. Its identity for equals and hashCode rests on id and name_ch
 * alone, so it works as a HashSet key or with List.contains.
 */
package com.welrolio.groupforpad.entity;

/**
 * An opened city. The version check reuses it: name_ch then holds the version number, name_en the
 * download url and hotCity the update notes.
 */
public class DredgeCity {

	private String id;
	private String name_ch;
	private String name_en;
	private String province;
	private String hotCity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName_ch() {
		return name_ch;
	}

	public void setName_ch(String name_ch) {
		this.name_ch = name_ch;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getHotCity() {
		return hotCity;
	}

	public void setHotCity(String hotCity) {
		this.hotCity = hotCity;
	}

	/**
	 * Uses the same fields as equals.
	 */
	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier combination, and a null field contributes 0. For example,
		// id null and name_ch null give 31*(31*1+0)+0 = 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name_ch == null) ? 0 : name_ch.hashCode());
		return result;
	}

	/**
	 * Two cities are the same city when id and name_ch match, the only fields the stored current
	 * city keeps (Preferences.getDredgeCity); pinyin, province and the hot flag are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares with getClass rather than instanceof, so a subclass instance never equals a
		// DredgeCity.
		if (getClass() != obj.getClass())
			return false;
		DredgeCity other = (DredgeCity) obj;
		// The comparison is null-safe: two nulls count as equal, but a null against a value does
		// not.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name_ch == null) {
			if (other.name_ch != null)
				return false;
		} else if (!name_ch.equals(other.name_ch))
			return false;
		return true;
	}
}
