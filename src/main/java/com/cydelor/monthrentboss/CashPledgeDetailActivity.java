/*
 * Shows one deposit-refund record and lets the user confirm the refund. onCreate looks up the
 * views and then reads the "id" extra; only a non-empty id starts getData, whose success path
 * passes the parsed data bean to setData to fill the fields. setData shows the submit button only
 * when the pledge status is "2". That button opens a confirmation prompt whose handler calls
 * returnPledge with the same stored id, and a success status closes the page. Each request shows a
 * progress dialog that both of its callbacks close first.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cydelor.monthrentboss.bean.CashPledgeDetailBean;
import com.cydelor.monthrentboss.bean.CashPledgeDetailDataBean;
import com.cydelor.monthrentboss.bean.StatusBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.PopupWindowViewPrompt;
import com.cydelor.monthrentboss.http.AsyncHttpRequest;
import com.cydelor.monthrentboss.http.HttpRequestAddress;
import com.cydelor.monthrentboss.http.HttpRequestResult;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

/**
 * 押金退款 详情页面
 */
public class CashPledgeDetailActivity extends Activity {

    /**
     * Page name sent to the Umeng agent, paired between onResume (start) and onPause (end).
     */
    private final String mPageName = "CashPledgeDetailActivity";

    private Button btnLeft = null;
    private TextView tvTitle = null;

    private TextView tvContractHouse = null;
    private TextView tvCustomerName = null;
    private TextView tvCustomerPhone = null;
    private TextView tvContractStatus = null;
    private TextView tvMonthMoney = null;
    private TextView tvCashPledgeStatus = null;
    private Button btnSubmit = null;

    /**
     * Root layout, passed to PopupWindowViewPrompt as the view the confirmation prompt is shown
     * over.
     */
    private LinearLayout layout = null;

