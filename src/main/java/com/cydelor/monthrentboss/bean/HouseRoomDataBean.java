/*
 * Holds one room as six String properties plus an int flag, all with plain accessors and no
 * checks.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One room of a house with its platform (attrID) and rent state.
 */
public class HouseRoomDataBean {
	private String id;
	private String title;
	private String price;
	/**
	 * This second price is kept apart from price, and nothing here derives one from the other.
	 */
	private String finnalPrice;
	private String attrID;
	private String isrent;
	
	/** 是否修改过平台 */
	private int isSelect;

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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFinnalPrice() {
		return finnalPrice;
	}

	public void setFinnalPrice(String finnalPrice) {
		this.finnalPrice = finnalPrice;
	}

	public String getAttrID() {
		return attrID;
	}

	public void setAttrID(String attrID) {
		this.attrID = attrID;
	}

	public String getIsrent() {
		return isrent;
	}

	public void setIsrent(String isrent) {
		this.isrent = isrent;
	}

	/**
	 * Because the flag is an int, it reads 0 until a setter runs, whereas the String fields read
	 * null.
	 */
	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}
}
