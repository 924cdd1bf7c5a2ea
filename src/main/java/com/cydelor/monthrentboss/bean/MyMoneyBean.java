package com.cydelor.monthrentboss.bean;

/**
 * Reply of the income list with its total.
 */
public class MyMoneyBean extends StatusBean {
	/**
	 * Null unless the reply fills it in. Read the status first.
	 */
	private MyMoneyDataBean data;

	public MyMoneyDataBean getData() {
		return data;
	}

	public void setData(MyMoneyDataBean data) {
		this.data = data;
	}
}
