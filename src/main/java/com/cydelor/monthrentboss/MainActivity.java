/*
 * Home screen: it shows a grid of feature tiles, the logged-in user's name, today's date and the
 * current city, and opens other screens on taps. Each onResume rebuilds the tile list, adding
 * extra tiles only when the login's role equals ConstantUtils.ROLE. The grid click handler finds a
 * tile's target by comparing its "name" string. The city is picked in ChooseCityActivity under
 * request code CODE, saved to shared preferences and static ConstantUtils fields, and reloaded
 * from preferences on every resume.
 */
package com.cydelor.monthrentboss;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelor.monthrentboss.adapter.MainAdapter;
import com.cydelor.monthrentboss.component.CheckVersonUpdate;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.component.PopupWindowViewPrompt;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.cydelor.monthrentboss.utils.ConstantUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity {

	/**
	 * Page name sent to MobclickAgent; onResume and onPause must pass the same string so page
	 * start and end pair up.
	 */
	private final String mPageName = "MainActivity";

	private Button btnLeft = null;
	private TextView tvTitle = null;
	private Button btnRight = null;
	private TextView tvDate = null;
	private TextView tvName = null;
	private TextView tvExit = null;
	private GridView gridView = null;
	private TextView tvReleaseHouse = null;

	// 数据填充
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private MainAdapter adapter = null;

	/**
	 * Request code for the city picker; onActivityResult ignores results with any other code.
	 */
	private final int CODE = 100;

	private RelativeLayout layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ComponentsManager.getComponentManager().pushComponent(this);
		MyMessageActivity.isLoading = true;
		initViews(); // 初始化控件
		new CheckVersonUpdate(this);
		startService(new Intent(this, JPushService.class)); // 开启极光推送

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.GONE);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.app_name));
		btnRight = (Button) findViewById(R.id.btnRight);
		tvDate = (TextView) findViewById(R.id.tvDate);

		tvName = (TextView) findViewById(R.id.tvName);
		tvExit = (TextView) findViewById(R.id.tvExit);

		tvReleaseHouse = (TextView) findViewById(R.id.tvReleaseHouse);
		gridView = (GridView) findViewById(R.id.gridView);
		// The list is still empty here; tiles appear only once onResume calls initValues.
		adapter = new MainAdapter(this, list);

		gridView.setAdapter(adapter);
		// 列表
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A tile is identified by its localized "name" string, so names must stay distinct
				// and match those set in initValues. A tile that matches no branch does nothing.
				if (list.get(position).get("name").equals(getString(R.string.main_my_customer))) { // 我的客户

					CommonUtils.changeActivity(MainActivity.this, MyCustomerActivity.class);

				} else if (list.get(position).get("name").equals(getString(R.string.main_my_house))) { // 我的房源

					 CommonUtils.changeActivity(MainActivity.this,
					 MyHouseActivity.class);

				} else if (list.get(position).get("name").equals(getString(R.string.main_my_money))) {

					CommonUtils.changeActivity(MainActivity.this, MyMoneyActivity.class);

				} else if (list.get(position).get("name").equals(getString(R.string.main_my_cash_pledge))) { // 我的押金

					CommonUtils.changeActivity(MainActivity.this, MyCashPledgeActivity.class);

				} else if (list.get(position).get("name").equals(getString(R.string.main_my_account))) { // 我的账户

					CommonUtils.changeActivity(MainActivity.this, MyAccountActivity.class);

				} else if (list.get(position).get("name").equals(getString(R.string.main_nothing_house))) { // 无房证明

					// This tile and the decoration tile only show a "not open" toast and start no
					// screen.
					CommonUtils.showToast(MainActivity.this, getString(R.string.not_open));

				} else if (list.get(position).get("name").equals(getString(R.string.main_my_decoration))) { // 我的装修

					CommonUtils.showToast(MainActivity.this, getString(R.string.not_open));

				} else if (list.get(position).get("name").equals(getString(R.string.main_my_staff))) { // 我的员工

					CommonUtils.changeActivity(MainActivity.this, MyStaffActivity.class);

				} else if (list.get(position).get("name").equals(getString(R.string.main_my_message))) { // 我的消息

					CommonUtils.changeActivity(MainActivity.this, MyMessageActivity.class);

				} else if (list.get(position).get("name").equals(getString(R.string.main_touch_us))) { // 联系我们

					CommonUtils.changeActivity(MainActivity.this, TouchUsActivity.class);

				}

			}
		});

		// 事件
		tvExit.setOnClickListener(listener);
		// All three views share one listener that dispatches on the view id.
		tvReleaseHouse.setOnClickListener(listener);
		btnRight.setOnClickListener(listener);

	}

	/**
	 * 初始化数据
	 */
	private void initValues() {
		// 数据填充
		list.clear();

		// 我的客户
		HashMap<String, String> item1 = new HashMap<String, String>();
		// The list was cleared above so repeated resumes don't append duplicate tiles. "icon"
		// holds the drawable resource id as a decimal string because the map only stores strings.
		item1.put("icon", String.valueOf(R.drawable.icon_main_my_customer));
		item1.put("name", getString(R.string.main_my_customer));
		list.add(item1);
		// 我的房源
		HashMap<String, String> item2 = new HashMap<String, String>();
		item2.put("icon", String.valueOf(R.drawable.icon_main_my_house));
		item2.put("name", getString(R.string.main_my_house));
		list.add(item2);

		HashMap<String, String> item3 = new HashMap<String, String>();
		item3.put("icon", String.valueOf(R.drawable.icon_main_my_money));
		item3.put("name", getString(R.string.main_my_money));
		list.add(item3);

		// 我的押金
		HashMap<String, String> item4 = new HashMap<String, String>();
		item4.put("icon", String.valueOf(R.drawable.icon_main_my_cash_pledge));
		item4.put("name", getString(R.string.main_my_cash_pledge));
		list.add(item4);

		// Staff, no-house and decoration tiles need a login with a non-empty role equal to
		// ConstantUtils.ROLE. For that role the grid has 10 tiles (customer, house, money, pledge,
		// staff, no-house, decoration, account, message, contact); otherwise it has 6.
		if (ConstantUtils.loginBean != null
				&& !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())) {
			if(ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {
				// 我的员工
				HashMap<String, String> item5 = new HashMap<String, String>();
				item5.put("icon", String.valueOf(R.drawable.icon_main_my_staff));
				item5.put("name", getString(R.string.main_my_staff));
				list.add(item5);
				// 无房证明
			    HashMap<String, String> item6 = new HashMap<String, String>();
				item6.put("icon",
						String.valueOf(R.drawable.icon_main_nothing_house));
				item6.put("name", getString(R.string.main_nothing_house));
				list.add(item6);
				// 我的装修
				HashMap<String, String> item7 = new HashMap<String, String>();
				item7.put("icon",
						String.valueOf(R.drawable.icon_main_my_decoration));
				item7.put("name", getString(R.string.main_my_decoration));
				list.add(item7);
			}

		}

		// 我的账户
		HashMap<String, String> item8 = new HashMap<String, String>();
		item8.put("icon", String.valueOf(R.drawable.icon_main_my_account));
		item8.put("name", getString(R.string.main_my_account));
		list.add(item8);

		// 我的消息
		HashMap<String, String> item9 = new HashMap<String, String>();
		item9.put("icon", String.valueOf(R.drawable.icon_main_my_message));
		item9.put("name", getString(R.string.main_my_message));
		list.add(item9);

		// The same role check is repeated so the contact tile comes last, after messages.
		if (ConstantUtils.loginBean != null
				&& !TextUtils.isEmpty(ConstantUtils.loginBean.getRoleID())) {
			if(ConstantUtils.ROLE.equals(ConstantUtils.loginBean.getRoleID())) {
				// 联系我们
				HashMap<String, String> item10 = new HashMap<String, String>();
				item10.put("icon", String.valueOf(R.drawable.icon_main_touch_us));
				item10.put("name", getString(R.string.main_touch_us));
				list.add(item10);
			}
		}
		// Tells the grid to redraw from the rebuilt list.
		adapter.notifyDataSetChanged();

	}

	/**
	 * 系统当前时间
	 * 
	 * @return
	 */
	private String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar.MONTH counts from zero, so January (0) becomes 1.
		int month = c.get(Calendar.MONTH) + 1;// 获取当前月份
		int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int week = c.get(Calendar.DAY_OF_WEEK);// 获取当前星期的第几天

		// Arguments go in the order year, month, day, weekday label and must match the
		// placeholders in main_date_format.
		return String.format(getString(R.string.main_date_format), year, month,
				day, getDay(week));
	}

	/**
	 * 星期几
	 * 
	 * @param week
	 * @return
	 */
	private String getDay(int week) {
		// Stays empty if week falls outside Calendar.SUNDAY..SATURDAY (1..7); each branch puts the
		// Chinese weekday character into the week template.
		String dayStr = "";

		if (Calendar.SUNDAY == week) {
			dayStr = String.format(getString(R.string.week), "日");
		} else if (Calendar.MONDAY == week) {
			dayStr = String.format(getString(R.string.week), "一");
		} else if (Calendar.TUESDAY == week) {
			dayStr = String.format(getString(R.string.week), "二");
		} else if (Calendar.WEDNESDAY == week) {
			dayStr = String.format(getString(R.string.week), "三");
		} else if (Calendar.THURSDAY == week) {
			dayStr = String.format(getString(R.string.week), "四");
		} else if (Calendar.FRIDAY == week) {
			dayStr = String.format(getString(R.string.week), "五");
		} else if (Calendar.SATURDAY == week) {
			dayStr = String.format(getString(R.string.week), "六");
		}

		return dayStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the picker closes without a result intent; resultCode itself is not
		// checked.
		if (requestCode == CODE && data != null) {

			// Each extra is handled on its own, and an empty one leaves the earlier value. Saving
			// to preferences lets onResume, which runs after this, reload it.
			if (!TextUtils.isEmpty(data.getStringExtra("cityId"))) {
				ConstantUtils.cityId = data.getStringExtra("cityId");
				CommonUtils.saveSharedPreferences(this, getString(R.string.cityId), ConstantUtils.cityId);
			}

			if (!TextUtils.isEmpty(data.getStringExtra("cityName"))) {
				ConstantUtils.cityName = data.getStringExtra("cityName");
				CommonUtils.saveSharedPreferences(this, getString(R.string.cityName), ConstantUtils.cityName);
				// The button changes only when a name came back; onResume sets it again right
				// after from preferences.
				btnRight.setText(ConstantUtils.cityName);
			}

		}

	}

	/**
	 * 事件监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvExit: // 退出

				// The prompt is attached to the root layout; its callback clears the login and
				// opens LoginActivity.
				new PopupWindowViewPrompt(MainActivity.this, layout,
						getString(R.string.are_you_logout),
						new PopupWindowViewPrompt.OnPopupWindowViewPromptListener() {

							@Override
							public void handler() {
								// Cleared so later screens don't see the old login, including the
								// role that decides which tiles appear.
								ConstantUtils.loginBean = null;
								CommonUtils.changeActivity(MainActivity.this,
										LoginActivity.class);
							}
						});

				break;
			case R.id.tvReleaseHouse: // 发布房源

				CommonUtils.changeActivity(MainActivity.this, AddHouseActivity.class);
				break;
			case R.id.btnRight: // 切换城市

				Intent intent = new Intent(MainActivity.this, ChooseCityActivity.class);
				intent.putExtra("type", ConstantUtils.CITY);
				// The result comes back to onActivityResult under CODE.
				startActivityForResult(intent, CODE);

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Page start is reported before the session resume, and onPause reports them in the same
		// order.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		// Rebuilt on every resume so a new login with a different role gets the matching tiles.
		initValues();

		tvDate.setText(getCurrentDate());

		// 老板名称
		if (ConstantUtils.loginBean != null
				&& !TextUtils.isEmpty(ConstantUtils.loginBean.getName())) {
			tvName.setText(ConstantUtils.loginBean.getName());
		}

		// Saved values replace the static fields only when non-empty; otherwise the current
		// ConstantUtils values stay and are shown.
		String cityId = CommonUtils.getSharedPreferences(this,
				getString(R.string.cityId));
		String cityName = CommonUtils.getSharedPreferences(this,
				getString(R.string.cityName));

		if (!TextUtils.isEmpty(cityId)) {
			ConstantUtils.cityId = cityId;
		}
		if (!TextUtils.isEmpty(cityName)) {
			ConstantUtils.cityName = cityName;
		}
		btnRight.setText(ConstantUtils.cityName);
		// The push city name copies the displayed city once it has been reloaded.
		ConstantUtils.JPushCityName = ConstantUtils.cityName;

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and passed to CommonUtils.exitSystem; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CommonUtils.exitSystem(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
