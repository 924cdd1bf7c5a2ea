/*
 * Static helpers that keep no state of their own: starting screens and the dialer, toasts, hiding
 * the keyboard, string preferences, regex checks, dp conversion, storage state and logging. The
 * three preference methods all go through getPreferences, so they read and write one shared file.
 */
package com.cydelor.monthrentboss.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.component.ComponentsManager;

/**
 * 公共方法
 */
public class CommonUtils {

	/**
	 * 跳转页面，当前页面不关闭
	 */
	public static void changeActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 跳转页面并传一个字符串参数
	 */
	public static void changeActivity(Activity activity, Class<?> cls, String key, String value) {
		Intent intent = new Intent(activity, cls);
		intent.putExtra(key, value);
		activity.startActivity(intent);
	}

	/**
	 * 短提示，空内容不显示
	 */
	public static void showToast(Context context, String msg) {
		// A null context or a null or empty message shows nothing.
		if (context != null && !TextUtils.isEmpty(msg)) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hiddenKeyBoard(Activity activity) {
		if (activity == null) {
			return;
		}
		// getCurrentFocus is null when nothing has focus; the window token is taken from the
		// focused view.
		View view = activity.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private static SharedPreferences getPreferences(Context context) {
		// The file name comes from the SharedPreferences_name resource, in private mode.
		return context.getSharedPreferences(context.getString(R.string.SharedPreferences_name), Context.MODE_PRIVATE);
	}

	/**
	 * 保存
	 */
	public static void saveSharedPreferences(Context context, String key, String value) {
		// commit writes before returning; its boolean result is ignored.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * 读取，没有时返回""
	 */
	public static String getSharedPreferences(Context context, String key) {
		// A stored empty string cannot be told apart from a missing key.
		return getPreferences(context).getString(key, "");
	}

	/**
	 * 清空
	 */
	public static void clearSharedPreferences(Context context) {
		// Removes every key in the shared file, not only those saved here.
		getPreferences(context).edit().clear().commit();
	}

	/**
	 * 正则验证（整串匹配）
	 */
	public static boolean validInput(String input, String regex) {
		// matches needs the whole string: "\\d{6}" accepts "123456" but not "1234567"; null gives
		// false.
		return input != null && input.matches(regex);
	}

	/**
	 * 退出程序：关闭所有页面
	 */
	public static void exitSystem(Activity activity) {
		// Calls popAllComponent on the shared ComponentsManager first, then finishes the given
		// activity too.
		ComponentsManager.getComponentManager().popAllComponent();
		activity.finish();
	}

	/**
	 * 拨打电话（拨号界面）
	 */
	public static void startCallPhone(Activity activity, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5 + 0.5 = 5px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 判断SD卡是否可用
	 */
	public static boolean sdcardIsAvaiable() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 打印日志，参数为空时不打印
	 */
	public static void printLog(String tag, String method, String msg) {
		if (tag != null && method != null && msg != null) {
			// Logged at info level as "method---->msg".
			Log.i(tag, String.format("%s---->%s", method, msg));
		}
	}
}
