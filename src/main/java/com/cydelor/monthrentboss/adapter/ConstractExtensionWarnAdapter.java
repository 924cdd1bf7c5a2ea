/*
 * Binds ContractSignDataBean rows to a list layout that shows member name, phone, formatted add
 * time, a location line, a rent period with its month count, and an optional choose marker.
 * getView reuses rows through a ViewHolder stored in each view's tag. The areaName, buildName and
 * houseName fields are scratch state: they are reset on each getView call, filled from the current
 * bean, then formatted into one string. setShow turns the marker on or off for all rows, and a tap
 * on a shown marker passes the row position to the OnListItemListener.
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
import com.cydelor.monthrentboss.bean.ContractSignDataBean;
import com.cydelor.monthrentboss.component.OnListItemListener;

import java.util.List;

/**
 * 预警列表适配器
 * 
 * 
 */
public class ConstractExtensionWarnAdapter extends BaseAdapter {

	/**
	 * 上下文环境
	 */
	private Context context;

	/**
	 * 需要展示的列表
	 */
	private List<ContractSignDataBean> list;
	/**
	 * 布局转换器
	 */
	private LayoutInflater inflater;
	/**
	 * 每一个列表项被点击的监听
	 */
	private OnListItemListener onListItemListener;
	/**
	 * 是否显示选择框
	 */
	private boolean isShow = false;
	/**
	 * 区域
	 */
	private String areaName="";
	/**
	 * 小区
	 */
	private String buildName="";
	/**
	 * 房间 号
	 */
	private String houseName="";

	/**
	 * 构造器
	 */
	public ConstractExtensionWarnAdapter(Context context,
			List<ContractSignDataBean> list,
			OnListItemListener onListItemListener) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.onListItemListener = onListItemListener;
	}

	/**
	 * 是否展示选择框
	 * 
	 * @param isShow
	 *            是否展示
	 */
	public void setShow(boolean isShow) {
		// Only stores the flag; rows already on screen keep their marker state until getView binds
		// them again, for example after notifyDataSetChanged.
		this.isShow = isShow;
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
			// Inflating with a null parent means layout params on the XML root are not applied to
			// the row.
			convertView = inflater.inflate(R.layout.contract_extension_warn_item, null);
			viewholder = new ViewHolder();
			viewholder.tvChoose = (TextView) convertView.findViewById(R.id.tvChoose);
			viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewholder.tvPhone = (TextView) convertView
					.findViewById(R.id.tvPhone);
			viewholder.tvTime=(TextView) convertView
					.findViewById(R.id.tvTime);
			viewholder.tvContent=(TextView) convertView
					.findViewById(R.id.tvContent);
			viewholder.tvRentTime=(TextView) convertView
					.findViewById(R.id.tvRentTime);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Reset per row so a bean with an empty district, block or house number does not inherit
		// the previous row's value.
		areaName = "";
		buildName = "";
		houseName="";
		// Empty fields are cleared, so a recycled view shows none of the previous item's text.
		if (!TextUtils.isEmpty(list.get(position).getMemName())) {
			viewholder.tvName.setText(list.get(position).getMemName());
		} else {
			viewholder.tvName.setText("");
		}
		if (!TextUtils.isEmpty(list.get(position).getMemMobile())) {
			viewholder.tvPhone.setText(list.get(position).getMemMobile());
		} else {
			viewholder.tvPhone.setText("");
		}
		if (!TextUtils.isEmpty(list.get(position).getAddtime())) {
			viewholder.tvTime.setText(String.format(
					context.getString(R.string.contract_format),
					list.get(position).getAddtime()));
		} else {
			viewholder.tvTime.setText("");
		}
		if (!TextUtils.isEmpty(list.get(position).getDistrictName())) {
			areaName = list.get(position).getDistrictName();
		}
		if (!TextUtils.isEmpty(list.get(position).getBlockName())) {
			buildName = list.get(position).getBlockName();
		}
		if (!TextUtils.isEmpty(list.get(position).getHouseNum())) {
			houseName = list.get(position).getHouseNum();
		}
		// Empty parts are passed as empty strings rather than left out, so the line is always
		// written.
		viewholder.tvContent.setText(String.format(
				context.getString(R.string.my_customer_format),
				areaName, buildName,houseName));  
		// Rent period is only written when both dates exist; otherwise it is cleared.
		if (!TextUtils.isEmpty(list.get(position).getStarttime())
				&& !TextUtils.isEmpty(list.get(position).getEndtime())) {
			// The third format argument is the month count from getTime; both dates are already
			// known to be non-empty here.
			viewholder.tvRentTime.setText(String.format(
					context.getString(R.string.last_rent_format),
					list.get(position).getStarttime(), list.get(position)
							.getEndtime(), getTime(list.get(position)
							.getStarttime(), list.get(position).getEndtime())));
		} else {
			viewholder.tvRentTime.setText("");
		}
		if (isShow) {
			viewholder.tvChoose.setVisibility(View.VISIBLE);
			// Only an isChecked of 1 shows the selected image; any other value shows the
			// unselected one.
			if (1 == list.get(position).getIsChecked()) {
				viewholder.tvChoose
						.setBackgroundResource(R.drawable.icon_my_customer_choose_s);
			} else {
				viewholder.tvChoose
						.setBackgroundResource(R.drawable.icon_my_customer_choose_n);
			}
			// A new listener is set on every bind, so a recycled marker reports the row it
			// currently shows.
			viewholder.tvChoose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onListItemListener.handler(position);
				}
			});
		} else {
			// GONE rather than INVISIBLE, so the hidden marker takes no space in the row.
			viewholder.tvChoose.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		/**
		 * Cached child views of one row, kept in the row's tag to avoid repeated findViewById.
		 */
		TextView tvChoose,tvName,tvPhone,tvTime,tvContent,tvRentTime;
	}
	
	/**
	 * 获取相差月份
	 * 
	 * @param start
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @return 相差月份
	 */
	private String getTime(String start, String end) {
		// Stays empty unless both strings contain a dash and split into exactly three parts.
		String result = "";
		if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)
				&& start.contains("-") && end.contains("-")) {
			String[] str_start = start.split("-");
			String[] str_end = end.split("-");
			if (str_start != null && str_end != null && str_start.length == 3
					&& str_end.length == 3) {
				// Years and months are compared, days are ignored; a non-numeric part throws
				// NumberFormatException. 2024-11 to 2025-02 gives 12 + 2 - 11 = 3.
				int i_start = Integer.valueOf(str_start[0]) * 12 + Integer.valueOf(str_start[1]);
				int i_end = Integer.valueOf(str_end[0]) * 12 + Integer.valueOf(str_end[1]);
				// Can be negative when end precedes start: 2025-03 to 2024-12 gives 2024*12+12
				// minus 2025*12+3, which is -3.
				result = String.valueOf((i_end - i_start));

			}
		}
		return result;
	}

}
