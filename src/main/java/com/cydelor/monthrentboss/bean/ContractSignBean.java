package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Reply holding a page of contract records.
 */
public class ContractSignBean extends StatusBean {
	/**
	 * Null, not an empty list, when the reply omits the data. Check it before iterating.
	 */
	private List<ContractSignDataBean> data;

	public List<ContractSignDataBean> getData() {
		return data;
	}

	public void setData(List<ContractSignDataBean> data) {
		this.data = data;
	}
}
