/*
 * Lets the logged-in user change their password: the screen checks the old, new and confirmation
 * fields, then posts the new and old passwords to the change-password endpoint. The button
 * listener calls checkInput, which calls alter only when all checks pass. alter's response handler
 * reports the result as a toast, or sends the user to LoginActivity on a login error. Page visits
 * are reported to the analytics agent in onResume and onPause.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.os.Bundle;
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 修改密码
 *
 */
public class AlterPwdActivity extends Activity {

	private final String mPageName = "AlterPwdActivity";

	private Button btnLeft = null;

	private TextView tvTitle = null;

	private EditText etOldPwd = null;

	private EditText etNewPwd = null;

	private EditText etConfrimNewPwd = null;

	private Button btnAlterPwd = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_pwd);
        ComponentsManager.getComponentManager().pushComponent(this);

		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText(getString(R.string.alter_pwd));

		etOldPwd = (EditText) findViewById(R.id.etOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etNewPwd);
		etConfrimNewPwd = (EditText) findViewById(R.id.etConfrimNewPwd);

		btnAlterPwd = (Button) findViewById(R.id.btnAlterPwd);

		btnLeft.setOnClickListener(listener);
		btnAlterPwd.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The keyboard is hidden before either action, so it does not stay open over the toast
			// or the previous screen.
			CommonUtils.hiddenKeyBoard(AlterPwdActivity.this);
			switch (v.getId())
			{
			case R.id.btnAlterPwd:

				checkInput();

				break;
			case R.id.btnLeft:
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 检测输入
	 */
	private void checkInput() {
		// Checks run in order and stop at the first failure: old password present, new password
		// present and at least six trimmed characters, then confirmation equal to the new password
		// after trimming. For example, a new password "abc123" with confirmation "abc123 " passes,
		// since both trim to the same string.
		if (TextUtils.isEmpty(etOldPwd.getText().toString().trim())) {
			CommonUtils.showToast(this, getString(R.string.please_input_old_pwd));
			return ;
		} else if (TextUtils.isEmpty(etNewPwd.getText().toString().trim())
					|| etNewPwd.getText().toString().trim().length() < 6) {
			CommonUtils.showToast(this, getString(R.string.pwd_must_more_six));
			return ;
		} else if (!etNewPwd.getText().toString().trim().equals(etConfrimNewPwd.getText().toString().trim())) {
			CommonUtils.showToast(this, getString(R.string.two_pwd_different));
			return ;
		}

		alter();
	}

	/**
	 * 修改密码
	 */
	private void alter() {
		RequestParams params = new RequestParams();
		// Only the new and old passwords are sent; the confirmation field is checked locally and
		// is not part of the request.
		params.put("password", etNewPwd.getText().toString().trim()); //新密码
		params.put("oldpassword", etOldPwd.getText().toString().trim()); // 旧密码

		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ALTER_PWD, params, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String response) {
				// The dialog is closed first so it disappears on every branch below, including the
				// catch.
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(AlterPwdActivity.this, response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						// A successful inner status triggers no extra action here: the fields are
						// not cleared and the screen stays open, so only the server message
						// signals success.
						StatusBean statusBean = JSON.parseObject(response, StatusBean.class);
						if (statusBean != null) {
							// An inner login error opens LoginActivity and finishes this screen
							// without clearing shared preferences; the server message is still
							// shown afterwards.
							if (HttpRequestResult.LOGIN_ERROR == statusBean.getStatus()) {
								CommonUtils.changeActivity(AlterPwdActivity.this, LoginActivity.class);
								finish();
							}
							CommonUtils.showToast(AlterPwdActivity.this, statusBean.getMessage());
						} else {
							CommonUtils.showToast(AlterPwdActivity.this, getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
						CommonUtils.showToast(AlterPwdActivity.this, getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
						// A top-level login error clears stored preferences and opens
						// LoginActivity but does not finish this screen. Other top-level statuses
						// show nothing.
						CommonUtils.showToast(AlterPwdActivity.this, getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(AlterPwdActivity.this);
						CommonUtils.changeActivity(AlterPwdActivity.this, LoginActivity.class);
					}
				} catch (Exception e) {
					// Any exception from parsing or from the handling above ends in a generic
					// server error toast.
					CommonUtils.showToast(AlterPwdActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				client.closeProgressDialog();
				// Request failures are passed with their status code, body and throwable to
				// HttpRequestResult.onError once the dialog is closed.
				HttpRequestResult.onError(AlterPwdActivity.this, statusCode, responseString, throwable);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName); // 保证 onPageEnd 在onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}
}
