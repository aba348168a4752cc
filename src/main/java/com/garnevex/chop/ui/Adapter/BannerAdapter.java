/*
 * Feeds a looping banner. While there is at least one image, getCount reports Integer.MAX_VALUE,
 * and every position is reduced modulo the image count so the banner wraps. In mode 0 each image
 * is tagged with its AdvInfo, and a click dispatches on the ad's URL. In any other mode the image
 * is tagged with its index, and a click opens AlbumPhotoActivity with the cached URL list. The
 * constructor and setImages both rebuild imageUrls from the images.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.AdvInfo;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.ui.Activities.PromotionListActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.home.wholecar.WholeChopBidActivity;
import com.garnevex.chop.ui.photo.AlbumPhotoActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.ActivityIntents;
import app.util.ImageLoader;

/**
 * 轮播图的adapter
 * 
 */
public class BannerAdapter extends BaseAdapter implements View.OnClickListener {

	private Activity activity;
	private List<? extends ImageInfo> images;
	/**
	 * Built by cacheImageUrls. A null or empty list leaves the previous value in place.
	 */
	private ArrayList<String> imageUrls;
	/**
	 * 0 selects the advertisement behaviour; every other value selects the photo-album behaviour
	 * in getView and onClick.
	 */
	private int mode;

	public void setImages(List<? extends ImageInfo> images) {
		this.images = images;
		cacheImageUrls(images);
		notifyDataSetChanged();
	}

	public BannerAdapter(Activity activity, List<? extends ImageInfo> images,
			int mode) {
		super();
		this.activity = activity;
		this.images = images;
		cacheImageUrls(images);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		// With 3 images the count is Integer.MAX_VALUE, and position 7 maps to image 7 % 3 = 1.
		if (null == images || images.size() == 0)
			return 0;
		else
			return Integer.MAX_VALUE;
	}

	public void cacheImageUrls(List<? extends ImageInfo> list) {

		if (null != list && list.size() > 0) {

			imageUrls = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				imageUrls.add(list.get(i).getImageUrl());
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return null == images ? null : images.get(position % images.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the wrapped index, so positions 1 and 4 with 3 images share id 1.
		return null == images ? 0 : position % images.size();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BannerHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.view_viewflow_item, null);
			holder = new BannerHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (BannerHolder) convertView.getTag();
		}

		if (null != images) {
			final int index = position % images.size();
			// The tag's type must match what onClick casts it to: AdvInfo in mode 0, Integer
			// otherwise.
			if (mode == 0) {
				holder.imageView.setTag(images.get(index));
			} else {
				holder.imageView.setTag(index);
			}

			String imageUrl = images.get(index).getImageUrl();

			if (!TextUtils.isEmpty(imageUrl)) {
				ImageLoader.loadWithDefaultPlaceholder(activity,
						holder.imageView, imageUrl);
			}

			holder.imageView.setOnClickListener(this);

		}

		return convertView;
	}

	@Override
	public void onClick(View view) {// 轮播图点击事件处理

		if (mode == 0) {
			AdvInfo advItem = (AdvInfo) view.getTag();// 获取视图的tag content
			if (null != advItem) {
				if (!TextUtils.isEmpty(advItem.getHttp_url())) {
					// "activity:zcjpm" opens WholeChopBidActivity. "activity:3" opens the
					// promotion list with a mark taken from cat_key: 1 for the ccw banner, 2 for
					// the ljw banner, 3 for anything else. Any other non-empty URL opens in
					// WebActivity with the app name as title. An empty URL does nothing.
					if (advItem.getHttp_url().equals("activity:zcjpm")) {

						ActivityIntents.startActivityFromContext(
								activity, WholeChopBidActivity.class);

					} else if (advItem.getHttp_url().equals("activity:3")) {
						int mark;
						if (advItem.getCat_key()
								.equals("mobile_ccw_banner")) {
							mark = 1;
						} else {
							if (advItem.getCat_key().equals(
									"mobile_ljw_banner")) {
								mark = 2;
							} else {
								mark = 3;
							}
						}

						PromotionListActivity.start(activity, null, mark);
					} else {

						WebActivity.start(activity,
								activity.getString(R.string.app_name),
								advItem.getHttp_url());

					}
				}

			}

		} else {
			if (null != imageUrls && imageUrls.size() > 0) {
				// The Integer index set in getView is passed as RESULT_ID, together with the full
				// URL list.
				int d = (Integer) view.getTag();
				Bundle bundle = new Bundle();
				bundle.putInt("RESULT_ID", d);
				bundle.putInt("NUM", 2);
				bundle.putStringArrayList("INTENT_TYPE", imageUrls);
				ActivityIntents.startActivityWithBundleFromContext(activity,
						AlbumPhotoActivity.class, bundle);
			}
		}

	}

	static class BannerHolder {
		ImageView imageView;
	}

}