    /**
     * Kept from the intent so returnPledge can send it later; it stays "" when the extra is
     * missing, and then returnPledge sends nothing.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_pledge_detail);
        ComponentsManager.getComponentManager().pushComponent(this);
        // Views are looked up before any request starts, so the response callbacks always find the
        // fields set.
        initViews();
        initValues();
    }

    // 初始化布局界面
    private void initViews() {
        layout = (LinearLayout)findViewById(R.id.layout);
        btnLeft = (Button)findViewById(R.id.btnLeft);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.cash_pledge_detail));

        tvContractHouse = (TextView)findViewById(R.id.tvContractHouse);
        tvCustomerName = (TextView)findViewById(R.id.tvCustomerName);
        tvCustomerPhone = (TextView)findViewById(R.id.tvCustomerPhone);
        tvContractStatus = (TextView)findViewById(R.id.tvContractStatus);
        tvMonthMoney = (TextView)findViewById(R.id.tvMonthMoney);
        tvCashPledgeStatus = (TextView)findViewById(R.id.tvCashPledgeStatus);
        btnSubmit = (Button)findViewById(R.id.btnSubmit);
        // 设置按钮的监听事件
        btnLeft.setOnClickListener(listener);
        btnSubmit.setOnClickListener(listener);
    }

    // 初始化数据
    private void initValues() {
        Intent intent = getIntent();
        // A missing or empty id sends no request, so the page keeps the texts and button
        // visibility from the layout.
        if (!TextUtils.isEmpty(intent.getStringExtra("id"))) {
            id = intent.getStringExtra("id");
            getData(id);
        }
    }

    /**
     * 获取请求数据
     */
    private void getData(final String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        final AsyncHttpRequest client = new AsyncHttpRequest(this);
        client.showProgressDialog();
        client.addCookie();
        client.post(HttpRequestAddress.CASH_PLEDGE_DETAIL, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                // The dialog is closed before any parsing, so every branch below, including the
                // exception path, leaves it dismissed.
                client.closeProgressDialog();
                // Any exception thrown while parsing or while setData fills the views ends in the
                // server_error toast.
                try {
                    // isError is checked first; only after that is the status read from the raw
                    // text, and the bean is parsed only for SUCCESS.
                    if (HttpRequestResult.isError(response)) {
                        HttpRequestResult.parseError(CashPledgeDetailActivity.this, response);
                    } else {
                        // The status is read again for each branch; a status that is not SUCCESS,
                        // NO_DATA or LOGIN_ERROR shows nothing.
                        if (HttpRequestResult.SUCCESS == HttpRequestResult.getStatus(response)) {
                            CashPledgeDetailBean bean =
                                    JSON.parseObject(response, CashPledgeDetailBean.class);
                            if (bean != null) {
                                int code = bean.getStatus();
                                // The bean's own status is checked a second time, and a
                                // non-success shows the server's message instead of filling the
                                // views.
                                if (HttpRequestResult.SUCCESS == code) {
                                    setData(bean.getData());
                                } else {
                                    // 获取信息失败
                                    CommonUtils.showToast(CashPledgeDetailActivity.this, bean.getMessage());
                                }
                            } else {
                                // 服务器开小差了
                                CommonUtils.showToast(CashPledgeDetailActivity.this, getString(R.string.server_error));
                            }
                        } else if (HttpRequestResult.NO_DATA
                                == HttpRequestResult.getStatus(response)) {
                            // 暂无数据
                            CommonUtils.showToast(CashPledgeDetailActivity.this, getString(R.string.no_data));
                        } else if (HttpRequestResult.LOGIN_ERROR
                                == HttpRequestResult.getStatus(response)) {
                            // 登录错误
                            CommonUtils.showToast(CashPledgeDetailActivity.this, getString(R.string.login_error));
                            // Stored preferences are cleared before switching to LoginActivity, so
                            // the login page starts from an empty state.
                            CommonUtils.clearSharedPreferences(CashPledgeDetailActivity.this);
                            CommonUtils.changeActivity(CashPledgeDetailActivity.this, LoginActivity.class);
                        }
                    }
                } catch (Exception e) {
                    // 服务器开小差了
                    CommonUtils.showToast(CashPledgeDetailActivity.this, getString(R.string.server_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response,
                                  Throwable throwable) {
                client.closeProgressDialog();
                // Transport-level failures go to the shared handler with the HTTP status code, the
                // body and the exception.
                HttpRequestResult.onError(CashPledgeDetailActivity.this, statusCode, response, throwable);
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData(CashPledgeDetailDataBean bean) {
        // Null data leaves every view untouched.
        if (bean != null) {
            // Each part defaults to "" so the format never gets null; for example, district "A",
            // an empty block and house "101" give format(my_customer_format, "A", "", "101").
            String areaName = "";
            String buildName = "";
            String houseName = "";
            if (!TextUtils.isEmpty(bean.getDistrictName())) {
                areaName = bean.getDistrictName();
            }
            if (!TextUtils.isEmpty(bean.getBlockName())) {
                buildName = bean.getBlockName();
            }
            if (!TextUtils.isEmpty(bean.getHouseNum())) {
                houseName = bean.getHouseNum();
            }
            // 合同房源
            tvContractHouse.setText(String.format(getString(R.string.my_customer_format),
                    areaName, buildName, houseName));
            // 租客姓名
            if (!TextUtils.isEmpty(bean.getName())) {
                // An empty name or phone keeps whatever text the layout already set.
                tvCustomerName.setText(bean.getName());
            }
            // 租客电话
            if (!TextUtils.isEmpty(bean.getMobile())) {
                tvCustomerPhone.setText(bean.getMobile());
            }
            // 合同状态
            if (!TextUtils.isEmpty(bean.getSignStatus())) {
                // "3" is a cancelled contract, as in CustomerDetailActivity. Any code other than
                // "1" to "4" leaves the field unchanged.
                if ("1".equals(bean.getSignStatus())) {
                    tvContractStatus.setText(getString(R.string.contract_sign));
                } else if ("2".equals(bean.getSignStatus())){
                    tvContractStatus.setText(getString(R.string.contract_extension));
                } else if ("3".equals(bean.getSignStatus())) {
                    tvContractStatus.setText(getString(R.string.contract_cancel));
                } else if ("4".equals(bean.getSignStatus())) {
                    tvContractStatus.setText(getString(R.string.contract_extension_warn));
                }
            }
            // 月租金
            if (!TextUtils.isEmpty(bean.getRentMoney())) {
                // The rent string goes into yuan_unit_format as is; for example, "1500" fills the
                // format's single slot.
                tvMonthMoney.setText(String.format(getString(R.string.yuan_unit_format), bean.getRentMoney()));
            }
            // 押金退款状态
            if (!TextUtils.isEmpty(bean.getPledgeStatus())) {
                // "1" shows refunded and hides the button, and "2" shows not refunded and shows
                // it. Any other value changes neither the text nor the button.
                if ("1".equals(bean.getPledgeStatus())) {
                    // 已退
                    tvCashPledgeStatus.setText(getString(R.string.already_back));
                    btnSubmit.setVisibility(View.GONE);
                } else if ("2".equals(bean.getPledgeStatus())) {
                    // 未退
                    btnSubmit.setVisibility(View.VISIBLE);
                    tvCashPledgeStatus.setText(getString(R.string.no_back));
                }
            }
        }
    }

    /**
     * 退还押金
     */
    private void returnPledge() {
        // Without an id no request is made and no feedback is shown.
        if (!TextUtils.isEmpty(id)) {
            RequestParams params = new RequestParams();
            params.put("id", id);
            final AsyncHttpRequest client = new AsyncHttpRequest(this);
            client.showProgressDialog();
            client.addCookie();
            client.post(HttpRequestAddress.RETURN_PLEDGE, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, String response) {
                    client.closeProgressDialog();
                    try {
                        if (HttpRequestResult.isError(response)) {
                            HttpRequestResult.parseError(CashPledgeDetailActivity.this, response);
                        } else {
                            // Unlike getData, the reply is parsed straight into StatusBean without
                            // a separate status check on the raw text.
                            StatusBean bean = JSON.parseObject(response, StatusBean.class);
                            if (bean != null) {
                                int status = bean.getStatus();
                                if (HttpRequestResult.SUCCESS == status) {
                                    // finish runs before the toast, so the server message is still
                                    // shown on success as well as on failure.
                                    finish();
                                }
                                CommonUtils.showToast(CashPledgeDetailActivity.this, bean.getMessage());
                            } else {
                                CommonUtils.showToast(CashPledgeDetailActivity.this, getString(R.string.server_error));
                            }
                        }
                    } catch (Exception e) {
                        CommonUtils.showToast(CashPledgeDetailActivity.this, getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String response, Throwable throwable) {
                    client.closeProgressDialog();
                    HttpRequestResult.onError(CashPledgeDetailActivity.this, i, response, throwable);
                }
            });
        }
    }

    /**
     * One listener serves both buttons and branches on the clicked view's id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnLeft:
                    finish();
                    break;
                case R.id.btnSubmit:
                    // Nothing is sent until the user confirms; only the prompt's handler calls
                    // returnPledge.
                    new PopupWindowViewPrompt(CashPledgeDetailActivity.this, layout,
                            getString(R.string.confirm_back_cash_pledge),new PopupWindowViewPrompt.OnPopupWindowViewPromptListener() {
                        @Override
                        public void handler() {
                            returnPledge();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);

    }
}
