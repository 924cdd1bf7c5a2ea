/*
 * Single-method callback implemented by the host screen and called by its fragments.
 */
package com.cydelor.monthrentboss.component;

/**
 * Fragment通知宿主页面：isHidden为true时隐藏宿主的底部栏，false时显示
 */
public interface OnFragmentListener {
	public void handlerFragment(boolean isHidden);
}
