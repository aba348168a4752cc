/*
 * Shows ChopStoreDetatils stores as rows of the shared item_commons layout: logo, title, a sales
 * and rating line, contact text with a call icon, and a location. Rows are recycled through a
 * ViewHolder kept as the view tag, and activity and items come from AreaResolvingAdapter. The
 * location shows the county when StringCache returns one for it, falls back to the city, and is
 * hidden when neither gives text.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopStoreDetatils;
import app.chop.helper.StringCache;
import app.util.ImageLoader;

import java.util.List;

public class ChopStoreAdapter extends AreaResolvingAdapter {

	public ChopStoreAdapter(Activity activity,
			List<ChopStoreDetatils> chopDetatils) {
		super(activity, chopDetatils);
	}

	static class ViewHolder {

		private TextView title;
		private TextView content;
		private TextView location;
		private TextView other, spare;
		private ImageView logo;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = View.inflate(activity, R.layout.item_commons, null);

			holder.title = ((TextView) convertView.findViewById(R.id.tv_title));
			holder.content = ((TextView) convertView
					.findViewById(R.id.tv_content));
			holder.location = ((TextView) convertView
					.findViewById(R.id.tv_location));
			holder.other = ((TextView) convertView.findViewById(R.id.tv_other));
			holder.logo = ((ImageView) convertView.findViewById(R.id.iv_logo));

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// The item is cast to ChopStoreDetatils, so the list passed in must hold only that type.
		ChopStoreDetatils store = (ChopStoreDetatils) items.get(position);
		if (holder != null && store != null) {

            ImageLoader.loadWithSmallPlaceholder(activity, holder.logo,
					store.getLogo());
			// The sales count and good rate fill the two format arguments of chop_count_goodrate.
			holder.other.setText(activity.getString(R.string.chop_count_goodrate,
					store.getSalesCount(), store.getGoodRate()));
			holder.title.setText(store.getTitle());

			// Puts the call icon on the left of the content text on every bind, with no icons on
			// the other sides.
			holder.content.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
					.getDrawable(R.drawable.icon_red_call), null, null, null);
			holder.content.setText(store.getContent());

			// The county takes priority over the city. Hiding the view when both are empty keeps a
			// recycled row from showing an earlier store's place.
			String county = StringCache.get(store.getCounty());
			if (!TextUtils.isEmpty(county)) {
				holder.location.setText(county);
				holder.location.setVisibility(View.VISIBLE);
			} else {
				String city = StringCache.get(store.getCity());
				if (!TextUtils.isEmpty(city)) {
					holder.location.setText(city);
					holder.location.setVisibility(View.VISIBLE);
				} else {
					holder.location.setVisibility(View.GONE);
				}
			}
		}
		return convertView;

	}
}
