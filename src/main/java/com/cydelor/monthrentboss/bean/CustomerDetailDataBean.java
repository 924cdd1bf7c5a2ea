/*
 * Holds the detail record for one customer's rental: location parts, the lease times, and contact
 * names and mobiles for three parties, the member, the landlord and the manager. Money, month and
 * status are also kept as strings, so this class does no conversion and callers must parse them
 * before doing arithmetic or comparisons. Every field is exposed only through a plain getter and
 * setter pair.
 */
package com.cydelor.monthrentboss.bean;

public class CustomerDetailDataBean {
	/**
	 * The time fields addtime, starttime, endtime and extensiontime are raw strings with no
	 * parsing done here.
	 */
	private String addtime;
	private String blockName;
	private String districtName;
	private String endtime;
	private String extensiontime;
	private String houseNum;
	private String id;
	/**
	 * Landlord, manager and member contacts each come as a name and a mobile pair in separate
	 * fields.
	 */
	private String landlordMobile;
	private String landlordName;
	private String manageMobile;
	private String manageName;
	private String memMobile;
	private String memName;
	/**
	 * Stored as text, so any numeric use needs parsing first.
	 */
	private String month;
	private String orderID;
	/**
	 * Stored as a string, so it needs parsing before any sums or comparisons.
	 */
	private String rentMoney;
	private String signStatus;
	private String starttime;
	
	/**
	 * Each getter returns null for a field that was never set.
	 */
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
	public String getExtensiontime() {
		return extensiontime;
	}
	public void setExtensiontime(String extensiontime) {
		this.extensiontime = extensiontime;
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
	public String getLandlordMobile() {
		return landlordMobile;
	}
	public void setLandlordMobile(String landlordMobile) {
		this.landlordMobile = landlordMobile;
	}
	public String getLandlordName() {
		return landlordName;
	}
	public void setLandlordName(String landlordName) {
		this.landlordName = landlordName;
	}
	public String getManageMobile() {
		return manageMobile;
	}
	public void setManageMobile(String manageMobile) {
		this.manageMobile = manageMobile;
	}
	public String getManageName() {
		return manageName;
	}
	public void setManageName(String manageName) {
		this.manageName = manageName;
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
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getOrderID() {
		return orderID;
	}
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
	public String getRentMoney() {
		return rentMoney;
	}
	public void setRentMoney(String rentMoney) {
		this.rentMoney = rentMoney;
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
}
