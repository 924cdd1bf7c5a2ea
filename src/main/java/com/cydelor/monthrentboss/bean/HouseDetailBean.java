/*
 * Wraps the house detail payload under the shared status and message head; data stays null until
 * it is set.
 */
package com.cydelor.monthrentboss.bean;

/**
 * Reply of one house detail.
 */
public class HouseDetailBean extends StatusBean {
	private HouseDetailDataBean data;

	public HouseDetailDataBean getData() {
		return data;
	}

	public void setData(HouseDetailDataBean data) {
		this.data = data;
	}
}
