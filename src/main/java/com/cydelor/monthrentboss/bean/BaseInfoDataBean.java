package com.cydelor.monthrentboss.bean;

/**
 * Account base info; image is a path relative to the image host, a non-empty openid means WeChat is bound.
 */
public class BaseInfoDataBean {
	private String mobile;
	private String name;
	private String image;
	/**
	 * An empty or null openid is read as WeChat not bound.
	 */
	private String openid;
	/**
	 * The balance is kept as text and is never parsed to a number here.
	 */
	private String balance;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}
