/*
 * Supplies fixed-size image cells to an adapter-backed view, one ImageView per AddImageDataBean.
 * The constructor picks one drawable from the type argument, and download uses that drawable as
 * background, Glide placeholder, error image and empty-path fallback. State 1 shows only that
 * drawable. State 2 hands the bean's image straight to Glide. Any other state treats the image as
 * a URL and prefixes a fixed host when no scheme appears in it.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydelor.monthrentboss.AddHouseActivity;
import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.bean.AddImageDataBean;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 上传小区或者房源图片的adapter
 * 
 * 
 */
public class AddHouseImageAdapter extends BaseAdapter {
	/**
	 * context
	 */
	private Context context;
	/**
	 * 图片的列表
	 */
	private List<AddImageDataBean> list;

	/**
	 * Resource id picked in the constructor; it stays 0 when type matches none of the three
	 * constants.
	 */
	int drawable=0;
	/**
	 * 构造器
	 */
	public AddHouseImageAdapter(Context context, List<AddImageDataBean> list,int type) {
		super();
		this.context = context;
		this.list = list;
		if(AddHouseActivity.COMM==type){
			drawable=R.drawable.icon_add_image_house_comm_bg;
		}else if(AddHouseActivity.PAPERS==type){
			drawable=R.drawable.icon_add_image_house_bg;
		}else if(AddHouseActivity.ROOM==type){
			drawable=R.drawable.icon_add_room_bg;
		}
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused: a new ImageView is built on every call, sized 110 by 120 dp
		// converted to pixels.
		ImageView imageview = new ImageView(context);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(CommonUtils.dip2px(context, 110),
				CommonUtils.dip2px(context, 120));
		imageview.setLayoutParams(lp);
		download(imageview, list.get(position));
		return imageview;
	}

	/**
	 * Glide下载方法
	 */
	private void download(ImageView imgView, AddImageDataBean imgBean) {
		// A null bean leaves the new cell with no image.
		if (imgBean != null) {
			// State 1 only sets the background and loads nothing into the image itself.
			if (1 == imgBean.getState()) {
				imgView.setBackgroundResource(drawable);
			} else if (2 == imgBean.getState()) {
				Glide.with(context).load(imgBean.getImage())
						.placeholder(drawable).error(drawable)
						.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(imgView);
			} else {
				String url = imgBean.getImage();
				if (!TextUtils.isEmpty(url)) {
					// A value with no scheme anywhere is taken as relative to the fixed host, so a
					// value of a/b.jpg becomes the host followed by a/b.jpg.
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://www.image-host.example/" + url;
					}
					Glide.with(context).load(url)
							.placeholder(drawable).error(drawable)
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imgView);
				} else {
					// A null or empty path falls back to the type's drawable.
					Glide.with(context).load(drawable).into(imgView);
				}
			}
		}
	}
}
