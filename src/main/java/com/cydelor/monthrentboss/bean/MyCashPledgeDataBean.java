package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Cash pledge total and one page of cash pledge records.
 */
public class MyCashPledgeDataBean {
	/** 总金额 */
	private String total;
	/**
	 * Holds only one page. The total comes from the server and is never summed from this list
	 * here.
	 */
	private List<MyCashPledgeDataListBean> list;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<MyCashPledgeDataListBean> getList() {
		return list;
	}

	public void setList(List<MyCashPledgeDataListBean> list) {
		this.list = list;
	}
}
