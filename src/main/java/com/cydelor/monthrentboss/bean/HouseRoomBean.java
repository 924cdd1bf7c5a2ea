package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Reply holding the rooms of one house.
 */
public class HouseRoomBean extends StatusBean {
	/**
	 * Null rather than empty when the reply lists no rooms.
	 */
	private List<HouseRoomDataBean> data;

	public List<HouseRoomDataBean> getData() {
		return data;
	}

	public void setData(List<HouseRoomDataBean> data) {
		this.data = data;
	}
}
