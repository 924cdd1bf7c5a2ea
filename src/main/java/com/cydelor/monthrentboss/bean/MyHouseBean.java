package com.cydelor.monthrentboss.bean;

/**
 * Reply of the house list with its statistics.
 */
public class MyHouseBean extends StatusBean {
	/**
	 * Null unless the reply fills it in. Check the status before reading it.
	 */
	private MyHouseDataBean data;

	public MyHouseDataBean getData() {
		return data;
	}

	public void setData(MyHouseDataBean data) {
		this.data = data;
	}
}
