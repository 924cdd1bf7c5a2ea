package com.cydelor.monthrentboss.bean;

/**
 * Reply of the account's base info.
 */
public class BaseInfoBean extends StatusBean {
	/**
	 * Stays null unless the reply carries data, so check it before reading fields.
	 */
	private BaseInfoDataBean data;

	public BaseInfoDataBean getData() {
		return data;
	}

	public void setData(BaseInfoDataBean data) {
		this.data = data;
	}
}
