/*
 * Groups the summary counts in statList with the per-house rows in houseList, whose element type
 * is the one MyHouseAdapter renders.
 */
package com.cydelor.monthrentboss.bean;

import java.util.List;

public class MyHouseDataBean {
	private MyHouseNumBean statList;
	private List<MyHouseDataListBean> houseList;
	
	public MyHouseNumBean getStatList() {
		return statList;
	}
	public void setStatList(MyHouseNumBean statList) {
		this.statList = statList;
	}
	public List<MyHouseDataListBean> getHouseList() {
		return houseList;
	}
	public void setHouseList(List<MyHouseDataListBean> houseList) {
		this.houseList = houseList;
	}
}
