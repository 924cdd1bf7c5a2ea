/*
 * Shows a full-screen popup that lets the user take a photo with the camera or pick one from the
 * gallery, then hands a file path to the caller's callback, optionally after passing the image
 * through the system crop activity. The constructor stores the context, anchor view, crop flag and
 * callback, works out the crop output file, and then inflates and shows the popup immediately. A
 * button tap closes the popup and starts the camera or gallery activity through the context cast
 * to Activity. The host Activity must therefore forward its onActivityResult calls here, where
 * request codes 1, 2 and 3 decide the next step. Content and file Uris are resolved to a file Uri
 * through the media store's data column before a path string is reported.
 */
package com.cydelor.monthrentboss.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.utils.CommonUtils;

import java.io.File;
import java.net.URLDecoder;

/**
 * @menu 自定义的PopupView,拍照与选择图片,可选择是否裁剪。
 *       	指定相机输出的Uri地址要写在SD卡上，禁写在data目录下，否则选择图片返回的值是null
 *       	需要调用的权限:SD卡读取权限、SD卡写入权限、相机权限
 *       @function 手机端调用相机与相册功能封装<br>
 *                裁剪后的图片存入在sd卡上
 */
@SuppressLint("ShowToast")
public class PopupWindowView {

	/**
	 * 回调接口，处理返回的图片路径
	 */
	public interface FetchImageCallback {
		/**
		 * Receives either the crop output file's absolute path or the string that getPhotoUrl
		 * derives from the camera or gallery Uri; the latter can be null when resolution fails.
		 */
		public void handleResult(String photoPath);
	}

	// 头像PopupWindow
	private View mView;
	private PopupWindow pop;
	private LinearLayout linearLayout;
	private Button btnCamera, btnPhoto, btnCancel;
	private Context mContext;
	private View layout;
	public static final String UP = "up";

	/**
	 * Set by takePicture just before the camera launches and read back for TAKE_CAMERA; while it
	 * is still null the result is reported as a failure toast.
	 */
	private Uri mUri = null; // 拍照返回的Uri文件地址
	/**
	 * Starts as the external files directory and becomes directory/fileName in the constructor; it
	 * stays the bare directory when that does not exist, and stays null when there is no
	 * directory, in which case cropImageUri shows an error instead of cropping.
	 */
	private File mFile = null; // 剪切后的文件地址
	private FetchImageCallback mCallBack = null;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the host
	 * Activity should not use the same codes for its own requests when it forwards results here.
	 */
	private static final int TAKE_CAMERA = 1;
	private static final int FETCH_PHOTO = 2;
	private static final int CROP_PHOTO = 3;
	private boolean mIsCrop = false;
	/**
	 * Sent to the crop activity as both aspect ratio and output size, so the defaults ask for a
	 * square 200 by 200 pixel image.
	 */
	private int mCropWidth = 200; // 剪切后的照片宽度
	private int mCropHeight = 200; // 剪切后的照片高度
	/**
	 * Name of the crop output file inside the external files directory; the constructor reads it
	 * when it builds mFile.
	 */
	private String fileName = "temp.jpg";

	/**
	 * 设置照片文件名称
	 * 
	 * @param filename
	 */
	public void setFileName(String filename) {
		fileName = filename;
	}

