/*
 * Shows a paged income list with a total, filtered by the stored city id and two picked dates, and
 * reloads it from page 1 when the fragment resumes while visible or becomes the visible tab.
 * onActivityCreated binds the views and sets isInit, which fresh() checks before resetting paging
 * and calling getData(). getData() posts the filters with type "0" to HttpRequestAddress.MY_MONEY.
 * Its response handler replaces or appends rows in the shared list, advances pageIndex and
 * switches pull-up loading off after a short or empty page, while isLoad stops repeat requests
 * after a success.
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
 * 我的收入——累积Fragment
 */
public class MyMoneyAllFragment extends Fragment implements XListView.IXListViewListener {

    /**
     * Passed to both MobclickAgent page calls so the start and end pair up for this screen.
     */
    private final String mPageName = "MyMoneyAllFragment";

    private TextView tvAllStartDate = null;
    private TextView tvAllEndDate = null;
    private TextView tvAllCity = null;
    private TextView tvAllMoney = null;
    private XListView lvMMA = null;

    /**
     * The same instance is handed to MyMoneyAdapter, so it is cleared and appended in place rather
     * than replaced, and item clicks index into it.
     */
    private List<MyMoneyDataListBean> list = new ArrayList<MyMoneyDataListBean>();
    private MyMoneyAdapter adapter = null;
    /**
     * Sent as the page size; the response handler uses a literal 10 to detect the last page, so
     * the two values must change together.
     */
    private int pageSize = 10;
    /**
     * One-based page to request next; fresh() sets it to 1 and each non-empty successful page on
     * the refresh or load-more path moves it forward.
     */
    private int pageIndex = 1;
    /**
     * Set to LOADMORE by a pull-up and back to REFRESH only by fresh(); the response handler reads
     * it to decide whether a page after the first advances pageIndex.
     */
    private String pull = ConstantUtils.REFRESH;

