/*
 * Holds one house tag as its ID and a selection flag, both kept as strings, not parsed values.
 */
package com.cydelor.monthrentboss.bean;

public class HouseDetailTagListItemDataBean {
	/** 标签ID */
	private String attrID;
	
	/** 是否选中 */
	private String isselected;

	public String getAttrID() {
		return attrID;
	}

	public void setAttrID(String attrID) {
		this.attrID = attrID;
	}

	public String getIsselected() {
		return isselected;
	}

	public void setIsselected(String isselected) {
		this.isselected = isselected;
	}
}
