package com.cydelor.monthrentboss.bean;

/**
 * One image of a house or room; housePicType "1" amenity photo, "2" certificate photo.
 */
public class HouseImgBean {
	private String id;
	/**
	 * The path is kept exactly as sent. Nothing here checks that it is a valid location.
	 */
	private String path;
	/**
	 * Compared as the text "1" or "2". Any other value belongs to neither photo group.
	 */
	private String housePicType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHousePicType() {
		return housePicType;
	}

	public void setHousePicType(String housePicType) {
		this.housePicType = housePicType;
	}
}
