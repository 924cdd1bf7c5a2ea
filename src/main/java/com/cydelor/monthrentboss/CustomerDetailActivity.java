/*
 * Loads one customer's rental contract details by order id and fills a fixed set of labels with
 * them. The id comes from the "id" intent extra, and initValues() passes it to getData().
 * getData()'s success handler hands the parsed data to addData() for display. The same id is kept
 * in orderId, so the click listener can open the contract page in WapActivity or open the
 * extension record list, which receives the id under the same "id" key. Errors, empty results and
 * an expired login end in a toast, and an expired login also clears stored preferences and returns
 * to the login screen.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.bean.CustomerDetailBean;
import com.cydelor.monthrentboss.bean.CustomerDetailDataBean;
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
 * 客户详情
 */
public class CustomerDetailActivity extends Activity {
	/** 页名称**/
	private final String mPageName = "CustomerDetailActivity";
	
	private Button btnLeft = null;
	private TextView tvTitle = null;
	
	private TextView tvContractText = null;//合同信息
	private TextView tvContractHouse = null;//合同号房屋位置
	private TextView tvCustomerName = null;//客户姓名
	private TextView tvCustomerPhone = null;//客户手机号
	private TextView tvMonthMoney = null;//月租金
	private TextView tvCashPledge = null;//押金
	private TextView tvContractMonth = null;//租期
	private TextView tvContract = null;//合同签订日期
	private TextView tvStartDate = null;//开始日期
	private TextView tvEndDate = null;//结束日期
	private TextView tvSaveDate = null;//固定日期
	private TextView tvNextDate = null;//下次续签日期
	private TextView tvRecord = null;//续签记录
	private TextView tvContractStatus = null;//合同状态
	private TextView tvStaffName = null;//员工姓名
	private TextView tvStaffPhone = null;//员工手机号
	
