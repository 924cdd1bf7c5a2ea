/*
 * Carries the city and area lists together with a separate update-time string for each, so the two
 * lists hold independent timestamps. All the fields are plain getter and setter pairs with no
 * parsing, and every field is null until set.
 */
package com.cydelor.monthrentboss.bean;

import java.util.List;

public class UpdateDataDataBean {
	/** 城市更新时间 */
	private String cityUpdatetime;
	
	/** 区域更新时间 */
	private String areaUpdatetime;
	
	/** 城市 */
	private List<UpdateDataDataCityBean> cityList;
	
	/** 区域 */
	private List<UpdateDataDataAreaBean> areaList;

	public String getCityUpdatetime() {
		return cityUpdatetime;
	}

	public void setCityUpdatetime(String cityUpdatetime) {
		this.cityUpdatetime = cityUpdatetime;
	}

	public String getAreaUpdatetime() {
		return areaUpdatetime;
	}

	public void setAreaUpdatetime(String areaUpdatetime) {
		this.areaUpdatetime = areaUpdatetime;
	}

	/**
	 * Returns null until setCityList has been called, so check it before iterating.
	 */
	public List<UpdateDataDataCityBean> getCityList() {
		return cityList;
	}

	public void setCityList(List<UpdateDataDataCityBean> cityList) {
		this.cityList = cityList;
	}

	/**
	 * Returns null until setAreaList has been called, and the area times are tracked separately
	 * from the city times.
	 */
	public List<UpdateDataDataAreaBean> getAreaList() {
		return areaList;
	}

	public void setAreaList(List<UpdateDataDataAreaBean> areaList) {
		this.areaList = areaList;
	}
}
