/*
 * Shows a paged list of houses fetched from the server, with house and room totals, a keyword
 * search and an edit mode in which checked houses can be assigned to a staff member. fresh resets
 * to page 1 and calls getData; getData posts the page, size and keywords, and its success handler
 * replaces or extends list, which the adapter shares and draws. In edit mode the select-all button
 * and the row callback set each bean's isChecked, and getListHouseId joins the checked ids. The
 * allocation button opens MyStaffActivity for a result, and onActivityResult passes the chosen id
 * to allocation. Views exist only after onActivityCreated, so isInit makes fresh do nothing before
 * then.
 */
package com.cydelor.monthrentboss.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.HouseRoomActivity;
import com.cydelor.monthrentboss.LoginActivity;
import com.cydelor.monthrentboss.MyStaffActivity;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.adapter.MyHouseAdapter;
import com.cydelor.monthrentboss.bean.MyHouseBean;
import com.cydelor.monthrentboss.bean.MyHouseDataListBean;
import com.cydelor.monthrentboss.bean.MyHouseNumBean;
import com.cydelor.monthrentboss.bean.StatusBean;
import com.cydelor.monthrentboss.component.OnFragmentListener;
import com.cydelor.monthrentboss.component.OnListItemListener;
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
 * Implements IXListViewListener so that the list's pull-to-refresh and pull-to-load gestures call
 * onRefresh and onLoadMore.
 */
public class MyHouseFillFragment extends Fragment implements XListView.IXListViewListener {

