/*
 * Lists the business areas stored in local SQLite for the id passed in the "id" extra, and returns
 * the tapped one to the calling page. initValues runs before initViews so the loaded list exists
 * when the adapter receives it. Tapping an item sets result code 102 with the id and name the
 * adapter passes, then finishes; the back button finishes with no result set.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelor.monthrentboss.adapter.ChooseCityAdapter;
import com.cydelor.monthrentboss.bean.CityDataBean;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.sqlite.SQLite;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商圈的页面
 */
public class ChooseBusinessActivity extends Activity {

    private final String mPageName = "ChooseBusinessActivity";

    // 定义控件
    private Button btnLeft = null;
    private TextView tvTitle = null;

    private ListView listView = null;

    /**
     * Stays an empty list when the extra is missing, giving an empty list view.
     */
    private List<CityDataBean> list = new ArrayList<CityDataBean>();
    private ChooseCityAdapter adapter = null;

    private String businessId = "";
    private String businessName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the city-choosing layout, with its own title set in initViews.
        setContentView(R.layout.activity_choose_city);
        ComponentsManager.getComponentManager().pushComponent(this);
        // Must run before initViews, which hands this list to the adapter.
        initValues();
        initViews();
    }

    private void initViews() {
        btnLeft = (Button)findViewById(R.id.btnLeft);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.choose_business));

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ChooseCityAdapter(this, new ChooseCityAdapter.OnCityListItemListener() {
            @Override
            public void result(String[] business) {
                Intent intent = new Intent();
                // The adapter's array carries the id at index 0 and the name at index 1.
                intent.putExtra("businessId", business[0]);
                intent.putExtra("businessName", business[1]);
                // Result code 102, where the city page uses 101.
                setResult(102, intent);
                finish();
            }
        });
        adapter.setList(list);
        listView.setAdapter(adapter);
        // 设置监听事件
        btnLeft.setOnClickListener(listener);
    }

    private void initValues() {
        // 获取intent
        Intent intent = getIntent();
        if (null != intent) {
            if (!TextUtils.isEmpty(intent.getStringExtra("id"))) {
                // Replaces the default list object; the adapter is given this new one afterwards.
                list = SQLite.getBusinessList(this,intent.getStringExtra("id"));
            }
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnLeft:
                    finish();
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
