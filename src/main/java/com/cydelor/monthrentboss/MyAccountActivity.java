/*
 * Shows the signed-in user's account page: name and phone come first from the cached login bean,
 * then getBaseInfo replaces them and fills the avatar and balance from the server. Tapping the
 * head row opens an image picker; the picked image is compressed, shown at once and uploaded by
 * alterHead. Once the server returns an openid, isAttention is set and the WeChat row leads
 * through a payment-password popup to tixian, which reloads base info on success. Each request
 * shows a progress dialog and sends the stored cookie, and each response handler treats a login
 * error by sending the user to LoginActivity.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cydelor.monthrentboss.bean.BaseInfoBean;
import com.cydelor.monthrentboss.bean.BaseInfoDataBean;
import com.cydelor.monthrentboss.bean.StatusBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.CompressImage;
import com.cydelor.monthrentboss.component.PopupWindowView;
import com.cydelor.monthrentboss.component.PopupWindowViewPay;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.cydelor.monthrentboss.utils.MD5;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/** 我的帐号 
 *
 */
public class MyAccountActivity extends Activity {
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private ImageView imgHead = null;
	private RelativeLayout layoutHead = null , layoutPwd = null,layoutWechat = null;
	private TextView tvName = null , tvPhone = null;
	private LinearLayout layout = null;
	private PopupWindowView mPopupWindowView = null;
	private TextView tvWechatTitle = null ,tvWechat = null;
	/**
	 * Set only by setBaseInfo when the server returns a non-empty openid; the WeChat row click
	 * reads it to choose between the password popup and the follow page.
	 */
	private boolean isAttention = false;
	/**
	 * Page name passed to both MobclickAgent.onPageStart and onPageEnd, so the two calls must keep
	 * using the same value.
	 */
	private final String mPageName = "MyAccountActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		// Registers this activity with the shared component manager.
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		// Fills the fields from locally cached login data so the page is not blank while
		// getBaseInfo is still loading.
		initValues();
		// 获取基本信息
		getBaseInfo();
	}

	private void initViews() {
		layout = (LinearLayout) findViewById(R.id.layout);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_account));
		tvName = (TextView) findViewById(R.id.tvName);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		layoutHead = (RelativeLayout) findViewById(R.id.layoutHead);
		layoutPwd = (RelativeLayout) findViewById(R.id.layoutPwd);
		layoutWechat = (RelativeLayout) findViewById(R.id.layoutWechat);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		tvWechatTitle = (TextView) findViewById(R.id.tvWechatTitle);
		tvWechat = (TextView) findViewById(R.id.tvWechat);
		btnLeft.setOnClickListener(listener);
		layoutHead.setOnClickListener(listener);
		layoutPwd.setOnClickListener(listener);
		layoutWechat.setOnClickListener(listener);
		// The WeChat row is made visible only when the login role ID equals ConstantUtils.ROLE;
		// for other roles it keeps the visibility set in the layout.
		if (ConstantUtils.loginBean != null) {
			if (!TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())
					&& ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {
				layoutWechat.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initValues() {
		if (ConstantUtils.loginBean != null) {
			if (!TextUtils.isEmpty(ConstantUtils.loginBean.getName())) {
				tvName.setText(ConstantUtils.loginBean.getName());
			}
			if (!TextUtils.isEmpty(ConstantUtils.loginBean.getMobile())) {
				tvPhone.setText(ConstantUtils.loginBean.getMobile());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker popup starts the camera or gallery activity, so the result is passed back to
		// it here; if the popup was never opened, the result is dropped.
		if (mPopupWindowView != null) {
			mPopupWindowView.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void showPop() {
		// 显示选择对话框
		mPopupWindowView = new PopupWindowView(this, layout, true,
				new PopupWindowView.FetchImageCallback() {
					@Override
					public void handleResult(String imgpath) {
						if (!TextUtils.isEmpty(imgpath)) {
							List<String> imgList = new ArrayList<String>();
							imgList.add(imgpath);
							// 压缩图片
							CompressImage compressImage = new CompressImage(
									MyAccountActivity.this, imgList, true,
									new CompressImage.CompressImageListener() {

										@Override
										public void hanlder(List<String> imgPath) {
											if (imgPath != null
													&& imgPath.size() > 0) {
												// Only the first compressed path is used, because
												// the list passed in held a single image.
												String imgUrl = imgPath.get(0);
												if (!TextUtils
														.isEmpty(imgUrl)) {
													Glide.with(
															MyAccountActivity.this)
															.load(imgUrl)
															.placeholder(
																	R.drawable.icon_head_bg)
															.error(
																	R.drawable.icon_head_bg)
															.centerCrop()
															.diskCacheStrategy(
																	DiskCacheStrategy.ALL)
															.into(imgHead);
													// The compressed image is shown before the upload,
													// so it stays on screen even if the upload later
													// fails.
													alterHead(imgUrl);
												}
											}
										}
									});
							compressImage.execute();
						}
					}
				});
	}

	private void alterHead(String img) {
		try {
			RequestParams params = new RequestParams();
			File file = new File(img);
			// Sends the compressed file as a multipart part named "img"; putting a file that
			// cannot be read throws, which the outer catch turns into the file-upload-error toast.
			params.put("img", file, "image/jpg");
			final AsyncHttpRequest client = new AsyncHttpRequest(this);
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.ALTER_HEAD, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							client.closeProgressDialog();
							try {
								// isError is checked before the status branches; a status matching
								// none of the three constants shows nothing.
								if (HttpRequestResult.isError(response)) {
									HttpRequestResult.parseError(
											MyAccountActivity.this, response);
								} else if (HttpRequestResult.SUCCESS == HttpRequestResult
										.getStatus(response)) {
									StatusBean statusBean = JSON.parseObject(
											response, StatusBean.class);
									if (statusBean != null) {
										CommonUtils.showToast(
												MyAccountActivity.this,
												statusBean.getMessage());
									} else {
										CommonUtils
												.showToast(
														MyAccountActivity.this,
														getString(R.string.server_error));
									}
								} else if (HttpRequestResult.NO_DATA == HttpRequestResult
										.getStatus(response)) {
									CommonUtils.showToast(
											MyAccountActivity.this,
											getString(R.string.no_data));
								} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
										.getStatus(response)) {
									CommonUtils
											.showToast(
													MyAccountActivity.this,
													getString(R.string.login_error));
									// On a login error the saved preferences are cleared before
									// the jump to LoginActivity, so the expired session is not
									// reused.
									CommonUtils.clearSharedPreferences(MyAccountActivity.this);
									CommonUtils.changeActivity(
											MyAccountActivity.this,
											LoginActivity.class);
								}
							} catch (Exception e) {
								CommonUtils.showToast(MyAccountActivity.this,
										getString(R.string.server_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable error) {
							client.closeProgressDialog();
							HttpRequestResult.onError(MyAccountActivity.this,
									statusCode, responseString, error);
						}
					});
		} catch (Exception e) {
			// Covers only failures while building or sending the request; failures in the response
			// are handled inside the handler.
			CommonUtils.showToast(this,
					getString(R.string.file_upload_error));
		}
	}

	private void getBaseInfo() {
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.get(HttpRequestAddress.GET_BASE_INFO, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(MyAccountActivity.this,
								response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						BaseInfoBean baseInfoBean = JSON.parseObject(response,
								BaseInfoBean.class);
						if (baseInfoBean != null) {
							if (HttpRequestResult.SUCCESS == baseInfoBean
									.getStatus()) {
								setBaseInfo(baseInfoBean.getData());
							} else {
								CommonUtils.showToast(MyAccountActivity.this,
										baseInfoBean.getMessage());
							}
						} else {
							CommonUtils.showToast(MyAccountActivity.this,
									getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult
							.getStatus(response)) {
						CommonUtils.showToast(MyAccountActivity.this,
								getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
							.getStatus(response)) {
						CommonUtils.showToast(MyAccountActivity.this,
								getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(MyAccountActivity.this);
						CommonUtils.changeActivity(MyAccountActivity.this,
								LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(MyAccountActivity.this,
							getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(MyAccountActivity.this, statusCode,
						responseString, error);
			}
		});
	}

	/**
	 * A null data object leaves the screen unchanged; each text field is replaced only by a
	 * non-empty value, so the cached login values stay otherwise.
	 */
	private void setBaseInfo(BaseInfoDataBean data) {
		if (data != null) {
			if (!TextUtils.isEmpty(data.getMobile())) {
				tvPhone.setText(data.getMobile());
			}
			if (!TextUtils.isEmpty(data.getName())) {
				tvName.setText(data.getName());
			}
			setHead(data.getImage());
			// An empty openid leaves isAttention false and the row unchanged, so a tap opens the
			// follow page instead of the password popup.
			if (!TextUtils.isEmpty(data.getOpenid())) {
				isAttention = true;
				tvWechatTitle.setText(getString(R.string.withdraw_deposit));
				if (!TextUtils.isEmpty(data.getBalance())) {
					tvWechat.setText(data.getBalance());
				} else {
					// A missing balance shows "0", which the click handler treats as nothing to
					// pay out.
					tvWechat.setText("0");
				}
			}
		}
	}

	private void setHead(String imgUrl) {
		if (!TextUtils.isEmpty(imgUrl)) {
			// Any value that does not contain an http or https scheme is treated as a path on the
			// app's server and gets the site prefix; full URLs load as given.
			if (!imgUrl.contains("http://") && !imgUrl.contains("https://")) {
				imgUrl = "http://www.rentapp.example/" + imgUrl;
			}
			Glide.with(MyAccountActivity.this).load(imgUrl)
					.placeholder(R.drawable.icon_head_bg)
					.error(R.drawable.icon_head_bg).centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(imgHead);
		}
	}

	private void tixian(String pwd) {
		RequestParams params = new RequestParams();
		// The entered password is sent as the uppercased result of MD5.getMessageDigest under the
		// key "title".
		params.put("title", MD5.getMessageDigest(pwd.getBytes()).toUpperCase());
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.TI_XIAN, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						client.closeProgressDialog();
						try {
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(MyAccountActivity.this, response);
							} else {
								StatusBean statusBean = JSONObject.parseObject(
										response, StatusBean.class);
								if (statusBean != null) {
									if (HttpRequestResult.SUCCESS == statusBean
											.getStatus()) {
										// On success, base info is fetched again so the balance
										// shown on the WeChat row is refreshed.
										getBaseInfo();
									} else if (HttpRequestResult.LOGIN_ERROR == statusBean
											.getStatus()) {
										CommonUtils.changeActivity(MyAccountActivity.this,
												LoginActivity.class);
										finish();
									}
									// The server message is shown for any parsed status, including
									// after a login error has already started LoginActivity and
									// finished this page.
									CommonUtils.showToast(MyAccountActivity.this, statusBean.getMessage());
								} else {
									CommonUtils.showToast(
											MyAccountActivity.this,
											getString(R.string.server_error));
								}
							}
						} catch (Exception e) {
							CommonUtils.showToast(MyAccountActivity.this,
									getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable error) {
						client.closeProgressDialog();
						HttpRequestResult.onError(MyAccountActivity.this, statusCode, responseString,
								error);
					}
				});
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layoutHead:
				showPop();
				break;
			case R.id.layoutWechat:
				if (isAttention) {
					String money = tvWechat.getText().toString().trim();
					// A popup opens only when the shown balance is non-empty and not exactly "0"
					// or "0.00"; for example "12.50" opens it, while "0.00" does nothing.
					if (!TextUtils.isEmpty(money) && !"0".equals(money)
							&& !"0.00".equals(money)) {
						new PopupWindowViewPay(MyAccountActivity.this, layout,
								new PopupWindowViewPay.OnPayListener() {

									@Override
									public void handler(String content) {
										// The text typed into the popup is passed to tixian, which
										// hashes it before sending.
										tixian(content);
									}
								});
					}
				} else {
					Intent intent = new Intent(MyAccountActivity.this,
							WapActivity.class);
					// If the account has no openid yet, the row opens the WeChat follow page
					// inside WapActivity.
					intent.putExtra("url", "http://www.rentapp.example/" + HttpRequestAddress.WECHAT_ATTENTION_PROCESS);
					intent.putExtra("title", getString(R.string.attention_wechat));
					startActivity(intent);
				}
				break;
			case R.id.layoutPwd:
				CommonUtils.changeActivity(MyAccountActivity.this, AlterPwdActivity.class);
				break;
			case R.id.btnLeft:
				finish();
				break;

			default:
				break;
			}
		}
	};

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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key release and simply finishes the activity, the same as the title
		// bar's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
