package com.cydelor.monthrentboss.bean;

/**
 * Id of the house just added or edited.
 */
public class AddHouseDataBean {
	/**
	 * The id is kept as received, as text, and is never parsed to a number here.
	 */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
