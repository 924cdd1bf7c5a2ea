/*
 * Lists cash-pledge records fetched from CASH_PLEDGE_MANAGE with type "2", page by page, for the
 * current city and an optional start and end date. After onActivityCreated binds the views and
 * sets isInit, showing the tab, resuming, pulling down or scrolling for more all lead to getData.
 * Its reply handler fills the list the adapter shares, updates the total, and adjusts pageIndex
 * and load-more from each reply.
 */
package com.cydelor.monthrentboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.CashPledgeDetailActivity;
import com.cydelor.monthrentboss.LoginActivity;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.adapter.MyCashPledgeAdapter;
import com.cydelor.monthrentboss.bean.MyCashPledgeBean;
import com.cydelor.monthrentboss.bean.MyCashPledgeDataListBean;
import com.cydelor.monthrentboss.component.DatePickerDialog;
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
 * 押金-未退款
 */
public class CashPledgeNoBackFragment extends Fragment implements XListView.IXListViewListener {

	/** 页面标识 */
	private final String mPageName = "CashPledgeNoBackFragment";

	/** 开始日期 */
	private TextView tvNoStartDate = null;

	/** 结束日期 */
	private TextView tvNoEndDate = null;

	/** 城市 */
	private TextView tvNoBackCity = null;

	/** 合计 */
	private TextView tvNoBackMoney = null;

	/** 未退款 */
	private XListView lvCPNB = null;

	/** 未退款列表数据 */
	private List<MyCashPledgeDataListBean> list = new ArrayList<MyCashPledgeDataListBean>();

	/** 适配器 */
	private MyCashPledgeAdapter adapter = null;

	/** 分页 */
	private int pageSize = 10;

	/**
	 * Page requested next, starting at 1. It moves up only after a page with rows arrives, and
	 * returns to 1 on fresh or on a NO_DATA reply.
	 */
	private int pageIndex = 1;

	/** 刷新依据，默认刷新 */
	private String pull = ConstantUtils.REFRESH;

	/** 是否初始化 */
	private boolean isInit = false;

