/*
 * Binds store rows with a logo, title, rating and distance, and a location taken from the shared
 * name cache. Area names are filled in by the parent's background task after replaceItems or
 * addItems. The row first tries the county entry, which holds "city county", then the city-only
 * entry, and hides the location when neither is cached.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteStoreDetails;

import java.util.List;

import app.chop.helper.StringCache;
import app.util.ImageLoader;

/**
 * 商家列表
 * 
 */
public class StoreListAdapter extends AreaResolvingAdapter {



	/**
	 * Area resolution starts only from replaceItems and addItems, so this initial list shows only
	 * names already in the cache.
	 */
	public StoreListAdapter(Activity activity, List<WasteStoreDetails> mList) {
		super(activity,mList);
	
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreHolder holder = null;
		if (null == convertView) {
			holder = new StoreHolder();
			convertView = View.inflate(activity, R.layout.item_commons, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
			holder.otherView = (TextView) convertView.findViewById(R.id.tv_other);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {
			holder = (StoreHolder) convertView.getTag();
		}
		
		WasteStoreDetails store = (WasteStoreDetails) items.get(position);
		if(null != holder && null != store){
			
			ImageLoader.loadWithPortraitFallback(activity, holder.logoView, store.getLogo());

			// Rating and distance are formatted together into the single company_count_goodrate
			// string.
			holder.otherView.setText(activity.getString(R.string.company_count_goodrate,
					 store.getRating() ,store.getDistance() ));
			holder.titleView.setText(store.getTitle());
			// The content text is still set, but the view stays hidden for every store row.
			holder.contentView.setVisibility(View.GONE);
			holder.contentView.setText(store.getContent());

			// After resolution, the county code maps to the combined "city county" text, which is
			// preferred when present.
			String cityName  = StringCache.get(store.getCounty());
			
			if(!TextUtils.isEmpty(cityName)){
					holder.locationView.setText(cityName);	
					holder.locationView.setVisibility(View.VISIBLE);
			}else{
					// Falls back to the city-only entry cached when the county could not be named.
					String county  = StringCache.get(store.getCity());
					if(!TextUtils.isEmpty(county)){//取到地区的再显示
						holder.locationView.setText(county);
						holder.locationView.setVisibility(View.VISIBLE);
					}else{
						// Hidden rather than left blank, so a recycled row does not show a stale
						// location.
						holder.locationView.setVisibility(View.GONE);
					}
			}
		}
		
		return convertView;
	}

	static class StoreHolder{
		private ImageView logoView;
		private TextView titleView;//标题
		private TextView contentView;
		private TextView otherView;//其他信息
		private TextView locationView;//地址
	}
	
}
