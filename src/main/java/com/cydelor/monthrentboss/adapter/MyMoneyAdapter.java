/*
 * Binds income records into rows of the same five-view layout the deposit list uses: location,
 * name, time, total with a yuan unit, and a new-sign or renewal label. Text for formats and labels
 * comes from the context kept at construction.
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
import com.cydelor.monthrentboss.bean.MyMoneyDataListBean;

import java.util.List;

/**
 * 我的收入列表适配器
 * 
 * 
 */
public class MyMoneyAdapter extends BaseAdapter {

	/**
	 * 上下文环境
	 */
	private Context context;

	/**
	 * 需要展示的列表
	 */
	private List<MyMoneyDataListBean> list;
	/**
	 * 布局转换器
	 */
	private LayoutInflater inflater;

	/**
	 * 构造器
	 */
	public MyMoneyAdapter(Context context, List<MyMoneyDataListBean> list) {
		super();
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 设置控件的总个数
	 */
	@Override
	public int getCount() {
		// A null list means zero rows.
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
		if (convertView == null) {
			// Same layout as MyCashPledgeAdapter, so the five view ids are shared.
			convertView = inflater.inflate(R.layout.my_money_item, null);
			viewholder = new ViewHolder();
			viewholder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewholder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewholder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			viewholder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Location parts pass through the same empty-to-"" guard as the deposit list, so a missing
		// district, block or house number leaves a blank slot instead of "null".
		MyMoneyDataListBean bean = list.get(position);
		// 区域-小区-房号，为空时用空串
		viewholder.tvContent.setText(String.format(context.getString(R.string.my_customer_format),
				TextUtils.isEmpty(bean.getDistrictName()) ? "" : bean.getDistrictName(),
				TextUtils.isEmpty(bean.getBlockName()) ? "" : bean.getBlockName(),
				TextUtils.isEmpty(bean.getHouseNum()) ? "" : bean.getHouseNum()));
		viewholder.tvName.setText(bean.getName());
		viewholder.tvTime.setText(bean.getAddtime());
		// getTotal is handed to yuan_unit_format as given; the adapter does no arithmetic on it.
		viewholder.tvMoney.setText(String.format(context.getString(R.string.yuan_unit_format), bean.getTotal()));
		// 签约状态：1新签，2续租
		if ("1".equals(bean.getSignStatus())) {
			viewholder.tvStatus.setText(context.getString(R.string.new_sign));
		} else if ("2".equals(bean.getSignStatus())) {
			viewholder.tvStatus.setText(context.getString(R.string.relet));
		} else {
			// An unknown or null sign status blanks the label, which is needed because a reused
			// row may still show new-sign or renewal text.
			viewholder.tvStatus.setText("");
		}
		return convertView;
	}

	/**
	 * 缓存对象
	 */
	private class ViewHolder {
		TextView tvContent, tvName, tvTime, tvMoney, tvStatus;
	}

}