	private final String mPageName = "MyHouseFillFragment";
	// view
	private TextView tvMyHoseFillTotal = null;// 房屋总数
	private TextView tvMyHouseFillRoomTotal = null;// 房间总数
	private XListView lvMHF = null;
	// adapter
	private List<MyHouseDataListBean> list = new ArrayList<MyHouseDataListBean>();// 数据
	private MyHouseAdapter adapter = null;// 适配器
	// 数据获取方式
	private int pageSize = 10;
	/**
	 * Next page to request; 1 means the next successful response replaces the list. For example,
	 * fresh sets 1, a page-1 success clears the list and makes it 2, and a load-more success then
	 * makes it 3.
	 */
	private int pageIndex = 1;
	/**
	 * Marks whether the current request is a refresh or a load more; pages after the first advance
	 * pageIndex only in load-more mode.
	 */
	private String pull = ConstantUtils.REFRESH;
	/**
	 * Set only after initViews, so fresh, which setUserVisibleHint may call earlier, does not
	 * touch null views.
	 */
	private boolean isInit = false;// 是否已执行onActivityCreated
	// 编辑模式
	private boolean isShow = false;
	private EditText etMHF = null;
	private TextView tvMHF = null;// 编辑
	private RelativeLayout layoutBottomMHF = null;// 底层布局
	private Button btnChooseMHF = null;// 全选
	private TextView tvAllocationMHF = null;// 分配
	private boolean isAll = false;
	// listener
	private OnFragmentListener onFragmentListener = null;
	/**
	 * Set true only by a successful list response; see the note in getData for how callers reset
	 * it.
	 */
	private boolean isLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_my_house_fill, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		isInit = true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFragmentListener; otherwise this cast throws
		// ClassCastException at attach.
		onFragmentListener = (OnFragmentListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Refreshes on resume only when the fragment is the visible page; becoming visible later
		// is handled by setUserVisibleHint.
		if (getUserVisibleHint()) {
			fresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from MyStaffActivity whose type is FILL start an allocation; the request
		// code is not checked.
		if (MyStaffActivity.RESULT_CODE == resultCode && null != data
				&& !TextUtils.isEmpty(data.getStringExtra("type"))
				&& MyStaffActivity.FILL.equals(data.getStringExtra("type"))) {
			allocation(data.getStringExtra("id"));
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			fresh();
		}
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// Views are found through the activity's hierarchy, which holds this fragment's view only
		// after onCreateView, so this lookup depends on running from onActivityCreated.
		tvMyHoseFillTotal = (TextView) getActivity().findViewById(
				R.id.tvMyHoseFillTotal);
		tvMyHouseFillRoomTotal = (TextView) getActivity().findViewById(
				R.id.tvMyHouseFillRoomTotal);
		etMHF = (EditText) getActivity().findViewById(R.id.etMHF);
		tvMHF = (TextView) getActivity().findViewById(R.id.tvMHF);
		layoutBottomMHF = (RelativeLayout) getActivity().findViewById(
				R.id.layoutBottomMHF);
		btnChooseMHF = (Button) getActivity().findViewById(R.id.btnChooseMHF);
		tvAllocationMHF = (TextView) getActivity().findViewById(
				R.id.tvAllocationMHF);
		lvMHF = (XListView) getActivity().findViewById(R.id.lvMHF);
		// Load more stays off until fresh enables it for the first request.
		lvMHF.setPullLoadEnable(false);
		lvMHF.setPullRefreshEnable(true);
		lvMHF.setXListViewListener(this, 0);
		adapter = new MyHouseAdapter(getActivity(), list,
				new OnListItemListener() {

					@Override
					public void handler(int position) {
						// Flips the tapped house between checked (1) and unchecked (0); any value
						// other than 1 becomes 1.
						MyHouseDataListBean bean = list.get(position);
						if (null != bean) {
							if (1 == bean.getIsChecked()) {
								bean.setIsChecked(0);
							} else {
								bean.setIsChecked(1);
							}
							list.set(position, bean);
							adapter.notifyDataSetChanged();
						}
					}
				});
		lvMHF.setAdapter(adapter);
		lvMHF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// position 0 is the list header
				String areaName = "";
				String buildName = "";
				String houseName = "";
				// Empty names are replaced by empty strings so the formatted title never contains
				// the text null.
				if (!TextUtils.isEmpty(list.get(position - 1).getDistrictName())) {
					areaName = list.get(position - 1).getDistrictName();
				}
				if (!TextUtils.isEmpty(list.get(position - 1).getBlockName())) {
					buildName = list.get(position - 1).getBlockName();
				}
				if (!TextUtils.isEmpty(list.get(position - 1).getHouseNum())) {
					houseName = list.get(position - 1).getHouseNum();
				}
				// District, block and house number fill my_customer_format to build the title
				// passed to HouseRoomActivity with the house id and room count.
				String str = String.format(
						getString(R.string.my_customer_format), areaName,
						buildName, houseName);

				Intent intent = new Intent(getActivity(),
						HouseRoomActivity.class);
				intent.putExtra("houseName", str);
				intent.putExtra("id", list.get(position - 1).getId());
				intent.putExtra("roomCount", list.get(position - 1).getRoomCount());
				startActivity(intent);
			}
		});
		tvMHF.setOnClickListener(listener);
		btnChooseMHF.setOnClickListener(listener);
		tvAllocationMHF.setOnClickListener(listener);
		etMHF.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Searching runs only for the keyboard's search action with non-blank text;
				// otherwise false is returned and the editor handles the key normally.
				if (EditorInfo.IME_ACTION_SEARCH == actionId
						&& !"".equals(etMHF.getText().toString().trim())) {
					InputMethodManager imm = (InputMethodManager) etMHF
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					isLoad = false;
					fresh();
					return true;
				}
				return false;
			}
		});
		// The edit button is made visible only when the logged-in role equals ConstantUtils.ROLE;
		// for other roles it keeps its layout visibility.
		if (null != ConstantUtils.loginBean
				&& !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())
				&& ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {
			tvMHF.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvMHF:// 编辑
				// Edit mode can be switched only while the list has items.
				if (null != list && 0 < list.size()) {
					if (isShow) {
						isShow = false;
						tvMHF.setText(getActivity().getString(R.string.edit));
						layoutBottomMHF.setVisibility(View.GONE);
					} else {
						isShow = true;
						tvMHF.setText(getActivity().getString(
								R.string.complete));
						layoutBottomMHF.setVisibility(View.VISIBLE);
					}
					// The host activity is told the new mode before the adapter redraws its rows
					// with it.
					onFragmentListener.handlerFragment(isShow);
					adapter.setShow(isShow);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btnChooseMHF:// 全选
				// Each press flips isAll, mirrors it in the button's selected state and applies it
				// to every item.
				if (isAll) {
					isAll = false;
					btnChooseMHF.setSelected(isAll);
				} else {
					isAll = true;
					btnChooseMHF.setSelected(isAll);
				}
				setListDataState(isAll);
				break;
			case R.id.tvAllocationMHF:// 分配
				// Works only in edit mode and with at least one house checked; the staff member
				// picked in MyStaffActivity comes back through onActivityResult.
				if (isShow) {
					if (TextUtils.isEmpty(getListHouseId())) {
						CommonUtils.showToast(getActivity(), getString(R.string.please_choose_house));
					} else {
						Intent intent = new Intent(getActivity(), MyStaffActivity.class);
						intent.putExtra("isChoose", true);
						intent.putExtra("type", MyStaffActivity.FILL);
						startActivityForResult(intent, 100);
					}
				}
				break;
			}
		}
	};

	/**
	 * 设置全部选中状态
	 * 
	 * @param state
	 */
	private void setListDataState(boolean state) {
		// Does nothing outside edit mode or on an empty list; a null entry ends the loop at once,
		// without notifying the adapter.
		if (null != list && 0 < list.size() && isShow) {
			for (int i = 0; i < list.size(); i++) {
				MyHouseDataListBean bean = list.get(i);
				if (null == bean) {
					return;
				} else {
					if (state) {
						if (1 == bean.getIsChecked()) {
							continue;
						} else {
							bean.setIsChecked(1);
						}
					} else {
						if (0 == bean.getIsChecked()) {
							continue;
						} else {
							bean.setIsChecked(0);
						}
					}
					list.set(i, bean);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取已选中的ID
	 */
	private String getListHouseId() {
		// Joins the ids of checked houses, for example 12 and 15 give "12,15," and the last comma
		// is cut to give "12,15". With nothing checked it returns an empty string, which the
		// allocation button treats as no selection.
		String id = "";
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null
						&& !TextUtils.isEmpty(list.get(i).getId())
						&& 1 == list.get(i).getIsChecked()) {
					id = id + list.get(i).getId() + ",";
				}
			}
			if (!TextUtils.isEmpty(id) && id.contains(",")) {
				id = id.substring(0, id.lastIndexOf(","));
			}
		}
		return id;
	}

	@Override
	public void onRefresh(int id) {
		isLoad = false;
		fresh();
	}

	@Override
	public void onLoadMore(int id) {
		// pageIndex is left as it is, so this requests the page after the last one loaded.
		isLoad = false;
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	/**
	 * 刷新
	 */
	private void fresh() {
		if (isInit) {
			isLoad = false;
			pull = ConstantUtils.REFRESH;
			pageIndex = 1;
			// Load more is enabled again because a short or empty earlier page may have switched
			// it off.
			lvMHF.setPullLoadEnable(true);
			getData();
		}
	}

	/**
	 * 获取房屋列表
	 */
	private void getData() {
		// Only onSuccess sets isLoad to true, and each caller (fresh, load more) resets it to false
		// first, so it does not stop a request while the previous one is unanswered.
		if (!isLoad) {
			RequestParams params = new RequestParams();
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("type", "1");
			// The city comes from a global value, so the list follows the city selected elsewhere
			// in the app.
			params.put("cityID", ConstantUtils.cityId);
			// The search box text is sent on every request, so pull-to-refresh and load more keep
			// the current search.
			params.put("keywords", etMHF.getText().toString().trim());

			final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.MY_HOUSE_LIST, params,
					new TextHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String result) {
							isLoad = true;
							lvMHF.stopRefresh();
							client.closeProgressDialog();
							// Stops if the fragment was detached while the request was in flight,
							// since the code below needs the activity.
							if (null == getActivity()) {
								return;
							}
							try {
								if (HttpRequestResult.isError(result)) {
									HttpRequestResult.parseError(
											getActivity(), result);
								} else if (HttpRequestResult.SUCCESS == HttpRequestResult
										.getStatus(result)) {
									MyHouseBean bean = JSON.parseObject(result,
											MyHouseBean.class);
									if (null != bean) {
										int code = bean.getStatus();
										if (HttpRequestResult.SUCCESS == code) {
											// Totals are updated on every successful page, even
											// when it holds no houses.
											setHouseTitle(bean.getData()
													.getStatList());
											if (null != bean.getData()
													.getHouseList()
													&& 0 < bean.getData()
															.getHouseList()
															.size()) {
												// Page 1 clears the old items before adding new
												// ones; later pages append to them.
												if (1 == pageIndex) {
													pageIndex++;
													if (null != list) {
														list.clear();
													}
												} else {
													if (ConstantUtils.LOADMORE
															.equals(pull)) {
														pageIndex++;
													}
												}
												// A page shorter than 10, the page size, is taken as
												// the last one, so load more is switched off.
												if (bean.getData()
														.getHouseList().size() < 10) {
													lvMHF.setPullLoadEnable(false);
												}
												list.addAll(bean.getData()
														.getHouseList());
												adapter.notifyDataSetChanged();
											}
										} else {
											CommonUtils.showToast(
													getActivity(),
													bean.getMessage());
										}
									} else {
										CommonUtils
												.showToast(
														getActivity(),
														getString(R.string.server_error));
									}
								} else if (HttpRequestResult.NO_DATA == HttpRequestResult
										.getStatus(result)) {
									// An empty result switches off load more and clears the list
									// only on the first page. pageIndex returns to 1 so the next
									// request starts over.
									lvMHF.setPullLoadEnable(false);
									if (1 >= pageIndex) {
										list.clear();
										adapter.notifyDataSetChanged();
									}
									pageIndex = 1;
									CommonUtils.showToast(getActivity(),
											getString(R.string.no_data));
								} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
										.getStatus(result)) {
									// On a login error the stored preferences are cleared and the
									// user is sent to LoginActivity.
									CommonUtils
											.showToast(getActivity(),
													getString(R.string.login_error));
									CommonUtils
											.clearSharedPreferences(getActivity());
									CommonUtils
											.changeActivity(getActivity(),
													LoginActivity.class);
								}
							} catch (Exception e) {
								// Any exception while parsing or handling the response is shown as
								// a server error.
								CommonUtils.showToast(getActivity(),
										getString(R.string.server_error));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String response, Throwable error) {
							// isLoad is not set here, so a failed request can be repeated by the
							// next refresh or load more.
							lvMHF.stopRefresh();
							client.closeProgressDialog();
							HttpRequestResult.onError(getActivity(), statusCode,
									response, error);
						}
					});
		}
	}

	/**
	 * 设置房屋、房间总数
	 * 
	 * @param bean
	 */
	private void setHouseTitle(MyHouseNumBean bean) {
		// A count that comes back empty leaves the previously shown value in place.
		if (null != bean) {
			if (!TextUtils.isEmpty(bean.getHouseCount())) {
				tvMyHoseFillTotal.setText(bean.getHouseCount());
			}
			if (!TextUtils.isEmpty(bean.getRoomCount())) {
				tvMyHouseFillRoomTotal.setText(bean.getRoomCount());
			}
		}
	}

	/**
	 * 分配
	 * 
	 * @param id
	 */
	private void allocation(String id) {
		// Sends the chosen staff id with the comma-joined ids of the checked houses. On success
		// only the server's message is shown; the list and edit mode stay as they are.
		RequestParams params = new RequestParams();
		params.put("manageID", id);
		params.put("id", getListHouseId());

		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ALLOCATION_HOUSE, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						client.closeProgressDialog();
						// Stops if the fragment was detached before the response arrived.
						if (null == getActivity()) {
							return;
						}
						try {
							if (HttpRequestResult.isError(response)) {
								HttpRequestResult.parseError(getActivity(),
										response);
							} else if (HttpRequestResult.SUCCESS == HttpRequestResult
									.getStatus(response)) {
								StatusBean bean = JSON.parseObject(response,
										StatusBean.class);
								if (null != bean) {
									CommonUtils.showToast(getActivity(),
											bean.getMessage());
								} else {
									CommonUtils
											.showToast(
													getActivity(),
													getString(R.string.server_error));
								}
							} else if (HttpRequestResult.NO_DATA == HttpRequestResult
									.getStatus(response)) {
								CommonUtils.showToast(getActivity(),
										getString(R.string.no_data));
							} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
									.getStatus(response)) {
								// On a login error the stored preferences are cleared and the user
								// is sent to LoginActivity, as for the list request.
								CommonUtils.showToast(getActivity(),
										getString(R.string.login_error));
								CommonUtils
										.clearSharedPreferences(getActivity());
								CommonUtils.changeActivity(getActivity(),
										LoginActivity.class);
							}
						} catch (Exception e) {
							CommonUtils.showToast(getActivity(),
									getString(R.string.server_error));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response,
							Throwable error) {
						client.closeProgressDialog();
						HttpRequestResult.onError(getActivity(), statusCode, response,
								error);
					}
				});
	}
}
