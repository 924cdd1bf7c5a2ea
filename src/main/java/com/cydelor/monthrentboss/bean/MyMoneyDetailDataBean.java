/*
 * Holds one income detail as fourteen text properties covering place, person and the money parts,
 * each with a plain getter and setter. No field is computed from another here, so any total is
 * whatever was set, and keeping the parts consistent is left to the caller.
 */
package com.cydelor.monthrentboss.bean;

/**
 * Detail of one income record; paymentMethod "1" or "2", all amounts kept as Strings.
 */
public class MyMoneyDetailDataBean {
	private String districtName;
	private String blockName;
	private String houseNum;
	private String name;
	private String mobile;
	private String signStatus;
	/**
	 * rentMoney and rentFinalMoney are set separately, and nothing here derives one from the
	 * other.
	 */
	private String rentMoney;
	/**
	 * The code is kept as text, so compare it with equals rather than as a number.
	 */
	private String paymentMethod;
	private String rentFinalMoney;
	private String pledgeMoney;
	private String sharePrice;
	/**
	 * rentTotalMoney, factorage and total are each set on their own, so reading total never
	 * recomputes it from the other amounts.
	 */
	private String rentTotalMoney;
	private String factorage;
	private String total;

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

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getRentFinalMoney() {
		return rentFinalMoney;
	}

	public void setRentFinalMoney(String rentFinalMoney) {
		this.rentFinalMoney = rentFinalMoney;
	}

	public String getPledgeMoney() {
		return pledgeMoney;
	}

	public void setPledgeMoney(String pledgeMoney) {
		this.pledgeMoney = pledgeMoney;
	}

	public String getSharePrice() {
		return sharePrice;
	}

	public void setSharePrice(String sharePrice) {
		this.sharePrice = sharePrice;
	}

	public String getRentTotalMoney() {
		return rentTotalMoney;
	}

	public void setRentTotalMoney(String rentTotalMoney) {
		this.rentTotalMoney = rentTotalMoney;
	}

	public String getFactorage() {
		return factorage;
	}

	public void setFactorage(String factorage) {
		this.factorage = factorage;
	}

	/**
	 * Returns the stored text as it is, which is null if the reply left it out, so guard before
	 * parsing.
	 */
	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