	/**
	 * Order id taken from the intent; the contract and record labels refuse to act while it is
	 * empty.
	 */
	private String orderId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_detail);
		
		ComponentsManager.getComponentManager().pushComponent(this);
		
		// Views are bound first because addData() writes into them when the response arrives.
		initViews();
		initValues();
	}
	
	private void initViews(){
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.customer_detail));
		
		tvContractText = (TextView) findViewById(R.id.tvContractText);//合同信息
		tvContractHouse = (TextView) findViewById(R.id.tvContractHouse);//合同号房屋位置
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);//客户姓名
		tvCustomerPhone = (TextView) findViewById(R.id.tvCustomerPhone);//客户手机号
		tvMonthMoney = (TextView) findViewById(R.id.tvMonthMoney);//月租金
		tvCashPledge = (TextView) findViewById(R.id.tvCashPledge);//押金
		tvContractMonth = (TextView) findViewById(R.id.tvContractMonth);//租期
		tvContract = (TextView) findViewById(R.id.tvContract);//合同签订日期
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);//开始日期
		tvEndDate = (TextView) findViewById(R.id.tvEndDate);//结束日期
		tvSaveDate = (TextView) findViewById(R.id.tvSaveDate);//固定日期
		tvRecord = (TextView) findViewById(R.id.tvRecord);//续签记录
		tvNextDate = (TextView) findViewById(R.id.tvNextDate);//下次续签日期
		tvContractStatus = (TextView) findViewById(R.id.tvContractStatus);//合同状态
		tvStaffName = (TextView) findViewById(R.id.tvStaffName);//员工姓名
		tvStaffPhone = (TextView) findViewById(R.id.tvStaffPhone);//员工手机号
		
		// One shared listener serves the back button and the two clickable labels, and it switches
		// on view id.
		btnLeft.setOnClickListener(listener);
		tvContractText.setOnClickListener(listener);
		tvRecord.setOnClickListener(listener);
	}
	
	private void initValues(){
		Intent intent = getIntent();
		// Without a non-empty "id" extra no request is made and every label keeps its layout text.
		if(intent != null && !TextUtils.isEmpty(intent.getStringExtra("id"))){
			orderId = intent.getStringExtra("id");
			getData(orderId);
		}
	}
	
	private void getData(String id){
		RequestParams params = new RequestParams();
		params.put("id", id);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		// Shows a progress dialog and attaches the stored cookie before the post.
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.MY_CUSTOMER_DETAIL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String arg2) {
				client.closeProgressDialog();
				try {
					// A body flagged as an error goes to the shared parser. Otherwise the
					// top-level status selects success, no data or login error, and any other
					// status is silently ignored.
					if(HttpRequestResult.isError(arg2)){
						HttpRequestResult.parseError(CustomerDetailActivity.this, arg2);
					}else{
						if(HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(arg2)){
							CustomerDetailBean baseBean = JSON.parseObject(arg2, CustomerDetailBean.class);
							if(baseBean != null){
								// The parsed bean's own status is checked again; a non-success
								// value shows the server's message instead of data.
								if(HttpRequestResult.SUCCESS == baseBean.getStatus()){
									addData(baseBean.getData());
								}else{
									CommonUtils.showToast(CustomerDetailActivity.this, baseBean.getMessage());
								}
							}else{
								CommonUtils.showToast(CustomerDetailActivity.this, getString(R.string.server_error));
							}
						}else if(HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(arg2)){
							CommonUtils.showToast(CustomerDetailActivity.this, getString(R.string.no_data));
						}else if(HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(arg2)){
							CommonUtils.showToast(CustomerDetailActivity.this, getString(R.string.login_error));
							// The session has expired: stored preferences are cleared and the user
							// is sent to the login screen.
							CommonUtils.clearSharedPreferences(CustomerDetailActivity.this);
							CommonUtils.changeActivity(CustomerDetailActivity.this, LoginActivity.class);
						}
					}
				} catch (Exception e) {
					// Any exception while parsing or filling labels falls back to the generic
					// server error toast.
					CommonUtils.showToast(CustomerDetailActivity.this, getString(R.string.server_error));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, String arg2, Throwable arg3) {
				client.closeProgressDialog();
				// Closes the dialog and lets the shared handler report the status, body and cause.
				HttpRequestResult.onError(CustomerDetailActivity.this, statusCode, arg2, arg3);
			}
		});
	}
	
	/**
	 * Null data leaves every label untouched. Each field is written only when non-empty, so a
	 * missing value keeps whatever the label showed before.
	 */
	private void addData(CustomerDetailDataBean bean){
		if(bean != null){
			// The house position joins district, block and house number with dashes. "A", "B" and
			// "101" give "A-B-101", an empty district gives "B-101", and all three empty give an
			// empty text.
			String areaName = "";
			if(!TextUtils.isEmpty(bean.getDistrictName())){
				areaName = bean.getDistrictName() + "-";
			}
			
			String buildName = "";
			if(!TextUtils.isEmpty(bean.getBlockName())){
				buildName = bean.getBlockName() + "-";
			}
			
			String houseName = "";
			if(!TextUtils.isEmpty(bean.getHouseNum())){
				houseName = bean.getHouseNum();
			}
			
			tvContractHouse.setText(areaName+buildName+houseName);
			
			if(!TextUtils.isEmpty(bean.getMemName())){
				tvCustomerName.setText(bean.getMemName());
			}
			
			if(!TextUtils.isEmpty(bean.getMemMobile())){
				tvCustomerPhone.setText(bean.getMemMobile());
			}
			
			if(!TextUtils.isEmpty(bean.getRentMoney())){
				tvMonthMoney.setText(String.format(getString(R.string.yuan_unit_format), bean.getRentMoney()));
			}
			
			if(!TextUtils.isEmpty(bean.getMonth())){
				String month = bean.getMonth();
				// Month "1" picks the first deposit text and any other non-empty value picks the
				// second. The same value fills the lease-length format, e.g. "12" goes into the
				// month-unit string.
				if("1".equals(month)){
					tvCashPledge.setText(getString(R.string.house_cash_pledge_1));
				}else{
					tvCashPledge.setText(getString(R.string.house_cash_pledge_2));
				}
				tvContractMonth.setText(String.format(getString(R.string.house_rent_date_unit), month));
			}
			
			if(!TextUtils.isEmpty(bean.getAddtime())){
				tvContract.setText(bean.getAddtime());
			}
			
			if(!TextUtils.isEmpty(bean.getStarttime())){
				tvStartDate.setText(bean.getStarttime());
			}
			
			if(!TextUtils.isEmpty(bean.getEndtime())){
				tvEndDate.setText(bean.getEndtime());
				// The fixed-date label shows the same end time as the end date label.
				tvSaveDate.setText(bean.getEndtime());
			}
			
			if(!TextUtils.isEmpty(bean.getExtensiontime())){
				tvNextDate.setText(bean.getExtensiontime());
			}
			
			// Status codes "1" to "4" map to signed, extended, cancelled and extension-warning
			// texts; any other code leaves the label unchanged.
			if(!TextUtils.isEmpty(bean.getSignStatus())){
				if("1".equals(bean.getSignStatus())){
					tvContractStatus.setText(getString(R.string.contract_sign));
				}else if("2".equals(bean.getSignStatus())){
					tvContractStatus.setText(getString(R.string.contract_extension));
				}else if("3".equals(bean.getSignStatus())){
					tvContractStatus.setText(getString(R.string.contract_cancel));
				}else if("4".equals(bean.getSignStatus())){
					tvContractStatus.setText(getString(R.string.contract_extension_warn));
				}
			}
			
			//若有托管方展示托管方，否则展示出租方
			if(!TextUtils.isEmpty(bean.getManageMobile()) && !TextUtils.isEmpty(bean.getManageName())){
				// The manager is shown only when both name and mobile are present. Otherwise the
				// landlord name and mobile are set independently, so one may appear without the
				// other.
				tvStaffName.setText(bean.getManageName());
				tvStaffPhone.setText(bean.getManageMobile());
			}else{
				if(!TextUtils.isEmpty(bean.getLandlordName())){
					tvStaffName.setText(bean.getLandlordName());
				}
				
				if(!TextUtils.isEmpty(bean.getLandlordMobile())){
					tvStaffPhone.setText(bean.getLandlordMobile());
				}
			}
		}
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvContractText:
				// Both detail links need the order id; without it a data error toast is shown and
				// nothing opens.
				if(TextUtils.isEmpty(orderId)){
					CommonUtils.showToast(CustomerDetailActivity.this, getString(R.string.data_error));
					return;
				}
				Intent intent = new Intent(CustomerDetailActivity.this, WapActivity.class);
				// The page address is the site base followed by the LOOK_CONTRACT path and the
				// order id, opened in WapActivity under the contract title.
				intent.putExtra("url", "https://www.rentboss.example/" + HttpRequestAddress.LOOK_CONTRACT + orderId);
				intent.putExtra("title", getString(R.string.house_contract));
				startActivity(intent);
				break;
			case R.id.tvRecord:
				if(TextUtils.isEmpty(orderId)){
					CommonUtils.showToast(CustomerDetailActivity.this, getString(R.string.data_error));
					return;
				}
				// Passes the id under "id", the key ContractExtensionRecordActivity reads in
				// initValues().
				CommonUtils.changeActivity(CustomerDetailActivity.this, ContractExtensionRecordActivity.class, "id" , orderId);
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
		
		// Tracking starts here and is closed in onPause under the same mPageName, so the two calls
		// stay paired.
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
