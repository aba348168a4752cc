/*
 * Binds store entries into common rows with a logo, rating line, title, content line with a call
 * icon, and location. The location is the county name when one resolves through StringCache,
 * otherwise the city name, and otherwise the location view is hidden.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chop.helper.StringCache;
import app.util.ImageLoader;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentStoreDetails;

import java.util.List;

public class ComponentStoreAdapter extends AreaResolvingAdapter {

	public ComponentStoreAdapter(Activity activity, List<ComponentStoreDetails> list) {
		super(activity, list);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreViewHolder holder = null;
		if (convertView == null) {
			holder = new StoreViewHolder();
			convertView = View.inflate(activity, R.layout.item_commons, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.other = (TextView) convertView.findViewById(R.id.tv_other);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		}else {
			holder = (StoreViewHolder) convertView.getTag();
		}
		
		ComponentStoreDetails details = (ComponentStoreDetails) items.get(position);
		if(holder!=null && details!=null){
			ImageLoader.loadWithSmallPlaceholder(activity, holder.logo, details.getLogo());
			//商家
			holder.other.setText(activity.getString(R.string.company_count_goodrate, details.getRating(),details.getGoodRate()));
			
			// The title is written only when non-empty, so an empty title leaves the recycled
			// row's previous text.
			if (!TextUtils.isEmpty(details.getTitle())) {
				holder.title.setText(details.getTitle());
			}
			// The call icon is fetched and set on every bind, although it is the same for all
			// rows.
			Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_red_call);
			holder.content.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			holder.content.setText(details.getContent());
			
			// 位置信息
			String county = StringCache.get(details.getCounty());
			if (!TextUtils.isEmpty(county)) {
				holder.location.setText(county);
				holder.location.setVisibility(View.VISIBLE);
			} else {
				String city = StringCache.get(details.getCity());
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
	
	static class StoreViewHolder {
		private TextView title;
		private TextView content;
		private TextView spareText;
		private TextView other;
		private ImageView logo;
		private TextView location;
	}

}
