/*
 * Shows ChopDetatils items as mall rows with title, location, publish time and either a price or a
 * booking button. Quick-post items get the button, labelled by their quick-post status. The button
 * is clickable only for status 0 when a listener was passed to the constructor, and it carries the
 * item as its tag. Other items show a price text chosen from the price and sale way. The location
 * falls back from county to city, and activity and items come from AreaResolvingAdapter.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import app.chop.helper.StringCache;
import app.util2.DateTimeUtil;

import java.util.Date;
import java.util.List;

public class MallChopAdapter extends AreaResolvingAdapter {

	/**
	 * Null when the two-argument constructor is used, in which case every booking button is
	 * disabled.
	 */
	private View.OnClickListener clickListener;

	public MallChopAdapter(Activity activity, List<Parcelable> chopDetatils,
			View.OnClickListener bookListener) {
		super(activity, chopDetatils);
		this.clickListener = bookListener;
	}

	public MallChopAdapter(Activity activity, List<Parcelable> chopDetatils) {
		super(activity, chopDetatils);

	}

	static class ViewHolder {

		private TextView title;
		private TextView location;
		private TextView price;
		private TextView date;
		private Button bookButton;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast happens before the holder is set up, so every element must be a ChopDetatils.
		ChopDetatils chopDetatil = (ChopDetatils) items.get(position);

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(activity, R.layout.item_mall_chop, null);

			holder.title = ((TextView) convertView.findViewById(R.id.tv_title));
			holder.price = ((TextView) convertView.findViewById(R.id.tv_price));
			holder.location = ((TextView) convertView
					.findViewById(R.id.tv_location));
			holder.date = ((TextView) convertView.findViewById(R.id.tv_date));
			holder.bookButton = ((Button) convertView
					.findViewById(R.id.btn_book_chop));

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null && chopDetatil != null) {

			holder.title.setText(chopDetatil.getTitle());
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

			// The add date is in seconds and is multiplied by 1000 for Date, so 90 becomes 90000
			// milliseconds. The long literal makes the product a long, so a large seconds value
			// does not overflow int.
			if (chopDetatil.getAddDate() > 0) {
				holder.date
						.setText(activity
								.getString(
										R.string.publish_time_format,
										DateTimeUtil
												.formatMinuteDateTime(new Date(
														chopDetatil.getAddDate() * 1000l))));
			} else {

				// A zero or negative add date shows the placeholder string in the same
				// publish-time format.
				holder.date
						.setText(activity.getString(
								R.string.publish_time_format,
								activity.getString(R.string.dealLimitTime_details_null)));
			}

			if (chopDetatil.getIsQuickPost() == 1) {

				holder.price.setVisibility(View.GONE);
				holder.bookButton.setVisibility(View.VISIBLE);

				// Status 0 gives the book label, 1 the booking label, and any other value the
				// success label.
				holder.bookButton
						.setText(chopDetatil.getQuickPostStatus() == 0 ? activity
								.getString(R.string.book_chop)
								: (chopDetatil.getQuickPostStatus() == 1 ? activity
										.getString(R.string.booking_chop)
										: activity
												.getString(R.string.book_chop_success)));

				// The tag is the whole item, so the shared listener can tell which row was tapped.
				if (chopDetatil.getQuickPostStatus() == 0
						&& clickListener != null) {
					holder.bookButton.setEnabled(true);
					holder.bookButton.setOnClickListener(clickListener);
					holder.bookButton.setTag(chopDetatil);
				} else {

					holder.bookButton.setEnabled(false);
				}

			} else if (chopDetatil.getIsQuickPost() == 0) {

				holder.bookButton.setVisibility(View.GONE);
				holder.price.setVisibility(View.VISIBLE);
				// An empty price or the exact string "0.00" shows the no-price text.
				if (TextUtils.isEmpty(chopDetatil.getPrice())
						|| chopDetatil.getPrice().equals("0.00")) {
					holder.price.setText(activity
							.getString(R.string.none_price));

				}

				else {

					// Sale way 2 joins the high-price label with the price in price_format, and
					// other sale ways show the content text; a non-numeric sale way makes parseInt
					// throw.
					if (Integer.parseInt(chopDetatil.getSaleWay()) == 2) {
						holder.price.setText(activity.getResources().getString(
								R.string.high_price_home)
								+ activity.getString(R.string.price_format,
										chopDetatil.getPrice()));
					} else {
						holder.price.setText(chopDetatil.getContent());
					}
				}
			}
		}
		return convertView;
	}
}
