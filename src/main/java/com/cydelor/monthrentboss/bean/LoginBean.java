package com.cydelor.monthrentboss.bean;

/**
 * Reply of login (also used for the register reply).
 */
public class LoginBean extends StatusBean {
	/**
	 * Null when the login or register reply carries no user.
	 */
	private LoginDataBean data;

	public LoginDataBean getData() {
		return data;
	}

	public void setData(LoginDataBean data) {
		this.data = data;
	}
}
