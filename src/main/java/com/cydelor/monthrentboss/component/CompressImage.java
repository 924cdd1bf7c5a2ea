/*
 * For each input path, reads only the image bounds, picks a power-of-two sample size, decodes at
 * that size and writes a quality-80 JPEG. The result list has the same order and length as the
 * input and holds the original path wherever a step throws. The listener, if one was given,
 * receives this list on the main thread.
 */
package com.cydelor.monthrentboss.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cydelor.monthrentboss.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 压缩图片：后台把每张图片缩到长边不超过1280像素，以JPEG存入缓存目录，
 * 完成后在主线程按原顺序返回新路径
 */
public class CompressImage extends AsyncTask<Void, Void, List<String>> {

	/**
	 * 压缩完成回调
	 */
	public interface CompressImageListener {
		public void hanlder(List<String> imgPath);
	}

	// 长边的最大像素
	private static final int MAX_SIZE = 1280;

	private Context mContext;
	private List<String> imgPaths;
	private CompressImageListener mListener;

	/**
	 * @param flag 调用处都传true，未使用
	 */
	public CompressImage(Context context, List<String> imgPaths, boolean flag, CompressImageListener listener) {
		mContext = context;
		this.imgPaths = imgPaths;
		mListener = listener;
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> result = new ArrayList<String>();
		File dir = FileUtils.createDirectory(mContext, "");
		for (int i = 0; i < imgPaths.size(); i++) {
			String path = imgPaths.get(i);
			try {
				// 先只读尺寸，算出缩放比例
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sampleSize = 1;
				// For example, a 4000-pixel long side gives 4000, then 2000, then 1000, so the
				// sample size is 4; a side of 1280 or less stays at 1. Because of integer
				// division, 2561 stops at 2, since 2561/2 is 1280.
				while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
					sampleSize *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sampleSize;
				// If the file cannot be decoded, this is null and the compress call below throws,
				// which the catch turns into the original path.
				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				// The timestamp plus the loop index keeps names distinct within one run even when
				// the clock does not advance between images.
				File file = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
				bitmap.recycle();
				result.add(file.getAbsolutePath());
			} catch (Exception e) {
				// 压缩失败时使用原图
				result.add(path);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(List<String> result) {
		if (mListener != null) {
			mListener.hanlder(result);
		}
	}
}
