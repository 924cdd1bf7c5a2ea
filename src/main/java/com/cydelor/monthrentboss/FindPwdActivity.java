/*
 * Lets a user reset a forgotten password by phone number, verification code and new password.
 * Tapping the code label checks the phone number, starts a 60-second countdown on a background
 * thread and requests a code. Tapping complete checks all three fields and posts them. The
 * countdown thread and the UI handler share the seconds field. The handler re-enables the code
 * label and resets seconds once the thread finishes, and onDestroy interrupts the thread.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.bean.StatusBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 找回密码页面
 */
public class FindPwdActivity extends Activity {

	private final String mPageName = "FindPwdActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private EditText etAccount = null;
	private TextView tvAuthCode = null;
	private EditText etAuthCode = null;
	private EditText etPwd = null;
	private TextView tvFindPwd = null;
	private Button btnComplete = null;

	/**
	 * Countdown value shown on the code label; it counts down from 60 and is set back to 60 only
	 * by the handler's finish message.
	 */
	private int seconds = 60;
	// 倒计时线程，页面销毁时结束
	private Thread countThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		ComponentsManager.getComponentManager().pushComponent(this);

		initViews();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.find_pwd));
		etAccount = (EditText) findViewById(R.id.etAccount);
		tvAuthCode = (TextView) findViewById(R.id.tvAuthCode);
		etAuthCode = (EditText) findViewById(R.id.etAuthCode);
		etPwd = (EditText) findViewById(R.id.etPwd);
		btnComplete = (Button) findViewById(R.id.btnComplete);

		btnLeft.setOnClickListener(listener);
		tvAuthCode.setOnClickListener(listener);
		btnComplete.setOnClickListener(listener);

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before every click is handled, including the back button.
			CommonUtils.hiddenKeyBoard(FindPwdActivity.this);
			switch (v.getId()) {
			case R.id.tvAuthCode: //获取验证码
				checkInputAccount();
				break;
			case R.id.btnComplete: // 完成
				checkInput();
				break;
			case R.id.btnLeft:
				finish();
				break;
			}

		}
	};

	/**
	 * Shows a toast for an empty or badly formed phone number; only a valid number starts the
	 * countdown and the code request.
	 */
	private void checkInputAccount() {
		// 检测手机号码
		if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
			CommonUtils.showToast(FindPwdActivity.this, getString(R.string.please_input_phone));
		} else if (!CommonUtils.validInput(etAccount.getText().toString()
				.trim(), ConstantUtils.REGEXP_PHONE)) {
			CommonUtils.showToast(FindPwdActivity.this, getString(R.string.phone_error));

		} else { // 合法号码
			// 合法号码，获取时间进度条效果，获取服务器验证码
			remainTime();
			// The countdown has already started by this point, so it runs for its full length even
			// if the code request fails.
			getAuthCode();
		}
	}

	/**
	 * Runs the countdown off the main thread and reports each tick to the handler, which updates
	 * the label on the UI thread.
	 */
	private void remainTime() {
		// Disabling the label blocks further taps, so a second countdown thread cannot start while
		// one is running.
		tvAuthCode.setEnabled(false);

		countThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Each pass decrements before sending, so the label first shows 59 and last
					// shows 0. After about 60 seconds the loop ends and message 1 restores the
					// label.
					while (seconds > 0) {
						seconds--;
						handler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
					// If the thread is interrupted during sleep, the exception is swallowed and
					// this message is never sent, so the label stays disabled.
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
				}
			}
		});
		countThread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 shows the current seconds value in the label.
				tvAuthCode.setText(String.format(getString(R.string.seconds), seconds + ""));

				break;
			case 1:
				tvAuthCode.setText(getString(R.string.get_auth_code));
				tvAuthCode.setEnabled(true);
				// Resetting here lets the next tap count down from 60 again.
				seconds = 60;
				break;
			}
		};
	};

	private void getAuthCode() {
		RequestParams params = new RequestParams();
		params.put("mobile", etAccount.getText().toString().trim());
		params.put("type", "1");
		final AsyncHttpRequest client = new AsyncHttpRequest(FindPwdActivity.this);
		client.showProgressDialog();
		client.post(HttpRequestAddress.GET_AUTH, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				client.closeProgressDialog();
				try {
					// An error response goes to parseError. Otherwise the body is parsed as a
					// StatusBean and its message is shown, whatever status it carries.
					if (HttpRequestResult.isError(responseString)) {// 处理异常
						HttpRequestResult.parseError(FindPwdActivity.this, responseString);

					} else {

						StatusBean bean = JSON.parseObject(responseString,
								StatusBean.class);
						if (bean != null) {
							CommonUtils.showToast(FindPwdActivity.this, bean.getMessage());
						} else { // 服务器异常
							CommonUtils.showToast(FindPwdActivity.this, getString(R.string.server_error));
						}
					}

				} catch (Exception e) {
					// A parse failure or any other exception while handling the body is reported
					// as a server error rather than crashing.
					CommonUtils.showToast(FindPwdActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(FindPwdActivity.this, statusCode, responseString, throwable);
			}
		});
	}

	/**
	 * Checks run in order, and the first failing one shows its toast and stops. The server is
	 * called only when all of them pass.
	 */
	private void checkInput() {
		if (TextUtils.isEmpty(etAccount.getText().toString().trim())) {
			CommonUtils.showToast(FindPwdActivity.this, getString(R.string.please_input_phone));
			return;
		}
		if (!CommonUtils.validInput(etAccount.getText().toString().trim(),
				ConstantUtils.REGEXP_PHONE)) {
			CommonUtils.showToast(FindPwdActivity.this, getString(R.string.phone_error));
			return;
		}

		if (TextUtils.isEmpty(etAuthCode.getText().toString().trim())) {
			CommonUtils.showToast(FindPwdActivity.this, getString(R.string.please_input_auth_code));
			return;
		}

		if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
			CommonUtils.showToast(FindPwdActivity.this, getString(R.string.please_input_pwd));
			return;
		}
		// Length is measured after trimming, so "abc12" (5 characters) is rejected while "abc123"
		// passes.
		if (etPwd.getText().toString().trim().length() < 6) {
			CommonUtils.showToast(FindPwdActivity.this, getString(R.string.pwd_must_more_six));
			return;
		}

		commit(); // 提交找回密码
	}

	/**
	 * Posts mobile, password and captcha, all trimmed, then branches on the response status read
	 * by HttpRequestResult.
	 */
	private void commit() {
		RequestParams params = new RequestParams();
		params.put("mobile", etAccount.getText().toString().trim());
		params.put("password", etPwd.getText().toString().trim());
		params.put("captcha", etAuthCode.getText().toString().trim());
		final AsyncHttpRequest client = new AsyncHttpRequest(FindPwdActivity.this);
		client.showProgressDialog();
		client.post(HttpRequestAddress.FIND_PWD, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(responseString)) {// 处理异常
						HttpRequestResult.parseError(FindPwdActivity.this, responseString);

					} else if (HttpRequestResult.SUCCESS == HttpRequestResult
							.getStatus(responseString)) { // 成功

						StatusBean bean = JSON.parseObject(responseString,
								StatusBean.class);
						if (bean != null) {

							// The parsed bean's status is checked again, and the page closes only
							// when it equals SUCCESS. The server message is shown in both cases.
							int status = bean.getStatus();
							if (HttpRequestResult.SUCCESS == status) { // 找回密码成功
								CommonUtils.hiddenKeyBoard(FindPwdActivity.this);
								finish();
							}
							// 显示服务器消息
							CommonUtils.showToast(FindPwdActivity.this, bean.getMessage());

						} else { // 服务器异常
							CommonUtils.showToast(FindPwdActivity.this, getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult
							.getStatus(responseString)) { // 无数据

						CommonUtils.showToast(FindPwdActivity.this, getString(R.string.no_data));

					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
							.getStatus(responseString)) { // 登陆无效，重新登录
						// A login-error status clears the stored preferences and sends the user to
						// LoginActivity.
						CommonUtils.showToast(FindPwdActivity.this, getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(FindPwdActivity.this);
						CommonUtils.changeActivity(FindPwdActivity.this, LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(FindPwdActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				client.closeProgressDialog();
				HttpRequestResult.onError(FindPwdActivity.this, statusCode, responseString, throwable);
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Page-level and session statistics are reported under mPageName; onPause ends them with
		// matching calls.
		MobclickAgent.onPageStart(mPageName);	// 统计页面
		MobclickAgent.onResume(this);
	}

	/**
	 * 页面失去焦点
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Interrupting wakes the thread from sleep, so it exits instead of sending messages to a
		// destroyed page.
		if (countThread != null) {
			countThread.interrupt();
		}
		super.onDestroy();
	}
}
