/*
 * Shows the deposit screen as two swipeable pages, one fragment per refund state, with a pair of
 * tab buttons kept in step with the pager. initViews must run before initFragment, because
 * initFragment uses the pager and tab array that initViews fills. Page changes arrive two ways: a
 * swipe through onPageSelected and a tab tap through onTabClicked. Both go through setButton,
 * which uses currentTabIndex to clear the old tab before marking the new one. The back button
 * hides the keyboard and finishes the activity, and onResume/onPause report the session to the
 * analytics agent.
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
import com.cydelor.monthrentboss.fragment.CashPledgeAlreadyBackFragment;
import com.cydelor.monthrentboss.fragment.CashPledgeNoBackFragment;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 我的押金
 *
 */
public class MyCashPledgeActivity extends FragmentActivity {
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private ViewPager viewPager = null;
	/**
	 * Index 0 and 1 match the page order built in initFragment, so a page position can index this
	 * array directly.
	 */
	private Button[] tabs = null;
	private List<Fragment> list = new ArrayList<Fragment>();
	private MyCustomerAdapter adapter = null;
	private int index = 0;
	/**
	 * Tab currently shown as selected; it starts at 0 because initViews selects tabs[0] and the
	 * pager opens on page 0.
	 */
	private int currentTabIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_pledge);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		initFragment();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_cash_pledge));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(2);
		tabs = new Button[2];
		tabs[0] = (Button) findViewById(R.id.btnNoBack);
		tabs[1] = (Button) findViewById(R.id.btnAlreadyBack);
		tabs[0].setSelected(true);
		btnLeft.setOnClickListener(listener);
	}

	private void initFragment() {
		list.add(new CashPledgeNoBackFragment());
		list.add(new CashPledgeAlreadyBackFragment());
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
		case R.id.btnNoBack:
			index = 0;
			break;
		case R.id.btnAlreadyBack:
			index = 1;
			break;
		}
		// With an unknown view id, index keeps its last value, so the previously chosen page is
		// selected again.
		setButton(index);
		viewPager.setCurrentItem(index);
	}
	
	/**重置背景图*/
	private void setButton(int position) {
		tabs[currentTabIndex].setSelected(false);
		tabs[position].setSelected(true);
		currentTabIndex = position;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonUtils.hiddenKeyBoard(MyCashPledgeActivity.this);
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
