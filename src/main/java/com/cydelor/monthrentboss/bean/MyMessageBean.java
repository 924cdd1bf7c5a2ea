/*
 * Wraps a list of message records under the shared status head; data is null until it is set.
 */
package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Reply holding a page of messages.
 */
public class MyMessageBean extends StatusBean {
	private List<MyMessageDataBean> data;

	public List<MyMessageDataBean> getData() {
		return data;
	}

	public void setData(List<MyMessageDataBean> data) {
		this.data = data;
	}
}
