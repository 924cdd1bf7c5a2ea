/*
 * Collects a staff member's name, identity number, phone and password, checks them locally and
 * posts them to the staff endpoint, either adding a new staff member or editing an existing one.
 * onCreate wires the views first, then initValues fills them from the launching Intent and records
 * the staff id that decides between edit and add. The submit button runs checkInput, which calls
 * submit only when every field passes. submit builds the request, and its handler shows the
 * server's message and, on success, raises the shared isEditer flag.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
 * 添加员工
 *
 */
public class AddStaffActivity extends Activity {

	private final String mPageName = "AddStaffActivity";

	/**
	 * Static, so it outlives this screen; it is set to true after any save the server reports as
	 * successful and is never reset within this class.
	 */
	public static boolean isEditer = false;

	private Button btnLeft = null;

	private TextView tvTitle = null;

	private EditText etUserName = null;

	private EditText etIdentify = null;

	private EditText etPhone = null;

	private EditText etPwd = null;

	private Button btnSubmit = null;

	//员工id
	private String id = "";
	/**
	 * Copies of the Intent extras, kept empty when an extra is missing or empty; submit reads the
	 * EditText fields rather than these.
	 */
	private String phone = "";
	private String name = "";
	private String identify = "";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_staff);
        ComponentsManager.getComponentManager().pushComponent(this);

		// initViews must run before initValues, because initValues writes into tvTitle and the
		// EditTexts that initViews looks up.
		initViews();

		initValues();
	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText(getString(R.string.add_staff));

		etUserName = (EditText) findViewById(R.id.etUserName);
		etIdentify = (EditText) findViewById(R.id.etIdentify);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etPwd = (EditText) findViewById(R.id.etPwd);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);

		btnLeft.setOnClickListener(listener);
		btnSubmit.setOnClickListener(listener);
	}

	/**
	 * 初始化初始值
	 */
	private void initValues() {
		Intent intent = this.getIntent();
		if (intent != null) {

			// A non-empty id means edit mode: the title switches to the edit string and submit
			// sends id instead of cityID. The password is never prefilled, so an edit still
			// requires typing one.
			if (!TextUtils.isEmpty(intent.getStringExtra("id"))) {
				id = intent.getStringExtra("id");

				//显示员工详细信息
				tvTitle.setText(getString(R.string.edit_staff));
			}

			if (!TextUtils.isEmpty(intent.getStringExtra("phone"))) {
				phone = intent.getStringExtra("phone");

				etPhone.setText(phone);
			}

			if (!TextUtils.isEmpty(intent.getStringExtra("name"))) {
				name = intent.getStringExtra("name");

				etUserName.setText(name);
			}

			if (!TextUtils.isEmpty(intent.getStringExtra("identify"))) {
				identify = intent.getStringExtra("identify");

				etIdentify.setText(identify);
			}


		}
	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			CommonUtils.hiddenKeyBoard(AddStaffActivity.this);
			switch (v.getId())
			{
			case R.id.btnSubmit:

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
		// Checks stop at the first failing field and show one toast for it, in this order: name,
		// identity number (empty, then pattern), phone (empty, then pattern), password (empty,
		// then length). All values are trimmed, so a password typed as " abc12 " counts as 5
		// characters and is rejected.
		if (TextUtils.isEmpty(etUserName.getText().toString().trim())) {
			CommonUtils.showToast(this, getString(R.string.please_input_name));
			return ;
		} else if (TextUtils.isEmpty(etIdentify.getText().toString().trim())) {
			CommonUtils.showToast(this, getString(R.string.please_input_identify_num));
			return ;
		} else if (!CommonUtils.validInput(etIdentify.getText().toString().trim(),
				ConstantUtils.REGEXP_IDENTITY_CARD)) {
			CommonUtils.showToast(this, getString(R.string.identify_error));
			return ;
		} else if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			CommonUtils.showToast(this, getString(R.string.please_input_phone));
			return ;
		} else if (!CommonUtils.validInput(etPhone.getText().toString().trim(),
				ConstantUtils.REGEXP_PHONE)) {
			CommonUtils.showToast(this, getString(R.string.phone_error));
			return ;
		} else if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
			CommonUtils.showToast(this, getString(R.string.please_input_pwd));
			return ;
		} else if (etPwd.getText().toString().trim().length() < 6) {
			CommonUtils.showToast(this, getString(R.string.pwd_must_more_six));
			return ;
		}

		submit();
	}

	private void submit() {
		RequestParams params = new RequestParams();

		// An empty id means add, and the new staff member is sent with ConstantUtils.cityId
		// instead of an id.
		if (!TextUtils.isEmpty(id)) {
			//编辑
			params.put("id", id);	//员工id
		} else {
			//添加
			params.put("cityID", ConstantUtils.cityId);
		}

		params.put("name", etUserName.getText().toString().trim());	//用户名
		params.put("mobile", etPhone.getText().toString().trim());	//手机号码
		params.put("password", etPwd.getText().toString().trim());	//密码
		params.put("identify", etIdentify.getText().toString().trim()); //身份证号
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ADD_STAFF, params, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String response) {
				// The dialog is closed first so it disappears on every branch below, including the
				// catch.
				client.closeProgressDialog();
				try {
					// The response is checked in layers. An error payload goes to parseError;
					// otherwise the top-level status picks the branch, and only SUCCESS is parsed
					// into a StatusBean whose own status decides the outcome.
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(AddStaffActivity.this, response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						StatusBean statusBean = JSONObject.parseObject(response, StatusBean.class);
						if (statusBean != null) {
							if (HttpRequestResult.SUCCESS == statusBean.getStatus()) {
								AddStaffActivity.isEditer = true;
								// Fields are cleared only in add mode, leaving an empty form for
								// the next staff member; in edit mode the saved values stay on
								// screen.
								if (TextUtils.isEmpty(id)) {
									etUserName.setText("");
									etIdentify.setText("");
									etPhone.setText("");
									etPwd.setText("");
								}
							} else if (HttpRequestResult.LOGIN_ERROR == statusBean.getStatus()) {
								// An inner login error opens LoginActivity and closes this screen
								// without clearing shared preferences, unlike the top-level
								// LOGIN_ERROR branch below.
								CommonUtils.changeActivity(AddStaffActivity.this, LoginActivity.class);
								finish();
							}
							// The server's message is shown for every inner status, including the
							// login error.
							CommonUtils.showToast(AddStaffActivity.this, statusBean.getMessage());
						} else {
							CommonUtils.showToast(AddStaffActivity.this, getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
						CommonUtils.showToast(AddStaffActivity.this, getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
						// A top-level login error clears stored preferences before opening
						// LoginActivity, but this screen is not finished here. A top-level status
						// other than these three shows nothing.
						CommonUtils.showToast(AddStaffActivity.this, getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(AddStaffActivity.this);
						CommonUtils.changeActivity(AddStaffActivity.this, LoginActivity.class);
					}
				} catch (Exception e) {
					// Any exception from parsing or from the handling above ends in a generic
					// server error toast.
					CommonUtils.showToast(AddStaffActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				client.closeProgressDialog();
				// Request failures are passed with their status code, body and throwable to
				// HttpRequestResult.onError once the dialog is closed.
				HttpRequestResult.onError(AddStaffActivity.this, statusCode, responseString, throwable);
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
