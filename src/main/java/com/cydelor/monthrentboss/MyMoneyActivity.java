/*
 * Shows the income screen as three swipeable pages (all, new rentals, renewals), each a fragment,
 * with three tab buttons that mirror the current page. initViews has to run first, since
 * initFragment attaches the adapter to the pager it finds. A swipe reaches setButton through
 * onPageSelected, and a tab tap reaches it through onTabClicked, which also moves the pager.
 * currentTabIndex records which button is lit, so only that one is cleared. Back hides the
 * keyboard and closes the screen, and resume/pause are reported to the analytics agent.
 */
package com.cydelor.monthrentboss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydelor.monthrentboss.adapter.MyCustomerAdapter;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.fragment.MyMoneyAllFragment;
import com.cydelor.monthrentboss.fragment.MyMoneyNewFragment;
import com.cydelor.monthrentboss.fragment.MyMoneyReletFragment;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 我的收入
 *
 */
public class MyMoneyActivity extends FragmentActivity {
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private ViewPager viewPager = null;
	private Button[] tabs = null;
	private List<Fragment> list = new ArrayList<Fragment>();
	private MyCustomerAdapter adapter = null;
	private int index = 0;
	/**
	 * Must always name the lit button; it starts at 0 to match tabs[0] being selected in
	 * initViews.
	 */
	private int currentTabIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		initFragment();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_money));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of 3 with three pages keeps every fragment loaded, so changing tabs does not
		// rebuild them.
		viewPager.setOffscreenPageLimit(3);
		tabs = new Button[3];
		tabs[0] = (Button) findViewById(R.id.btnAll);
		tabs[1] = (Button) findViewById(R.id.btnNewRent);
		tabs[2] = (Button) findViewById(R.id.btnRelet);
		tabs[0].setSelected(true);
		btnLeft.setOnClickListener(listener);
	}

	private void initFragment() {
		list.add(new MyMoneyAllFragment());
		list.add(new MyMoneyNewFragment());
		list.add(new MyMoneyReletFragment());
		adapter = new MyCustomerAdapter(getSupportFragmentManager() , list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setButton(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btnAll:
			index = 0;
			break;
		case R.id.btnNewRent:
			index = 1;
			break;
		case R.id.btnRelet:
			index = 2;
			break;
		}
		setButton(index);
		viewPager.setCurrentItem(index);
	}
	
	/**重置背景图*/
	private void setButton(int position) {
		// Clearing the old tab first leaves exactly one button selected; a position of 3 or more
		// would throw, as tabs holds three buttons.
		tabs[currentTabIndex].setSelected(false);
		tabs[position].setSelected(true);
		currentTabIndex = position;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.hiddenKeyBoard(MyMoneyActivity.this);
			switch (v.getId()) {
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
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
