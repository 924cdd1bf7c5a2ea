/*
 * Wraps one room detail payload under the shared status head; data is null until it is set.
 */
package com.cydelor.monthrentboss.bean;

/**
 * Reply of one room detail.
 */
public class RoomDetailBean extends StatusBean {
	private RoomDetailDataBean data;

	public RoomDetailDataBean getData() {
		return data;
	}

	public void setData(RoomDetailDataBean data) {
		this.data = data;
	}
}
