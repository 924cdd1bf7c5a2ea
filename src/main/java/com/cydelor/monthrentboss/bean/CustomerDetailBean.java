package com.cydelor.monthrentboss.bean;

/**
 * Reply of one customer contract detail.
 */
public class CustomerDetailBean extends StatusBean {
	/**
	 * Stays null when the reply carries no detail. Check the status first.
	 */
	private CustomerDetailDataBean data;

	public CustomerDetailDataBean getData() {
		return data;
	}

	public void setData(CustomerDetailDataBean data) {
		this.data = data;
	}
}
