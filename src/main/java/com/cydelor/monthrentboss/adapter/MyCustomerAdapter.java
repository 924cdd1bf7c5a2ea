/*
 * Supplies a fixed list of fragments to a ViewPager, page n being list element n; the pager
 * screens build that list before creating the adapter.
 */
package com.cydelor.monthrentboss.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器（我的客户、我的房源、我的收入、我的押金共用）
 * 
 * 
 */
public class MyCustomerAdapter extends FragmentPagerAdapter {

	/**
	 * 需要展示的Fragment
	 */
	private List<Fragment> list;

	/**
	 * 构造器
	 */
	public MyCustomerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		// A null list means no pages.
		return list == null ? 0 : list.size();
	}

}
