package com.cydelor.monthrentboss.bean;

/**
 * Reply of adding or editing a house; data holds the house id.
 */
public class AddHouseBean extends StatusBean {
	/**
	 * Stays null unless the reply carries data, so check it before reading the id.
	 */
	private AddHouseDataBean data;

	public AddHouseDataBean getData() {
		return data;
	}

	public void setData(AddHouseDataBean data) {
		this.data = data;
	}
}
