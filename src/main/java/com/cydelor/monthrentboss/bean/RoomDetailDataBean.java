/*
 * Holds one room's detail as six text fields, a tag-list object and an image list, all through
 * plain accessors that store and return references unchanged.
 */
package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Detail of one room; choice "26"/"27", isrent "1" rented, airCondition "30"/"31"/"32".
 */
public class RoomDetailDataBean {
	private String price;
	private String area;
	/**
	 * This count is held as text, so parse it before any numeric use.
	 */
	private String personNum;
	/**
	 * choice, isrent and airCondition are codes kept as text; compare them with equals, and expect
	 * null when the reply leaves one out.
	 */
	private String choice;
	private String isrent;
	private String airCondition;
	
	/** 房间标签 */
	private HouseDetailTagListBean tagAttrList;
	
	/** 图片 */
	private List<HouseImgBean> img;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPersonNum() {
		return personNum;
	}

	public void setPersonNum(String personNum) {
		this.personNum = personNum;
	}

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public String getIsrent() {
		return isrent;
	}

	public void setIsrent(String isrent) {
		this.isrent = isrent;
	}

	public String getAirCondition() {
		return airCondition;
	}

	public void setAirCondition(String airCondition) {
		this.airCondition = airCondition;
	}

	public HouseDetailTagListBean getTagAttrList() {
		return tagAttrList;
	}

	public void setTagAttrList(HouseDetailTagListBean tagAttrList) {
		this.tagAttrList = tagAttrList;
	}

	/**
	 * Returns the stored list reference, which may be null; changes made through it reach this
	 * object.
	 */
	public List<HouseImgBean> getImg() {
		return img;
	}

	public void setImg(List<HouseImgBean> img) {
		this.img = img;
	}
}
