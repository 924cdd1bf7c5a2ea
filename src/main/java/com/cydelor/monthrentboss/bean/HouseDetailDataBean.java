/*
 * Holds one house's detail as fourteen text fields, a tag-list object and a list of images. All of
 * them go through plain getters and setters that do no parsing or checking. Each setter stores the
 * reference it is given, and each getter returns that same reference without copying.
 */
package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Detail of one house, with the same keys the house form submits.
 */
public class HouseDetailDataBean {
	/**
	 * The location ids are kept as given; empty or null ids are not rejected here.
	 */
	private String cityID;
	private String districtID;
	private String areaID;
	private String blockName;
	private String houseNum;
	/**
	 * The floor number and the floor total are separate Strings, so nothing here checks that the
	 * floor lies within the total.
	 */
	private String floorNum;
	private String floorTotalNum;
	private String area;
	/**
	 * The price is held as text; parse it before any arithmetic, and expect null when the reply
	 * leaves it out.
	 */
	private String sharePrice;
	private String decorate;
	private String orientation;
	private String renttype;
	private String sex;
	private String room;
	
	/** 配套标签 */
	private HouseDetailTagListBean tagAttrList;
	
	/** 图片 */
	private List<HouseImgBean> img;

	public String getCityID() {
		return cityID;
	}

	public void setCityID(String cityID) {
		this.cityID = cityID;
	}

	public String getDistrictID() {
		return districtID;
	}

	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}

	public String getAreaID() {
		return areaID;
	}

	public void setAreaID(String areaID) {
		this.areaID = areaID;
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

	public String getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public String getFloorTotalNum() {
		return floorTotalNum;
	}

	public void setFloorTotalNum(String floorTotalNum) {
		this.floorTotalNum = floorTotalNum;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSharePrice() {
		return sharePrice;
	}

	public void setSharePrice(String sharePrice) {
		this.sharePrice = sharePrice;
	}

	public String getDecorate() {
		return decorate;
	}

	public void setDecorate(String decorate) {
		this.decorate = decorate;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getRenttype() {
		return renttype;
	}

	public void setRenttype(String renttype) {
		this.renttype = renttype;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public HouseDetailTagListBean getTagAttrList() {
		return tagAttrList;
	}

	public void setTagAttrList(HouseDetailTagListBean tagAttrList) {
		this.tagAttrList = tagAttrList;
	}

	/**
	 * Returns the stored list itself, which is null when no images were set; check it before
	 * iterating, and note that changes made through it reach this object.
	 */
	public List<HouseImgBean> getImg() {
		return img;
	}

	public void setImg(List<HouseImgBean> img) {
		this.img = img;
	}
}
