/*
 * Lets the user pick a city from local SQLite and, when the page type equals ConstantUtils.AREA,
 * then an area of that city. count tracks the step: 1 shows cities and 2 shows the areas of
 * cityId. The adapter keeps one list object, whose contents are cleared and refilled at each step
 * and redrawn with notifyDataSetChanged. Result code 101 carries cityId and cityName, plus areaId
 * and areaName in area mode. On step 2 the back button returns to the city list instead of
 * closing.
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
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市页面
 */
public class ChooseCityActivity extends Activity {

    private final String mPageName = "ChooseCityActivity";

    // 定义控件
    private Button btnLeft = null;
    private TextView tvTitle = null;

    private ListView listView = null;

    /**
     * list is the object the adapter shows; listCity caches the cities so they can be restored on
     * back, and listArea holds the current city's areas.
     */
    private List<CityDataBean> list = new ArrayList<CityDataBean>();
    private List<CityDataBean> listCity = new ArrayList<CityDataBean>();
    private List<CityDataBean> listArea = new ArrayList<CityDataBean>();
    private ChooseCityAdapter adapter = null;

    private String type = "";

    /**
     * Step counter, 1 for cities and 2 for areas; only area mode ever raises it.
     */
    private int count = 1;

    /**
     * The chosen city is kept across the step so the final result can carry both city and area.
     */
    private String cityId = "";
    private String cityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        ComponentsManager.getComponentManager().pushComponent(this);
        // Cities are loaded and the type is read before initViews fills the adapter.
        initCityValues();
        initValues();
        initViews();
    }

    private void initValues() {
        // Defaults to CITY; a non-empty "type" extra overrides it.
        type = ConstantUtils.CITY;
        // 获取页面类型，"2" 时需继续选择区域
        Intent intent = getIntent();
        if (null != intent) {
            if (!TextUtils.isEmpty(intent.getStringExtra("type"))) {
                type = intent.getStringExtra("type");
            }
        }
    }

    private void initViews() {
        btnLeft = (Button)findViewById(R.id.btnLeft);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.choose_city));

        listView = (ListView) findViewById(R.id.listView);
        adapter = new ChooseCityAdapter(this, new ChooseCityAdapter.OnCityListItemListener() {
            @Override
            public void result(String[] city) {
                // For example, with type AREA a first tap at count 1 stores the city, sets count
                // to 2 and shows its areas, and a second tap returns both. Any other type returns
                // on the first tap.
                if (type.equals(ConstantUtils.AREA)) {
                    if (count == 2) {
                        Intent intent = new Intent();
                        intent.putExtra("cityId", cityId);
                        intent.putExtra("cityName", cityName);
                        intent.putExtra("areaId", city[0]);
                        intent.putExtra("areaName", city[1]);
                        setResult(101, intent);
                        finish();
                    } else {
                        cityId = city[0];
                        cityName = city[1];
                        count = count + 1;
                        if (list != null) {
                            list.clear();
                            if (listArea != null) {
                                listArea.clear();
                            }
                            // If no areas are returned, listArea becomes an empty list and the
                            // shown list stays empty.
                            listArea = SQLite.getAreaList(ChooseCityActivity.this, cityId);
                            if (listArea != null) {
                                list.addAll(listArea);
                            } else {
                                listArea = new ArrayList<CityDataBean>();
                            }
                            // The same list object is passed again and the adapter is told its
                            // contents changed.
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("cityId", city[0]);
                    intent.putExtra("cityName", city[1]);
                    setResult(101, intent);
                    finish();
                }

            }
        });
        // The null check covers getCityList returning null, which leaves the view empty.
        if (listCity != null) {
            list.addAll(listCity);
        }
        adapter.setList(list);
        listView.setAdapter(adapter);
        // 设置监听事件
        btnLeft.setOnClickListener(listener);
    }

    private void initCityValues() {
        if (listCity != null) {
            listCity.clear();
        } else {
            listCity = new ArrayList<CityDataBean>();
        }

        listCity = SQLite.getCityList(this);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnLeft:
                    // On the area step, back drops count to 1 and refills the list from the cached
                    // cities; cityId keeps its old value until the next city tap replaces it.
                    if (count == 2) {
                        count = count - 1;
                        if (list != null) {
                            list.clear();
                            list.addAll(listCity);
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        finish();
                    }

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
