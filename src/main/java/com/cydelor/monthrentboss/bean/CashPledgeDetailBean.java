package com.cydelor.monthrentboss.bean;

/**
 * Reply of one cash pledge detail.
 */
public class CashPledgeDetailBean extends StatusBean {
	/**
	 * Null unless the reply sets it, so read the status before using the detail.
	 */
	private CashPledgeDetailDataBean data;

	public CashPledgeDetailDataBean getData() {
		return data;
	}

	public void setData(CashPledgeDetailDataBean data) {
		this.data = data;
	}
}
