/*
 * Fills the home grid from a list of string maps, each cell showing a drawable whose id is stored
 * as a decimal string under "icon" and a label under "name". "icon" must parse as an int, since
 * Integer.parseInt throws NumberFormatException on anything else.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;

import java.util.HashMap;
import java.util.List;

/**
 * 首页九宫格适配器
 * 
 * 
 */
public class MainAdapter extends BaseAdapter {

	/**
	 * 需要展示的列表，"icon"为图片资源id，"name"为名称
	 */
	private List<HashMap<String, String>> list;
	/**
	 * 布局转换器
	 */
	private LayoutInflater inflater;

	/**
	 * 构造器
	 */
	public MainAdapter(Context context, List<HashMap<String, String>> list) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置控件的总个数
	 */
	@Override
	public int getCount() {
		// A null list shows as an empty grid.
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
		// Only a missing convertView gets a new cell; a recycled one brings its holder in the tag,
		// and both views are rewritten below so no old icon or label stays.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_grid_item, null);
			viewholder = new ViewHolder();
			viewholder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
			viewholder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// 图标为String.valueOf(R.drawable.xxx)
		viewholder.imgView.setImageResource(Integer.parseInt(list.get(position).get("icon")));
		viewholder.tvTitle.setText(list.get(position).get("name"));
		return convertView;
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		ImageView imgView;
		TextView tvTitle;
	}

}
