/*
 * Registers the device for push notifications with the backend once both a push registration ID
 * and a city ID are known. If a usable ID is already stored, it is only copied into ConstantUtils
 * and no request is sent. Otherwise a background thread polls every five seconds until the
 * registration ID and ConstantUtils.JPushCityName are both available. It then posts message 1 to a
 * Handler, which calls submit on that handler's thread.
 */
package com.cydelor.monthrentboss;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.sqlite.SQLite;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class JPushService extends Service {

	/**
	 * Both flags are written only by the poll thread and together end its loop.
	 */
	boolean isGetJPush = false;
	boolean isGetCityName = false;
	String JPushId = "";
	String cityId = "";
	// 轮询线程，服务销毁时结束
	Thread pollThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//注册设备
		registerDevice();
	}

	@Override
	public void onLowMemory() {
		//内存较少时，停止该service
		this.stopSelf();
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		if (pollThread != null) {
			// Interrupting wakes the thread from sleep; the resulting exception is caught outside
			// the loop, so the thread ends without submitting.
			pollThread.interrupt();
		}
		super.onDestroy();
	}

	private void registerDevice() {
		//获取保存的JPushId
		JPushId = CommonUtils.getSharedPreferences(getApplicationContext(), getString(R.string.JPushId));
		// An empty or "0" stored ID counts as unregistered and starts polling.
		if (TextUtils.isEmpty(JPushId) || "0".equals(JPushId)) {
			pollThread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						//每5秒轮询一次，直到取得推送ID和城市ID
						while (!(isGetJPush && isGetCityName)) {
							if (TextUtils.isEmpty(JPushId) || "0".equals(JPushId)) {
								JPushId = JPushInterface.getRegistrationID(getApplicationContext());
								if (!TextUtils.isEmpty(JPushId)) {
									ConstantUtils.registerId = JPushId;
									CommonUtils.saveSharedPreferences(getApplicationContext(), getString(R.string.JPushId), ConstantUtils.registerId);
									isGetJPush = true;
								}
							}
							// The city name is supplied by other code through ConstantUtils; it is
							// resolved to an id through SQLite once, and the result is stored even
							// if empty.
							if (!TextUtils.isEmpty(ConstantUtils.JPushCityName)) {
								if (!isGetCityName) {
									cityId = SQLite.getCityIdFromCityName(getApplicationContext(), ConstantUtils.JPushCityName);
									isGetCityName = true;
								}
							}
							// Skips the wait on the pass that completes both lookups so the submit
							// happens at once.
							if (!isGetJPush || !isGetCityName) {
								Thread.sleep(5 * 1000);
							}
						}
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
					}
				}
			});
			pollThread.start();
		}else{
			ConstantUtils.registerId=JPushId;
		}
	}

	/**
	 * Created on the thread that builds the service, so submit runs there rather than on the poll
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					submit();
					break;
			}
		}
	};

	private void submit() {
		String userType= CommonUtils.getSharedPreferences(getApplicationContext(), getString(R.string.roleid));
		// A missing or "0" role falls back to user type "1".
		if(TextUtils.isEmpty(userType)||"0".equals(userType)){
			userType="1";
		}
		RequestParams params = new RequestParams();
		params.put("cityID", cityId);
		params.put("deviceType", "2");
		params.put("type", userType);
		params.put("registrationID", ConstantUtils.registerId);
		final AsyncHttpRequest client = new AsyncHttpRequest(JPushService.this);
		// The response is ignored; a failed registration is not retried.
		client.post(HttpRequestAddress.DEVICE_INFO, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}
		});
	}
}
