/*
 * Classifies the server's JSON replies by their opening text and turns failures into toasts.
 * isError() and getStatus() compare the trimmed start of the body with the compact forms of status
 * 1, 2 and 3, so no parsing is needed to classify a reply. parseError() and onError() choose a
 * message for the user and fall back on the texts in StatusCode.
 */
package com.cydelor.monthrentboss.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.bean.StatusBean;
import com.cydelor.monthrentboss.utils.CommonUtils;

import java.net.SocketTimeoutException;

public class HttpRequestResult {

	/**
	 * getStatus() returns 0 for any body that matches none of these.
	 */
	public static int SUCCESS = 1;
	public static int NO_DATA = 2;
	public static int LOGIN_ERROR = 3;
	
	/**
	 * 返回的结果是否是错误
	 * @param result
	 * @return
	 */
	public static boolean isError(String result){
		
		if(!TextUtils.isEmpty(result)){
			String response = result.trim();
			// Only the exact compact prefix counts: a body with a space after the colon, or with
			// another key first, is treated as an error.
			if(response.startsWith("{\"status\":1,") || response.startsWith("{\"status\":2,") || response.startsWith("{\"status\":3,")){
				return false;
			}
			else{
				return true;
			}
		}
		else{
			return true;
		}
		
	}
	
	/**
	 * 获取返回
	 * @param result
	 * @return
	 */
	public static int getStatus(String result){
		int status = 0;
		if(!TextUtils.isEmpty(result)){
			String response = result.trim();
			if(response.startsWith("{\"status\":1,")){
				status =  SUCCESS;
			}
			else if(response.startsWith("{\"status\":2,")){
				status = NO_DATA;
			}
			else if(response.startsWith("{\"status\":3,")){
				status = LOGIN_ERROR;
			}
		}

		return status;
	}
	
	/**
	 * 解析错误
	 * @param result
	 */
	public static void parseError(Activity context , String result){
		try{
			StatusBean bean = JSON.parseObject(result, StatusBean.class);
			if(null != bean){
				
				// The server's own message wins; otherwise the status is looked up in StatusCode,
				// and an unknown status gets the "500" text.
				String msg = bean.getMessage();
				if(!TextUtils.isEmpty(msg)){
					CommonUtils.showToast(context , msg);
				}
				else{
					int code = bean.getStatus();
					msg = StatusCode.statusCode().get(String.valueOf(code));
					if(!TextUtils.isEmpty(msg)){
						CommonUtils.showToast(context, msg);
					}
					else{
						CommonUtils.showToast(context, StatusCode.statusCode().get("500"));
					}
				}
				
			}
			else{
				CommonUtils.showToast(context, StatusCode.statusCode().get("500"));
			}
			
		}
		catch(Exception e){
			CommonUtils.showToast(context, StatusCode.statusCode().get("500"));
		}
	}
	
	/**
	 * 请求异常后解析异常内容
	 * @param context
	 * @param statusCode
	 * @param responseString
	 * @param throwable
	 */
	public static void onError(Context context , int statusCode, String responseString, Throwable throwable){
		try{
			
			switch(statusCode){
			// Without an HTTP status, a timeout shows the "408" text, a failed connection the
			// "100" text, and anything else the exception's own message.
			case 0:
				if(throwable instanceof SocketTimeoutException){
					CommonUtils.showToast(context, StatusCode.statusCode().get("408"));
				}
				else{
					if(throwable.getMessage().contains("Connection to http")){
						CommonUtils.showToast(context, StatusCode.statusCode().get("100"));
					}
					else{
						CommonUtils.showToast(context, throwable.getMessage());
					}
					
				}
				break;
				
			default:
				CommonUtils.showToast(context, StatusCode.statusCode().get("500"));
			}

		}
		catch(Exception e){
			// A null throwable or message throws inside the switch and ends here with the "500"
			// text.
			CommonUtils.showToast(context, StatusCode.statusCode().get("500"));
		}
	}
}
