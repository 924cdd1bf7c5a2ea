/*
 * Shows a full-screen splash image, then moves to the login screen while it brings the local city
 * and area data up to date in the background. A background thread sleeps for about 2 seconds and
 * then sends message 0 to the handler, which opens LoginActivity. Meanwhile copyToSDCard makes
 * sure the database file exists, copying the "db" assets first if it does not. It then reads the
 * last-saved timestamps from db/db_time.txt in the form "city#area" and posts them to the server.
 * On a good reply, the new timestamps are written back and the returned lists are applied to
 * SQLite on another thread.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.bean.UpdateDataBean;
import com.cydelor.monthrentboss.bean.UpdateDataDataBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.CopyAssetsToSDCard;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.sqlite.SQLite;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.cydelor.monthrentboss.utils.FileUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;

public class LoadingActivity extends Activity {
	private final String mPageName = "LoadingActivity";
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there; message
	 * 0 is the only case it acts on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CommonUtils.changeActivity(LoadingActivity.this, LoginActivity.class);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View loadingView = new View(this);
		loadingView.setBackgroundResource(R.drawable.loading);
		setContentView(loadingView);
		ComponentsManager.getComponentManager().pushComponent(LoadingActivity.this);
		JPushInterface.init(getApplicationContext());
		// The timer and the sync below run independently: the switch to login happens after about
		// 2 seconds whether or not the sync has finished.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the sleep is interrupted, the exception is ignored and the message is
					// still sent, just earlier.
					Thread.sleep(2000);
				} catch (Exception e) {
				}

				handler.sendEmptyMessage(0);
			}
		}).start();
		copyToSDCard();
		MobclickAgent.setDebugMode(true);
	}

	private void copyToSDCard() {
		// When the database file is already there, the sync starts at once; otherwise it waits for
		// the asset copy to report back.
		if (FileUtils.isExists(this, "db/xg_app.db")) {
			String cityTime = "";
			String areaTime = "";
			String time = readFileData();
			// Example: "123#456" gives cityTime "123" and areaTime "456". Text without '#', or
			// with extra parts such as "1#2#3", leaves both empty. "123#" also leaves both empty,
			// because split drops the trailing empty part.
			if (!TextUtils.isEmpty(time) && time.contains("#")) {
				String[] array = time.split("#");
				if (array != null && array.length == 2) {
					cityTime = array[0].trim();
					areaTime = array[1].trim();
				}
			}
			// Empty strings are sent when no usable timestamps were stored.
			updateDB(cityTime, areaTime);
		} else {
			CopyAssetsToSDCard copyAssetsToSDCard = new CopyAssetsToSDCard(this, "db", "", new CopyAssetsToSDCard.OnCopyAssetsListener() {
				@Override
				public void result(int i) {
					// The listener's int argument is ignored; if the file is still missing after
					// the copy, no sync happens.
					if (FileUtils.isExists(LoadingActivity.this, "db/xg_app.db")) {
						String cityTime = "";
						String areaTime = "";
						String time = readFileData();
						if (!TextUtils.isEmpty(time) && time.contains("#")) {
							String[] array = time.split("#");
							if (array != null && array.length == 2) {
								cityTime = array[0].trim();
								areaTime = array[1].trim();
							}
						}
						updateDB(cityTime, areaTime);
					}
				}
			});
			copyAssetsToSDCard.execute();
		}
	}

	/**
	 * Reads the whole file into a buffer sized by available() and decodes it as UTF-8. A missing
	 * file or any other exception yields "".
	 */
	private String readFileData() {
		String result = "";
		try {
			FileInputStream fileInputStream = new FileInputStream(FileUtils.createDirectory(this, "db/db_time.txt"));
			int length = fileInputStream.available();
			byte[] buffer = new byte[length];
			fileInputStream.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			fileInputStream.close();
		} catch (Exception e) {
		}
		return result;
	}

	private void updateDB(String cityUpdatetime, String areaUpdatetime) {
		RequestParams params = new RequestParams();
		params.put("cityUpdatetime", cityUpdatetime);
		params.put("areaUpdatetime", areaUpdatetime);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		// A failed request is silently ignored, so the stored timestamps and the data stay as they
		// were.
		client.post(HttpRequestAddress.UPDATE_DATA, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				try {
					if (!HttpRequestResult.isError(s)) {
						UpdateDataBean updateDataBean = JSON.parseObject(s, UpdateDataBean.class);
						// Nothing is written unless the body is not an error, the status equals
						// SUCCESS and data is present.
						if (updateDataBean != null && HttpRequestResult.SUCCESS == updateDataBean.getStatus() && updateDataBean.getData() != null) {
							final UpdateDataDataBean updateDataDataBean = updateDataBean.getData();
							String time;
							// Builds the "city#area" text that copyToSDCard parses on the next
							// launch, with "0" for a missing side. Example: city "20" and an empty
							// area give "20#0".
							if (!TextUtils.isEmpty(updateDataBean.getData().getCityUpdatetime())) {
								time = updateDataBean.getData().getCityUpdatetime() + "#";
							} else {
								time = "0#";
							}
							if (!TextUtils.isEmpty(updateDataBean.getData().getAreaUpdatetime())) {
								time = time + updateDataBean.getData().getAreaUpdatetime();
							} else {
								time = time + "0";
							}
							// The timestamps are saved before the lists are applied, and the apply
							// runs on its own thread.
							writeFile(time);
							updateDBData(updateDataDataBean);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
			}
		});
	}

	private void updateDBData(final UpdateDataDataBean updateDataDataBean) {
		// The database write runs off the response callback; any exception is only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SQLite.updateData(LoadingActivity.this, updateDataDataBean.getCityList(), updateDataDataBean.getAreaList());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void writeFile(String time) {
		// Empty text is never written, and an existing file is overwritten.
		if (!TextUtils.isEmpty(time)) {
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(FileUtils.createDirectory(this, "db/db_time.txt"));
				byte[] bytes = time.getBytes();
				fileOutputStream.write(bytes);
				fileOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		// LoginActivity sends this value as registrationID when logging in.
		ConstantUtils.registerId = JPushInterface.getRegistrationID(LoadingActivity.this);
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Releasing the back key reports it as handled, so back does nothing on the splash screen;
		// other keys get the default handling.
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
}
