package com.cydelor.monthrentboss.bean;

/**
 * Common head of every server reply: status (1 success, 2 no data, 3 session lost) and message.
 */
public class StatusBean {
	/** 状态码 */
	private int status;
	
	/** 提示信息 */
	private String message;

	/**
	 * This is an int, so a reply without a status reads 0, which is none of 1, 2 or 3.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
