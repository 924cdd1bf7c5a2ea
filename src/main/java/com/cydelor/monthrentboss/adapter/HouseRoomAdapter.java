/*
 * Binds HouseRoomDataBean rows to a list layout that shows room title, original price, platform
 * price and a status line, and reports taps on the status line to the OnListItemListener. The
 * status comes from the two getPlatformName overloads. The first overload decides between not
 * rented, rented and a platform name, and the second looks up the platform id in platList.
 * platList starts empty and is replaced only by a non-null list from setPlatForm, so until then
 * every room shows the not-rented text.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.bean.HouseCommTypeDataBean;
import com.cydelor.monthrentboss.bean.HouseRoomDataBean;
import com.cydelor.monthrentboss.component.OnListItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间列表适配器
 * 
 * 
 */
public class HouseRoomAdapter extends BaseAdapter {

	private Context context;
	private List<HouseRoomDataBean> list;
	private LayoutInflater inflater;
	/**
	 * Receives the row position when a row's status text is tapped.
	 */
	private OnListItemListener onListItemListener;
	/**
	 * 各个平台的名称
	 */
	private List<HouseCommTypeDataBean> platList = new ArrayList<HouseCommTypeDataBean>();

	public HouseRoomAdapter(Context context, List<HouseRoomDataBean> list,
			OnListItemListener onListItemListener) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.onListItemListener = onListItemListener;
	}

	/**
	 * 设置平台
	 * 
	 * @param list
	 *            平台列表，为null时不做修改
	 */
	public void setPlatForm(List<HouseCommTypeDataBean> list) {
		if (list != null) {
			// The list is kept by reference, so later changes the caller makes to it show at the
			// next bind.
			platList = list;
		}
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
			convertView = inflater.inflate(R.layout.house_room_list_item, null);
			viewholder = new ViewHolder();
			viewholder.tvRoomName = (TextView) convertView.findViewById(R.id.tvRoomName);
			viewholder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			viewholder.tvPlatMoney = (TextView) convertView.findViewById(R.id.tvPlatMoney);
			viewholder.tvPlatform = (TextView) convertView.findViewById(R.id.tvPlatform);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// 设置房间名称
		viewholder.tvRoomName.setText(list.get(position).getTitle());
		// 设置原价
		viewholder.tvMoney.setText(String.format(
				context.getString(R.string.original_cast_format,
				list.get(position).getPrice())));
		// 设置平台价
		viewholder.tvPlatMoney.setText(String
				.format(context.getString(R.string.flatform_cast_format, list
						.get(position).getFinnalPrice())));
		// 设置房源所在平台
		viewholder.tvPlatform.setText(getPlatformName(list.get(position)
				.getIsSelect(), list.get(position).getAttrID(), list.get(
				position).getIsrent()));
		// 设置点击事件
		viewholder.tvPlatform.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is reset on every bind, so a recycled row reports the position it
				// now shows.
				onListItemListener.handler(position);
			}
		});
		return convertView;
	}

	/**
	 * 获取平台类型的名称
	 * 
	 * @param isSelect
	 *            是否选择
	 * @param attrId
	 *            平台的id
	 * @param isRent
	 *            是否已出租
	 * @return 平台名称或出租状态
	 */
	private String getPlatformName(int isSelect, String attrId,
			String isRent) {
		// Not-rented is the default and is kept unless platforms are loaded and isRent is exactly
		// "1". With isRent "1", attrId "0" gives the rented text, and attrId "5" gives platform
		// 5's title if it is listed, otherwise the rented text.
		String result = context.getString(R.string.room_no_rent);
		if (platList != null && platList.size() > 0
				&& !TextUtils.isEmpty(attrId)
				&& !TextUtils.isEmpty(isRent)
				&& "1".equals(isRent)) {
			if ("0".equals(attrId)) {
				result = context.getString(R.string.room_already_rent);
			} else {
				String platformName = getPlatformName(attrId);
				// An id missing from platList, or a listed platform with an empty title, still
				// reads as rented.
				if (TextUtils.isEmpty(platformName)) {
					result = context.getString(R.string.room_already_rent);
				} else {
					result = platformName;
				}
			}
		}
		return result;
	}

	/**
	 * 根据平台的id获取平台名称
	 * 
	 * @param id
	 *            平台的id
	 * @return 平台名称，未找到时为空串
	 */
	private String getPlatformName(String id) {
		String result = "";
		if (!TextUtils.isEmpty(id)) {
			// Linear scan from the start, so the first matching id wins if platList holds
			// duplicates.
			for (int i = 0; i < platList.size(); i++) {
				if (id.equals(platList.get(i).getId())) {
					result = platList.get(i).getTitle();
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		/**
		 * Child views of one row, cached in its tag.
		 */
		TextView tvRoomName, tvMoney, tvPlatMoney, tvPlatform;
	}
}
