/*
 * Holds one staff member as four String properties with plain accessors and no checks.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One staff member.
 */
public class MyStaffDataBean {
	private String id;
	private String name;
	private String mobile;
	/**
	 * Kept as text exactly as set; nothing here checks its format or length.
	 */
	private String identify;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}
}
