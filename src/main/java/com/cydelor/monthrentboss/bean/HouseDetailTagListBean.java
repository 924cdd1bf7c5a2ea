/*
 * Wraps the tag items for a house detail; items stays null until set, so callers should check it
 * before iterating.
 */
package com.cydelor.monthrentboss.bean;

import java.util.List;

public class HouseDetailTagListBean {
	private List<HouseDetailTagListItemDataBean> items;

	public List<HouseDetailTagListItemDataBean> getItems() {
		return items;
	}

	public void setItems(List<HouseDetailTagListItemDataBean> items) {
		this.items = items;
	}
}
