/*
 * Holds one row of the cash pledge list as nine String properties with plain getters and setters.
 * Nothing is parsed, so money, time and status reach the list exactly as set and read null until
 * set.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One cash pledge record; pledgeStatus "1" returned, "2" not returned.
 */
public class MyCashPledgeDataListBean {
	/**
	 * The row id is text used as given; nothing here makes sure it is unique within a list.
	 */
	private String id;
	private String districtName;
	private String blockName;
	private String houseNum;
	private String name;
	private String mobile;
	/**
	 * The amount is held as text, so parse it before summing rows.
	 */
	private String pledgeMoney;
	/**
	 * The time value is kept as text, and no format is enforced here.
	 */
	private String addtime;
	private String pledgeStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getPledgeMoney() {
		return pledgeMoney;
	}

	public void setPledgeMoney(String pledgeMoney) {
		this.pledgeMoney = pledgeMoney;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getPledgeStatus() {
		return pledgeStatus;
	}

	public void setPledgeStatus(String pledgeStatus) {
		this.pledgeStatus = pledgeStatus;
	}
}
