/*
 * Lists facility options by title and paints each one with a selected or unselected background
 * from its isChecked flag. It only reads the flag, so selection is changed on the beans elsewhere
 * and appears after the list refreshes.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.bean.HouseCommTypeDataBean;

import java.util.List;

/**
 * 配套设施（房间配置）多选适配器
 * 
 * 
 */
public class AddHouseTypeAdapter extends BaseAdapter {

	/**
	 * 需要展示的列表
	 */
	private List<HouseCommTypeDataBean> list;
	/**
	 * 布局转换器
	 */
	private LayoutInflater inflater;

	/**
	 * 构造器
	 */
	public AddHouseTypeAdapter(Context context, List<HouseCommTypeDataBean> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置控件的总个数
	 */
	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are not reached with it.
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
		// A new row is inflated only when no recycled view is offered; the holder saved in the tag
		// avoids repeated findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_house_type_item, null);
			viewholder = new ViewHolder();
			viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tvName.setText(list.get(position).getTitle());
		// isChecked为"1"时显示选中背景
		if ("1".equals(list.get(position).getIsChecked())) {
			// Both branches set a background, so a recycled row never keeps the state of the item
			// it showed before.
			viewholder.tvName.setBackgroundResource(R.drawable.shape_add_house_type_s);
		} else {
			viewholder.tvName.setBackgroundResource(R.drawable.shape_add_house_type_n);
		}
		return convertView;
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		TextView tvName;
	}

}
