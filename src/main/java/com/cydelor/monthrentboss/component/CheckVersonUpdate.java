/*
 * Posts an empty request and, on a success reply, compares the reply's data.versionCode with the
 * installed package's versionCode. The dialog shows only when the server's number is higher, and
 * accepting it opens data.url with ACTION_VIEW. Network failures, non-success replies and any
 * exception inside the handler end quietly with no prompt.
 */
package com.cydelor.monthrentboss.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 检查版本更新：创建时即请求最新版本，版本号大于当前安装的版本时提示下载
 */
public class CheckVersonUpdate {

	private Activity mActivity;

	public CheckVersonUpdate(Activity activity) {
		mActivity = activity;
		// Because this runs from the constructor, building an instance is what starts the check.
		checkVersion();
	}

	private void checkVersion() {
		AsyncHttpRequest client = new AsyncHttpRequest(mActivity);
		client.post(HttpRequestAddress.VERSION_UPDATE, new RequestParams(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						JSONObject data = JSONObject.parseObject(response).getJSONObject("data");
						int versionCode = mActivity.getPackageManager()
								.getPackageInfo(mActivity.getPackageName(), 0).versionCode;
						// For example, a server value of 12 against an installed 11 shows the
						// dialog, while 11 or lower does nothing. A reply without data skips the
						// dialog, and a missing versionCode key reads as 0, so it does not prompt.
						if (data != null && data.getIntValue("versionCode") > versionCode) {
							showDialog(data.getString("versionName"), data.getString("url"));
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
				// 后台检查，失败不提示
			}
		});
	}

	/**
	 * 提示更新，确定后用浏览器打开下载地址
	 */
	private void showDialog(String versionName, final String url) {
		// The reply arrives asynchronously, so if the page is closing by then, no dialog is built
		// on it.
		if (mActivity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mActivity).setTitle(R.string.update_title).setMessage(versionName)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
