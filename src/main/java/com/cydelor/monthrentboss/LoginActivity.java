/*
 * Runs the login screen: it pre-fills the account with the mobile number saved at the last
 * successful login and routes the three clickable views through one listener. The login button
 * checks that both trimmed fields are non-empty and then posts the username, password and the push
 * registration ID while a progress dialog is shown. A success reply must carry a non-empty id,
 * role ID and name. When it does, the user data goes to ConstantUtils.loginBean and shared
 * preferences, MainActivity opens and this screen finishes; every other outcome ends in a toast.
 * Pressing back exits the app.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.bean.LoginBean;
import com.cydelor.monthrentboss.bean.LoginDataBean;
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

public class LoginActivity extends Activity {
	private final String mPageName = "LoginActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private EditText etAccount = null;
	private EditText etPwd = null;
	private TextView tvFindPwd = null;
	private Button btnLogin = null;
	private Button btnRegister = null;
	/**
	 * A single listener serves the find-password text, the login button and the register button,
	 * and chooses its action by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvFindPwd:
				CommonUtils.changeActivity(LoginActivity.this, FindPwdActivity.class);
				break;
			case R.id.btnLogin:
				checkInput();
				break;
			case R.id.btnRegister:
				CommonUtils.changeActivity(LoginActivity.this, RegisterActivity.class);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ComponentsManager.getComponentManager().pushComponent(LoginActivity.this);
		initViews();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.app_name));
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPwd = (EditText) findViewById(R.id.etPwd);
		tvFindPwd = (TextView) findViewById(R.id.tvFindPwd);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		tvFindPwd.setOnClickListener(listener);
		btnLogin.setOnClickListener(listener);
		btnRegister.setOnClickListener(listener);
		// The saved mobile comes from the success path in login, so on first use the field stays
		// empty.
		if (!TextUtils.isEmpty(CommonUtils.getSharedPreferences(LoginActivity.this, getString(R.string.mobile)))) {
			etAccount.setText(CommonUtils.getSharedPreferences(LoginActivity.this, getString(R.string.mobile)));
		}
	}

	// 判断是否符合输入框中的条件
	private void checkInput() {
		String account = etAccount.getText().toString().trim();
		// Only emptiness after trimming is checked. The account is checked first, so only one
		// toast shows at a time.
		if (TextUtils.isEmpty(account)) {
			CommonUtils.showToast(this, getString(R.string.please_input_phone));
			return;
		}
		String password = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			CommonUtils.showToast(this, getString(R.string.please_input_pwd));
			return;
		}
		login();
	}

	/**
	 * Reads the fields again rather than taking values from checkInput; both use the same trimmed
	 * text.
	 */
	private void login() {
		RequestParams params = new RequestParams();
		params.put("username", etAccount.getText().toString().trim());
		params.put("password", etPwd.getText().toString().trim());
		// Set in LoadingActivity.onResume from the push service's registration ID.
		params.put("registrationID", ConstantUtils.registerId);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		// The dialog is closed in both onSuccess and onFailure.
		client.showProgressDialog();
		// Cookies are cleared, then addCookie is called, both before the post is sent.
		client.clearCookie();
		client.addCookie();
		client.post(HttpRequestAddress.LOGIN, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				client.closeProgressDialog();
				try {
					// A body flagged as an error goes to parseError instead of being parsed as a
					// LoginBean.
					if (HttpRequestResult.isError(s)) {
						HttpRequestResult.parseError(LoginActivity.this, s);
					} else {
						LoginBean loginBean = JSON.parseObject(s, LoginBean.class);
						if (loginBean != null) {
							if (HttpRequestResult.SUCCESS == loginBean.getStatus()) {
								LoginDataBean loginDataBean = loginBean.getData();
								// The mobile number is not checked here, so an empty mobile can
								// still be saved and later pre-filled as nothing.
								if (loginDataBean != null && !TextUtils.isEmpty(loginDataBean.getId()) && !TextUtils.isEmpty(loginDataBean.getRoleID()) && !TextUtils.isEmpty(loginDataBean.getName())) {
									ConstantUtils.loginBean = loginDataBean;
									CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.mobile), loginDataBean.getMobile());
									CommonUtils.saveSharedPreferences(LoginActivity.this, getString(R.string.roleid), loginDataBean.getRoleID());
									CommonUtils.showToast(LoginActivity.this, loginBean.getMessage());
									CommonUtils.changeActivity(LoginActivity.this, MainActivity.class);
									CommonUtils.hiddenKeyBoard(LoginActivity.this);
									// Finishing removes the login screen from the back stack once
									// MainActivity is started.
									finish();
								} else {
									CommonUtils.showToast(LoginActivity.this, getString(R.string.server_error));
								}
							} else {
								CommonUtils.showToast(LoginActivity.this, loginBean.getMessage());
							}
						} else {
							CommonUtils.showToast(LoginActivity.this, getString(R.string.server_error));
						}
					}
				} catch (Exception e) {
					CommonUtils.showToast(LoginActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				client.closeProgressDialog();
				// Transport or HTTP failures are handed to onError with the status code, body and
				// throwable.
				HttpRequestResult.onError(LoginActivity.this, i, s, throwable);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Pressing back calls exitSystem and consumes the event, so the default back handling
		// never runs here.
		case KeyEvent.KEYCODE_BACK:
			CommonUtils.exitSystem(this);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
