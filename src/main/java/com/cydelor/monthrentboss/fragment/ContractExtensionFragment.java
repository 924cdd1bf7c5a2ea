/*
 * Shows a paged customer list fetched from the server with request type "2" and lets the user
 * select customers and assign them to a staff member. Refresh, search, resume and becoming visible
 * all go through fresh(), which resets paging and calls getData(); pull-to-load-more calls
 * getData() directly. The list, pageIndex, pull and isLoad fields are shared between these entry
 * points and the HTTP callbacks. Selection works only in edit mode (isShow). Allocation is a
 * two-step round trip: tvAllocationCE opens MyStaffActivity for a result, and setOnActivityResult
 * later sends the chosen id with the checked member ids.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.CustomerDetailActivity;
import com.cydelor.monthrentboss.LoginActivity;
import com.cydelor.monthrentboss.MyStaffActivity;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.adapter.ConstractExtensionWarnAdapter;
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
import com.cydelor.monthrentboss.xlistview.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @description 合同续约页面
 *
 */
public class ContractExtensionFragment extends Fragment implements IXListViewListener {

	/**
	 * Name reported to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "ContractExtensionFragment";

	private EditText etCE = null;
	private TextView tvCE = null;
	private XListView lvCE = null;
	/**
	 * Backing list, shared by reference with the adapter, so it is changed in place and the
	 * adapter is notified rather than replaced.
	 */
	private List<ContractSignDataBean> list = new ArrayList<ContractSignDataBean>();
	private ConstractExtensionWarnAdapter adapter = null;
	/**
	 * True while in edit mode; selection, select-all and allocation are ignored unless it is set.
	 */
	private boolean isShow = false;
	private RelativeLayout layoutBottomCE = null;
	private Button btnChooseCE = null;
	private TextView tvAllocationCE = null;
	private boolean isAll = false;
	/**
	 * pageSize is sent to the server, but the end-of-data check in getData compares against a
	 * literal 10, so both must change together.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;
	/**
	 * Set to REFRESH by fresh() and to LOADMORE by onLoadMore; getData reads it to decide whether
	 * a non-first page advances pageIndex.
	 */
	private String pull = ConstantUtils.REFRESH;
	/**
	 * Guards fresh() until initViews has bound the views, since the visibility hint may arrive
	 * before onActivityCreated.
	 */
	private boolean isInit = false;
	private boolean isLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contract_extension, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		isInit = true;
	}

	/**
	 * Expects the staff id under the "id" extra; a missing intent or empty id sends nothing,
	 * otherwise the currently checked members are allocated to that id.
	 */
	public void setOnActivityResult(Intent data) {
		if (null != data && !TextUtils.isEmpty(data.getStringExtra("id"))) {
			allocation(data.getStringExtra("id"));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/** 友盟统计 */
		MobclickAgent.onPageStart(mPageName);
		if (getUserVisibleHint()) {
			fresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		/** 友盟统计 */
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			fresh();
		}
	}

	private void initViews() {
		// Views are looked up through the activity's view tree, so these ids must be unique within
		// the hosting activity's layout.
		etCE = (EditText) getActivity().findViewById(R.id.etCE);
		tvCE = (TextView) getActivity().findViewById(R.id.tvCE);
		lvCE = (XListView) getActivity().findViewById(R.id.lvCE);
		layoutBottomCE = (RelativeLayout) getActivity().findViewById(R.id.layoutBottomCE);
		btnChooseCE = (Button) getActivity().findViewById(R.id.btnChooseCE);
		tvAllocationCE = (TextView) getActivity().findViewById(R.id.tvAllocationCE);

		// Load-more starts disabled and is enabled by each fresh(), then turned off again when a
		// short or empty page arrives.
		lvCE.setPullLoadEnable(false);
		lvCE.setPullRefreshEnable(true);
		lvCE.setXListViewListener(this, 0);
		adapter = new ConstractExtensionWarnAdapter(getActivity(), list, new OnListItemListener() {

			@Override
			public void handler(int position) {
				// Toggles the row's checked flag between 1 and 0; any value other than 1 becomes
				// 1.
				ContractSignDataBean bean = list.get(position);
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
		lvCE.setAdapter(adapter);
		lvCE.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is reduced by one to index into list, so position 1 maps to
				// list.get(0).
				CommonUtils.changeActivity(getActivity(), CustomerDetailActivity.class, "id",
						list.get(position - 1).getId());
			}
		});
		tvCE.setOnClickListener(listener);
		btnChooseCE.setOnClickListener(listener);
		tvAllocationCE.setOnClickListener(listener);

		etCE.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search key with non-blank text triggers a search; the keyword itself is
				// read again in getData, so later refreshes also filter by whatever text is in the
				// box.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(etCE.getText().toString().trim())) {
					InputMethodManager imm = (InputMethodManager) etCE.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					isLoad = false;
					fresh();
					return true;
				}
				return false;
			}
		});
		// The edit toggle stays hidden unless the logged-in user's role id equals
		// ConstantUtils.ROLE.
		if (null != ConstantUtils.loginBean && !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())
				&& ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {
			tvCE.setVisibility(View.VISIBLE);
		}
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvCE:
				// With nothing loaded, edit mode cannot be entered.
				if (null == list || list.size() <= 0) {
					return;
				}
				if (isShow) {
					isShow = false;
					tvCE.setText(getActivity().getString(R.string.edit));
					layoutBottomCE.setVisibility(View.GONE);
				} else {
					isShow = true;
					tvCE.setText(getActivity().getString(R.string.complete));
					layoutBottomCE.setVisibility(View.VISIBLE);
				}
				adapter.setShow(isShow);
				adapter.notifyDataSetChanged();
				break;
			case R.id.btnChooseCE:
				// isAll and the button state flip even outside edit mode, but setListDataState
				// changes no rows then.
				if (isAll) {
					isAll = false;
					btnChooseCE.setSelected(isAll);
				} else {
					isAll = true;
					btnChooseCE.setSelected(isAll);
				}
				setListDataState(isAll);
				break;
			case R.id.tvAllocationCE:
				// Requires edit mode and at least one checked member with a non-empty memID before
				// the staff picker opens with request code 100.
				if (isShow) {
					if (TextUtils.isEmpty(getListMemberId())) {
						CommonUtils.showToast(getActivity(), getString(R.string.please_choose_customer));
						return;
					}
					Intent intent = new Intent(getActivity(), MyStaffActivity.class);
					intent.putExtra("isChoose", true);
					intent.putExtra("type", MyStaffActivity.EXTENSION);
					startActivityForResult(intent, 100);
				}
				break;
			default:
				break;
			}
		}
	};

	/** 设置数据中所有数据选中状态 */
	private void setListDataState(boolean isCheck) {
		// Sets every row's checked flag to 1 or 0, skipping rows already in the target state, and
		// stops at the first null entry.
		if (null == list || list.size() <= 0 || !isShow) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ContractSignDataBean bean = list.get(i);
			if (null == bean) {
				return;
			}
			if (isCheck) {
				if (1 == bean.getIsChecked()) {
					continue;
				}
				bean.setIsChecked(1);
			} else {
				if (0 == bean.getIsChecked()) {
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

	@Override
	public void onLoadMore(int id) {
		// Clears isLoad so the getData guard lets this request through even after an earlier
		// success.
		isLoad = false;
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	private void fresh() {
		// Restarts paging at page 1 with REFRESH mode and re-enables load-more before requesting.
		if (isInit) {
			isLoad = false;
			pull = ConstantUtils.REFRESH;
			pageIndex = 1;
			lvCE.setPullLoadEnable(true);
			getData();
		}
	}

	private void getData() {
		// A successful response sets isLoad, so later calls return here until fresh() (refresh,
		// search, resume, the page shown again) or onLoadMore clears it.
		if (isLoad) {
			return;
		}
		RequestParams params = new RequestParams();
		// Numbers are sent as strings, for example page 2 of size 10 gives "2" and "10".
		params.put("pageIndex", pageIndex + "");
		params.put("pageSize", pageSize + "");
		params.put("type", "2");
		params.put("cityID", ConstantUtils.cityId);
		params.put("keywords", etCE.getText().toString().trim());
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.MY_CUSTOMER_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				isLoad = true;
				lvCE.stopRefresh();
				client.closeProgressDialog();
				// isLoad is set and the refresh indicator stopped before this check, so they
				// update even if the fragment has detached.
				if (null == getActivity()) {
					return;
				}
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(getActivity(), response);
					} else {
						if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
							ContractSignBean bean = JSON.parseObject(response, ContractSignBean.class);
							if (null != bean) {
								int code = bean.getStatus();
								if (HttpRequestResult.SUCCESS == code) {
									if (null != bean.getData() && bean.getData().size() > 0) {
										// Page 1 replaces the list. Example: fresh() sets
										// pageIndex 1, the reply brings 10 rows, so the list is
										// cleared, filled and pageIndex becomes 2; a load-more
										// then asks for page 2 and moves pageIndex to 3.
										if (1 == pageIndex) {
											pageIndex++;
											if (null != list) {
												list.clear();
											}
										} else if (ConstantUtils.LOADMORE.equals(pull)) {
											pageIndex++;
										}
										// A page shorter than 10 rows is taken as the last one, so
										// load-more is turned off.
										if (bean.getData().size() < 10) {
											lvCE.setPullLoadEnable(false);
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
							// An empty result ends paging; the list is emptied only when page 1
							// was requested, so rows from earlier pages stay visible after a
							// load-more finds nothing, and pageIndex returns to 1.
							lvCE.setPullLoadEnable(false);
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
					}
				} catch (Exception e) {
					CommonUtils.showToast(getActivity(), getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				// A failure leaves isLoad unchanged, so a failed first request can be retried by
				// the next getData call.
				lvCE.stopRefresh();
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, response, error);
			}
		});
	}

	/** 获取数据集合中下面所有会员id */
	private String getListMemberId() {
		// Joins the memIDs of checked rows with commas; for checked ids "a" and "b" it builds
		// "a,b," and trims to "a,b". It returns "" when none are checked.
		String id = "";
		if (null != list && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (null != list.get(i) && !TextUtils.isEmpty(list.get(i).getMemID()) && 1 == list.get(i).getIsChecked()) {
					id += list.get(i).getMemID() + ",";
				}
			}
			if (!TextUtils.isEmpty(id) && id.contains(",")) {
				id = id.substring(0, id.lastIndexOf(","));
			}
		}
		return id;
	}

	/** 分配 */
	private void allocation(String id) {
		RequestParams params = new RequestParams();
		// The chosen staff id and the comma-joined member ids go out together; the list is not
		// reloaded after the reply, so rows keep their checked state.
		params.put("manageID", id); // 管理的id
		params.put("id", getListMemberId()); // 会员id
		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ALLOCATION, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				client.closeProgressDialog();
				if (null == getActivity()) {
					return;
				}
				try {
					if (HttpRequestResult.isError(response)) {
						HttpRequestResult.parseError(getActivity(), response);
					} else {
						if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
							StatusBean bean = JSON.parseObject(response, StatusBean.class);
							if (null != bean) {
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
					}
				} catch (Exception e) {
					CommonUtils.showToast(getActivity(), getString(R.string.server_error));
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, response, error);
			}
		});
	}

}
