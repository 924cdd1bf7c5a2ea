/*
 * Holds one cash pledge detail as String properties with plain getters and setters and does no
 * parsing or checking, so codes and amounts come back exactly as they were set and read null until
 * a setter runs.
 */
package com.cydelor.monthrentboss.bean;

/**
 * Detail of one cash pledge; signStatus "1"-"4", pledgeStatus "1" returned / "2" not returned.
 */
public class CashPledgeDetailDataBean {
	private String districtName;
	private String blockName;
	private String houseNum;
	private String name;
	private String mobile;
	/**
	 * The code is held as text, so compare it with equals; a null or unexpected value passes
	 * through unchanged.
	 */
	private String signStatus;
	/**
	 * The amount is held as text, so parse it before doing any arithmetic.
	 */
	private String rentMoney;
	private String pledgeStatus;

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public String getHouseNum() {
		return houseNum;
	}

	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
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

	public String getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(String signStatus) {
		this.signStatus = signStatus;
	}

	public String getRentMoney() {
		return rentMoney;
	}

	public void setRentMoney(String rentMoney) {
		this.rentMoney = rentMoney;
	}

	public String getPledgeStatus() {
		return pledgeStatus;
	}

	public void setPledgeStatus(String pledgeStatus) {
		this.pledgeStatus = pledgeStatus;
	}
}
