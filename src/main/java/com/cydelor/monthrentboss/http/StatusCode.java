/*
 * Maps status numbers, kept as strings, to the messages HttpRequestResult shows when a reply
 * carries none.
 */
package com.cydelor.monthrentboss.http;

import java.util.HashMap;

public class StatusCode {

	/**
	 * Builds a new map on each call.
	 */
	public static HashMap<String, String> statusCode(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("0", "远程服务器异常");
		map.put("1", "请求成功");
		map.put("2", "暂无数据");
		map.put("3", "登录异常");
		map.put("100", "网络异常");
		map.put("404", "远程服务器异常");
		map.put("408", "连接超时");
		map.put("500", "远程服务器异常");
		
		return map;
	}
}
