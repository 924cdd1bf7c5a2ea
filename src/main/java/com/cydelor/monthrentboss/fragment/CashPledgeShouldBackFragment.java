/*
 * Shows a pageable list of deposit records that is filtered by city and by an optional start and
 * end date, and shows a money total above it. Becoming visible, resuming while visible, or pulling
 * down all go through fresh, which starts again from page 1. Pulling up fetches the next page.
 * Both paths post the same request through getData. Its callback updates pageIndex, the shared row
 * list, the total and whether more pages can load. isInit stops any request before the views have
 * been looked up.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 押金-待退房租
 */
public class CashPledgeShouldBackFragment extends Fragment implements XListView.IXListViewListener {
	/*================================= 变量定义 start =================================*/
	private TextView tvShouldStartDate = null;
	private TextView tvShouldEndDate = null;
	private TextView tvShouldCity = null;
	private TextView tvShouldMoney = null;
	private XListView lvCPSB = null;

	/**
	 * The adapter gets this same list object, so rows are always changed in place here and then
	 * announced with notifyDataSetChanged.
	 */
	private List<MyCashPledgeDataListBean> list = new ArrayList<MyCashPledgeDataListBean>();
	private MyCashPledgeAdapter adapter = null;

	private int pageSize = 10;
	/**
	 * Holds the page number to request next. It is set to 1 by fresh and raised only after a
	 * non-empty response.
	 */
	private int pageIndex = 1;
	/**
	 * Holds the current mode, either REFRESH or LOADMORE. The response handler uses it to decide
	 * whether a later page moves pageIndex forward.
	 */
	private String pull = ConstantUtils.REFRESH;

	/**
	 * setUserVisibleHint can run before onActivityCreated, when the views are still null, so fresh
	 * returns at once until this is true.
	 */
	private boolean isInit = false; // 是否实例化
	/*================================= 变量定义 end =================================*/

