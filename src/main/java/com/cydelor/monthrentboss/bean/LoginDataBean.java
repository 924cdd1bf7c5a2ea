/*
 * Holds the logged-in user as four String properties with plain accessors.
 */
package com.cydelor.monthrentboss.bean;

/**
 * The logged-in user; roleID "7" is the boss.
 */
public class LoginDataBean {
	private String id;
	/**
	 * The role code is held as text, so a role check must use equals against the String rather
	 * than compare a number.
	 */
	private String roleID;
	private String name;
	private String mobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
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
}
