/*
 * Lists cities, districts or business areas, each row showing a name. At the start of each new
 * initial letter, a row also shows an uppercase letter header taken from the bean's pinyin. Data
 * arrives through setList rather than the constructor. A tap on a row hands the bean's id and name
 * to the listener given at construction.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.bean.CityDataBean;

import java.util.List;

/**
 * 选择城市/区域/商圈列表适配器
 * 
 * 
 */
public class ChooseCityAdapter extends BaseAdapter {

	/**
	 * 需要展示的列表
	 */
	private List<CityDataBean> list;
	/**
	 * 布局转换器
	 */
	private LayoutInflater inflater;
	/**
	 * 列表项被点击的监听
	 */
	private OnCityListItemListener onCityListItemListener;

	/**
	 * 构造器
	 */
	public ChooseCityAdapter(Context context, OnCityListItemListener onCityListItemListener) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.onCityListItemListener = onCityListItemListener;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 *            城市列表
	 */
	public void setList(List<CityDataBean> list) {
		// Only swaps the reference; rows change when the list view next asks the adapter, such as
		// after notifyDataSetChanged.
		this.list = list;
	}

	/**
	 * 设置控件的总个数
	 */
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_city_list_item, null);
			viewholder = new ViewHolder();
			viewholder.layoutParent = (LinearLayout) convertView.findViewById(R.id.list_item_parent_layout);
			viewholder.tvFirstChar = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			viewholder.tvName = (TextView) convertView.findViewById(R.id.text_website_name);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// The header test compares this item's letter with the previous item's, so headers group
		// only when the list is sorted by pinyin; e.g. beijing, baoding, chengdu show B, nothing,
		// C.
		final CityDataBean bean = list.get(position);
		// 首字母与上一项不同时显示字母提示，没有拼音（商圈）时不显示
		String firstChar = getFirstChar(bean.getPinyin());
		if (TextUtils.isEmpty(firstChar)
				|| (position > 0 && firstChar.equals(getFirstChar(list.get(position - 1).getPinyin())))) {
			viewholder.tvFirstChar.setVisibility(View.GONE);
		} else {
			viewholder.tvFirstChar.setVisibility(View.VISIBLE);
			viewholder.tvFirstChar.setText(firstChar);
		}
		viewholder.tvName.setText(bean.getName());
		// 点击时返回{id, name}
		viewholder.layoutParent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set again on each bind and captures this bind's bean, so a
				// recycled row reports the item it now shows; the constructor's listener must not
				// be null.
				onCityListItemListener.result(new String[] { bean.getId(), bean.getName() });
			}
		});
		return convertView;
	}

	/**
	 * 获取拼音的大写首字母
	 * 
	 * @param pinyin
	 *            拼音
	 * @return 首字母，没有拼音时为空串
	 */
	private String getFirstChar(String pinyin) {
		// e.g. "shanghai" gives "S"; null or empty pinyin gives "", which hides the header.
		return TextUtils.isEmpty(pinyin) ? "" : pinyin.substring(0, 1).toUpperCase();
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		LinearLayout layoutParent;
		TextView tvFirstChar, tvName;
	}

	/**
	 * 列表项点击的回调
	 */
	public interface OnCityListItemListener {
		/**
		 * @param city
		 *            [0]为id，[1]为名称
		 */
		void result(String[] city);
	}

}
