package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Income total and one page of income records.
 */
public class MyMoneyDataBean {
	/** 总金额 */
	private String total;
	/**
	 * Holds only one page. The total is sent by the server and not computed from this list.
	 */
	private List<MyMoneyDataListBean> list;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<MyMoneyDataListBean> getList() {
		return list;
	}

	public void setList(List<MyMoneyDataListBean> list) {
		this.list = list;
	}
}
