/*
 * Shows the current user's pending-signing customers in a pull-to-refresh list, searchable by
 * keyword, and lets users with a particular role select customers and assign them to a staff
 * member. Every fetch goes through fresh() or onLoadMore() into getData(), which posts the page,
 * keyword and city to the customer-list endpoint and merges the parsed rows into the shared list
 * backing the adapter. Edit mode (isShow) shows check marks and the bottom bar; the allocate
 * button opens the staff picker for a result, and the picked staff id comes back through
 * setOnActivityResult() to allocation(). initViews() must run before any fetch, which the isInit
 * flag enforces.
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
import com.cydelor.monthrentboss.adapter.ContractSignAdapter;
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
 * 待签约
 */
public class ContractSignFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Page name passed to the analytics page start and end calls in onResume() and onPause().
     */
    private final String mPageName = "ContractSignFragment";// umeng

    private EditText etCS = null;// 输入框
    private TextView tvCS = null;// 编辑\完成
    private XListView lvCS = null;// 列表
    /**
     * Backing list shared by reference with the adapter, so it is only cleared and refilled in
     * place, never replaced.
     */
    private List<ContractSignDataBean> list = new ArrayList<ContractSignDataBean>();
    private ContractSignAdapter adapter = null;
    /**
     * Edit mode flag: tvCS flips it, the adapter receives it, and both select-all and allocation
     * do nothing while it is false.
     */
    private boolean isShow = false;
    private RelativeLayout layoutBottomCS = null;
    private Button btnChooseCS = null;// 全选
    private TextView tvAllocationCS = null;// 分配
    private boolean isAll = false;// 是否全选

    /**
     * Sent as the page size; a response with fewer than ten rows is taken as the last page.
     */
    private int pageSize = 10;// 请求的数据条数
    /**
     * Page to request next; 1 means a fresh load that replaces the list, and each successful
     * non-empty page advances it by one.
     */
    private int pageIndex = 1;// 第几页

    /**
     * Either REFRESH or LOADMORE; only a LOADMORE pull advances pageIndex past page 2.
     */
    private String pull = ConstantUtils.REFRESH;

    /**
     * Set once the views exist, so visibility callbacks that arrive earlier do not reach getData()
     * with null views.
     */
    private boolean isInit = false;
    private boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_sign, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, so the fragment layout must already be
        // attached when this runs.
        initViews();
        isInit = true;
    }

    /**
     * Receives the staff picker's result; only a non-empty "id" extra, the chosen staff member,
     * starts an allocation.
     */
    public void setOnActivityResult(Intent data) {
        if (null != data && !TextUtils.isEmpty(data.getStringExtra("id")))
            allocation(data.getStringExtra("id"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // 友盟
        MobclickAgent.onPageStart(mPageName);

        // Refreshes on every resume, but only while this page is the visible one.
        if(getUserVisibleHint()){
            fresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // 友盟
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible reloads the first page; fresh() ignores the call until
        // onActivityCreated() has set isInit.
        if (isVisibleToUser)
            fresh();
    }

    /**
     * 初始化
     */
    private void initViews() {

        etCS = (EditText) getActivity().findViewById(R.id.etCS);
        tvCS = (TextView) getActivity().findViewById(R.id.tvCS);
        lvCS = (XListView) getActivity().findViewById(R.id.lvCS);
        layoutBottomCS = (RelativeLayout) getActivity().findViewById(R.id.layoutBottomCS);
        btnChooseCS = (Button) getActivity().findViewById(R.id.btnChooseCS);
        tvAllocationCS = (TextView) getActivity().findViewById(R.id.tvAllocationCS);

        // Load-more starts off and is only enabled by fresh(), so no page-2 request can happen
        // before the first page loads.
        lvCS.setPullLoadEnable(false);
        lvCS.setPullRefreshEnable(true);
        lvCS.setXListViewListener(this, 0);

        adapter = new ContractSignAdapter(getActivity(), list, new OnListItemListener() {

            @Override
            public void handler(int position) {
                // Toggles the row's isChecked between 0 and 1, so any value other than 1 becomes
                // 1.
                ContractSignDataBean bean = list.get(position);
                if (null != bean) {
                    if (1 == bean.getIsChecked())
                        bean.setIsChecked(0);
                    else
                        bean.setIsChecked(1);

                    list.set(position, bean);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        lvCS.setAdapter(adapter);
        lvCS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is one ahead of the list index, so the row at position 1
                // opens the customer at index 0.
                CommonUtils.changeActivity(getActivity(), CustomerDetailActivity.class, "id", list.get(position - 1)
                        .getId());
            }
        });
        tvCS.setOnClickListener(listener);
        btnChooseCS.setOnClickListener(listener);
        tvAllocationCS.setOnClickListener(listener);
        // 搜索
        etCS.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searching with a blank box is not consumed and does nothing; non-blank text
                // hides the keyboard and reloads page 1 with the keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(etCS.getText().toString().trim())) {
                    ((InputMethodManager) etCS.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);

                    isLoad = false;
                    fresh();
                    return true;
                }
                return false;
            }
        });

        // The edit button is only shown when the logged-in role ID equals ConstantUtils.ROLE, so
        // other users cannot reach select-all or allocation.
        if (null != ConstantUtils.loginBean && !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())
                && ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID()))
            tvCS.setVisibility(View.VISIBLE);
    }

    /**
     * 监听事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 编辑\完成
                case R.id.tvCS:
                    // Edit mode can only be switched while the list has rows; the adapter gets the
                    // new flag and redraws with or without check marks.
                    if (null != list && list.size() > 0) {
                        if (isShow) {
                            isShow = false;
                            tvCS.setText(getActivity().getString(R.string.edit));
                            layoutBottomCS.setVisibility(View.GONE);
                        } else {
                            isShow = true;
                            tvCS.setText(getActivity().getString(R.string.complete));
                            layoutBottomCS.setVisibility(View.VISIBLE);
                        }
                        adapter.setShow(isShow);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // 全选
                case R.id.btnChooseCS:
                    // The select-all button's selected state follows isAll, but rows only change
                    // while edit mode is on.
                    if (isAll) {
                        isAll = false;
                        btnChooseCS.setSelected(isAll);
                    } else {
                        isAll = true;
                        btnChooseCS.setSelected(isAll);
                    }

                    setListDataState(isAll);
                    break;
                // 分配
                case R.id.tvAllocationCS:
                    // Allocation needs edit mode and at least one checked customer with a member
                    // ID; it then opens the staff picker in choose mode with request code 100.
                    if (isShow) {
                        // 是否选择了要分配的客户
                        if (TextUtils.isEmpty(getListMemberId())) {
                            CommonUtils.showToast(getActivity(), getString(R.string.please_choose_customer));
                            return;
                        }
                        Intent intent = new Intent(getActivity(), MyStaffActivity.class);
                        intent.putExtra("isChoose", true);
                        intent.putExtra("type", MyStaffActivity.SIGN);
                        startActivityForResult(intent, 100);
                    }
                    break;
            }
        }

    };

    /**
     * 设置列表的状态
     */
    private void setListDataState(boolean state) {
        // Does nothing unless edit mode is on and the list has rows; rows already in the target
        // state are skipped, and a null row ends the loop without redrawing.
        if (null != list && list.size() > 0 && isShow) {

            for (int i = 0; i < list.size(); i++) {
                ContractSignDataBean bean = list.get(i);
                if (null == bean) {
                    return;
                }

                if (state) {
                    if (1 != bean.getIsChecked())
                        bean.setIsChecked(1);
                    else
                        continue;
                } else {
                    if (0 != bean.getIsChecked())
                        bean.setIsChecked(0);
                    else
                        continue;
                }

                list.set(i, bean);
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(int id) {
        // Clears the request gate before fresh(); fresh() resets it too.
        isLoad = false;
        fresh();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(int id) {
        // Keeps pageIndex, so this requests the page recorded after the last successful load; for
        // example after the first page it asks for page 2.
        isLoad = false;
        pull = ConstantUtils.LOADMORE;
        getData();
    }

    /**
     * 刷新
     */
    private void fresh() {
        // Resets to page 1 in REFRESH mode and turns load-more back on, since an earlier short or
        // empty page may have turned it off.
        if (isInit) {
            isLoad = false;
            pull = ConstantUtils.REFRESH;
            pageIndex = 1;
            lvCS.setPullLoadEnable(true);

            getData();
        }
    }

    /**
     * 获取列表数据
     */
    private void getData() {
        // isLoad is the gate against repeat requests: it turns true when any request succeeds, and
        // every caller that means to fetch, fresh() included, resets it to false first.
        if (!isLoad) {
            RequestParams params = new RequestParams();
            params.put("pageIndex", pageIndex + "");
            params.put("pageSize", pageSize + "");
            // The keyword comes from the search box on every request, so pulling to refresh keeps
            // the current search filter.
            params.put("type", "1");
            params.put("cityID", ConstantUtils.cityId);
            params.put("keywords", etCS.getText().toString().trim());

            final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
            // show
            client.showProgressDialog();
            client.addCookie();
            client.post(HttpRequestAddress.MY_CUSTOMER_LIST, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    // Set before anything else, so any success, even an error payload, blocks
                    // further requests until a caller clears the gate.
                    isLoad = true;
                    // The refresh spinner and progress dialog are closed before the
                    // detached-activity check, so they never stay open after a response.
                    lvCS.stopRefresh();

                    // close
                    client.closeProgressDialog();
                    if (null == getActivity()) {
                        return;
                    }

                    try {
                        if (HttpRequestResult.isError(response))
                            HttpRequestResult.parseError(getActivity(), response);
                        else {
                            // 解析Json成功
                            if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
                                // The status is checked twice: once on the raw response, then
                                // again on the parsed bean, which has its own login-error branch.
                                ContractSignBean bean = JSON.parseObject(response, ContractSignBean.class);
                                if (null != bean) {
                                    int code = bean.getStatus();
                                    if (HttpRequestResult.SUCCESS == code) {
                                        if (bean.getData() != null && bean.getData().size() > 0) {
                                            // Example: a refresh requests page 1, and a full page
                                            // of 10 rows moves pageIndex to 2, clears the old rows
                                            // and appends the new ones; a load-more of page 2 then
                                            // moves it to 3.
                                            if (1 == pageIndex) {
                                                pageIndex++;

                                                if (null != list)
                                                    list.clear();
                                            } else {
                                                if (ConstantUtils.LOADMORE.equals(pull)) {
                                                    pageIndex++;
                                                }
                                            }
                                            // A short page such as 7 rows disables pull-up
                                            // loading, since no further page is expected.
                                            if (bean.getData().size() < 10)
                                                lvCS.setPullLoadEnable(false);

                                            list.addAll(bean.getData());
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else if (HttpRequestResult.LOGIN_ERROR == code) {
                                        CommonUtils.showToast(getActivity(), bean.getMessage());
                                        CommonUtils.changeActivity(getActivity(), LoginActivity.class);
                                    } else
                                        CommonUtils.showToast(getActivity(), bean.getMessage());
                                } else
                                    CommonUtils.showToast(getActivity(), getString(R.string.server_error));
                            } else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
                                // No data turns off load-more and clears the list only when page 1
                                // was asked for, so an empty later page keeps the rows already
                                // shown; pageIndex then returns to 1.
                                lvCS.setPullLoadEnable(false);
                                if (pageIndex <= 1) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }

                                pageIndex = 1;
                                CommonUtils.showToast(getActivity(), getString(R.string.no_data));
                            } else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
                                CommonUtils.showToast(getActivity(), getString(R.string.login_error));

                                // 清除登录信息
                                CommonUtils.clearSharedPreferences(getActivity());
                                // 转向登录页面
                                CommonUtils.changeActivity(getActivity(), LoginActivity.class);
                            }
                        }
                    } catch (Exception e) {
                        CommonUtils.showToast(getActivity(), getString(R.string.server_error));
                    }
                }

                // On failure isLoad stays unchanged, so a request that was allowed to start can be
                // retried by the next pull or search.
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                    lvCS.stopRefresh();
                    // close
                    client.closeProgressDialog();

                    HttpRequestResult.onError(getActivity(), statusCode, response, error);
                }
            });
        }
    }

    /**
     * 获取列表中被选中的客户的id
     */
    private String getListMemberId() {
        // Joins the member IDs of checked, non-null rows with commas; for example rows "7" and "9"
        // checked give "7,9," and then "7,9". No checked rows yields an empty string, which the
        // allocation button treats as nothing chosen.
        String id = "";
        if (null != list && list.size() > 0) {

            for (int i = 0; i < list.size(); i++) {
                if (null != list.get(i) && !TextUtils.isEmpty(list.get(i).getMemID())
                        && 1 == list.get(i).getIsChecked()) {
                    id += list.get(i).getMemID() + ",";
                }
            }

            if (!TextUtils.isEmpty(id) && id.contains(","))
                id = id.substring(0, id.lastIndexOf(","));
        }
        return id;
    }

    /**
     * 分配
     */
    private void allocation(String id) {
        RequestParams params = new RequestParams();
        params.put("manageID", id);
        // manageID is the staff member picked in the staff screen; id is the comma-joined member
        // IDs of the customers checked at this moment.
        params.put("id", getListMemberId());

        final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
        // show
        client.showProgressDialog();
        client.addCookie();
        client.post(HttpRequestAddress.ALLOCATION, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // close
                client.closeProgressDialog();
                if (null == getActivity()) {
                    return;
                }

                try {
                    if (HttpRequestResult.isError(response))
                        HttpRequestResult.parseError(getActivity(), response);
                    else {
                        // 解析Json成功
                        if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
                            // On success the server's own message is shown; the list is not
                            // reloaded here.
                            StatusBean bean = JSON.parseObject(response, StatusBean.class);
                            if (null != bean)
                                CommonUtils.showToast(getActivity(), bean.getMessage());
                            else
                                CommonUtils.showToast(getActivity(), getString(R.string.server_error));
                        } else if (HttpRequestResult.NO_DATA == HttpRequestResult.getStatus(response)) {
                            CommonUtils.showToast(getActivity(), getString(R.string.no_data));
                        } else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult.getStatus(response)) {
                            CommonUtils.showToast(getActivity(), getString(R.string.login_error));

                            // 清除登录信息
                            CommonUtils.clearSharedPreferences(getActivity());
                            // 转向登录页面
                            CommonUtils.changeActivity(getActivity(), LoginActivity.class);
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(getActivity(), getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                // close
                client.closeProgressDialog();

                HttpRequestResult.onError(getActivity(), statusCode, response, error);
            }
        });
    }

}
