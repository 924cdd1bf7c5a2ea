/*
 * Holds one house row as six String properties plus an int selection flag, each with a plain
 * getter and setter.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One house in the house list; counts kept as Strings.
 */
public class MyHouseDataListBean {
	private String id;
	private String districtName;
	private String blockName;
	private String houseNum;
	private String roomCount;
	/**
	 * This count is held as text, so comparing it with roomCount needs parsing first, and a
	 * non-numeric value throws when parsed.
	 */
	private String unrentCount;
	
	/** 是否选中 */
	private int isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public String getHouseNum() {
		return houseNum;
	}

	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}

	public String getRoomCount() {
		return roomCount;
	}

	public void setRoomCount(String roomCount) {
		this.roomCount = roomCount;
	}

	public String getUnrentCount() {
		return unrentCount;
	}

	public void setUnrentCount(String unrentCount) {
		this.unrentCount = unrentCount;
	}

	/**
	 * Unlike the text fields, the flag is an int, so it reads 0 rather than null before any setter
	 * runs.
	 */
	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}
}
