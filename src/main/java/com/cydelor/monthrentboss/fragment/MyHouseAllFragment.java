/*
 * Shows the current city's houses as a paged, searchable list with total house and room counts,
 * and lets a permitted role pick several houses and assign them to a staff member. Refreshes come
 * from becoming visible, resuming, pulling down or submitting a search, and all of them go through
 * fresh() into getData(). getData() posts the page number and keyword and merges each page into
 * the shared list behind the adapter. In edit mode, rows toggle their checked flag, the checked
 * ids are joined, a staff picker is opened, and its result triggers the assignment request.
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

public class MyHouseAllFragment extends Fragment implements XListView.IXListViewListener {
	private final String mPageName = "MyHouseAllFragment";
	private TextView tvMyHoseAllTotal = null;// 所有房数量
	private TextView tvMyHouseAllRoomTotal = null;// 所有房间数量
	private XListView lvMHA = null;// 所有家列表
	private List<MyHouseDataListBean> list = new ArrayList<MyHouseDataListBean>();
	private MyHouseAdapter adapter = null;
	private int pageSize = 10;
	/**
	 * One-based page that getData() will request next; it is advanced only after a successful
	 * non-empty page.
	 */
	private int pageIndex = 1;
	private String pull = ConstantUtils.REFRESH;
	/**
	 * Set only once initViews() has found the views, so fresh() called earlier (for example from
	 * setUserVisibleHint before the view exists) does nothing.
	 */
	private boolean isInit = false;
	/**
	 * True while edit mode is on; select-all and assignment act only in this state.
	 */
	private boolean isShow = false;
	private EditText etMHA = null;// 搜索框
	private TextView tvMHA = null;// 编辑按钮
	private RelativeLayout layoutBottomMHA = null;// 编辑布局
	private Button btnChooseMHA = null;// 全选
	private TextView tvAllocationMHA = null;// 分配
	private boolean isAll = false;
	private OnFragmentListener onFragmentListener = null;
	/**
	 * Set true when a list request succeeds, which makes later getData() calls do nothing; every
	 * refresh, load-more and search path clears it before calling getData().
	 */
	private boolean isLoad = false;

	public MyHouseAllFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_house_all, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		isInit = true;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement OnFragmentListener, otherwise this cast throws
		// ClassCastException during attach.
		onFragmentListener = (OnFragmentListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Only the visible page fetches data on resume, so fragments that are not on screen do not
		// all reload at once.
		if (this.getUserVisibleHint()) {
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
		// The request code is not checked; any result carrying MyStaffActivity.RESULT_CODE and
		// type ALL starts an assignment, using the returned id as the manager.
		if (resultCode == MyStaffActivity.RESULT_CODE) {
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("type")) && MyStaffActivity.ALL.equals(data.getStringExtra("type"))) {
				allocation(data.getStringExtra("id"));
			}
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
	 * 初始化视图
	 */
	private void initViews() {
		// Views are looked up through the activity rather than the inflated root, which works only
		// because this runs after onActivityCreated, once the fragment view is attached.
		tvMyHoseAllTotal = (TextView) getActivity().findViewById(R.id.tvMyHoseAllTotal);
		tvMyHouseAllRoomTotal = (TextView) getActivity().findViewById(R.id.tvMyHouseAllRoomTotal);
		etMHA = (EditText) getActivity().findViewById(R.id.etMHA);
		tvMHA = (TextView) getActivity().findViewById(R.id.tvMHA);
		layoutBottomMHA = (RelativeLayout) getActivity().findViewById(R.id.layoutBottomMHA);
		btnChooseMHA = (Button) getActivity().findViewById(R.id.btnChooseMHA);
		tvAllocationMHA = (TextView) getActivity().findViewById(R.id.tvAllocationMHA);
		lvMHA = (XListView) getActivity().findViewById(R.id.lvMHA);
		// Load-more stays off until fresh() turns it on, and getData() turns it off again once a
		// short or empty page arrives.
		lvMHA.setPullLoadEnable(false);
		lvMHA.setPullRefreshEnable(true);
		lvMHA.setXListViewListener(this, 0);
		adapter = new MyHouseAdapter(getActivity(), list, new OnListItemListener() {

			@Override
			public void handler(int position) {
				MyHouseDataListBean bean = list.get(position);
				if (bean != null) {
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
		lvMHA.setAdapter(adapter);
		lvMHA.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The click position is one higher than the list index, so position 1 opens list
				// item 0; missing district, block or house parts become empty strings in the
				// formatted title.
				String name = "";
				String buildName = "";
				String houseName = "";
				if (!TextUtils.isEmpty(list.get(arg2 - 1).getDistrictName())) {
					name = list.get(arg2 - 1).getDistrictName();
				}
				if (!TextUtils.isEmpty(list.get(arg2 - 1).getBlockName())) {
					buildName = list.get(arg2 - 1).getBlockName();
				}
				if (!TextUtils.isEmpty(list.get(arg2 - 1).getHouseNum())) {
					houseName = list.get(arg2 - 1).getHouseNum();
				}
				name = String.format(getString(R.string.my_customer_format), name, buildName, houseName);
				Intent intent = new Intent(getActivity(), HouseRoomActivity.class);
				intent.putExtra("houseName", name);
				intent.putExtra("id", list.get(arg2 - 1).getId());
				intent.putExtra("roomCount", list.get(arg2 - 1).getRoomCount());
				startActivity(intent);
			}
		});
		tvMHA.setOnClickListener(listener);
		btnChooseMHA.setOnClickListener(listener);
		tvAllocationMHA.setOnClickListener(listener);
		etMHA.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Search fires only on the IME search action with non-blank text; the keyword
				// itself is read again from the box inside getData().
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(etMHA.getText().toString().trim())) {
					((InputMethodManager) etMHA.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					isLoad = false;
					fresh();
					return true;
				}
				return false;
			}
		});
		// 角色为7时显示编辑按钮
		if (null != ConstantUtils.loginBean && !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID()) && ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {
			tvMHA.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 所有数据改变
	 */
	private void setListDataState(boolean state) {
		// Sets every row's isChecked to 1 or 0. A null row stops the loop early, leaving later
		// rows unchanged and skipping the redraw.
		if (null != list && list.size() > 0 && isShow) {// 编辑状态下才可全选
			for (int i = 0; i < list.size(); i++) {
				MyHouseDataListBean bean = list.get(i);
				if (null == bean) {
					return;
				}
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
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取当前选中家的所有id
	 * 
	 * @return
	 */
	private String getListHouseId() {
		// Joins the ids of checked rows that have a non-empty id, for example ids 12 and 15 give
		// "12,15". Returns an empty string when nothing is checked, which the assign button treats
		// as no selection.
		String id = "";
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (null != list.get(i) && !TextUtils.isEmpty(list.get(i).getId())) {
					if (1 == list.get(i).getIsChecked()) {
						id += list.get(i).getId() + ",";
					}
				}
			}
			// Drops the trailing comma left by the loop.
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
		isLoad = false;
		// Unlike fresh(), this keeps pageIndex, so the page after the last one loaded is
		// requested.
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	/**
	 * 刷新
	 */
	private void fresh() {
		// Starts again from page 1 in REFRESH mode and re-enables load-more; the old list is
		// cleared only when the first page comes back non-empty.
		if (isInit) {
			isLoad = false;
			pull = ConstantUtils.REFRESH;
			pageIndex = 1;
			lvMHA.setPullLoadEnable(true);
			getData();
		}
	}

	/**
	 * 获取所有数据
	 */
	private void getData() {
		// Skipped while isLoad is true, which stops repeated calls after a success until a caller
		// resets the flag.
		if (!isLoad) {
			RequestParams params = new RequestParams();
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("type", "0");
			params.put("cityID", ConstantUtils.cityId);
			params.put("keywords", etMHA.getText().toString().trim());
			final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.MY_HOUSE_LIST, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// The refresh spinner and progress dialog are stopped before the activity
					// check, so they are closed even if the fragment has detached.
					isLoad = true;
					lvMHA.stopRefresh();
					client.closeProgressDialog();
					if (null == getActivity()) {
						return;
					}
					try {
						if (HttpRequestResult.isError(responseString)) {
							HttpRequestResult.parseError(getActivity(), responseString);
						} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(responseString)) {
							MyHouseBean bean = JSON.parseObject(responseString, MyHouseBean.class);
							if (null != bean) {
								int code = bean.getStatus();
								if (HttpRequestResult.SUCCESS == code) {
									setHouseTitle(bean.getData().getStatList());
									if (null != bean.getData().getHouseList() && bean.getData().getHouseList().size() > 0) {
										// Paging trace: page 1 returns 10 items, so the list is
										// cleared, pageIndex becomes 2 and load-more stays on;
										// page 2 returns 4, so pageIndex becomes 3, the list holds
										// 14 items and load-more is turned off.
										if (1 == pageIndex) {
											pageIndex++;
											if (null != list) {
												list.clear();
											}
										} else if (ConstantUtils.LOADMORE.equals(pull)) {
											pageIndex++;
										}
										// A page shorter than 10, the same number as pageSize, is
										// treated as the last page.
										if (bean.getData().getHouseList().size() < 10) {
											lvMHA.setPullLoadEnable(false);
										}
										list.addAll(bean.getData().getHouseList());
										adapter.notifyDataSetChanged();
									}
								} else {
									CommonUtils.showToast(getActivity(), bean.getMessage());
								}
							} else {
								CommonUtils.showToast(getActivity(), getString(R.string.server_error));
							}
						} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(responseString)) {
							// An empty result turns load-more off and resets pageIndex to 1. The
							// list is emptied only when the first page itself was empty, so rows
							// already loaded stay when a later page is empty.
							lvMHA.setPullLoadEnable(false);
							if (pageIndex <= 1) {
								list.clear();
								adapter.notifyDataSetChanged();
							}
							pageIndex = 1;
							CommonUtils.showToast(getActivity(), getString(R.string.no_data));
						} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(responseString)) {
							// An expired login clears the saved preferences and switches to the
							// login screen.
							CommonUtils.showToast(getActivity(), getString(R.string.login_error));
							CommonUtils.clearSharedPreferences(getActivity());// 删除保存信息
							CommonUtils.changeActivity(getActivity(), LoginActivity.class);
						}
					} catch (Exception e) {
						CommonUtils.showToast(getActivity(), getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
					lvMHA.stopRefresh();
					client.closeProgressDialog();
					HttpRequestResult.onError(getActivity(), statusCode, responseString, error);
				}
			});
		}
	}

	/**
	 * 设置房间标题
	 * 
	 * @param bean
	 */
	private void setHouseTitle(MyHouseNumBean bean) {
		// Each count label is updated only when the server sent a non-empty value; otherwise it
		// keeps its previous text.
		if (null != bean) {
			if (!TextUtils.isEmpty(bean.getHouseCount())) {
				tvMyHoseAllTotal.setText(bean.getHouseCount());
			}
			if (!TextUtils.isEmpty(bean.getRoomCount())) {
				tvMyHouseAllRoomTotal.setText(bean.getRoomCount());
			}
		}
	}

	/**
	 * 分配
	 */
	private void allocation(String id) {
		// Sends the chosen staff id as manageID and the comma-joined checked house ids as id; it
		// reads the checkboxes as they are when the picker returns.
		RequestParams params = new RequestParams();
		params.put("manageID", id);
		params.put("id", getListHouseId());
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ALLOCATION_HOUSE, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				client.closeProgressDialog();
				if (null == getActivity()) {
					return;
				}
				try {
					if (HttpRequestResult.isError(responseString)) {
						HttpRequestResult.parseError(getActivity(), responseString);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(responseString)) {
						StatusBean bean = JSON.parseObject(responseString, StatusBean.class);
						if (null != bean) {
							// The list is not reloaded after a successful assignment; only the
							// server message is shown.
							CommonUtils.showToast(getActivity(), bean.getMessage());
						} else {
							CommonUtils.showToast(getActivity(), getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(responseString)) {
						CommonUtils.showToast(getActivity(), getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(responseString)) {
						CommonUtils.showToast(getActivity(), getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(getActivity());// 删除保存信息
						CommonUtils.changeActivity(getActivity(), LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(getActivity(), getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, responseString, error);
			}
		});
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvMHA:// 编辑
				// Edit mode can be switched only while the list has rows. The host activity is
				// told the new state, and the adapter is told whether to show checkboxes.
				if (null != list && list.size() > 0) {
					if (isShow) {
						isShow = false;
						tvMHA.setText(getActivity().getString(R.string.edit));
						layoutBottomMHA.setVisibility(View.GONE);
					} else {
						isShow = true;
						tvMHA.setText(getActivity().getString(R.string.complete));
						layoutBottomMHA.setVisibility(View.VISIBLE);
					}
					onFragmentListener.handlerFragment(isShow);
					adapter.setShow(isShow);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btnChooseMHA:// 全选
				// Select-all is a toggle whose button selected state mirrors isAll. It does not
				// follow individual row clicks, so after unchecking one row, pressing it again
				// clears every row.
				if (isAll) {
					isAll = false;
					btnChooseMHA.setSelected(isAll);
				} else {
					isAll = true;
					btnChooseMHA.setSelected(isAll);
				}
				setListDataState(isAll);
				break;
			case R.id.tvAllocationMHA:// 分配
				// The staff picker opens only in edit mode with at least one checked house; its
				// reply arrives in onActivityResult.
				if (isShow) {
					if (TextUtils.isEmpty(getListHouseId())) {
						CommonUtils.showToast(getActivity(), getString(R.string.please_choose_house));
					} else {
						Intent intent = new Intent(getActivity(), MyStaffActivity.class);
						intent.putExtra("isChoose", true);
						intent.putExtra("type", MyStaffActivity.ALL);
						startActivityForResult(intent, 100);
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
