/*
 * Holds one city row as twelve String properties with plain getters and setters. Nothing is
 * parsed, so ids, numbers and flags keep the exact text they were set with and read null until
 * set.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One row of xg_citys, fields in the table's column order; status is a String.
 */
public class UpdateDataDataCityBean {
	private String id;
	private String name;
	/**
	 * Kept as text like id; no check against other rows happens here.
	 */
	private String pid;
	private String shortName;
	private String levelType;
	private String cityCode;
	private String postcode;
	private String mergerName;
	/**
	 * lng and lat are held as Strings, so parse them before any numeric use; a non-numeric value
	 * fails when parsed.
	 */
	private String lng;
	private String lat;
	private String pinyin;
	/**
	 * Compare it with equals; a missing value reads null, not 0.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getMergerName() {
		return mergerName;
	}

	public void setMergerName(String mergerName) {
		this.mergerName = mergerName;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
