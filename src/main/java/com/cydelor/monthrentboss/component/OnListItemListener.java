/*
 * Single-method callback that receives the position of the clicked row.
 */
package com.cydelor.monthrentboss.component;

/**
 * 列表条目点击回调
 */
public interface OnListItemListener {
	public void handler(int position);
}
