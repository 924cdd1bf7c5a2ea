package com.cydelor.monthrentboss.bean;

import java.util.List;

/**
 * Reply holding a page of staff members.
 */
public class MyStaffBean extends StatusBean {
	/**
	 * Null rather than empty when the reply lists no staff.
	 */
	private List<MyStaffDataBean> data;

	public List<MyStaffDataBean> getData() {
		return data;
	}

	public void setData(List<MyStaffDataBean> data) {
		this.data = data;
	}
}
