/*
 * Shows cancelled contracts with the same rows, data and item callback as ContractSignAdapter,
 * adding nothing beyond a pass-through constructor.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;

import com.cydelor.monthrentboss.bean.ContractSignDataBean;
import com.cydelor.monthrentboss.component.OnListItemListener;

import java.util.List;

/**
 * 撤销列表适配器：与已签列表相同的行
 */
public class ConstractCancelAdapter extends ContractSignAdapter {

	public ConstractCancelAdapter(Context context,
			List<ContractSignDataBean> list,
			OnListItemListener onListItemListener) {
		super(context, list, onListItemListener);
	}
}