	/**
	 * 设置裁剪照片时的裁剪宽度和高度
	 * 
	 * @param width
	 *            裁剪宽度
	 * @param height
	 *            裁剪高度
	 */
	public void setCropWidthAndHeight(int width, int height) {
		// These values take effect on later crops, because cropImageUri reads them each time it
		// builds its intent.
		mCropWidth = width;
		mCropHeight = height;
	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param view
	 *            当前的View
	 * @param isCrop
	 *            是否裁剪
	 * @param callBack
	 *            回调函数，处理返回的图片路径
	 */
	public PopupWindowView(Context context, View view, boolean isCrop,
			FetchImageCallback callBack) {
		mContext = context;
		layout = view;
		mIsCrop = isCrop;
		mCallBack = callBack;

		// Without a context or anchor view nothing can be inflated or shown. The object then stays
		// inert: mFile stays null and no popup appears, although the crop flag and callback are
		// stored.
		if (mContext == null || layout == null) {
			return;
		}

		// 剪切后照片存放的目录
		mFile = mContext.getExternalFilesDir("");
		// The file name is appended only when the directory exists.
		if (mFile != null && mFile.exists()) {
			mFile = new File(mFile, fileName);
		}
		// initViews both wires the buttons and shows the popup, so creating this object puts it on
		// screen.
		initViews();
	}

	// 获取拍照的文件Uri
	private Uri getPictureUri() {
		return mUri;
	}

	private void initViews() {
		// Inflated with no parent; the popup's size comes from the MATCH_PARENT values given in
		// showPopupWindow.
		mView = LayoutInflater.from(mContext).inflate(R.layout.pop_camera,
				null);

		linearLayout = (LinearLayout) mView.findViewById(R.id.layoutCamera);
		btnCamera = (Button) mView.findViewById(R.id.btnCamera);
		btnPhoto = (Button) mView.findViewById(R.id.btnPhoto);
		btnCancel = (Button) mView.findViewById(R.id.btnCancel);

		// A tag of -1 reaches the default branch, so tapping the background or Cancel only
		// dismisses the popup; 0 starts the camera and 1 opens the gallery.
		onClickButton(linearLayout, -1);
		onClickButton(btnCamera, 0);
		onClickButton(btnPhoto, 1);
		onClickButton(btnCancel, -1);
		showPopupWindow();
	}

	private void showPopupWindow() {
		pop = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		// Outside touches only dismiss a PopupWindow when it has a background drawable, which is
		// why an empty BitmapDrawable is set.
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	private void closePop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}

	private void onClickButton(View view, final int tag) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before any activity is launched, so it is not left on
				// screen behind the camera or gallery.
				closePop();
				switch (tag) {
				case 0: // 拍照
					takePicture();
					break;
				case 1: // 从相册中选择
					getPicture();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 启动相机
	 */
	private void takePicture() {

		// Checked first, so no output Uri is made and the camera is not launched when external
		// storage is not mounted.
		if (!isExitsSdcard()) {
			Toast.makeText(mContext, "SD卡不存在", Toast.LENGTH_LONG).show();
			return;
		}
		// 指定拍照后文件存放的地址
		mUri = Uri.fromFile(new File(createDirectory(mContext, ""), System
				.currentTimeMillis() + ".jpg"));
		// The file is named after the current time in milliseconds, so each capture gets a new
		// file in the cache directory from createDirectory. The Uri is kept in mUri because the
		// TAKE_CAMERA branch of onActivityResult reads the field and not the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT asks the camera app to write the full image to that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
		((Activity) mContext).startActivityForResult(intent, TAKE_CAMERA);
	}

	/**
	 * 相册中获得图片
	 */
	private void getPicture() {
		Intent i = null;
		// Below API 19 a generic content chooser filtered to images is used; from API 19 on, the
		// picker opens directly on the external images collection.
		if (Build.VERSION.SDK_INT < 19) {
			i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
		} else {
			i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		((Activity) mContext).startActivityForResult(i, FETCH_PHOTO);
	}

	/**
	 * 剪切照片
	 * 
	 * @param uri
	 *            待剪切的图片的地址
	 */
	private void cropImageUri(Uri uri) {
		// mFile is null when the constructor returned early or no external files directory was
		// available; only a toast is shown, and the callback is not called for this image.
		if (mFile == null) {
			CommonUtils.showToast(mContext, "启动相机异常");
		} else {
			// aspectX and aspectY set the ratio and outputX and outputY the pixel size.
			// return-data false makes the cropper write to EXTRA_OUTPUT instead of returning a
			// bitmap, which is why the CROP_PHOTO branch reads mFile.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", mCropWidth);
			intent.putExtra("aspectY", mCropHeight);
			intent.putExtra("outputX", mCropWidth);
			intent.putExtra("outputY", mCropHeight);
			intent.putExtra("scale", true);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
			((Activity) mContext).startActivityForResult(intent, CROP_PHOTO);
		}
	}

	/**
	 * 在Activity的onActivityResult()方法中执行该方法
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored without any message, so the callback runs only
		// for RESULT_OK.
		if (Activity.RESULT_OK == resultCode) {
			Uri uri = null;
			switch (requestCode) {
			case TAKE_CAMERA:
				// Taken from the field set in takePicture, because data is not consulted for this
				// request.
				uri = getPictureUri();
				if (uri != null) {
					if (mIsCrop) {
						cropImageUri(uri);
					} else {
						mCallBack.handleResult(getPhotoUrl(uri));
					}
				} else {
					CommonUtils.showToast(mContext, "照片获取失败!");
				}
				break;
			case FETCH_PHOTO:
				// A null result intent ends this branch with no toast and no callback.
				if (data != null) {
					uri = data.getData();
					// The Uri is first resolved to a file Uri, and a null result reports failure.
					// The crop branch resolves it a second time and crops that file Uri; the other
					// branch passes the original Uri, which getPhotoUrl resolves again.
					if (getSystemUri(uri) != null) {
						if (mIsCrop) {
							cropImageUri(getSystemUri(uri));
						} else {
							mCallBack.handleResult(getPhotoUrl(uri));
						}
					} else {
						CommonUtils.showToast(mContext, "照片获取失败!");
					}
				}
				break;
			case CROP_PHOTO:
				// 返回裁剪后的文件路径
				mCallBack.handleResult(mFile.getAbsolutePath());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据Uri获得图片路径
	 * 
	 * @param uri
	 *            由Uri返回的文件对象的Schame一般为file:///,content://,其中content://只能通过Resolver读取
	 * @return
	 */
	private String getPhotoUrl(Uri uri) {
		// A null Uri gives a null path.
		if (uri == null) {
			return null;
		}
		String result = null;
		uri = getSystemUri(uri);
		if (uri != null) {
			result = uri.toString();
			if (result.startsWith("file:///")) {
				result = result.substring(result.indexOf("file:///") + 7,
						result.length());
			} else if (result.startsWith("content://")) {
				result = result.substring(result.indexOf("content://") + 9,
						result.length());
			}
		}
		return result;
	}

	/**
	 * @param uri
	 *            待转换的Uri
	 * @return 转换后的Uri
	 */
	private Uri getSystemUri(Uri uri) {
		// A null Uri gives a null result.
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		String[] proj = null;
		Uri result = null;
		try {
			String path = null;
			String u = uri.toString();
			// contains is used rather than startsWith. The path keeps its leading slash, as in
			// getPhotoUrl, and no query is run.
			if (u != null && u.contains("file:///")) {
				path = u.substring(u.indexOf("file:///") + 7, u.length());
			} else if (u != null && u.startsWith("content://")) {
				// This branch applies when the decoded Uri has at least three colon-separated
				// parts; the extracted id selects the row from the external images table by _id.
				if (getUriId(u) != null) {
					final String column = "_data";
					proj = new String[] { column };
					cursor = mContext.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							proj, "_id=?", getUriId(u), null);
					// When no row matches, path stays null and the method returns null.
					if (cursor != null && cursor.moveToFirst()) {
						int index = cursor.getColumnIndexOrThrow(column);
						path = cursor.getString(index);
					}
					if (cursor != null) {
						cursor.close();
					}
				} else {
					// Otherwise the Uri itself is queried for its DATA column through the
					// Activity's managedQuery. A null or empty cursor throws, and the catch turns
					// that into a null result.
					proj = new String[] { MediaStore.Images.Media.DATA };
					cursor = ((Activity) mContext).managedQuery(uri, proj,
							null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				}
			} else {
				// Uris with any other scheme, or no scheme at all, take the same direct query
				// route.
				proj = new String[] { MediaStore.Images.Media.DATA };
				cursor = ((Activity) mContext).managedQuery(uri, proj, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}

			// An empty or missing path leaves the result null.
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file != null) {
					result = Uri.fromFile(file);
				}
			}
		} catch (Exception e) {
			// Any failure while querying or reading the cursor yields null, which callers report
			// as a failed photo.
			result = null;
		}
		return result;
	}

	/**
	 * 从content://形式的地址中取出媒体id，用作查询参数
	 * 
	 * @param uri
	 * @return 只含id的数组，取不到时为null
	 */
	private String[] getUriId(String uri) {
		// Anything that is not a content Uri gives null, so getSystemUri queries the Uri itself
		// instead.
		if (TextUtils.isEmpty(uri) || !uri.startsWith("content://")) {
			return null;
		}
		String[] result = null;
		try {
			// Decoding turns an encoded colon such as %3A into ':' so that the id can be split
			// off.
			uri = URLDecoder.decode(uri, "utf-8");
			String[] array = null;
			if (uri != null) {
				array = uri.split(":");
			}
			if (array != null && array.length > 2) {
				result = new String[] { array[2] };
			}
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 判断是否存在SDCard
	 * 
	 * @return
	 */
	private boolean isExitsSdcard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount also returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 在缓存目录下创建目录，有SD卡时使用外部缓存目录
	 */
	private File createDirectory(Context mContext, String path) {
		File dir = null;
		try {
			// A relative sub-path gains a leading slash, so "photos" becomes "/photos"; an empty
			// or null path leaves the cache root itself.
			if (!TextUtils.isEmpty(path)) {
				if (!path.startsWith("/")) {
					path = String.format("/%s", path);
				}
			} else {
				path = "";
			}
			// When CommonUtils reports that the SD card is available, the external cache directory
			// is used; otherwise the internal cache directory is used.
			if (CommonUtils.sdcardIsAvaiable()) { // 有SD卡优先使用SD卡
				dir = new File(String.format("%s%s",
						mContext.getExternalCacheDir(), path));
			} else {
				dir = new File(String.format("%s%s", mContext.getCacheDir(),
						path));
			}
			// Missing directories, including parents, are created on first use.
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
		}
		return dir;
	}
}
