/*
 * Shows the signed-in user's paged list of empty houses and lets them pick houses and assign them
 * to a staff member. fresh (on becoming visible, resuming, pull-to-refresh or a search) and
 * onLoadMore both feed getData, which posts pageIndex, pageSize and the search text and merges
 * each response into list, the list the adapter also draws from. Edit mode (isShow) shows check
 * state and the bottom bar. "All" and row taps set each house's isChecked flag. Assigning opens
 * MyStaffActivity for a result, and onActivityResult then calls allocation with the chosen staff
 * id and the ids from getListHouseId.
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
 * Gets pull-to-refresh and load-more callbacks from the XListView as its IXListViewListener.
 */
public class MyHouseEmptyFragment extends Fragment implements XListView.IXListViewListener {

	private final String mPageName = "MyHouseEmptyFragment";// fragment名字

	private TextView tvMyHoseEmptyTotal = null;// 空房数量
	private TextView tvMyHouseEmptyRoomTotal = null;// 房间数量

	private XListView lvMHE = null;// listview

	/**
	 * Shared with the adapter, so every change is followed by notifyDataSetChanged; cleared only
	 * when page 1 returns houses or when NO_DATA comes back on page 1.
	 */
	private List<MyHouseDataListBean> list = new ArrayList<MyHouseDataListBean>();// listview数据
	private MyHouseAdapter adapter = null;// Adapter
	/**
	 * Sent as the page size; the short-page check in getData compares the returned count against
	 * the literal 10, which matches this value.
	 */
	private int pageSize = 10;// 页面尺寸
	/**
	 * Page to request next: fresh resets it to 1, and a successful non-empty page 1 or load-more
	 * response advances it by one.
	 */
	private int pageIndex = 1;// 页面索引
	/**
	 * REFRESH or LOADMORE; past page 1, only LOADMORE lets a successful response advance
	 * pageIndex.
	 */
	private String pull = ConstantUtils.REFRESH;
	/**
	 * Stays false until the views are bound, so fresh is a no-op when the visibility hint arrives
	 * earlier.
	 */
	private boolean isInit = false;
	/**
	 * Edit mode: true while the check marks and the bottom select/assign bar are shown.
	 */
	private boolean isShow = false;

	private EditText etMHE = null;// 查找
	private TextView tvMHE = null;// 编辑 完成

	private RelativeLayout layoutBottomMHE = null;// 下方结构 主要用作全选，选择全部

	private Button btnChooseMHE = null;
	private TextView tvAllocationMHE = null;// 分配
	/**
	 * Mirrors the selected state of btnChooseMHE.
	 */
	private boolean isAll = false;// 默认是否全选

