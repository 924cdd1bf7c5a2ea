/*
 * Wraps one income detail payload under the shared status and message head; data is null until it
 * is set.
 */
package com.cydelor.monthrentboss.bean;

/**
 * Reply of one income detail.
 */
public class MyMoneyDetailBean extends StatusBean {
	private MyMoneyDetailDataBean data;

	public MyMoneyDetailDataBean getData() {
		return data;
	}

	public void setData(MyMoneyDetailDataBean data) {
		this.data = data;
	}
}
