/*
 * Supplies 80 by 80 dp image cells to an adapter-backed view, one freshly built ImageView per
 * AddImageDataBean, with convertView never reused. download chooses by the bean's state. State 1
 * sets the add-image icon as background. State 2 loads the image value directly through Glide.
 * Other states treat the value as a URL, prefixing a fixed host when it lacks a scheme. The
 * add-image icon also serves as placeholder, error image and fallback for an empty path.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.bean.AddImageDataBean;
import com.cydelor.monthrentboss.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 添加房源时的adapter
 * 
 * 
 */
public class AddImageAdapter extends BaseAdapter {
	/**
	 * context
	 */
	private Context context;
	/**
	 * 图片的列表
	 */
	private List<AddImageDataBean> list;

	/**
	 * 构造器
	 */
	public AddImageAdapter(Context context, List<AddImageDataBean> list) {
		super();
		this.context = context;
		this.list = list;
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
		ImageView imageview = new ImageView(context);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(CommonUtils.dip2px(context, 80),
				CommonUtils.dip2px(context, 80));
		imageview.setLayoutParams(lp);
		// position must lie inside the list; for a null list getCount returns 0, so this is not
		// reached.
		download(imageview, list.get(position));
		return imageview;
	}

	/**
	 * Glide下载方法
	 */
	private void download(ImageView imgView, AddImageDataBean imgBean) {
		// A null bean leaves the cell empty.
		if (imgBean != null) {
			// 第一种状态，空的
			if (1 == imgBean.getState()) {
				imgView.setBackgroundResource(R.drawable.icon_add_image);
			} else if (2 == imgBean.getState()) {
				// 第二种状态，本地加载
				Glide.with(context).load(imgBean.getImage())
						.placeholder(R.drawable.icon_add_image).error(R.drawable.icon_add_image)
						.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(imgView);
			} else {
				// 第三种状态，接口传过来的地址
				String url = imgBean.getImage();
				if (!TextUtils.isEmpty(url)) {
					// contains is used rather than startsWith, so a scheme anywhere in the string
					// suppresses the host prefix.
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://www.image-host.example/" + url;
					}
					Glide.with(context).load(url)
							.placeholder(R.drawable.icon_add_image).error(R.drawable.icon_add_image)
							.centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imgView);
				} else {
					Glide.with(context).load(R.drawable.icon_add_image).into(imgView);
				}
			}
		}
	}
}
