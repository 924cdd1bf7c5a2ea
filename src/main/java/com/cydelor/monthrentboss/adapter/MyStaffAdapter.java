/*
 * Lists staff members as rows of name and mobile number, binding each MyStaffDataBean's fields as
 * plain text and reusing rows through a tag-held ViewHolder.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.bean.MyStaffDataBean;

import java.util.List;

/**
 * 我的员工列表适配器
 * 
 * 
 */
public class MyStaffAdapter extends BaseAdapter {

	/**
	 * 需要展示的列表
	 */
	private List<MyStaffDataBean> list;
	/**
	 * 布局转换器
	 */
	private LayoutInflater inflater;

	/**
	 * 构造器
	 */
	public MyStaffAdapter(Context context, List<MyStaffDataBean> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置控件的总个数
	 */
	@Override
	public int getCount() {
		// A null list counts as empty, so no row is asked for.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 创建view bean的过程
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// A fresh row is built only when the list view offers none to recycle; both text fields
		// are set below on every bind, so reused rows carry no old data.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_staff_item, null);
			viewholder = new ViewHolder();
			viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewholder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tvName.setText(list.get(position).getName());
		// The mobile string is shown as stored; no formatting or dialing is done here.
		viewholder.tvPhone.setText(list.get(position).getMobile());
		return convertView;
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		TextView tvName, tvPhone;
	}

}
