package com.cydelor.monthrentboss.bean;

/**
 * Reply of the city/area data update.
 */
public class UpdateDataBean extends StatusBean {
	/**
	 * Null unless the reply fills it in. Check the status before updating the tables.
	 */
	private UpdateDataDataBean data;

	public UpdateDataDataBean getData() {
		return data;
	}

	public void setData(UpdateDataDataBean data) {
		this.data = data;
	}
}
