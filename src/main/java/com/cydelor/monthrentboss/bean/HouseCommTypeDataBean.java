/*
 * Holds one selectable attribute as four String properties with plain accessors.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One attribute of xg_attr (house type, amenity, platform...); isChecked "1"/"0".
 */
public class HouseCommTypeDataBean {
	private String id;
	private String title;
	private String tagID;
	
	/** 是否选中 */
	private String isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTagID() {
		return tagID;
	}

	public void setTagID(String tagID) {
		this.tagID = tagID;
	}

	public String getIsChecked() {
		return isChecked;
	}

	/**
	 * Takes the flag as a String, so code that toggles it must write the text value rather than a
	 * boolean; null is stored as given.
	 */
	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
}
