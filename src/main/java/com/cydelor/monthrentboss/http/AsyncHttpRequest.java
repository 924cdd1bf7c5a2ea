/*
 * Wraps a loopj AsyncHttpClient bound to one Context, adding a spinner dialog, a session cookie
 * header and resolution of relative paths against HttpRequestAddress.HOST_ADDRESS. Callers create
 * one per request, may call showProgressDialog() and addCookie(), then call post() or get(), and
 * close the dialog from their response handler.
 */
package com.cydelor.monthrentboss.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.cydelor.monthrentboss.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class AsyncHttpRequest {
	
	private AsyncHttpClient client = null;
	private Context context;
	private ProgressDialog dialog;
	
	public AsyncHttpRequest(Context context){
		this.context = context;
		client = new AsyncHttpClient();
	}
	
	public void setCookie(){
	}
	
	/**
	 * 添加cookie
	 */
	public void addCookie(){
		// Cookies stored by earlier responses are attached to this client, so new ones are saved
		// too.
		PersistentCookieStore myCookieStore  = new PersistentCookieStore(context);
        client.setCookieStore(myCookieStore);
        String name = "";
        String value = "";
        
        List<Cookie> cookies = myCookieStore.getCookies();
        // When no PHPSESSID is found, name and value keep the last cookie's values, so the name is
        // checked again below; an empty store leaves both empty and adds no header.
        for(Cookie cookie : cookies){
        	name = cookie.getName();
        	value = cookie.getValue();
        	if("PHPSESSID".equals(name)){
        		break;
        	}
        }
        
        if("PHPSESSID".equals(name) && !TextUtils.isEmpty(value)){
        	client.addHeader("cookie", name + "=" + value);
        }
	}
	
	/**
	 * 清除cookie
	 */
	public void clearCookie(){
		PersistentCookieStore myCookieStore  = new PersistentCookieStore(context);
        myCookieStore.clear();
	}
	
	/**
	 * get请求
	 * @param url
	 * @param responseHandler
	 */
	public void get(String url , AsyncHttpResponseHandler responseHandler){
		client.get(context, getAbsoluteUrl(url), responseHandler);
	}
	
	/**
	 * post请求
	 * @param url
	 * @param params
	 * @param responseHandler
	 */
	public void post(String url , RequestParams params , AsyncHttpResponseHandler responseHandler){
		client.post(context, getAbsoluteUrl(url), params, responseHandler);
	}
	
	/**
	 * 显示进度框
	 */
	public void showProgressDialog(){
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
	}
	
	/**
	 * 关闭进度框
	 */
	public void closeProgressDialog(){
		// Null when showProgressDialog() was never called on this instance.
		if(null != dialog){
			dialog.dismiss();
		}
	}
	
	/**
	 * 取消请求
	 */
	public void cancel(){
		// Cancels requests started with this context; true lets running ones be interrupted.
		client.cancelRequests(context, true);
	}
	
	private String getAbsoluteUrl(String url){
		// Example: "/app/order/proceedsList" loses its leading slash and is added to HOST_ADDRESS;
		// "app/Device/DeviceInfo" has no slash and ends up in the same form.
		if(!url.contains("http://")){
			return HttpRequestAddress.HOST_ADDRESS + url.replaceFirst("^/", "");
		}
		else{
			return url;
		}
	}
}
