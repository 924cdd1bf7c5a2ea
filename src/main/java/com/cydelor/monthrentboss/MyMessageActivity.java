/*
 * Shows the user's messages in a pull-to-refresh XListView, fetched ten per page from the
 * MY_MESSAGE endpoint. fresh resets to page 1, and onLoadMore asks for the current pageIndex.
 * getData's callback replaces or extends the shared list and advances pageIndex. Only successful,
 * non-empty pages change the list, and a short page switches load-more off. When the screen was
 * opened with the isPush extra, going back also opens LoginActivity unless the static isLoading
 * flag is set.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.adapter.MyMessageAdapter;
import com.cydelor.monthrentboss.bean.MyMessageBean;
import com.cydelor.monthrentboss.bean.MyMessageDataBean;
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
 * 我的消息
 *
 */
public class MyMessageActivity extends Activity implements XListView.IXListViewListener {
	/**
	 * Page name sent to analytics in onResume and onPause, so the start and end events pair up.
	 */
	private final String mPageName = "MyMessageActivity";
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private XListView listView = null;
	private List<MyMessageDataBean> list = new ArrayList<MyMessageDataBean>();
	private MyMessageAdapter adapter = null;
	private int pageSize = 10;
	/**
	 * Next page to request, 1-based; it advances only after a page arrives with data.
	 */
	private int pageIndex = 1;
	/**
	 * Tells the response handler whether a non-first page came from load-more.
	 */
	private String pull = ConstantUtils.REFRESH;
	private boolean isPush = false;
	/**
	 * Only read in this activity; when true, backing out just finishes instead of also opening the
	 * login screen.
	 */
	public static boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		ComponentsManager.getComponentManager().pushComponent(this);
		isPush = getIntent().getBooleanExtra("isPush", false);
		initViews();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_message));
		listView = (XListView) findViewById(R.id.listView);
		// Load-more stays off until fresh turns it on just before the first request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this, 0);
		adapter = new MyMessageAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		btnLeft.setOnClickListener(listener);
		fresh();
	}

	@Override
	public void onRefresh(int id) {
		fresh();
	}

	@Override
	public void onLoadMore(int id) {
		this.pull = ConstantUtils.LOADMORE;
		getData();
	}

	/**
	 * Resets to page 1 and turns load-more back on, so a refresh recovers a list that an earlier
	 * short page had stopped.
	 */
	private void fresh() {
		this.pull = ConstantUtils.REFRESH;
		this.pageIndex = 1;
		listView.setPullLoadEnable(true);
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		final AsyncHttpRequest client = new AsyncHttpRequest(this);
		// The progress dialog is closed in both onSuccess and onFailure.
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.MY_MESSAGE, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				// The refresh header is stopped first, before any parsing, so it clears even when
				// parsing throws.
				listView.stopRefresh();
				client.closeProgressDialog();
				try {
					// The status is checked in two places: first read from the raw content, then
					// from the parsed bean.
					if (HttpRequestResult.isError(content)) {
						HttpRequestResult.parseError(MyMessageActivity.this, content);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(content)) {
						MyMessageBean myMessageBean = JSON.parseObject(content, MyMessageBean.class);
						if (myMessageBean != null) {
							int code = myMessageBean.getStatus();
							if (HttpRequestResult.SUCCESS == code) {
								// A null or empty data list changes nothing: the old items stay
								// and pageIndex is not advanced.
								if (myMessageBean.getData() != null && myMessageBean.getData().size() > 0) {
									// Page 1 replaces the list. Example: refresh returns 10 items,
									// pageIndex becomes 2 and the list holds those 10; load-more
									// then returns 4, pageIndex becomes 3 and the list holds 14.
									if (1 == pageIndex) {
										pageIndex++;
										if (list != null) {
											list.clear();
										}
									} else if (ConstantUtils.LOADMORE.equals(pull)) {
										pageIndex++;
									}
									// Fewer than a full page, the literal 10 matching pageSize,
									// means nothing is left, so load-more is disabled.
									if (myMessageBean.getData().size() < 10) {
										listView.setPullLoadEnable(false);
									}
									list.addAll(myMessageBean.getData());
									adapter.notifyDataSetChanged();
								}
							} else if (HttpRequestResult.LOGIN_ERROR == code) {
								CommonUtils.showToast(MyMessageActivity.this, myMessageBean.getMessage());
								CommonUtils.changeActivity(MyMessageActivity.this, LoginActivity.class);
								finish();
							} else {
								CommonUtils.showToast(MyMessageActivity.this, myMessageBean.getMessage());
							}
						} else {
							CommonUtils.showToast(MyMessageActivity.this, getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(content)) {
						CommonUtils.showToast(MyMessageActivity.this, getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(content)) {
						CommonUtils.showToast(MyMessageActivity.this, getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(MyMessageActivity.this);
						CommonUtils.changeActivity(MyMessageActivity.this, LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(MyMessageActivity.this, getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				listView.stopRefresh();
				client.closeProgressDialog();
				HttpRequestResult.onError(MyMessageActivity.this, statusCode, content, error);
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnLeft:
				// Same exit rule as the hardware back key in onKeyUp.
				if (isPush && !isLoading) {
					CommonUtils.changeActivity(MyMessageActivity.this, LoginActivity.class);
				}
				finish();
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
		// Returning true consumes the back key so the default handling does not run after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击了返回键
			if (isPush && !isLoading) {
				CommonUtils.changeActivity(MyMessageActivity.this, LoginActivity.class);
			}
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
}
