package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Reply holding a page of contacts.
 */
public class TouchUsBean extends StatusBean {
	/**
	 * Null, not empty, when the reply has no contacts.
	 */
	private List<TouchUsDataBean> data;

	public List<TouchUsDataBean> getData() {
		return data;
	}

	public void setData(List<TouchUsDataBean> data) {
		this.data = data;
	}
}
