/*
 * Lists rental platform choices by title for a pop-up list. It uses the same HouseCommTypeDataBean
 * as the facility grid but ignores its isChecked flag, so no selected state is drawn here.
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
 * 出租平台（户型）选择列表适配器
 * 
 * 
 */
public class RentFlatformAdapter extends BaseAdapter {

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
	public RentFlatformAdapter(Context context, List<HouseCommTypeDataBean> list) {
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
		// Reuses a recycled row and its tagged holder when given one; the title is reset on every
		// bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_rent_flatform_list_item, null);
			viewholder = new ViewHolder();
			viewholder.tvRentPlatformName = (TextView) convertView.findViewById(R.id.tvRentPlatformName);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Only getTitle is read from the bean.
		viewholder.tvRentPlatformName.setText(list.get(position).getTitle());
		return convertView;
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		TextView tvRentPlatformName;
	}

}
