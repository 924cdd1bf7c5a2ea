/*
 * Shows a paged income list filtered by the stored city id and a start and end date, with the
 * total shown above it. It differs from MyMoneyAllFragment only in the view ids, layout, analytics
 * page name and request type "1". Loading starts from fresh(), which runs after onActivityCreated
 * when the fragment resumes while visible or becomes the visible tab. A pull-up calls getData()
 * directly for the next page. One response handler merges each page into the shared list and
 * decides whether another page may be requested.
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
import com.cydelor.monthrentboss.LoginActivity;
import com.cydelor.monthrentboss.MyMoneyDetailActivity;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.adapter.MyMoneyAdapter;
import com.cydelor.monthrentboss.bean.MyMoneyBean;
import com.cydelor.monthrentboss.bean.MyMoneyDataListBean;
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
 * 我的收入——新增Fragment
 */
public class MyMoneyNewFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Passed to MobclickAgent onPageStart and onPageEnd so the two calls pair up for this screen.
     */
    private final String mPageName = "MyMoneyNewFragment";

    private TextView tvNewStartDate = null;
    private TextView tvNewEndDate = null;
    private TextView tvNewCity = null;
    private TextView tvNewMoney = null;
    private XListView lvMMN = null;

    /**
     * Handed to MyMoneyAdapter as is, so it is changed in place; clicks and the adapter both read
     * it.
     */
    private List<MyMoneyDataListBean> list = new ArrayList<MyMoneyDataListBean>();
    private MyMoneyAdapter adapter = null;
    /**
     * Sent as pageSize; the last-page test in getData() compares against a literal 10.
     */
    private int pageSize = 10;
    /**
     * Next page to request, one-based; reset by fresh(), advanced only by a successful page with
     * rows.
     */
    private int pageIndex = 1;
    /**
     * REFRESH after fresh(), LOADMORE after a pull-up; it stays LOADMORE until the next fresh().
     */
    private String pull = ConstantUtils.REFRESH;

    /**
     * Guards fresh() until initViews has run, because the visibility hint can change before the
     * views exist.
     */
    private boolean isInit = false;
    /**
     * Set true by every successful response and cleared by fresh() and pull-ups; while true,
     * getData() sends nothing, and a failed request leaves it false so a retry can go out.
     */
    private boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_money_new, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        isInit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // Hidden tabs skip the reload on resume and load when setUserVisibleHint reports them
        // visible.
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
        // No-op until onActivityCreated, through the isInit check in fresh().
        if (isVisibleToUser) {
            fresh();
        }
    }

    private void initViews() {
        // Looked up from the activity's hierarchy, so these ids must not clash with views the
        // activity already shows, or the first match is used.
        tvNewStartDate = (TextView) getActivity().findViewById(R.id.tvNewStartDate);
        tvNewEndDate = (TextView) getActivity().findViewById(R.id.tvNewEndDate);
        tvNewCity = (TextView) getActivity().findViewById(R.id.tvNewCity);
        tvNewMoney = (TextView) getActivity().findViewById(R.id.tvNewMoney);
        lvMMN = (XListView) getActivity().findViewById(R.id.lvMMN);
        // Disabled until the first fresh(), which enables it before the first request.
        lvMMN.setPullLoadEnable(false);
        lvMMN.setPullRefreshEnable(true);
        lvMMN.setXListViewListener(this, 0);
        adapter = new MyMoneyAdapter(getActivity(), list);
        lvMMN.setAdapter(adapter);
        lvMMN.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 1 maps to list index 0; the record id is passed to
                // MyMoneyDetailActivity as "id".
                CommonUtils.changeActivity(getActivity(), MyMoneyDetailActivity.class, "id", list
                        .get(arg2 - 1).getId());
            }
        });

        // Set once; a later city change is not shown here but is sent, since cityId is read on
        // each request.
        tvNewCity.setText(ConstantUtils.cityName);
        tvNewStartDate.setOnClickListener(listener);
        tvNewEndDate.setOnClickListener(listener);
    }

    // 开始日期和结束日期选择器
    private void setDate(final String type) {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateTimePickerDialogListener() {
            @Override
            public void handler(String date) {
                // A picked date only updates the field; the list is refiltered on the next refresh
                // or pull-up.
                if ("start".equals(type)) {
                    tvNewStartDate.setText(date);
                } else {
                    tvNewEndDate.setText(date);
                }
            }
        });
    }

    // 点击事件
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tvNewStartDate:
                setDate("start");
                break;
            case R.id.tvNewEndDate:
                setDate("end");
                break;
            default:
                break;
            }
        }
    };

    /**
     * 下拉时
     * 
     * @param id
     */
    @Override
    public void onRefresh(int id) {
        // Restarts from page 1 with the current date and city filters.
        isLoad = false;
        fresh();
    }

    /**
     * 上拉时
     * 
     * @param id
     */
    @Override
    public void onLoadMore(int id) {
        isLoad = false;
        // Marks the response as a continuation so a page past the first advances pageIndex.
        pull = ConstantUtils.LOADMORE;
        getData();
    }

    private void fresh() {
        if (isInit) {
            isLoad = false;
            pull = ConstantUtils.REFRESH;
            pageIndex = 1;
            // Allows a pull-up again even if an earlier short page had disabled it.
            lvMMN.setPullLoadEnable(true);
            getData();
        }
    }

    // 实现滑动加载数据的功能
    private void getData() {
        if (!isLoad) {
            RequestParams params = new RequestParams();
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            // "1" is what separates this request from MyMoneyAllFragment's "0".
            params.put("type", "1");
            params.put("cityID", ConstantUtils.cityId);
            params.put("starttime", tvNewStartDate.getText().toString().trim());
            params.put("endtime", tvNewEndDate.getText().toString().trim());
            final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
            client.showProgressDialog();
            // The progress dialog is shown before sending and closed in both onSuccess and
            // onFailure.
            client.addCookie();
            client.post(HttpRequestAddress.MY_MONEY, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String response) {
                    isLoad = true;
                    lvMMN.stopRefresh();
                    client.closeProgressDialog();
                    // Skips all UI updates once the fragment is detached.
                    if (null == getActivity()) {
                        return;
                    }
                    try {
                        // Error payloads are handled first; otherwise the status picks SUCCESS,
                        // NO_DATA or LOGIN_ERROR, and any other status shows nothing.
                        if (HttpRequestResult.isError(response)) {
                            HttpRequestResult.parseError(getActivity(), response);
                        } else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
                            MyMoneyBean bean = JSON.parseObject(response, MyMoneyBean.class);
                            if (bean != null) {
                                int code = bean.getStatus();
                                if (HttpRequestResult.SUCCESS == code) {
                                    // The total is only replaced when non-empty.
                                    if (!TextUtils.isEmpty(bean.getData().getTotal())) {
                                        tvNewMoney.setText(bean.getData().getTotal());
                                    }
                                    if (bean.getData().getList() != null
                                            && bean.getData().getList().size() > 0) {
                                        // A first page replaces the rows and sets pageIndex to 2;
                                        // a later page in LOADMORE mode adds its rows and
                                        // advances, e.g. 2 to 3.
                                        if (1 == pageIndex) {
                                            pageIndex++;
                                            if (list != null) {
                                                list.clear();
                                            }
                                        } else if (ConstantUtils.LOADMORE.equals(pull)) {
                                            pageIndex++;
                                        }
                                        // Fewer than 10 rows, e.g. 7, means no further page, so
                                        // pull-up is disabled.
                                        if (bean.getData().getList().size() < 10) {
                                            lvMMN.setPullLoadEnable(false);
                                        }
                                        list.addAll(bean.getData().getList());
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    CommonUtils.showToast(getActivity(), bean.getMessage());
                                }
                            } else {
                                CommonUtils.showToast(getActivity(),
                                        getString(R.string.server_error));
                            }
                        } else if (HttpRequestResult.NO_DATA == HttpRequestResult
                                .getStatus(response)) {
                            // No data disables pull-up; the list is emptied only when page 1 was
                            // requested, and pageIndex returns to 1.
                            lvMMN.setPullLoadEnable(false);
                            if (pageIndex <= 1) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            pageIndex = 1;
                            CommonUtils.showToast(getActivity(), getString(R.string.no_data));
                        } else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
                                .getStatus(response)) {
                            // Toasts, clears stored preferences and opens LoginActivity.
                            CommonUtils
                                    .showToast(getActivity(), getString(R.string.login_error));
                            CommonUtils.clearSharedPreferences(getActivity());
                            CommonUtils.changeActivity(getActivity(), LoginActivity.class);
                        }
                    } catch (Exception e) {
                        // Covers parse failures and a bean whose data is missing.
                        CommonUtils.showToast(getActivity(), getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, final String response,
                        Throwable error) {
                    // Only stops the refresh state and dialog; isLoad and the rows stay unchanged.
                    lvMMN.stopRefresh();
                    client.closeProgressDialog();
                    HttpRequestResult.onError(getActivity(), statusCode, response, error);
                }
            });
        }
    }

}
