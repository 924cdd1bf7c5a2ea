/*
 * Shows the landlord's houses on three swipeable pages: all, filled and empty. A row of three tab
 * buttons stays in step with the ViewPager. Clicking a tab selects its button and moves the pager.
 * Swiping calls the same setButton helper, so the selected button always follows the visible page.
 * Fragments can hide or show the release-house button through the handlerFragment callback. That
 * button opens AddHouseActivity, and the left button closes the screen.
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
import com.cydelor.monthrentboss.component.OnFragmentListener;
import com.cydelor.monthrentboss.fragment.MyHouseAllFragment;
import com.cydelor.monthrentboss.fragment.MyHouseEmptyFragment;
import com.cydelor.monthrentboss.fragment.MyHouseFillFragment;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的房源
 *
 */
public class MyHouseActivity extends FragmentActivity implements OnFragmentListener {
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private ViewPager viewPager = null;
	private TextView tvReleaseHouse = null;
	private MyHouseAllFragment myHouseAll = null;
	private MyHouseFillFragment myHouseFill = null;
	private MyHouseEmptyFragment myHouseEmpty = null;
	/**
	 * Button order must match the fragment order in list, because setButton uses a pager position
	 * directly as an index into this array.
	 */
	private Button[] tabs = null;
	private List<Fragment> list = new ArrayList<Fragment>();
	private MyCustomerAdapter adapter = null;
	/**
	 * Page picked by the last tab click; an unrecognised view id leaves it unchanged, so the pager
	 * goes back to the previously clicked page.
	 */
	private int index = 0;
	/**
	 * Button currently marked selected, kept so setButton can clear just that one; starts at 0 to
	 * match tabs[0] being selected in initViews.
	 */
	private int currentTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_house);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		initFragment();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_house));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of 3 covers every other page of this three-page pager, so no fragment is torn
		// down while swiping between tabs.
		viewPager.setOffscreenPageLimit(3);
		tvReleaseHouse = (TextView) findViewById(R.id.tvReleaseHouse);
		tabs = new Button[3];
		tabs[0] = (Button) findViewById(R.id.btnMyHouseAll);
		tabs[1] = (Button) findViewById(R.id.btnMyHouseFill);
		tabs[2] = (Button) findViewById(R.id.btnMyHouseEmpty);
		tabs[0].setSelected(true);
		btnLeft.setOnClickListener(listener);
		tvReleaseHouse.setOnClickListener(listener);
	}
	
	private void initFragment() {
		myHouseAll = new MyHouseAllFragment();
		myHouseFill = new MyHouseFillFragment();
		myHouseEmpty = new MyHouseEmptyFragment();
		list.add(myHouseAll);
		list.add(myHouseFill);
		list.add(myHouseEmpty);
		adapter = new MyCustomerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Swipes reach the tabs only through onPageSelected; the scroll callbacks are not needed.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setButton(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	/**
	 * Maps the clicked tab's id to a page. If setCurrentItem then fires onPageSelected, setButton
	 * runs a second time with the same position, which changes nothing.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btnMyHouseAll:
			index = 0;
			break;
		case R.id.btnMyHouseFill:
			index = 1;
			break;
		case R.id.btnMyHouseEmpty:
			index = 2;
			break;
		}
		setButton(index);
		viewPager.setCurrentItem(index);
	}

	/**
	 * Example: with currentTabIndex 0 and pos 2, tabs[0] is cleared, tabs[2] is selected and
	 * currentTabIndex becomes 2; pos must be 0 to 2.
	 */
	private void setButton(int pos) {
		tabs[currentTabIndex].setSelected(false);
		tabs[pos].setSelected(true);
		currentTabIndex = pos;
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden before either action, whichever button was pressed.
			CommonUtils.hiddenKeyBoard(MyHouseActivity.this);
			switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			case R.id.tvReleaseHouse:
				CommonUtils.changeActivity(MyHouseActivity.this, AddHouseActivity.class);
				break;
			}
		}
	};

	@Override
	public void handlerFragment(boolean isHidden) {
		if (isHidden) {
			tvReleaseHouse.setVisibility(View.GONE);
		} else {
			tvReleaseHouse.setVisibility(View.VISIBLE);
		}
	}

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
