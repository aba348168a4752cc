/*
 * Binds component message entries from the inherited activity and items into common rows, showing
 * title, logo, publish time, info and a message count beside a notice icon. Styling that is the
 * same for every row is applied once, when a row is inflated, so binding only sets per-item
 * values.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util2.DateTimeUtil;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;

import java.util.Date;
import java.util.List;

public class ComponentMessageAdapter extends AreaResolvingAdapter {

	public ComponentMessageAdapter(Activity activity,
			List<Parcelable> list) {
		super(activity, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder = null;
		if (convertView == null) {
			holder = new MessageViewHolder();
			convertView = View.inflate(activity, R.layout.item_commons, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.info = (TextView) convertView.findViewById(R.id.tv_content);
			holder.date = (TextView) convertView.findViewById(R.id.tv_other);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.status = (TextView) convertView.findViewById(R.id.tv_status);
			// The status color, padding and icon are set only here; the placeholder 0 is replaced
			// on every bind that has a non-null item.
			holder.status.setTextColor(activity.getResources().getColor(R.color.text_secondary));
			holder.status.setText(String.valueOf(0));
			holder.status.setPadding(0, 0, 20, 0);
			holder.status.setCompoundDrawablePadding(10);// 设置图片和TextView 间隙
			holder.status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_notice, 0, 0, 0);
			holder.location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.location.setVisibility(View.GONE);

			holder.info.setTextColor(activity.getResources().getColor(R.color.text_secondary));
			holder.info.setEllipsize(TextUtils.TruncateAt.END);
			holder.info.setSingleLine(true);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		// The cast requires the list to hold only ComponentDetails.
		ComponentDetails item = (ComponentDetails) items.get(position);
		if (item != null && holder != null) {
			if (!TextUtils.isEmpty(item.getTitle())) {
				holder.title.setText(item.getTitle());
			} else {
				holder.title.setText("");
			}
			ImageLoader.loadWithSmallPlaceholder(activity, holder.logo, item.getLogo());
			// Seconds times 1000L give milliseconds; unlike the title, the date is written even
			// when it is 0.
			holder.date.setText(activity.getString(R.string.publish_time_format , 
					DateTimeUtil.formatMinuteDateTime(new Date(item.getDateAdded() * 1000L))));

			holder.info.setText(item.getInfo());
			// String.valueOf makes the value text; an int passed straight to setText would be read
			// as a resource id.
			holder.status.setText(String.valueOf(item.getMessage()));
		}
		return convertView;
	}

	static class MessageViewHolder {
		private ImageView logo;
		private TextView title;
		private TextView info;
		private TextView date;
		private TextView status;
		private TextView location;
	}

}
