/*
 * Shows a paged staff list loaded from the MY_STAFF endpoint, with pull-to-refresh and pull-up
 * paging. The screen runs in one of two modes, set from the launching intent. In choose mode a tap
 * returns the staff id to the caller. Otherwise a tap opens AddStaffActivity to edit that person.
 * fresh resets paging and starts getData, and getData's callback advances pageIndex and fills the
 * list that the adapter holds. The list reloads on restart only if AddStaffActivity raised its
 * static isEditer flag.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.adapter.MyStaffAdapter;
import com.cydelor.monthrentboss.bean.MyStaffBean;
import com.cydelor.monthrentboss.bean.MyStaffDataBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.cydelor.monthrentboss.xlistview.XListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * 类名：MyStaffActivity
 * 备注：我的员工
 */
public class MyStaffActivity extends Activity implements XListView.IXListViewListener {
	private final String mPageName = "MyStaffActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	private XListView listView = null;
	/**
	 * This list object is handed to the adapter, so it is changed in place (clear/addAll) and
	 * never replaced.
	 */
	private List<MyStaffDataBean> list = new ArrayList<MyStaffDataBean>();
	private MyStaffAdapter adapter = null;
	private int pageSize = 10;
	/**
	 * Page to request next; after each non-empty response it is one past the last page loaded.
	 */
	private int pageIndex = 1;
	private String pull = ConstantUtils.REFRESH;
	public static final String ALL = "all";
	public static final String EMPTY = "empty";
	public static final String FILL = "fill";
	public static final String SIGN = "sign";
	public static final String CANCEL = "cancel";
	public static final String EXTENSION = "extension";
	public static final String EXTENSION_WARN = "extension_warn";
	/**
	 * Result code used in choose mode; the result intent carries "id" and the "type" received from
	 * the caller.
	 */
	public static final int RESULT_CODE = 1001;
	private boolean isChoose = false;
	/**
	 * Stays "" unless the caller passes a non-empty "type" extra.
	 */
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_staff);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		initValues();
		fresh();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_staff));
		btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setText(getString(R.string.add));
		listView = (XListView) findViewById(R.id.listView);
		// Load-more is off until fresh turns it on, and it is turned off again when a page comes
		// back short or empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this, 0);
		adapter = new MyStaffAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isChoose) {
					Intent intent = new Intent();
					// The clicked position is one ahead of the list index, so 1 is subtracted
					// before reading the list.
					intent.putExtra("id", list.get(arg2 - 1).getId());
					intent.putExtra("type", type);
					setResult(RESULT_CODE, intent);
					finish();
				} else {
					// 跳转到编辑页面，同时传递相关数据
					Intent intent = new Intent(MyStaffActivity.this, AddStaffActivity.class);
					intent.putExtra("id", list.get(arg2 - 1).getId());
					intent.putExtra("name", list.get(arg2 - 1).getName());
					intent.putExtra("phone", list.get(arg2 - 1).getMobile());
					intent.putExtra("identify", list.get(arg2 - 1).getIdentify());
					startActivity(intent);
				}
			}
		});
		btnLeft.setOnClickListener(listener);
		btnRight.setOnClickListener(listener);
	}

	private void initValues() {
		Intent intent = getIntent();
		if (null != intent) {
			isChoose = intent.getBooleanExtra("isChoose", false);
			if (isChoose) {
				// The add button is hidden while picking, so this mode can only select an existing
				// person.
				btnRight.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(intent.getStringExtra("type"))) {
				type = intent.getStringExtra("type");
			}
		}
	}
	
	// 点击事件监听
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft: // 返回
				finish();
				break;
			case R.id.btnRight: // 添加员工
				CommonUtils.changeActivity(MyStaffActivity.this, AddStaffActivity.class);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(int id) {
		fresh();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore(int id) {
		// pageIndex is not changed here because the previous successful load already advanced it.
		pull = ConstantUtils.LOADMORE;
		getData();
	}
	
	private void fresh() {
		pull = ConstantUtils.REFRESH;
		// Restarting at page 1 makes the success handler clear the old rows before adding the new
		// ones.
		pageIndex = 1;
		listView.setPullLoadEnable(true);
		getData();
	}
	
	/**
	 * 从其他Activity返回时，进行刷新
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// 当AddStaffActivity状态为增加或者编辑时，进行刷新。
		if (AddStaffActivity.isEditer) {
			fresh();
			// The flag is cleared after use so that later restarts do not reload when nothing was
			// changed.
			AddStaffActivity.isEditer = false;
		}
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		params.put("cityID", ConstantUtils.cityId);
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.MY_STAFF, params, new TextHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// The refresh header and dialog are closed before parsing, so they close even if
				// parsing throws.
				listView.stopRefresh();
				client.closeProgressDialog();
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(MyStaffActivity.this, response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						MyStaffBean bean = JSON.parseObject(response, MyStaffBean.class);
						if (null != bean) {
							int code = bean.getStatus();
							if (HttpRequestResult.SUCCESS == code) {
								if (null != bean.getData() && bean.getData().size() > 0) {
									// Trace with pageSize 10: a refresh asks for page 1, clears
									// the list and sets pageIndex to 2. A load-more with 10 rows
									// sets it to 3. A load-more that returns 4 rows still advances
									// it and disables load-more, because 4 is less than 10.
									if (1 == pageIndex) { // 下拉刷新
										pageIndex++;
										if (null != list) {
											list.clear();
										}
									} else if (ConstantUtils.LOADMORE.equals(pull)) { // 上拉加载更多
										pageIndex++;
									}
									// A page shorter than pageSize is taken to be the last one.
									if (bean.getData().size() < pageSize) {
										listView.setPullLoadEnable(false);
									}
									list.addAll(bean.getData());
									adapter.notifyDataSetChanged();
								}
							} else if (HttpRequestResult.LOGIN_ERROR == code) {
								CommonUtils.showToast(MyStaffActivity.this, bean.getMessage());
								CommonUtils.changeActivity(MyStaffActivity.this, LoginActivity.class);
								finish();
							} else {
								CommonUtils.showToast(MyStaffActivity.this, bean.getMessage());
							}
						} else {
							CommonUtils.showToast(MyStaffActivity.this, getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
						listView.setPullLoadEnable(false);
						// Rows are cleared only when the first page is empty; an empty later page
						// leaves the rows already shown in place.
						if (pageIndex <= 1) { // 首次进来无数据
							list.clear();
							adapter.notifyDataSetChanged();
						}
						// Resetting to 1 means the next request starts over from the first page.
						pageIndex = 1;
						CommonUtils.showToast(MyStaffActivity.this, getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
						// This branch also clears saved preferences, but it does not finish this
						// screen.
						CommonUtils.showToast(MyStaffActivity.this, getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(MyStaffActivity.this);
						CommonUtils.changeActivity(MyStaffActivity.this, LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(MyStaffActivity.this, getString(R.string.server_error));
				}
			}

			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				listView.stopRefresh();
				client.closeProgressDialog();
				// Reporting of transport failures is left to HttpRequestResult.onError.
				HttpRequestResult.onError(MyStaffActivity.this, statusCode, response, error);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 统计页面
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
