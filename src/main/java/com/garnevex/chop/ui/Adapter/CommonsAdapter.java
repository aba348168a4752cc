/*
 * Shows ChopDetatils items as rows of item_commons with logo, title, quantity, price text,
 * location and auction status, recycled through a ViewHolder kept as the view tag. The price text
 * depends on the item. An empty price shows the no-price string, sale way 2 shows the price in the
 * top-price format, and other sale ways show the item's content. The location falls back from
 * county to city and is hidden when StringCache gives neither. Activity and items come from
 * AreaResolvingAdapter.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import app.chop.helper.StringCache;
import app.util.ImageLoader;
import app.util.NumberUtils;

import java.util.List;

public class CommonsAdapter extends AreaResolvingAdapter {

	public CommonsAdapter(Activity activity, List<Parcelable> chopDetatils) {
		super(activity, chopDetatils);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(activity, R.layout.item_commons, null);

			holder.title = ((TextView) convertView.findViewById(R.id.tv_title));
			holder.other = ((TextView) convertView.findViewById(R.id.tv_other));
			holder.content = ((TextView) convertView
					.findViewById(R.id.tv_content));
			holder.location = ((TextView) convertView
					.findViewById(R.id.tv_location));
			holder.logo = ((ImageView) convertView.findViewById(R.id.iv_logo));
			holder.status = ((TextView) convertView
					.findViewById(R.id.tv_status));

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Items arrive as Parcelable and are cast here, so every element must be a ChopDetatils.
		ChopDetatils chopDetatil = (ChopDetatils) items.get(position);

		if (holder != null && chopDetatil != null) {

			ImageLoader.loadPlain(activity, holder.logo,
					chopDetatil.getLogo());

			holder.title.setText(chopDetatil.getTitle());
			// The quantity passes through NumberUtils.trimTrailingZeros before it fills the
			// count_number format.
			holder.other.setText(activity.getString(R.string.count_number,
					NumberUtils.trimTrailingZeros(chopDetatil.getQuantity())));

			if (TextUtils.isEmpty(chopDetatil.getPrice()))
				holder.content.setText(activity.getString(R.string.none_price));
			else {

				// The sale way is a string parsed only when a price exists; a non-numeric value
				// makes parseInt throw NumberFormatException.
				if (Integer.parseInt(chopDetatil.getSaleWay()) == 2) {
					holder.content
							.setText(activity.getResources().getString(
									R.string.top_price, chopDetatil.getPrice()));
				} else
					holder.content.setText(chopDetatil.getContent());
			}

			// Same county-then-city fallback as the store list; the view is hidden when both
			// lookups give empty text.
			String county = StringCache.get(chopDetatil.getCounty());
			if (!TextUtils.isEmpty(county)) {
				holder.location.setText(county);
				holder.location.setVisibility(View.VISIBLE);
			} else {
				String city = StringCache.get(chopDetatil.getCity());
				if (!TextUtils.isEmpty(city)) {
					holder.location.setText(city);
					holder.location.setVisibility(View.VISIBLE);
				} else {
					holder.location.setVisibility(View.GONE);
				}
			}
			// Cleared first: a recycled row may still show another item's status.
			holder.status.setText("");
			// Statuses 1, 2 and 3 map to signing up, bidding and ended; 0 and any other value
			// leave the cleared status empty.
			if (chopDetatil.getAuctionStatus() != 0) {
				switch (chopDetatil.getAuctionStatus()) {
				case 1:
					holder.status.setText(activity
							.getString(R.string.status_sign_uping));
					break;

				case 2:
					holder.status.setText(activity
							.getString(R.string.status_biding));
					break;
				case 3:
					holder.status.setText(activity
							.getString(R.string.status_end_bid));
					break;

				default:
					break;
				}

			}
		}
		return convertView;
	}

	@Override
	public void replaceItems(List items) {
		super.replaceItems(items);
	}

	static class ViewHolder {

		private TextView title;
		private TextView other;
		private TextView content;
		private TextView location;
		private TextView status;
		private ImageView logo;
	}
}
