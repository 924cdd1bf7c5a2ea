/*
 * Keeps one shared list of weakly held activities. Pages register through pushComponent, and
 * popAllComponent finishes each one that is still alive and not already finishing, then empties
 * the list.
 */
package com.cydelor.monthrentboss.component;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面管理（单例），退出程序时关闭所有页面
 */
public class ComponentsManager {

	private static ComponentsManager manager = null;
	// 弱引用，已关闭的页面不会被一直持有
	private List<WeakReference<Activity>> list = new ArrayList<WeakReference<Activity>>();

	private ComponentsManager() {
	}

	public static synchronized ComponentsManager getComponentManager() {
		if (manager == null) {
			manager = new ComponentsManager();
		}
		return manager;
	}

	/**
	 * 加入页面
	 */
	public void pushComponent(Activity activity) {
		// Entries are removed only when popAllComponent clears the list, so pushing the same page
		// twice adds two entries; the second is skipped at finish time because the page is already
		// finishing.
		list.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 关闭所有页面
	 */
	public void popAllComponent() {
		for (WeakReference<Activity> ref : list) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		list.clear();
	}
}
