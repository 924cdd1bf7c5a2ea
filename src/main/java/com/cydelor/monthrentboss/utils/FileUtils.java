/*
 * Resolves a child path under the app cache, using external cache when CommonUtils reports the
 * card as available and internal cache otherwise. One method also creates the directory and the
 * other only tests for it. Both normalize the name the same way and log any exception before
 * returning their default.
 */
package com.cydelor.monthrentboss.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {
	private static final String TAG = FileUtils.class.getName();

	/**
	 * 在缓存目录下创建目录
	 */
	public static File createDirectory(Context context, String childName) {
		// Stays null if an exception is thrown before the File is built, so callers may get null
		// back.
		File file = null;
		try {
			if (!TextUtils.isEmpty(childName)) {
				if (!childName.startsWith("/")) {
					// Adds a leading slash, so "img" is appended to the cache path as "/img". An
					// empty or null name gives the cache root itself.
					childName = String.format("/%s", childName);
				}
			} else {
				childName = "";
			}
			// 优先使用外部缓存目录
			if (CommonUtils.sdcardIsAvaiable()) {
				file = new File(String.format("%s%s", context.getExternalCacheDir(), childName));
			} else {
				file = new File(String.format("%s%s", context.getCacheDir(), childName));
			}
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (Exception e) {
			CommonUtils.printLog(TAG, "createDirectory", e.getMessage());
		}
		return file;
	}

	/**
	 * 缓存目录下的文件或文件夹是否存在
	 */
	public static boolean isExists(Context context, String childName) {
		boolean isExists = false;
		try {
			File file = null;
			if (!TextUtils.isEmpty(childName)) {
				if (!childName.startsWith("/")) {
					childName = String.format("/%s", childName);
				}
			} else {
				childName = "";
			}
			// 优先使用外部缓存目录
			if (CommonUtils.sdcardIsAvaiable()) {
				file = new File(String.format("%s%s", context.getExternalCacheDir(), childName));
			} else {
				file = new File(String.format("%s%s", context.getCacheDir(), childName));
			}
			if (file.exists()) {
				// True for both files and directories at the resolved path.
				isExists = true;
			}
		} catch (Exception e) {
			CommonUtils.printLog(TAG, "isExists", e.getMessage());
		}
		return isExists;
	}
}
