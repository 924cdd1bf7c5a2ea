/*
 * Lists customer records fetched page by page from the customer-list endpoint with request type
 * "3", filtered by the current city and an optional search keyword, and lets a user whose role
 * matches ConstantUtils.ROLE pick rows and hand them to a staff member. Refreshes run through
 * fresh(), which resets paging and calls getData(); pull-to-load-more calls getData() directly,
 * and both share pageIndex, pull and isLoad. Selection state lives on each bean's isChecked flag,
 * toggled per row or all at once in edit mode. Tapping the allocation button opens
 * MyStaffActivity, and the staff id that comes back through setOnActivityResult is posted,
 * together with the comma-joined member ids, to the allocation endpoint.
 */
package com.cydelor.monthrentboss.fragment;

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
import com.cydelor.monthrentboss.CustomerDetailActivity;
import com.cydelor.monthrentboss.LoginActivity;
import com.cydelor.monthrentboss.MyStaffActivity;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.adapter.ConstractCancelAdapter;
import com.cydelor.monthrentboss.bean.ContractSignBean;
import com.cydelor.monthrentboss.bean.ContractSignDataBean;
import com.cydelor.monthrentboss.bean.StatusBean;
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
 * 电子合同撤销Fragment
 */
public class ContractCancelFragment extends Fragment implements XListView.IXListViewListener {

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private final String mPageName = "ContractCancelFragment";
	private EditText etCC = null;
	private TextView tvCC = null;
	/**
	 * Pull-to-refresh list; its load-more footer is turned on by each fresh() and off again once a
	 * short or empty page arrives.
	 */
	private XListView lvCC = null;
	/**
	 * Backing list shared with the adapter; every change is followed by notifyDataSetChanged so
	 * the rows stay in step.
	 */
	private List<ContractSignDataBean> list = new ArrayList<ContractSignDataBean>();
	private ConstractCancelAdapter adapter = null;
	/**
	 * True while edit mode is on: checkboxes and the bottom bar are shown, and select-all and
	 * allocation only act in this mode.
	 */
	private boolean isShow = false;
	private RelativeLayout layoutBottomCC = null;
	private Button btnChooseCC = null;
	private TextView tvAllocationCC = null;
	/**
	 * Current select-all state, mirrored by the selected state of btnChooseCC.
	 */
	private boolean isAll = false;
	private int pageSize = 10;
	private int pageIndex = 1;
	/**
	 * Either REFRESH or LOADMORE; onSuccess reads it to decide whether a page other than the first
	 * advances pageIndex.
	 */
	private String pull = ConstantUtils.REFRESH;
	/**
	 * Set once the views are bound, so fresh() does nothing when a visibility change arrives
	 * before onActivityCreated.
	 */
	private boolean isInit = false;
	/**
	 * Set by a successful response and checked at the top of getData(), so every entry point
	 * clears it first or the request is skipped.
	 */
	private boolean isLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contract_cancel, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		isInit = true;
	}

	/**
	 * Reads the "id" extra from a returned Intent and starts an allocation with it; a null Intent
	 * or empty id leaves everything unchanged.
	 */
	public void setOnActivityResult(Intent data) {
		if (data != null && !TextUtils.isEmpty(data.getStringExtra("id"))) {
			allocation(data.getStringExtra("id"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Only the visible page refreshes on resume; a hidden page refreshes later, when
		// setUserVisibleHint(true) reaches it.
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
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			fresh();
		}
	}

	/**
	 * Views are looked up through the activity rather than the fragment's own view, so it must run
	 * after onActivityCreated.
	 */
	private void initViews() {
		etCC = (EditText) getActivity().findViewById(R.id.etCC);
		tvCC = (TextView) getActivity().findViewById(R.id.tvCC);
		lvCC = (XListView) getActivity().findViewById(R.id.lvCC);
		layoutBottomCC = (RelativeLayout) getActivity().findViewById(R.id.layoutBottomCC);
		btnChooseCC = (Button) getActivity().findViewById(R.id.btnChooseCC);
		tvAllocationCC = (TextView) getActivity().findViewById(R.id.tvAllocationCC);
		// Load-more stays off until the first fresh() turns it on.
		lvCC.setPullLoadEnable(false);
		lvCC.setPullRefreshEnable(true);
		lvCC.setXListViewListener(this, 0);
		adapter = new ConstractCancelAdapter(getActivity(), list, new OnListItemListener() {

			@Override
			public void handler(int position) {
				// Flips the row's checked flag between 1 and 0; any value other than 1 counts as
				// unchecked and becomes 1.
				ContractSignDataBean bean = list.get(position);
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
		lvCC.setAdapter(adapter);
		lvCC.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions are shifted by one against list indexes, so the row at position 1
				// opens list index 0.
				CommonUtils.changeActivity(getActivity(), CustomerDetailActivity.class, "id", list.get(arg2 - 1)
						.getId());
			}
		});
		tvCC.setOnClickListener(listener);
		btnChooseCC.setOnClickListener(listener);
		tvAllocationCC.setOnClickListener(listener);
		etCC.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key with a blank field does nothing and returns false, letting the
				// editor handle the key itself.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) && (!"".equals(etCC.getText().toString().trim()))) {
					InputMethodManager imm = (InputMethodManager) etCC.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Cleared so the keyword search is not blocked by an earlier successful load.
					isLoad = false;
					fresh();
					return true;
				}
				return false;
			}
		});
		// The edit toggle stays hidden unless the logged-in role equals ConstantUtils.ROLE, so
		// other roles cannot select or allocate.
		if (ConstantUtils.loginBean != null && !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())
				&& ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {
			tvCC.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvCC:
				// Edit mode cannot be entered on an empty list.
				if (list == null || list.size() <= 0) {
					return;
				}
				if (isShow) {
					isShow = false;
					tvCC.setText(getActivity().getString(R.string.edit));
					layoutBottomCC.setVisibility(View.GONE);
				} else {
					isShow = true;
					tvCC.setText(getActivity().getString(R.string.complete));
					layoutBottomCC.setVisibility(View.VISIBLE);
				}
				// The adapter needs the mode to show or hide its selection controls before
				// redrawing.
				adapter.setShow(isShow);
				adapter.notifyDataSetChanged();
				break;
			case R.id.btnChooseCC:
				if (isAll) {
					isAll = false;
					btnChooseCC.setSelected(isAll);
				} else {
					isAll = true;
					btnChooseCC.setSelected(isAll);
				}
				// Has no effect on the rows outside edit mode, although the button state still
				// flips.
				setListDataState(isAll);
				break;
			case R.id.tvAllocationCC:
				// Outside edit mode a tap does nothing; inside it, at least one checked row with a
				// member id is needed before picking staff.
				if (isShow) {
					if (TextUtils.isEmpty(getListMemberId())) {
						CommonUtils.showToast(getActivity(), getString(R.string.please_choose_customer));
						return;
					} else {
						Intent intent = new Intent(getActivity(), MyStaffActivity.class);
						intent.putExtra("isChoose", true);
						intent.putExtra("type", MyStaffActivity.CANCEL);
						// Request code 100; the staff id the picker returns comes back through
						// setOnActivityResult.
						startActivityForResult(intent, 100);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets every row's checked flag to 1 or 0 to match state, skipping rows already in that state;
	 * a null entry stops the loop and returns before the adapter is told to redraw.
	 */
	private void setListDataState(boolean state) {
		if (list == null || list.size() <= 0 || !isShow) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ContractSignDataBean bean = list.get(i);
			if (bean == null) {
				return;
			}
			if (state) {
				if (1 == bean.getIsChecked()) {
					continue;
				}
				bean.setIsChecked(1);
			} else {
				if (bean.getIsChecked() == 0) {
					continue;
				}
				bean.setIsChecked(0);
			}
			list.set(i, bean);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh(int id) {
		isLoad = false;
		fresh();
	}

	/**
	 * Keeps pageIndex as it is, so the next page is requested with the index that the last success
	 * advanced.
	 */
	@Override
	public void onLoadMore(int id) {
		isLoad = false;
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	/**
	 * Restarts from page 1 with the current keyword and re-enables load-more; the old rows stay
	 * until a non-empty first page arrives and clears them.
	 */
	private void fresh() {
		if (!isInit)
			return;
		isLoad = false;
		pull = ConstantUtils.REFRESH;
		pageIndex = 1;
		lvCC.setPullLoadEnable(true);
		getData();
	}

	private void getData() {
		if (isLoad) {
			return;
		}
		// pageIndex and pageSize are sent as strings; the keyword is the trimmed search text,
		// empty when no search is typed.
		RequestParams params = new RequestParams();
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		params.put("type", "3");
		params.put("cityID", ConstantUtils.cityId);
		params.put("keywords", etCC.getText().toString().trim());
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.MY_CUSTOMER_LIST, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				lvCC.stopRefresh();
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, response, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// Set before any parsing, so even an error body or empty page marks the load as
				// done until the next reset.
				isLoad = true;
				lvCC.stopRefresh();
				client.closeProgressDialog();
				// The fragment may have left its activity while the request ran; the result is
				// then dropped.
				if (null == getActivity()) {
					return;
				}
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(getActivity(), response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						ContractSignBean bean = JSON.parseObject(response, ContractSignBean.class);
						if (bean != null) {
							int code = bean.getStatus();
							if (HttpRequestResult.SUCCESS == code) {
								if (bean.getData() != null && bean.getData().size() > 0) {
									// A first page replaces the list and moves to page 2; a later
									// page advances only in load-more mode. For example fresh()
									// loads 10 rows and pageIndex becomes 2; onLoadMore then asks
									// for page 2, and if that page comes back with data pageIndex
									// becomes 3.
									if (1 == pageIndex) {
										pageIndex++;
										if (list != null) {
											list.clear();
										}
									} else if (ConstantUtils.LOADMORE.equals(pull)) {
										pageIndex++;
									}
									// Fewer than 10 rows, the same figure as pageSize, means no
									// further page, so load-more is switched off; a page of 7 rows
									// ends paging.
									if (bean.getData().size() < 10) {
										lvCC.setPullLoadEnable(false);
									}
									list.addAll(bean.getData());
									adapter.notifyDataSetChanged();
								}
							} else if (HttpRequestResult.LOGIN_ERROR == code) {
								CommonUtils.showToast(getActivity(), bean.getMessage());
								CommonUtils.changeActivity(getActivity(), LoginActivity.class);
							} else {
								CommonUtils.showToast(getActivity(), bean.getMessage());
							}
						} else {
							CommonUtils.showToast(getActivity(), getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
						lvCC.setPullLoadEnable(false);
						if (pageIndex <= 1) {
							list.clear();
							adapter.notifyDataSetChanged();
						}
						pageIndex = 1;
						CommonUtils.showToast(getActivity(), getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
						CommonUtils.showToast(getActivity(), getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(getActivity());
						CommonUtils.changeActivity(getActivity(), LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(getActivity(), getString(R.string.server_error));
				}
			}
		});
	}

	/**
	 * Joins the member ids of checked rows with commas, in list order. For example, checked rows
	 * with ids "12" and "30" give "12,30"; rows with an empty id are skipped, and with nothing
	 * checked the result is "".
	 */
	private String getListMemberId() {
		String id = "";
		if (list == null || list.size() <= 0) {
			return id;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null && !TextUtils.isEmpty(list.get(i).getMemID())
					&& 1 == list.get(i).getIsChecked()) {
				id += list.get(i).getMemID() + ",";
			}
		}
		// Removes the trailing comma left by the loop, so "12,30," becomes "12,30".
		if (!TextUtils.isEmpty(id) && id.contains(",")) {
			id = id.substring(0, id.lastIndexOf(","));
		}
		return id;
	}

	/**
	 * The member ids are read from the current checked rows when the request is built, so changes
	 * made while the staff picker was open are included.
	 */
	private void allocation(String id) {
		RequestParams params = new RequestParams();
		params.put("manageID", id);
		params.put("id", getListMemberId());
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ALLOCATION, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, response, error);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				client.closeProgressDialog();
				if (null == getActivity()) {
					return;
				}
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(getActivity(), response);
					} else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
						// On success the server message is shown as is; the list is not reloaded
						// here.
						StatusBean bean = JSON.parseObject(response, StatusBean.class);
						if (bean != null) {
							CommonUtils.showToast(getActivity(), bean.getMessage());
						} else {
							CommonUtils.showToast(getActivity(), getString(R.string.server_error));
						}
					} else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
						CommonUtils.showToast(getActivity(), getString(R.string.no_data));
					} else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
						CommonUtils.showToast(getActivity(), getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(getActivity());
						CommonUtils.changeActivity(getActivity(), LoginActivity.class);
					}
				} catch (Exception e) {
					CommonUtils.showToast(getActivity(), getString(R.string.server_error));
				}
			}
		});
	}
}
