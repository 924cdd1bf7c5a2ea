/*
 * Holds one contact entry as four String properties with plain accessors and no checks.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One contact entry of a city.
 */
public class TouchUsDataBean {
	private String id;
	private String title;
	private String cityName;
	/**
	 * Kept as set with no format check, so callers must handle null or blank values themselves.
	 */
	private String telephone;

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

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
