/*
 * Shows the breakdown of one income record whose id comes from the "id" intent extra. initValues
 * sends that id to the MY_MONEY_DETAIL endpoint through getData. The response status decides
 * between filling the views with setData or showing a toast or the login screen. setData writes
 * each text view only when its field is non-empty, so missing values leave the layout's defaults.
 * The payment method read there is kept in payType and decides the multiplier suffix on the rent
 * and share amounts.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.bean.MyMoneyDetailBean;
import com.cydelor.monthrentboss.bean.MyMoneyDetailDataBean;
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
 * 我的收益明细
 *
 */
public class MyMoneyDetailActivity extends Activity {
	private final String mPageName = "MyMoneyDetailActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private TextView tvContractHouse = null;
	private TextView tvCustomerName = null;
	private TextView tvCustomerPhone = null;
	private TextView tvMoneyType = null;
	private TextView tvMonthMoney = null;
	private TextView tvCashPledgeMonth = null;
	private TextView tvPayMoney = null;
	private TextView tvCashPledge = null;
	private TextView tvShareMoney = null;
	private TextView tvTotalMoney = null;
	private TextView tvHandCharge = null;
	private TextView tvRealMoney = null;
	/**
	 * Set from the payment method in setData before the rent and share-price blocks read it; those
	 * blocks depend on this order. Empty means no multiplier suffix.
	 */
	private String payType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money_detail);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		initValues();
	}
	
	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.my_money_detail));
		tvContractHouse = (TextView) findViewById(R.id.tvContractHouse);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		tvCustomerPhone = (TextView) findViewById(R.id.tvCustomerPhone);
		tvMoneyType = (TextView) findViewById(R.id.tvMoneyType);
		tvMonthMoney = (TextView) findViewById(R.id.tvMonthMoney);
		tvCashPledgeMonth = (TextView) findViewById(R.id.tvCashPledgeMonth);
		tvPayMoney = (TextView) findViewById(R.id.tvPayMoney);
		tvCashPledge = (TextView) findViewById(R.id.tvCashPledge);
		tvShareMoney = (TextView) findViewById(R.id.tvShareMoney);
		tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
		tvHandCharge = (TextView) findViewById(R.id.tvHandCharge);
		tvRealMoney = (TextView) findViewById(R.id.tvRealMoney);
		btnLeft.setOnClickListener(listener);
	}
	
	private void initValues() {
		Intent intent = getIntent();
		// TextUtils.isEmpty is true for both null and "", so without an id no request is made and
		// the screen keeps its layout defaults.
		if (!TextUtils.isEmpty(intent.getStringExtra("id"))) {
			getData(intent.getStringExtra("id"));
		}
	}
	
	/**
	 * Posts the record id with the session cookie under a progress dialog. The reply is checked
	 * for an error body first, then by status code.
	 */
	private void getData(String id) {
		RequestParams params = new RequestParams();
		params.put("id", id);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.MY_MONEY_DETAIL, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(content)) {
						HttpRequestResult.parseError(MyMoneyDetailActivity.this, content);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(content)) {
						MyMoneyDetailBean myMoneyDetailBean = JSON.parseObject(content, MyMoneyDetailBean.class);
						if (myMoneyDetailBean != null) {
							int code = myMoneyDetailBean.getStatus();
							if (HttpRequestResult.SUCCESS == code) {
								// Null data is passed through; setData ignores it.
								setData(myMoneyDetailBean.getData());
							} else {
								CommonUtils.showToast(MyMoneyDetailActivity.this, myMoneyDetailBean.getMessage());
							}
						} else {
							CommonUtils.showToast(MyMoneyDetailActivity.this, getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(content)) {
						CommonUtils.showToast(MyMoneyDetailActivity.this, getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(content)) {
						// An expired login clears saved preferences and opens LoginActivity but
						// does not finish this screen.
						CommonUtils.showToast(MyMoneyDetailActivity.this, getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(MyMoneyDetailActivity.this);
						CommonUtils.changeActivity(MyMoneyDetailActivity.this, LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(MyMoneyDetailActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(MyMoneyDetailActivity.this, statusCode, content, error);
			}
		});
	}
	
	private void setData(MyMoneyDetailDataBean myMoneyDetailDataBean) {
		if (myMoneyDetailDataBean != null) {
			// Blank parts default to "" so the address format never receives null. Example:
			// district "A", block empty, house "101" gives the format "A", "" and "101".
			String areaName = "";
			String buildName = "";
			String houseName = "";
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getDistrictName())) {
				areaName = myMoneyDetailDataBean.getDistrictName();
			}
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getBlockName())) {
				buildName = myMoneyDetailDataBean.getBlockName();
			}
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getHouseNum())) {
				houseName = myMoneyDetailDataBean.getHouseNum();
			}
			// my_customer_format takes three strings in the order district, block, house number.
			tvContractHouse.setText(String.format(getString(R.string.my_customer_format), areaName, buildName, houseName));
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getName())) {
				tvCustomerName.setText(myMoneyDetailDataBean.getName());
			}
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getMobile())) {
				tvCustomerPhone.setText(myMoneyDetailDataBean.getMobile());
			}
			// "1" shows a new lease and "2" a renewal. Any other value leaves the view as it
			// was.
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getSignStatus())) {
				if ("1".equals(myMoneyDetailDataBean.getSignStatus())) {
					tvMoneyType.setText(getString(R.string.new_sign));
				} else if ("2".equals(myMoneyDetailDataBean.getSignStatus())) {
					tvMoneyType.setText(getString(R.string.relet));
				}
			}
			
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getRentMoney())) {
				// yuan_unit_format wraps one amount string; all money fields below use it.
				tvMonthMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getRentMoney()));
			}
			// Any non-empty method is stored in payType, but only "1" and "2" change the deposit
			// text; other values leave that view as it was.
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getPaymentMethod())) {
				payType = myMoneyDetailDataBean.getPaymentMethod();
				if ("1".equals(myMoneyDetailDataBean.getPaymentMethod())) {
					tvCashPledgeMonth.setText(getString(R.string.house_cash_pledge_1));
				} else if ("2".equals(myMoneyDetailDataBean.getPaymentMethod())) {
					tvCashPledgeMonth.setText(getString(R.string.house_cash_pledge_2));
				}
			}
			// Example: with payType "2" and rent final money "1500", the view shows the formatted
			// 1500 followed by "x 3"; with "1" the suffix is "x 1". A non-empty payType other than
			// "1" or "2" leaves the view unchanged, and an empty one shows the amount without a
			// suffix.
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getRentFinalMoney())) {
				if (!TextUtils.isEmpty(payType)) {
					if ("1".equals(payType)) {
						tvPayMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getRentFinalMoney()) + "x 1");
					} else if ("2".equals(payType)) {
						tvPayMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getRentFinalMoney()) + "x 3");
					}
				} else {
					tvPayMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getRentFinalMoney()));
				}
			}
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getPledgeMoney())) {
				tvCashPledge.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getPledgeMoney()));
			}
			// Same suffix rule as the rent amount above, driven by the same payType.
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getSharePrice())) {
				if (!TextUtils.isEmpty(payType)) {
					if ("1".equals(payType)) {
						tvShareMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getSharePrice()) + "x 1");
					} else if ("2".equals(payType)) {
						tvShareMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getSharePrice()) + "x 3");
					}
				} else {
					tvShareMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getSharePrice()));
				}
			}
			// The total, fee and real amounts are shown as sent, with no suffix and no calculation
			// here.
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getRentTotalMoney())) {
				tvTotalMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getRentTotalMoney()));
			}
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getFactorage())) {
				tvHandCharge.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getFactorage()));
			}
			if (!TextUtils.isEmpty(myMoneyDetailDataBean.getTotal())) {
				tvRealMoney.setText(String.format(getString(R.string.yuan_unit_format), myMoneyDetailDataBean.getTotal()));
			}
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page start is logged before the session resume, and in onPause page end comes before the
		// session pause, both under mPageName.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
}
