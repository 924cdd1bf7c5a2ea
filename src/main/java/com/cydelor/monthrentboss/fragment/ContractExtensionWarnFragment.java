/*
 * Shows a paged, searchable list of customers due for contract renewal, and lets the user select
 * rows and assign them to a staff member. initViews runs once the activity is created, then sets
 * isInit; after that fresh() resets to page 1 and calls getData, which posts the search and fills
 * the shared list. Edit mode (isShow) allows rows to be checked, and the assign button opens
 * MyStaffActivity. The staff id that comes back reaches setOnActivityResult, which calls
 * allocation with that id and the checked rows' member ids.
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
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ContractExtensionWarnFragment extends Fragment implements XListView.IXListViewListener
{

	/**
	 * Passed to both MobclickAgent.onPageStart and onPageEnd so the two calls pair up for this
	 * page.
	 */
	private final String mPageName = "ContractExtensionWarnFragment";

	private EditText etCEW = null;

	private TextView tvCEW = null;

	private XListView lvCEW = null;

	/**
	 * The same instance is handed to the adapter, so every update clears, adds to or sets items in
	 * place rather than reassigning the field.
	 */
	private List<ContractSignDataBean> list = new ArrayList<ContractSignDataBean>();

	private ConstractExtensionWarnAdapter adapter = null;

	/**
	 * Edit mode: setListDataState does nothing while false, and the assign button only acts while
	 * true.
	 */
	private boolean isShow = false;

	private RelativeLayout layoutBottomCEW = null;

	private Button btnChooseCEW = null;

	private TextView tvAllocationCEW = null;

	/**
	 * Select-all state, mirrored in btnChooseCEW's selected state.
	 */
	private boolean isAll = false;

	private int pageSize = 10;

	/**
	 * Next page to request; when it is 1 a successful response replaces the list instead of
	 * appending.
	 */
	private int pageIndex = 1;

	/**
	 * REFRESH or LOADMORE; on a page after the first, getData advances pageIndex only in LOADMORE
	 * mode.
	 */
	private String pull = ConstantUtils.REFRESH;

	/**
	 * Set only after initViews, so fresh() does nothing if setUserVisibleHint or onResume fires
	 * before the views exist.
	 */
	private boolean isInit = false;

	/**
	 * getData sends nothing while this is true; it becomes true on a successful response, and each
	 * caller clears it before asking for data.
	 */
	private boolean isLoad = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_contract_extension_warn, container, false);
	}

	/**
	 * Receives the result of the staff picker; a missing or empty "id" extra is ignored.
	 */
	public void setOnActivityResult(Intent data)
	{
		if (data != null && !TextUtils.isEmpty(data.getStringExtra("id")))
		{
			allocation(data.getStringExtra("id"));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// initViews finds views through getActivity().findViewById, so it must run here, after the
		// fragment's layout is attached to the activity.
		super.onActivityCreated(savedInstanceState);
		initViews();
		isInit = true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		// Only the page in view reloads when the screen resumes; a hidden page reloads when it is
		// shown.
		if (getUserVisibleHint())
		{
			fresh();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		// The pager can call this before onActivityCreated; fresh() is guarded by isInit, so such
		// early calls do nothing.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			fresh();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews()
	{
		etCEW = (EditText) getActivity().findViewById(R.id.etCEW);
		tvCEW = (TextView) getActivity().findViewById(R.id.tvCEW);
		lvCEW = (XListView) getActivity().findViewById(R.id.lvCEW);
		layoutBottomCEW = (RelativeLayout) getActivity().findViewById(R.id.layoutBottomCEW);
		btnChooseCEW = (Button) getActivity().findViewById(R.id.btnChooseCEW);
		tvAllocationCEW = (TextView) getActivity().findViewById(R.id.tvAllocationCEW);
		// Load-more stays off until fresh() turns it on for a new first page.
		lvCEW.setPullLoadEnable(false);
		lvCEW.setPullRefreshEnable(true);
		// onRefresh and onLoadMore both ignore the id argument given here.
		lvCEW.setXListViewListener(this, 0);
		adapter = new ConstractExtensionWarnAdapter(getActivity(), list, new OnListItemListener()
		{
			@Override
			public void handler(int position)
			{
				// Toggles the row's check flag: 1 becomes 0, and any other value becomes 1.
				ContractSignDataBean bean = list.get(position);
				if (bean != null)
				{
					if (1 == bean.getIsChecked())
					{
						bean.setIsChecked(0);
					}
					else
					{
						bean.setIsChecked(1);
					}
					list.set(position, bean);
					adapter.notifyDataSetChanged();
				}
			}
		});
		lvCEW.setAdapter(adapter);
		lvCEW.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The list view's first position is taken by its header row, so position arg2 maps
				// to list index arg2 - 1; tapping position 1 opens the first customer.
				CommonUtils.changeActivity(getActivity(), CustomerDetailActivity.class, "id", list.get(arg2 - 1)
						.getId());
			}
		});
		tvCEW.setOnClickListener(listener);
		btnChooseCEW.setOnClickListener(listener);
		tvAllocationCEW.setOnClickListener(listener);

		etCEW.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Searches only on the keyboard's search action with non-blank text; returning
				// false otherwise leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(etCEW.getText().toString().trim()))
				{
					((InputMethodManager) etCEW.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					// Cleared so getData really sends; fresh() restarts at page 1 and posts the
					// typed keywords.
					isLoad = false;
					fresh();
					return true;
				}
				return false;
			}
		});
		// The edit button is shown only when the logged-in role equals ConstantUtils.ROLE;
		// otherwise it keeps the visibility the layout gives it.
		if (null != ConstantUtils.loginBean && !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())
				&& ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID()))
		{
			tvCEW.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets every row's check flag to 1 (state true) or 0 (state false), only in edit mode with a
	 * non-empty list; a null row ends the loop early, leaving later rows unchanged and the adapter
	 * unnotified.
	 */
	private void setListDataState(boolean state)
	{
		if (list == null || list.size() <= 0 || !isShow)
		{
			return;
		}
		for (int i = 0; i < list.size(); i++)
		{
			ContractSignDataBean bean = list.get(i);
			if (bean == null)
			{
				return;
			}
			if (state)
			{
				if (1 == bean.getIsChecked())
				{
					continue;
				}
				else
				{
					bean.setIsChecked(1);
				}
			}
			else
			{
				if (bean.getIsChecked() == 0)
				{
					continue;
				}
				else
				{
					bean.setIsChecked(0);
				}
			}
			list.set(i, bean);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 按键点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			switch (arg0.getId())
			{
			case R.id.tvCEW:
				// 编辑
				if (list == null || list.size() <= 0)
				{
					return;
				}
				if (isShow)
				{
					isShow = false;
					tvCEW.setText(getActivity().getString(R.string.edit));
					layoutBottomCEW.setVisibility(View.GONE);
				}
				else
				{
					isShow = true;
					tvCEW.setText(getActivity().getString(R.string.complete));
					layoutBottomCEW.setVisibility(View.VISIBLE);
				}
				adapter.setShow(isShow);
				adapter.notifyDataSetChanged();
				break;
			case R.id.btnChooseCEW:
				// 全选
				if (isAll)
				{
					isAll = false;
					btnChooseCEW.setSelected(isAll);
				}
				else
				{
					isAll = true;
					btnChooseCEW.setSelected(isAll);
				}
				setListDataState(isAll);
				break;
			case R.id.tvAllocationCEW:
				// 分配
				if (isShow)
				{
					if (TextUtils.isEmpty(getListMemberId()))
					{
						CommonUtils.showToast(getActivity(), getString(R.string.please_choose_customer));
					}
					else
					{
						Intent intent = new Intent(getActivity(), MyStaffActivity.class);
						intent.putExtra("isChoose", true);
						intent.putExtra("type", MyStaffActivity.EXTENSION_WARN);
						startActivityForResult(intent, 100);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh(int id)
	{
		isLoad = false;
		fresh();
	}
	
	@Override
	public void onLoadMore(int id)
	{
		// Unlike refresh, this keeps the current pageIndex and marks LOADMORE, so a successful
		// page advances the index.
		isLoad = false;
		pull = ConstantUtils.LOADMORE;
		getData();
	}

	/**
	 * 刷新
	 */
	private void fresh()
	{
		if (isInit)
		{
			isLoad = false;
			pull = ConstantUtils.REFRESH;
			pageIndex = 1;
			lvCEW.setPullLoadEnable(true);
			getData();
		}
	}

	/**
	 * 续约预警列表
	 */
	private void getData()
	{
		// The request posts pageIndex, pageSize, type "4", the city and the trimmed search text.
		if (!isLoad)
		{
			final RequestParams params = new RequestParams();
			params.put("pageIndex", pageIndex + "");
			params.put("pageSize", pageSize + "");
			params.put("type", "4");
			params.put("cityID", ConstantUtils.cityId);
			params.put("keywords", etCEW.getText().toString().trim());
			final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
			client.showProgressDialog();
			client.addCookie();
			client.post(HttpRequestAddress.MY_CUSTOMER_LIST, params, new TextHttpResponseHandler()
			{
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response)
				{
					// Set before the activity check, so a response arriving after detach still
					// blocks further loads until a caller clears isLoad.
					isLoad = true;
					lvCEW.stopRefresh();
					client.closeProgressDialog();
					// The fragment may be detached by the time the response arrives; the spinner
					// is stopped first, then nothing else runs.
					if (null == getActivity())
					{
						return;
					}
					try
					{
						if (HttpRequestResult.isError(response))
						{
							HttpRequestResult.parseError(getActivity(), response);
						}
						else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response))
						{
							ContractSignBean bean = JSON.parseObject(response, ContractSignBean.class);
							if (bean != null)
							{
								int code = bean.getStatus();
								if (HttpRequestResult.SUCCESS == code)
								{
									if (bean.getData() != null && bean.getData().size() > 0)
									{
										// Trace: a refresh sends page 1, clears the list, adds the
										// rows and moves to 2; load-more then sends 2, and on
										// success moves to 3.
										if (1 == pageIndex)
										{
											pageIndex += 1;
											if (list != null)
											{
												list.clear();
											}
										}
										else if (ConstantUtils.LOADMORE.equals(pull))
										{
											pageIndex += 1;
										}
										// A page with fewer than 10 rows is taken as the last one,
										// so load-more is turned off; for example, 7 rows ends
										// paging.
										if (bean.getData().size() < 10)
										{
											lvCEW.setPullLoadEnable(false);
										}
										list.addAll(bean.getData());
										adapter.notifyDataSetChanged();
									}
								}
								else if (HttpRequestResult.LOGIN_ERROR == code)
								{
									CommonUtils.showToast(getActivity(), bean.getMessage());
									CommonUtils.changeActivity(getActivity(), LoginActivity.class);
								}
								else
								{
									CommonUtils.showToast(getActivity(), bean.getMessage());
								}
							}
							else
							{
								CommonUtils.showToast(getActivity(), getString(R.string.server_error));
							}
						}
						else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response))
						{
							lvCEW.setPullLoadEnable(false);
							if (pageIndex <= 1)
							{
								list.clear();
								adapter.notifyDataSetChanged();
							}
							pageIndex = 1;
							CommonUtils.showToast(getActivity(), getString(R.string.no_data));
						}
						else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response))
						{
							CommonUtils.showToast(getActivity(), getString(R.string.login_error));
							CommonUtils.clearSharedPreferences(getActivity());
							CommonUtils.changeActivity(getActivity(), LoginActivity.class);
						}
					}
					catch (Exception e)
					{
						CommonUtils.showToast(getActivity(), getString(R.string.server_error));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable error)
				{
					// isLoad stays false here, so a later refresh or search can retry.
					lvCEW.stopRefresh();
					client.closeProgressDialog();
					HttpRequestResult.onError(getActivity(), statusCode, response, error);
				}
			});
		}
	}

	/**
	 * Joins the member ids of checked, non-null rows with commas and drops the trailing comma, so
	 * checked members A and C give "A,C"; no checked rows gives "", which the assign button treats
	 * as nothing selected.
	 */
	private String getListMemberId()
	{
		String id = "";
		if (list != null && list.size() > 0)
		{
			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i) != null && !TextUtils.isEmpty(list.get(i).getMemID())
						&& 1 == list.get(i).getIsChecked())
				{
					id = id + list.get(i).getMemID() + ",";
				}
			}
			if (!TextUtils.isEmpty(id) && id.contains(","))
			{
				id = id.substring(0, id.lastIndexOf(","));
			}
		}
		return id;
	}

	/**
	 * 分配业务员
	 */
	private void allocation(String id)
	{
		RequestParams params = new RequestParams();
		params.put("manageID", id);
		// The member ids are read from the current check flags when the request is sent, not when
		// the staff picker was opened.
		params.put("id", getListMemberId());

		final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
		client.showProgressDialog();
		client.addCookie();
		client.post(HttpRequestAddress.ALLOCATION, params, new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response)
			{
				client.closeProgressDialog();
				if (null == getActivity())
				{
					return;
				}
				try
				{
					if (HttpRequestResult.isError(response))
					{
						HttpRequestResult.parseError(getActivity(), response);
					}
					else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response))
					{
						StatusBean bean = JSON.parseObject(response, StatusBean.class);
						if (bean != null)
						{
							// Only the server's message is shown; the list is not reloaded after
							// assignment.
							CommonUtils.showToast(getActivity(), bean.getMessage());
						}
						else
						{
							CommonUtils.showToast(getActivity(), getString(R.string.server_error));
						}
					}
					else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response))
					{
						CommonUtils.showToast(getActivity(), getString(R.string.no_data));
					}
					else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response))
					{
						CommonUtils.showToast(getActivity(), getString(R.string.login_error));
						CommonUtils.clearSharedPreferences(getActivity());
						CommonUtils.changeActivity(getActivity(), LoginActivity.class);
					}
				}
				catch (Exception e)
				{
					CommonUtils.showToast(getActivity(), getString(R.string.server_error));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error)
			{
				client.closeProgressDialog();
				HttpRequestResult.onError(getActivity(), statusCode, response, error);
			}
		});
	}

}
