/*
 * Copies each entry listed directly under an assets folder into a folder that
 * FileUtils.createDirectory gives back, on a background thread, then hands the outcome to the
 * listener on the main thread. doInBackground yields 1 once every entry is copied and 0 on the
 * first exception, and onPostExecute forwards that number.
 */
package com.cydelor.monthrentboss.component;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cydelor.monthrentboss.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 把assets下的一个文件夹复制到缓存目录（有SD卡时为外部缓存目录），完成后在主线程回调：1成功，0失败
 */
public class CopyAssetsToSDCard extends AsyncTask<Void, Void, Integer> {

	/**
	 * 复制结果回调
	 */
	public interface OnCopyAssetsListener {
		public void result(int i);
	}

	private Context mContext;
	private String assetDir;
	private String targetDir;
	private OnCopyAssetsListener mListener;

	/**
	 * @param assetDir assets下的文件夹，如"db"
	 * @param targetDir 缓存目录下的目标文件夹，""为缓存目录本身；文件夹名assetDir保留在其下，
	 *                  如("db", "")复制到 缓存目录/db/
	 */
	public CopyAssetsToSDCard(Context context, String assetDir, String targetDir, OnCopyAssetsListener listener) {
		mContext = context;
		this.assetDir = assetDir;
		this.targetDir = targetDir;
		mListener = listener;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// Builds the path relative to the folder FileUtils resolves; for example, ("db",
			// "data") gives "data/db".
			String dirName = TextUtils.isEmpty(targetDir) ? assetDir : targetDir + "/" + assetDir;
			File dir = FileUtils.createDirectory(mContext, dirName);
			// One 8 KB buffer is reused for every file.
			byte[] buffer = new byte[8192];
			for (String name : mContext.getAssets().list(assetDir)) {
				InputStream in = mContext.getAssets().open(assetDir + "/" + name);
				FileOutputStream out = new FileOutputStream(new File(dir, name));
				int len;
				// read returns -1 at the end of the stream, so the loop stops there.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
			}
			return 1;
		} catch (Exception e) {
			// Any exception, even on a later file, gives 0; files copied before it stay in place.
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// With no listener the result is dropped.
		if (mListener != null) {
			mListener.result(result);
		}
	}
}