	/*================================= 初始化 start =================================*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cash_pledge_should_back,
				container, false);
	}

	/**
	 * Activity和Fragment创建好了
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		isInit = true;
	}

	/**
	 * 页面修改从新加载数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when this page is the one showing, so resuming does not fetch data for a
		// hidden page.
		if (getUserVisibleHint())
			fresh();
	}

	/**
	 * 切换当前页面修改，从新加载数据
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
			fresh();
	}

	/**
	 * 初始化
	 * 
	 */
	private void initViews() {
		tvShouldStartDate = (TextView) getActivity().findViewById(
				R.id.tvShouldStartDate);
		tvShouldEndDate = (TextView) getActivity().findViewById(
				R.id.tvShouldEndDate);
		tvShouldCity = (TextView) getActivity().findViewById(R.id.tvShouldCity);
		tvShouldMoney = (TextView) getActivity().findViewById(
				R.id.tvShouldMoney);
		lvCPSB = (XListView) getActivity().findViewById(R.id.lvCPSB);
		// Load-more starts off. fresh turns it on, and a short page turns it off again.
		lvCPSB.setPullLoadEnable(false); // 是否允许上拉操作
		lvCPSB.setPullRefreshEnable(true); // 是否允许下拉操作
		lvCPSB.setXListViewListener(this, 0); // 设置监听
		adapter = new MyCashPledgeAdapter(getActivity(), list);
		lvCPSB.setAdapter(adapter);
		lvCPSB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position is reduced by one before indexing list, so row positions are
				// treated as starting at 1.
				CommonUtils.changeActivity(getActivity(),
						CashPledgeDetailActivity.class, "id",
						list.get(arg2 - 1).getId());
			}
		});

		// Only the city name is shown here. The matching ConstantUtils.cityId is read again on
		// each request.
		tvShouldCity.setText(ConstantUtils.cityName);
		tvShouldStartDate.setOnClickListener(listener);
		tvShouldEndDate.setOnClickListener(listener);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvShouldStartDate:
				setDate("start");
				break;
			case R.id.tvShouldEndDate:
				setDate("end");
				break;
			}
		}
	};

	/**
	 * 选择日期
	 * 
	 */
	private void setDate(final String type) {
		// Picking a date only sets the label's text and does not reload. The new date is sent with
		// the next refresh or load-more request.
		new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateTimePickerDialogListener() {
					@Override
					public void handler(String date) {
						if ("start".equals(type))
							tvShouldStartDate.setText(date);
						else
							tvShouldEndDate.setText(date);
					}
				});
	}
	/*================================= 初始化 end =================================*/

	/*================================= 获取列表数据 start =================================*/
	@Override
	public void onRefresh(int id) {
		fresh();
	}

	@Override
	public void onLoadMore(int id) {
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	/**
	 * 刷新列表
	 * 
	 */
	private void fresh() {
		if (isInit) {
			pull = ConstantUtils.REFRESH;
			pageIndex = 1;
			// Turns load-more back on, because an earlier short page may have turned it off.
			lvCPSB.setPullLoadEnable(true);
			getData();
		}
	}

	/**
	 * 获取列表数据
	 * 
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex + ""); // 页码
		params.put("pageSize", pageSize + ""); // 加载的数量
		params.put("type", "1"); // 列表类型
		params.put("cityID", ConstantUtils.cityId); // 城市ID
		// The date labels' text is sent as it is, trimmed, so an unpicked date goes as the label's
		// default text.
		params.put("starttime", tvShouldStartDate.getText().toString().trim());
		params.put("endtime", tvShouldEndDate.getText().toString().trim());

		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		// Each request opens its own progress dialog, and both callbacks close it.
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.CASH_PLEDGE_MANAGE, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						// 停止刷新
						lvCPSB.stopRefresh();
						client.closeProgressDialog();
						// The refresh indicator and dialog are stopped first. After that, a
						// detached fragment skips all handling that needs the activity.
						if (null == getActivity()) {
							return;
						}
						try {
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(getActivity(),
										response);
							} else {
								MyCashPledgeBean bean = JSON.parseObject(
										response, MyCashPledgeBean.class);
								if (bean != null) {
									int code = bean.getStatus();
									if (HttpRequestResult.SUCCESS == code) {
										if (!TextUtils.isEmpty(bean.getData()
												.getTotal()))
											tvShouldMoney.setText(bean.getData()
													.getTotal());

										// An empty or missing list on a later page changes neither
										// the rows nor pageIndex; on page 1 it clears the rows.
										if (bean.getData().getList() != null
												&& bean.getData().getList()
														.size() > 0) {
											// For example, a refresh sets pageIndex to 1. A
											// non-empty reply then clears the old rows and moves
											// pageIndex to 2. A load-more then asks for page 2,
											// and if that page has rows, pageIndex becomes 3.
											if (1 == pageIndex) {
												pageIndex += 1;
												if (list != null)
													list.clear();
											} else if (ConstantUtils.LOADMORE
													.equals(pull)) {
												pageIndex += 1;
											}

											// 数据没有下一页
											if (bean.getData().getList().size() < pageSize) {
												lvCPSB.setPullLoadEnable(false);
											}

											list.addAll(bean.getData().getList());
											adapter.notifyDataSetChanged(); // 刷新适配器
										} else if (1 == pageIndex) {
											list.clear();
											adapter.notifyDataSetChanged();
										}
									} else {
										// No data for page 1 clears the rows of the earlier dates.
										if (HttpRequestResult.NO_DATA == code && 1 == pageIndex) {
											list.clear();
											adapter.notifyDataSetChanged();
										}
										CommonUtils.showToast(getActivity(),
												bean.getMessage());
									}
								} else {
									CommonUtils.showToast(getActivity(),
											getString(R.string.server_error));
								}
							}
						} catch (Exception e) {
							// Any exception while parsing or reading the reply, such as a null
							// data object, ends here. The list stays as it was.
							CommonUtils.showToast(getActivity(),
									getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String response, Throwable error) {
						lvCPSB.stopRefresh();
						client.closeProgressDialog();
						// On a failed request the rows, pageIndex and load-more state are left
						// unchanged, so a later pull can retry the same page.
						HttpRequestResult.onError(getActivity(), statusCode,
								response, error);
					}
				});
	}
	/*================================= 获取列表数据 end =================================*/
}
