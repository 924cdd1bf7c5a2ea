/*
 * Holds summary counts for houses, rooms, rented rooms and vacant rooms, all kept as strings. No
 * arithmetic or cross-checking happens here, so callers parse these values before combining them
 * and handle null for any count that was never set.
 */
package com.cydelor.monthrentboss.bean;

public class MyHouseNumBean {
	/** 房屋数量 */
	private String houseCount;
	
	/** 房间总量 */
	private String roomCount;

	/** 出租数量 */
	private String rentCount;

	/** 空置房间 */
	private String unrentCount;

	public String getHouseCount() {
		return houseCount;
	}

	public void setHouseCount(String houseCount) {
		this.houseCount = houseCount;
	}

	public String getRoomCount() {
		return roomCount;
	}

	public void setRoomCount(String roomCount) {
		this.roomCount = roomCount;
	}

	public String getRentCount() {
		return rentCount;
	}

	public void setRentCount(String rentCount) {
		this.rentCount = rentCount;
	}

	public String getUnrentCount() {
		return unrentCount;
	}

	public void setUnrentCount(String unrentCount) {
		this.unrentCount = unrentCount;
	}
}
