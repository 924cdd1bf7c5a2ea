/*
 * Holds one income row as nine String properties with plain accessors; amounts, times and codes
 * are stored unparsed and read null until set.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One income record; signStatus "1" new sign, "2" relet.
 */
public class MyMoneyDataListBean {
	private String id;
	private String districtName;
	private String blockName;
	private String houseNum;
	private String name;
	private String mobile;
	/**
	 * The code is kept as text, so compare it with equals; unexpected values pass through
	 * unchanged.
	 */
	private String signStatus;
	/**
	 * The row's amount is held as text, separate from any list total; parse it before adding rows
	 * together.
	 */
	private String total;
	/**
	 * The time is kept as text, with no format enforced.
	 */
	private String addtime;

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

	public String getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(String signStatus) {
		this.signStatus = signStatus;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
