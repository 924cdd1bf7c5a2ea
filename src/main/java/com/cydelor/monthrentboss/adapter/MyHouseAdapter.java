/*
 * Builds one row view per MyHouseDataListBean for a list widget, reusing inflated rows through a
 * holder stored in each view's tag. Each row shows a district/block/house title, the room count,
 * and either a vacant-room count or a filled marker, chosen by the item's unrent count. When
 * selection mode is on, a choose button shows the item's isChecked state and passes taps to the
 * listener with the row position. setShow only stores the mode flag, and rows pick it up the next
 * time they are bound.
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
import com.cydelor.monthrentboss.bean.MyHouseDataListBean;
import com.cydelor.monthrentboss.component.OnListItemListener;

import java.util.List;

public class MyHouseAdapter extends BaseAdapter {
	private Context context;
	private List<MyHouseDataListBean> list;
	private LayoutInflater inflater;
	
	/** 标题中的区域、楼栋、房号 */
	private String areaName = "";
	private String buildName = "";
	private String houseName = "";
	
	/**
	 * Selection mode read on every getView call; false hides the choose button on every row.
	 */
	private boolean isShow = false;
	private OnListItemListener onListItemListener;
	
	public MyHouseAdapter(Context context, List<MyHouseDataListBean> list, OnListItemListener onListItemListener) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.onListItemListener = onListItemListener;
	}
	
	/**
	 * Does not refresh the list itself, so rows already on screen keep their old mode until they
	 * are rebound.
	 */
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index the list directly, so
		// they expect it to be non-null.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_house_item, null);
			holder = new ViewHolder();
			holder.tvChoose = (TextView) convertView.findViewById(R.id.tvChoose);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvHouseNum = (TextView) convertView.findViewById(R.id.tvHouseNum);
			holder.tvFill = (TextView) convertView.findViewById(R.id.tvFill);
			holder.layoutEmpty = (LinearLayout) convertView.findViewById(R.id.layoutEmpty);
			holder.tvRoomNum = (TextView) convertView.findViewById(R.id.tvRoomNum);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset before each row so a part missing from this item shows as an empty string instead
		// of the previous row's value.
		areaName = "";
		buildName = "";
		houseName = "";
		if (!TextUtils.isEmpty(list.get(position).getDistrictName())) {
			areaName = list.get(position).getDistrictName();
		}
		if (!TextUtils.isEmpty(list.get(position).getBlockName())) {
			buildName = list.get(position).getBlockName();
		}
		if (!TextUtils.isEmpty(list.get(position).getHouseNum())) {
			houseName = list.get(position).getHouseNum();
		}
		// The format string receives the three parts in the order area, block, house.
		holder.tvTitle.setText(String.format(context.getString(
				R.string.my_customer_format), areaName, buildName, houseName));
		holder.tvHouseNum.setText(list.get(position).getRoomCount());
		
		// For example, an unrent count of "3" shows the vacancy layout with 3, while "0", null or
		// an empty string shows the filled marker instead.
		if (!TextUtils.isEmpty(list.get(position).getUnrentCount()) && !"0".equals(list.get(position).getUnrentCount())) {
			holder.tvFill.setVisibility(View.GONE);
			holder.layoutEmpty.setVisibility(View.VISIBLE);
			holder.tvRoomNum.setText(list.get(position).getUnrentCount());
		} else {
			holder.tvFill.setVisibility(View.VISIBLE);
			holder.layoutEmpty.setVisibility(View.GONE);
		}
		
		// Both branches set visibility explicitly because a recycled row may still carry the other
		// state.
		if (isShow) {
			holder.tvChoose.setVisibility(View.VISIBLE);
			// Only the value 1 counts as checked; any other value shows the unchecked icon.
			if (1 == list.get(position).getIsChecked()) {
				holder.tvChoose.setBackgroundResource(R.drawable.icon_my_customer_choose_s);
			} else {
				holder.tvChoose.setBackgroundResource(R.drawable.icon_my_customer_choose_n);
			}
			// The listener is set again on each bind so that it captures this row's position and
			// not the position the recycled view last held.
			holder.tvChoose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onListItemListener.handler(position);
				}
			});
		} else {
			holder.tvChoose.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, created once per inflated row and reused through the tag.
	 */
	private class ViewHolder {
		TextView tvChoose;
		TextView tvFill;
		TextView tvTitle;
		TextView tvHouseNum;
		TextView tvRoomNum;
		LinearLayout layoutEmpty;
	}
}
