package com.cydelor.monthrentboss.bean;

/**
 * Reply of the cash pledge list with its total.
 */
public class MyCashPledgeBean extends StatusBean {
	/**
	 * Null unless the reply fills it in. Check the status first.
	 */
	private MyCashPledgeDataBean data;

	public MyCashPledgeDataBean getData() {
		return data;
	}

	public void setData(MyCashPledgeDataBean data) {
		this.data = data;
	}
}
