/*
 * Holds one row of city-level data as six String properties with plain accessors; nothing is
 * parsed or validated here.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One city, district or business area read from the bundled database.
 */
public class CityDataBean {
	private String id;
	private String name;
	private String pid;
	/**
	 * Kept as text, so compare it with equals rather than as a number.
	 */
	private String levelType;
	private String pinyin;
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

	public String getLevelType() {
		return levelType;
	}

	public void setLevelType(String levelType) {
		this.levelType = levelType;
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
