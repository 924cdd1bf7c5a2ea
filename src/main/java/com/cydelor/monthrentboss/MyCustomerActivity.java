/*
 * Shows the user's customers as four contract pages in a ViewPager, each paired with a tab button
 * at the same index in tabs and list. Tab clicks and page swipes both go through setButton, which
 * keeps one tab selected and tracks it in currentTabIndex. Results from started activities are
 * sent to one of the four fragments, chosen by the "type" extra.
 */
package com.cydelor.monthrentboss;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydelor.monthrentboss.adapter.MyCustomerAdapter;
import com.cydelor.monthrentboss.component.ComponentsManager;
import com.cydelor.monthrentboss.fragment.ContractCancelFragment;
import com.cydelor.monthrentboss.fragment.ContractExtensionFragment;
import com.cydelor.monthrentboss.fragment.ContractExtensionWarnFragment;
import com.cydelor.monthrentboss.fragment.ContractSignFragment;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/** 我的客户 
 *
 */
public class MyCustomerActivity extends FragmentActivity {
	private Button btnLeft = null;
	private TextView tvTitle = null;
	private ViewPager viewPager = null;
	private ContractSignFragment contractSign = null;
	private ContractExtensionWarnFragment contractExtensionWarn = null;
	private ContractExtensionFragment contractExtension = null;
	private ContractCancelFragment contractCancel = null;
	/**
	 * Holds the four tab buttons in the same order as the fragments in list, so one index picks
	 * both a tab and a page.
	 */
	private Button[] tabs = null;
	private List<Fragment> list = new ArrayList<Fragment>();
	private MyCustomerAdapter adapter = null;
	/**
	 * Last index picked by onTabClicked; an unknown view ID leaves it unchanged, so the previous
	 * tab is chosen again.
	 */
	private int index = 0;
	/**
	 * Index of the tab now marked selected; starts at 0 to match tabs[0].setSelected(true) in
	 * initViews.
	 */
	private int currentTabIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_customer);
		ComponentsManager.getComponentManager().pushComponent(this);
		initViews();
		initFragment();
	}

	private void initViews() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.main_my_customer));
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// A limit of 4 keeps every other page loaded, so fragment state survives switching tabs.
		viewPager.setOffscreenPageLimit(4);
		tabs = new Button[4];
		tabs[0] = (Button) findViewById(R.id.btnContractSign);
		tabs[1] = (Button) findViewById(R.id.btnContractExtensionWarn);
		tabs[2] = (Button) findViewById(R.id.btnContractExtension);
		tabs[3] = (Button) findViewById(R.id.btnContractCancel);
		tabs[0].setSelected(true);
		btnLeft.setOnClickListener(listener);
	}

	private void initFragment() {
		contractSign = new ContractSignFragment();
		contractExtensionWarn = new ContractExtensionWarnFragment();
		contractExtension = new ContractExtensionFragment();
		contractCancel = new ContractCancelFragment();
		
		list.add(contractSign);
		list.add(contractExtensionWarn);
		list.add(contractExtension);
		list.add(contractCancel);
		adapter = new MyCustomerAdapter(getSupportFragmentManager() , list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		// Swiping changes the page without a tab click, so this listener keeps the tab highlight
		// in step with the page.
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
	
	/**
	 * Public with a single View parameter, the signature a layout onClick attribute needs; the IDs
	 * map to indices 0 to 3 in tab order.
	 */
	public void onTabClicked(View view) {
		switch (view.getId()) {
		case R.id.btnContractSign:
			index = 0;
			break;
		case R.id.btnContractExtensionWarn:
			index = 1;
			break;
		case R.id.btnContractExtension:
			index = 2;
			break;
		case R.id.btnContractCancel:
			index = 3;
			break;
		}
		// setButton gives the same result when called twice, so a second call from onPageSelected
		// after setCurrentItem does no harm.
		setButton(index);
		viewPager.setCurrentItem(index);
	}
	
	/**重置背景图*/
	private void setButton(int position) {
		tabs[currentTabIndex].setSelected(false);
		tabs[position].setSelected(true);
		currentTabIndex = position;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results carrying MyStaffActivity.RESULT_CODE are handled; the "type" extra then
		// picks which contract fragment gets the data.
		if (resultCode == MyStaffActivity.RESULT_CODE) {
			if (data != null) {
				if (!TextUtils.isEmpty(data.getStringExtra("type"))) {
					if (MyStaffActivity.SIGN.equals(data.getStringExtra("type"))) {
						if (contractSign != null)
							contractSign.setOnActivityResult(data);
					} else if (MyStaffActivity.EXTENSION_WARN.equals(data
							.getStringExtra("type"))) {
						if (contractExtensionWarn != null)
							contractExtensionWarn.setOnActivityResult(data);
					} else if (MyStaffActivity.EXTENSION.equals(data.getStringExtra("type"))) {
						if (contractExtension != null)
							contractExtension.setOnActivityResult(data);
					} else if (MyStaffActivity.CANCEL.equals(data.getStringExtra("type"))) {
						if (contractCancel != null)
							contractCancel.setOnActivityResult(data);
					}
				}
			}
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before any click is handled, so it does not stay open after
			// the page closes.
			CommonUtils.hiddenKeyBoard(MyCustomerActivity.this);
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
