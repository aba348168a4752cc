/*
 * Builds list rows for chop entries taken from the base adapter's item list, filling title, price,
 * location and publish date into a cached view holder.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;

import app.chop.helper.StringCache;
import app.util2.DateTimeUtil;

import java.util.Date;
import java.util.List;

public class ChopAdapter extends AreaResolvingAdapter {

	public ChopAdapter(Activity activity, List<ChopDetatils> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChopViewHolder holder;
		// A new row inflates the layout and caches its four text views in a holder stored as the
		// tag; recycled rows reuse the holder and skip the lookups.
		if (convertView == null) {
			holder = new ChopViewHolder();
			convertView = View.inflate(activity, R.layout.item_mall_chop, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ChopViewHolder) convertView.getTag();
		}
		ChopDetatils chopDetatils = (ChopDetatils) items.get(position);
		if (holder == null || chopDetatils == null) {
			return convertView;
		}
		if (!TextUtils.isEmpty(chopDetatils.getTitle())) {
			holder.titleView.setText(chopDetatils.getTitle());
		}
		// A highest-price flag of 1 puts the high-price label in front of the formatted price;
		// otherwise a non-empty price is formatted alone, and a missing price shows the no-price
		// text.
		if (chopDetatils.getIsHightest() == 1) {
			holder.priceView.setText(activity.getResources().getString(R.string.high_price_home) + activity.getString(R.string.price_format, chopDetatils.getPrice()));
		} else if (!TextUtils.isEmpty(chopDetatils.getPrice())) {
			holder.priceView.setText(activity.getString(R.string.price_format, chopDetatils.getPrice()));
		} else {
			holder.priceView.setText(activity.getString(R.string.none_price));
		}
		// The county name is preferred; the city name is tried only when the county resolves to
		// nothing, and the location view is hidden when neither gives text.
		String countryName = StringCache.get(chopDetatils.getCounty());
		if (!TextUtils.isEmpty(countryName)) {
            holder.locationView.setText(countryName);
            holder.locationView.setVisibility(View.VISIBLE);
        } else {
            String cityName = StringCache.get(chopDetatils.getCity());
            if (!TextUtils.isEmpty(cityName)) {
                holder.locationView.setText(cityName);
                holder.locationView.setVisibility(View.VISIBLE);
            } else {
                holder.locationView.setVisibility(View.GONE);
            }
        }
		// The add date is in seconds, so it is scaled to milliseconds for Date: 60 becomes 60,000
		// ms. Zero or a negative value shows the empty-time text instead.
		if (chopDetatils.getAddDate() > 0) {
			holder.dateView.setText(activity.getString(R.string.publish_time_format, DateTimeUtil.formatMinuteDateTime(new Date(chopDetatils.getAddDate() * 1000L))));
		} else {
			holder.dateView.setText(activity.getString(R.string.publish_time_format, activity.getString(R.string.dealLimitTime_details_null)));
		}
		return convertView;
	}

	static class ChopViewHolder {
		private TextView titleView;
		private TextView priceView;
		private TextView locationView;
		private TextView dateView;
	}
}