    /**
     * False until onActivityCreated has bound the views; fresh() does nothing while it is false,
     * since setUserVisibleHint may be called before the views exist.
     */
    private boolean isInit = false;
    /**
     * isLoad is set once a success response arrives and blocks getData() until fresh() (pull-down,
     * resume, the tab shown) or a pull-up clears it again.
     */
    private boolean isLoad = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_money_all, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound before isInit is set, so any fresh() that sees isInit true can use them.
        initViews();
        isInit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // Only the tab the user is looking at reloads on resume; hidden tabs wait for
        // setUserVisibleHint.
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
        // Every time the tab becomes visible the list restarts at page 1; before onActivityCreated
        // this is a no-op through the isInit check.
        if (isVisibleToUser) {
            fresh();
        }
    }

    private void initViews() {
        // Lookups go through the activity's hierarchy, not the inflated fragment view, so the
        // first matching id anywhere in the activity is used.
        tvAllStartDate = (TextView) getActivity().findViewById(R.id.tvAllStartDate);
        tvAllEndDate = (TextView) getActivity().findViewById(R.id.tvAllEndDate);
        tvAllCity = (TextView) getActivity().findViewById(R.id.tvAllCity);
        tvAllMoney = (TextView) getActivity().findViewById(R.id.tvAllMoney);
        lvMMA = (XListView) getActivity().findViewById(R.id.lvMMA);
        // Pull-up starts off; fresh() turns it on and the response handler turns it off once no
        // further page is expected.
        lvMMA.setPullLoadEnable(false);
        lvMMA.setPullRefreshEnable(true);
        lvMMA.setXListViewListener(this, 0);
        adapter = new MyMoneyAdapter(getActivity(), list);
        lvMMA.setAdapter(adapter);
        // 条目点击事件
        lvMMA.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position is reduced by one before indexing list, so position 1 opens
                // the first record, whose id goes to MyMoneyDetailActivity under the key "id".
                CommonUtils.changeActivity(getActivity(), MyMoneyDetailActivity.class, "id", list
                        .get(arg2 - 1).getId());
            }
        });

        // The city label is set once here, while the city id is read from ConstantUtils again on
        // each request.
        tvAllCity.setText(ConstantUtils.cityName);
        tvAllStartDate.setOnClickListener(listener);
        tvAllEndDate.setOnClickListener(listener);
    }

    // 开始日期和结束日期选择器
    private void setDate(final String type) {
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateTimePickerDialogListener() {
            @Override
            public void handler(String date) {
                // Any type other than "start" writes the end field; picking a date does not
                // reload, and the new text is only read by the next getData().
                if ("start".equals(type)) {
                    tvAllStartDate.setText(date);
                } else {
                    tvAllEndDate.setText(date);
                }
            }
        });
    }

    // 点击事件
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tvAllStartDate:
                setDate("start");
                break;
            case R.id.tvAllEndDate:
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
        // pageIndex is left as the last success set it, so this asks for the following page, e.g.
        // page 2 after a full first page.
        isLoad = false;
        pull = ConstantUtils.LOADMORE;
        getData();
    }

    private void fresh() {
        if (isInit) {
            isLoad = false;
            pull = ConstantUtils.REFRESH;
            pageIndex = 1;
            // Re-enabled on every refresh; the response turns it off again if page 1 has fewer
            // than 10 rows or the server reports no data.
            lvMMA.setPullLoadEnable(true);
            getData();
        }
    }

    // 实现滑动加载数据的功能
    private void getData() {
        // A failure leaves isLoad false, so the next resume, tab switch or pull retries.
        if (!isLoad) {
            RequestParams params = new RequestParams();
            params.put("pageIndex", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(pageSize));
            // The only parameter that differs from MyMoneyNewFragment, which sends "1" to the same
            // address.
            params.put("type", "0");
            params.put("cityID", ConstantUtils.cityId);
            // The date filters are the fields' current text, trimmed, with no format check here.
            params.put("starttime", tvAllStartDate.getText().toString().trim());
            params.put("endtime", tvAllEndDate.getText().toString().trim());
            final AsyncHttpRequest client = new AsyncHttpRequest(getActivity());
            client.showProgressDialog();
            client.addCookie();
            client.post(HttpRequestAddress.MY_MONEY, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final String response) {
                    // isLoad, the list's refresh state and the progress dialog are settled before
                    // the detach check, so they reset even if the fragment has left its activity.
                    isLoad = true;
                    lvMMA.stopRefresh();
                    client.closeProgressDialog();
                    if (null == getActivity()) {
                        return;
                    }
                    try {
                        // Checked in order: error payload, SUCCESS, NO_DATA, LOGIN_ERROR; any
                        // other status ends with no message.
                        if (HttpRequestResult.isError(response)) {
                            HttpRequestResult.parseError(getActivity(), response);
                        } else if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
                            // The status is read from the raw text and again from the parsed bean;
                            // both must be SUCCESS before the rows are used.
                            MyMoneyBean bean = JSON.parseObject(response, MyMoneyBean.class);
                            if (bean != null) {
                                int code = bean.getStatus();
                                if (HttpRequestResult.SUCCESS == code) {
                                    // An empty total leaves the previous amount on screen.
                                    if (!TextUtils.isEmpty(bean.getData().getTotal())) {
                                        tvAllMoney.setText(bean.getData().getTotal());
                                    }
                                    // A SUCCESS with no rows changes neither the list nor
                                    // pageIndex.
                                    if (bean.getData().getList() != null
                                            && bean.getData().getList().size() > 0) {
                                        // Example: a refresh returning 10 rows clears the old
                                        // rows, shows 10 and sets pageIndex to 2; a pull-up then
                                        // returning 4 rows shows 14, sets pageIndex to 3 and
                                        // disables pull-up.
                                        if (1 == pageIndex) {
                                            pageIndex++;
                                            if (list != null) {
                                                list.clear();
                                            }
                                        } else if (ConstantUtils.LOADMORE.equals(pull)) {
                                            pageIndex++;
                                        }
                                        if (bean.getData().getList().size() < 10) {
                                            lvMMA.setPullLoadEnable(false);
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
                            // Rows already shown stay when a later page has no data; pageIndex
                            // goes back to 1 either way.
                            lvMMA.setPullLoadEnable(false);
                            if (pageIndex <= 1) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            pageIndex = 1;
                            CommonUtils.showToast(getActivity(), getString(R.string.no_data));
                        } else if (HttpRequestResult.LOGIN_ERROR == HttpRequestResult
                                .getStatus(response)) {
                            CommonUtils
                                    .showToast(getActivity(), getString(R.string.login_error));
                            // A login error wipes stored preferences before sending the user to
                            // LoginActivity.
                            CommonUtils.clearSharedPreferences(getActivity());
                            CommonUtils.changeActivity(getActivity(), LoginActivity.class);
                        }
                    } catch (Exception e) {
                        // Any exception while handling the response, such as a bean without data,
                        // ends in the generic server-error toast.
                        CommonUtils.showToast(getActivity(), getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, final String response,
                        Throwable error) {
                    lvMMA.stopRefresh();
                    client.closeProgressDialog();
                    HttpRequestResult.onError(getActivity(), statusCode, response, error);
                }
            });
        }
    }

}