	/** 是否加载完成 */
	private boolean isLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The child views are found later through the activity, not through this inflated view.
		return inflater.inflate(R.layout.fragment_cash_pledge_no_back, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initViews depends on the layout already being in the activity, which is why it runs
		// here. isInit is set last, so earlier fresh calls are skipped.
		super.onActivityCreated(savedInstanceState);

		// 获取视图
		initViews();

		// 完成初始化
		isInit = true;
	}

	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart(mPageName);
		// 刷新数据
		if (getUserVisibleHint()) {
			fresh();
		}
	}

	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd(mPageName);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			fresh();
		}
	}

	/**
	 * 获取视图
	 */
	private void initViews() {
		tvNoStartDate = (TextView) getActivity().findViewById(R.id.tvNoStartDate);
		tvNoEndDate = (TextView) getActivity().findViewById(R.id.tvNoEndDate);
		tvNoBackCity = (TextView) getActivity().findViewById(R.id.tvNoBackCity);
		tvNoBackMoney = (TextView) getActivity().findViewById(R.id.tvNoBackMoney);
		lvCPNB = (XListView) getActivity().findViewById(R.id.lvCPNB);
		// Load-more is off until a fresh query enables it.
		lvCPNB.setPullLoadEnable(false);
		lvCPNB.setPullRefreshEnable(true);
		lvCPNB.setXListViewListener(this, 0);
		adapter = new MyCashPledgeAdapter(getActivity(), list);
		lvCPNB.setAdapter(adapter);
		lvCPNB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions are shifted by one: a tap on row position 1 opens list item 0.
				CommonUtils.changeActivity(getActivity(), CashPledgeDetailActivity.class, "id",
						list.get(arg2 - 1).getId());
			}
		});

		// The city label is filled in once, while the city id is read anew on each request.
		tvNoBackCity.setText(ConstantUtils.cityName);
		tvNoStartDate.setOnClickListener(listener);
		tvNoEndDate.setOnClickListener(listener);
	}

	/** 设置日期 */
	private void setDate(final String type) {
		// Picking a date only changes the text view. getData reads it at the next request.
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateTimePickerDialogListener() {
			@Override
			public void handler(String date) {
				if ("start".equals(type)) {
					tvNoStartDate.setText(date);
				} else {
					tvNoEndDate.setText(date);
				}
			}
		});
	}

	/**
	 * 按钮监听类
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvNoStartDate:
				setDate("start");
				break;

			case R.id.tvNoEndDate:
				setDate("end");
				break;
			}
		}
	};

	@Override
	public void onRefresh(int id) {
		// Clearing the flag here lets a pull-down request through even after an earlier reply.
		isLoad = false;
		fresh();
	}

	@Override
	public void onLoadMore(int id) {
		isLoad = false;
		// Tells the reply handler that a page past the first should advance pageIndex.
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	/**
	 * 刷新
	 */
	private void fresh() {
		// 完成初始化才刷新
		if (isInit) {
			isLoad = false;
			pull = ConstantUtils.REFRESH;
			pageIndex = 1;
			// Load-more is enabled again, since a restarted query may have further pages.
			lvCPNB.setPullLoadEnable(true);
			getData();
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// isLoad is set on any reply. fresh() (refresh, resume, the tab shown) and onLoadMore clear
		// it before they ask again.
		if (!isLoad) {
			RequestParams params = new RequestParams();
			// Example: page 1 returns 10 rows, so the list is cleared and refilled and pageIndex
			// becomes 2. Load-more then sends page 2, and a reply of 3 rows disables load-more.
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("type", "2");
			params.put("cityID", ConstantUtils.cityId);
			params.put("starttime", tvNoStartDate.getText().toString().trim());
			params.put("endtime", tvNoEndDate.getText().toString().trim());
			final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.CASH_PLEDGE_MANAGE, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					isLoad = true;
					lvCPNB.stopRefresh();
					client.closeProgressDialog();
					// After the progress UI is stopped, a detached fragment ignores the reply.
					if (null == getActivity()) {
						return;
					}
					try {
						if (HttpRequestResult.isError(responseString)) {
							HttpRequestResult.parseError(getActivity(), responseString);
						} else {
							// 解析JSON数据
							if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(responseString)) {
								MyCashPledgeBean bean = JSON.parseObject(responseString, MyCashPledgeBean.class);
								if (bean != null) {
									int code = bean.getStatus();
									if (HttpRequestResult.SUCCESS == code) {
										// 合计
										if (bean.getData() != null && !TextUtils.isEmpty(bean.getData().getTotal())) {
											tvNoBackMoney.setText(bean.getData().getTotal());
										}

										// 基础数据
										if (bean.getData() != null && bean.getData().getList().size() > 0) {
											// The first page replaces the old rows instead of
											// adding to them.
											if (1 == pageIndex) {
												pageIndex++;
												// 清空原始数据
												if (list != null) {
													list.clear();
												}
											} else if (ConstantUtils.LOADMORE.equals(pull)) {
												pageIndex++;
											}
											// Fewer than 10 rows, matching pageSize, means there
											// is no further page to load.
											if (bean.getData().getList().size() < 10) {
												lvCPNB.setPullLoadEnable(false);
											}
											list.addAll(bean.getData().getList());
											adapter.notifyDataSetChanged();
										}
									} else {
										CommonUtils.showToast(getActivity(), bean.getMessage());
									}
								} else {
									CommonUtils.showToast(getActivity(), getString(R.string.server_error));
								}
							} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(responseString)) {
								// On page 1 the rows shown are emptied, while on a later page the
								// loaded rows stay. pageIndex is then set back to 1.
								lvCPNB.setPullLoadEnable(false);
								if (pageIndex <= 1) {
									list.clear();
									adapter.notifyDataSetChanged();
								}
								// 恢复原始页数
								pageIndex = 1;

								CommonUtils.showToast(getActivity(), getString(R.string.no_data));
							} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(responseString)) {
								// On a login failure the stored preferences are cleared and the
								// login screen is shown.
								CommonUtils.showToast(getActivity(), getString(R.string.login_error));
								CommonUtils.clearSharedPreferences(getActivity());
								CommonUtils.changeActivity(getActivity(), LoginActivity.class);
							}
						}
					} catch (Exception e) {
						// Any exception while handling the reply shows the server-error toast.
						CommonUtils.showToast(getActivity(), getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// A failed request leaves isLoad unset, so a later getData can send at once.
					lvCPNB.stopRefresh();
					client.closeProgressDialog();
					HttpRequestResult.onError(getActivity(), statusCode, responseString, throwable);
				}
			});
		}
	}
}
