/*
 * Holds one contract-signing record as plain string fields with getters and setters, plus an int
 * isChecked flag for selection state. Times, ids and status are stored exactly as received and are
 * never parsed or validated here.
 */
package com.cydelor.monthrentboss.bean;

public class ContractSignDataBean {
	/**
	 * The time values addtime, starttime and endtime stay as raw strings, so any date handling
	 * belongs to the caller.
	 */
	private String addtime;
	private String blockName;
	/**
	 * A string field that is separate from the int isChecked below, and nothing in this class
	 * keeps the two in step.
	 */
	private String checked;
	private String districtName;
	private String endtime;
	private String houseNum;
	private String id;
	private String memID;
	private String memMobile;
	private String memName;
	private String orderID;
	/**
	 * Kept as an unparsed string, so callers compare it as text.
	 */
	private String signStatus;
	private String starttime;
	
	/** 是否选中 */
	private int isChecked;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getHouseNum() {
		return houseNum;
	}

	public void setHouseNum(String houseNum) {
		this.houseNum = houseNum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemID() {
		return memID;
	}

	public void setMemID(String memID) {
		this.memID = memID;
	}

	public String getMemMobile() {
		return memMobile;
	}

	public void setMemMobile(String memMobile) {
		this.memMobile = memMobile;
	}

	public String getMemName() {
		return memName;
	}

	public void setMemName(String memName) {
		this.memName = memName;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getSignStatus() {
		return signStatus;
	}

	public void setSignStatus(String signStatus) {
		this.signStatus = signStatus;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	/**
	 * Returns 0 until set, because int fields default to zero.
	 */
	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}
}
