/*
 * Binds waste-order rows with a title, a deadline and a location from the shared name cache. The
 * location prefers the county entry ("city county"), then the city entry, and is blank when
 * neither is cached. Area names are filled in by the parent's background resolution.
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
import com.garnevex.chop.model.WasteDetails;

import java.util.List;

import app.chop.helper.StringCache;
import app.util2.DateTimeUtil;

public class WasteOrderAdapter extends AreaResolvingAdapter {
	public WasteOrderAdapter(Activity activity, List<Parcelable> mList) {
		super(activity,mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHolder holder = null;
		if (null == convertView) {
			holder = new OrderHolder();
			convertView = View.inflate(activity, R.layout.item_waste_order, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (OrderHolder) convertView.getTag();
		}
		
		WasteDetails order = (WasteDetails) items.get(position);
		if(null != order && null != holder){
			// The title, time and location are cleared when a value is missing, so a recycled row
			// does not keep text from another order.
			if(!TextUtils.isEmpty(order.getTitle())){
				holder.titleView.setText(order.getTitle());
			}else{
				holder.titleView.setText("");
			}
			if(null != order.getDeadLine()){
				// The deadline is formatted by DateTimeUtil and inserted into the time_limit
				// string.
				holder.timeView.setText(activity.getString(R.string.time_limit,DateTimeUtil.formatDatePattern(order.getDeadLine())));
			}else{
				holder.timeView.setText("");
			}
			
			// After resolution, the county code maps to the combined "city county" text.
			String cityName  = StringCache.get(order.getCounty());
			if(!TextUtils.isEmpty(cityName)){
				holder.locationView.setText(cityName);
			}else{
				 // Falls back to the city-only entry when no county entry exists.
				 cityName  = StringCache.get(order.getCity());
				if(!TextUtils.isEmpty(cityName)){
					holder.locationView.setText(cityName);
				}else{
					holder.locationView.setText("");
				}
			}
			
		}
		
		return convertView;
	}


	static class OrderHolder{
		private ImageView logoView;
		private TextView titleView;//标题
		private TextView extraView;
		private TextView timeView;//时间
		private TextView locationView;//地址
	}
	
}