	/**
	 * Set from the host activity in onAttach; the host must implement OnFragmentListener, or the
	 * cast throws ClassCastException.
	 */
	private OnFragmentListener onFragmentListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_house_empty, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		// Set after initViews so that fresh, which touches lvMHE and etMHE, only runs once they
		// exist.
		isInit = true;

	}

	@Override
	public void onAttach(Activity activity) {
		// The cast runs before super.onAttach, so a host that does not implement the interface
		// fails here.
		onFragmentListener = (OnFragmentListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// In a pager the fragment may resume while off screen; only a visible page reloads here,
		// since becoming visible also reloads through setUserVisibleHint.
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

		// Answers the staff picker opened with request code 100; requestCode is not checked, so
		// the result is recognised by its "type" extra, and "id" carries the chosen staff id.
		if (resultCode == MyStaffActivity.RESULT_CODE) {// 成功
			if (data != null && !TextUtils.isEmpty(data.getStringExtra("type"))) {
				if (MyStaffActivity.EMPTY.equals(data.getStringExtra("type"))) {// 选择职员后分配
					allocation(data.getStringExtra("id"));
				}
			}
		}

	}

	/**
	 * 这个方法是获得执行当前fragment的时候获得,当前fragment是显示状态,还是隐藏状态
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Can arrive before onActivityCreated; fresh then does nothing because isInit is still
		// false.
		if (isVisibleToUser) {
			fresh();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		// Views are looked up on the activity rather than the inflated fragment view, so this must
		// run after the activity's content exists, which onActivityCreated ensures.
		tvMyHoseEmptyTotal = (TextView) getActivity().findViewById(R.id.tvMyHoseEmptyTotal);
		tvMyHouseEmptyRoomTotal = (TextView) getActivity().findViewById(R.id.tvMyHouseEmptyRoomTotal);

		etMHE = (EditText) getActivity().findViewById(R.id.etMHE);
		tvMHE = (TextView) getActivity().findViewById(R.id.tvMHE);

		layoutBottomMHE = (RelativeLayout) getActivity().findViewById(R.id.layoutBottomMHE);
		btnChooseMHE = (Button) getActivity().findViewById(R.id.btnChooseMHE);
		tvAllocationMHE = (TextView) getActivity().findViewById(R.id.tvAllocationMHE);

		lvMHE = (XListView) getActivity().findViewById(R.id.lvMHE);
		// Load-more stays off until the first fresh turns it on.
		lvMHE.setPullLoadEnable(false);
		lvMHE.setPullRefreshEnable(true);
		// The id 0 is ignored by onRefresh and onLoadMore here.
		lvMHE.setXListViewListener(this, 0);

		// Row callback toggles the house's isChecked between 1 and 0 and redraws; any value other
		// than 1 becomes 1.
		adapter = new MyHouseAdapter(getActivity(), list, new OnListItemListener() {

			@Override
			public void handler(int position) {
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
		lvMHE.setAdapter(adapter);
		lvMHE.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				String areaName = "";
				String buildName = "";
				String houseName = "";

				// List positions are offset by one, so position 1 reads list entry 0; each missing
				// name part becomes an empty string in the formatted title.
				if (!TextUtils.isEmpty(list.get(arg2 - 1).getDistrictName())) {
					areaName = list.get(arg2 - 1).getDistrictName();
				}

				if (!TextUtils.isEmpty(list.get(arg2 - 1).getBlockName())) {
					buildName = list.get(arg2 - 1).getBlockName();
				}

				if (!TextUtils.isEmpty(list.get(arg2 - 1).getHouseNum())) {
					houseName = list.get(arg2 - 1).getHouseNum();
				}

				String str = String.format(getString(R.string.my_customer_format), areaName, buildName, houseName);

				Intent intent = new Intent(getActivity(), HouseRoomActivity.class);
				intent.putExtra("houseName", str);
				// HouseRoomActivity gets the formatted title, the house id and its room count.
				intent.putExtra("id", list.get(arg2 - 1).getId());
				intent.putExtra("roomCount", list.get(arg2 - 1).getRoomCount());
				startActivity(intent);
			}

		});

		tvMHE.setOnClickListener(listener);
		btnChooseMHE.setOnClickListener(listener);
		tvAllocationMHE.setOnClickListener(listener);

		etMHE.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A search runs only for non-blank text. It clears isLoad and reloads from
					// page 1 with the text in etMHE as the keywords.
					if (!"".equals(etMHE.getText().toString().trim())) {
						// 隐藏键盘
						InputMethodManager imm = (InputMethodManager) etMHE.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden using the window token of the activity's
						// currently focused view.
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						flag = true;
						isLoad = false;
						fresh();
					}
				}

				return flag;
			}

		});

		// When this check fails, the edit button keeps the visibility set by the layout.
		if (null != ConstantUtils.loginBean && !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())
				&& ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {// 角色为7时显示编辑按钮
			tvMHE.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * One click handler for the edit toggle, the select-all button and the assign button, told
	 * apart by view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tvMHE:// 编辑 内部是显示完成，取消按钮
				// Edit mode can only be toggled while houses are loaded; the host activity and the
				// adapter are both told the new state.
				if (null != list && list.size() > 0) {
					if (isShow) {
						isShow = false;

						tvMHE.setText(getActivity().getString(R.string.edit));
						layoutBottomMHE.setVisibility(View.GONE);

					} else {
						isShow = true;

						tvMHE.setText(getActivity().getString(R.string.complete));
						layoutBottomMHE.setVisibility(View.VISIBLE);

					}

					onFragmentListener.handlerFragment(isShow);
					adapter.setShow(isShow);
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.btnChooseMHE:// 选择全部
				// The button state flips in any mode, but setListDataState only changes the rows
				// while in edit mode.
				if (isAll) {
					isAll = false;
					btnChooseMHE.setSelected(isAll);
				} else {
					isAll = true;
					btnChooseMHE.setSelected(isAll);
				}

				setListDataState(isAll);
				break;
			case R.id.tvAllocationMHE:// 分配
				if (isShow) {
					// Needs at least one checked house with a non-empty id; otherwise a toast asks
					// the user to choose one.
					if (TextUtils.isEmpty(getListHouseId())) {
						CommonUtils.showToast(getActivity(), getString(R.string.please_choose_house));
					} else {
						Intent intent = new Intent(getActivity(), MyStaffActivity.class);
						intent.putExtra("isChoose", true);
						intent.putExtra("type", MyStaffActivity.EMPTY);
						// The result comes back to onActivityResult, which runs allocation.
						startActivityForResult(intent, 100);
					}
				}
				break;
			}

		}
	};

	/**
	 * 从外部传进来一个布尔值,设置adapter中每个list的状态
	 * 
	 * @param isAll
	 *            false为不选状态 true为选择状态
	 */
	private void setListDataState(boolean isAll) {

		// Sets every row to the wanted state, skipping rows already in it; a null row ends the
		// loop by return, leaving later rows untouched and skipping the redraw.
		if (null != list && list.size() > 0 && isShow) {

			for (int i = 0; i < list.size(); i++) {

				MyHouseDataListBean bean = list.get(i);

				if (null == bean) {
					return;
				}

				if (isAll) {
					if (1 == bean.getIsChecked()) {
						continue;
					} else {
						bean.setIsChecked(1);
					}
				} else {
					if (bean.getIsChecked() == 0) {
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
	 * 返回当前list中选中项的id集合，以逗号分隔
	 * 
	 * @return
	 */
	private String getListHouseId() {
		// Builds ids such as "a,b," from checked rows with non-empty ids and cuts at the last
		// comma, giving "a,b"; with nothing checked the result is "".
		String id = "";
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {

				if (list.get(i) == null || TextUtils.isEmpty(list.get(i).getId())) {
					continue;
				} else {
					if (1 == list.get(i).getIsChecked()) {
						id = id + list.get(i).getId() + ",";
					}
				}

			}
			if (!TextUtils.isEmpty(id) && id.contains(",")) {
				id = id.substring(0, id.lastIndexOf(","));
			}
			return id;
		}

		return id;
	}

	@Override
	public void onRefresh(int id) {
		// Pull-to-refresh restarts from page 1 through fresh.
		isLoad = false;
		fresh();
	}

	@Override
	public void onLoadMore(int id) {
		// Keeps the current pageIndex and asks for it; LOADMORE lets a successful response advance
		// it.
		isLoad = false;
		pull = ConstantUtils.LOADMORE;
		getData();/* 获取下一页数据 */
	}

	private void fresh() {
		// Restarts paging at page 1 in refresh mode and turns load-more back on; the current
		// search text is reused as keywords.
		if (isInit) {
			isLoad = false;
			this.pull = ConstantUtils.REFRESH;
			pageIndex = 1;
			lvMHE.setPullLoadEnable(true);
			getData();
		}
	}

	/**
	 * getData only sends a request while this is false; a successful response sets it to true, and
	 * each caller clears it before calling getData.
	 */
	private boolean isLoad = false;

	/**
	 * 
	 * @Description:获取我的房源列表
	 */
	private void getData() {

		if (!isLoad) {

			RequestParams params = new RequestParams();
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("type", "2");// 空房
			params.put("cityID", ConstantUtils.cityId);
			// Blank search text is sent as an empty keywords value.
			params.put("keywords", etMHE.getText().toString().trim());

			final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());

			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.MY_HOUSE_LIST, params, new TextHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] header, String body) {
					// The refresh spinner and progress dialog are closed before checking whether
					// the fragment is still attached.
					isLoad = true;
					lvMHE.stopRefresh();

					client.closeProgressDialog();
					if (null == getActivity()) {
						return;
					}

					try {
						if (HttpRequestResult.isError(body)) {
							HttpRequestResult.parseError(getActivity(), body);
						} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(body)) {

							MyHouseBean bean = JSON.parseObject(body, MyHouseBean.class);

							if (null != bean) {

								int code = bean.getStatus();

								if (HttpRequestResult.SUCCESS == code) {

									// The empty-house and room counts are updated from every
									// successful response, even one with no houses.
									setHouseTitle(bean.getData().getStatList());

									if (null != bean.getData().getHouseList() && bean.getData().getHouseList().size() > 0) {

										// Example: fresh asks for page 1, 10 houses arrive, the
										// list is cleared and pageIndex becomes 2; load-more then
										// asks for page 2, 4 houses arrive, pageIndex becomes 3,
										// and load-more is turned off because 4 < 10.
										if (1 == pageIndex) {
											pageIndex++;
											if (null != list) {
												list.clear();
											}
										} else {
											if (ConstantUtils.LOADMORE.equals(pull)) {
												pageIndex++;
											}
										}

										if (bean.getData().getHouseList().size() < 10) {
											lvMHE.setPullLoadEnable(false);
										}

										list.addAll(bean.getData().getHouseList());
										adapter.notifyDataSetChanged();

									}

								} else {// 失败
									CommonUtils.showToast(getActivity(), bean.getMessage());

								}

							} else {// 服务器异常
								CommonUtils.showToast(getActivity(), getString(R.string.server_error));
							}

						} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(body)) {
							lvMHE.setPullLoadEnable(false);
							if (pageIndex <= 1) {
								list.clear();
								adapter.notifyDataSetChanged();
							}

							pageIndex = 1;
							CommonUtils.showToast(getActivity(), getString(R.string.no_data));

						} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(body)) {// 登录失效
							CommonUtils.showToast(getActivity(), getString(R.string.login_error));
							CommonUtils.clearSharedPreferences(getActivity());

							CommonUtils.changeActivity(getActivity(), LoginActivity.class);
						}

					} catch (Exception e) {

						CommonUtils.showToast(getActivity(), getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String body, Throwable error) {
					// isLoad is left unchanged on failure.
					lvMHE.stopRefresh();
					client.closeProgressDialog();
					HttpRequestResult.onError(getActivity(), statusCode, body, error);
				}
			});
		}
	}

	/**
	 * 设置数量信息
	 * 
	 * @param bean
	 */
	private void setHouseTitle(MyHouseNumBean bean) {
		// Each count is replaced only when the server sends non-empty text; otherwise the previous
		// value stays shown.
		if (null != bean) {
			if (!TextUtils.isEmpty(bean.getHouseCount())) {
				tvMyHoseEmptyTotal.setText(bean.getHouseCount());
			}

			if (!TextUtils.isEmpty(bean.getRoomCount())) {
				tvMyHouseEmptyRoomTotal.setText(bean.getRoomCount());
			}
		}

	}

	/**
	 * 把选中的房源分配给职员
	 * 
	 * @param id
	 *            职员id
	 */
	private void allocation(String id) {
		// The list is not reloaded after this request, so checked rows keep their state after a
		// successful assignment.
		RequestParams params = new RequestParams();
		params.put("manageID", id);// 职员id
		// Sends the selected house ids as one comma-separated string made by getListHouseId.
		params.put("id", getListHouseId());// 待分配的房源id
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ALLOCATION_HOUSE, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] header, String body) {
				client.closeProgressDialog();
				if (null == getActivity()) {
					return;
				}
				try {
					if (HttpRequestResult.isError(body)) {
						HttpRequestResult.parseError(getActivity(), body);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(body)) {
						StatusBean bean = JSON.parseObject(body, StatusBean.class);
						if (null != bean) {
							// On success the server's own message is shown.
							CommonUtils.showToast(getActivity(), bean.getMessage());
						} else {
							CommonUtils.showToast(getActivity(), getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(body)) {
						CommonUtils.showToast(getActivity(), getString(R.string.no_data));

					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(body)) {// 登录失效
						CommonUtils.showToast(getActivity(), getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(getActivity());
						CommonUtils.changeActivity(getActivity(), LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(getActivity(), getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] header, String body, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, body, error);
			}
		});
	}

}
