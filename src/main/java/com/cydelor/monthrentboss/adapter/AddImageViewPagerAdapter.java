/*
 * Pages a list of AddImageDataBean through a ViewPager. Each page is an ImageView that
 * instantiateItem creates and adds to the container, and destroyItem removes it again. The page
 * view itself is returned as the key object, which isViewFromObject compares by identity. Tapping
 * a page reports its position to the OnListItemListener. download has no state 1 branch: state 2
 * loads the image value directly, and every other state is treated as a URL, given a fixed host
 * prefix when no scheme is present, with the large default drawable as fallback.
 */
package com.cydelor.monthrentboss.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.monthrentboss.R;
import com.cydelor.monthrentboss.bean.AddImageDataBean;
import com.cydelor.monthrentboss.component.OnListItemListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class AddImageViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<AddImageDataBean> list;
	/**
	 * Called on every page tap without a null check, so it must be non-null.
	 */
	private OnListItemListener onListItemListener;

	public AddImageViewPagerAdapter(Context context,
			List<AddImageDataBean> list, OnListItemListener onListItemListener) {
		this.context = context;
		this.list = list;
		this.onListItemListener = onListItemListener;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the very view it added, so the key and the
		// view are one object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt on notifyDataSetChanged, so a preview shows the list as it is now.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imgView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgView.setLayoutParams(params);
		container.addView(imgView);
		download(imgView, list.get(position));
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is captured when the page is built. POSITION_NONE makes every page
				// rebuild after notifyDataSetChanged, so the captured index follows the current
				// list.
				onListItemListener.handler(position);
			}
		});
		return imgView;
	}

	/**
	 * Glide下载方法
	 */
	private void download(ImageView imgView, AddImageDataBean imgBean) {
		if (imgBean != null) {
			// A state-1 bean falls through to the URL branch below, unlike in the list adapters.
			if (2 == imgBean.getState()) {
				Glide.with(context).load(imgBean.getImage())
						.placeholder(R.drawable.icon_big_default)
						.error(R.drawable.icon_big_default).centerCrop()
						.diskCacheStrategy(DiskCacheStrategy.ALL).into(imgView);
			} else {
				String url = imgBean.getImage();
				if (!TextUtils.isEmpty(url)) {
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://www.image-host.example/" + url;
					}
					Glide.with(context).load(url)
							.placeholder(R.drawable.icon_big_default)
							.error(R.drawable.icon_big_default).centerCrop()
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(imgView);
				} else {
					Glide.with(context).load(R.drawable.icon_big_default)
							.into(imgView);
				}
			}
		}
	}

}
