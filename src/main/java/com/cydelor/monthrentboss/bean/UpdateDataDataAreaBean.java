/*
 * Holds one area row as six String properties with plain accessors; no field is parsed or checked.
 */
package com.cydelor.monthrentboss.bean;

/**
 * One row of xg_area (business area), fields in the table's column order.
 */
public class UpdateDataDataAreaBean {
	private String id;
	private String name;
	/**
	 * The district id is held as text, and this class does not check that such a district exists.
	 */
	private String districtID;
	private String status;
	/**
	 * addtime and edittime are kept as text, with no format enforced.
	 */
	private String addtime;
	private String edittime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistrictID() {
		return districtID;
	}

	public void setDistrictID(String districtID) {
		this.districtID = districtID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getEdittime() {
		return edittime;
	}

	public void setEdittime(String edittime) {
		this.edittime = edittime;
	}
}
