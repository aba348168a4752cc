/*
 * Builds rows for the user's shops: logo, title, a visit count with the number colored red, a
 * good-rate percentage, a store-type label and a pending marker.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyShopList;

import app.util.ImageLoader;
import app.util.SpanUtils;

import java.util.List;

public class MyShopAdapter extends AreaResolvingAdapter {

	String[] storeTypes;

	public MyShopAdapter(Activity activity, List<MyShopList> list) {
		super(activity, list);
		Resources res = activity.getResources();
		// Loaded once here so every row indexes the same store-type labels.
		this.storeTypes = res.getStringArray(R.array.store_type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyShopViewHolder holder = null;
		if (convertView == null) {
			holder = new MyShopViewHolder();
			convertView = View.inflate(activity, R.layout.item_my_store_list, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.storeTypeView = (TextView) convertView.findViewById(R.id.tv_store_type);
			holder.visitView = (TextView) convertView.findViewById(R.id.tv_visit);
			holder.goodRateView = (TextView) convertView.findViewById(R.id.tv_good_rate);
			holder.pendingView = (TextView) convertView.findViewById(R.id.tv_pending);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {
			holder = (MyShopViewHolder) convertView.getTag();
		}

		MyShopList shopList = (MyShopList) items.get(position);
		if (holder == null || shopList == null) {
			return convertView;
		}
		ImageLoader.loadWithSmallPlaceholder(activity, holder.logoView, shopList.getLogo());
		holder.titleView.setText(shopList.getTitle());

		String text = "访问量: " + shopList.getUv();
		String text2 = "好评率: " + shopList.getGoodRate() + "%";
		// The visit label before the number is five characters long, so the span from 5 to the end
		// colors just the count: a uv of 120 gives text of length 8 and colors characters 5 to 8.
		holder.visitView.setText(SpanUtils.foregroundSpanInclusive(text, Color.parseColor("#FD2323"), 5, text.length()));
		holder.goodRateView.setText(text2);
		// Store types are 1-based: type 1 shows storeTypes[0]; 0, negatives or values past the
		// array length show an empty label.
		holder.storeTypeView.setText(shopList.getStoreType() - 1 >= 0 && shopList.getStoreType() - 1 < storeTypes.length ? storeTypes[shopList.getStoreType() - 1] : "");

		// Any status other than 1 shows the pending marker.
		holder.pendingView.setVisibility(shopList.getStatus() != 1 ? View.VISIBLE : View.GONE);

		return convertView;
	}

	static class MyShopViewHolder {
		private TextView titleView;
		private TextView storeTypeView;
		private TextView visitView;
		private TextView goodRateView;
		private TextView pendingView;
		private ImageView logoView;
	}
}
