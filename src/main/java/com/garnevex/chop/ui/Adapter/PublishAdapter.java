/*
 * Lists published entries, where one category string fixed at construction decides how each row is
 * read: component, waste or chop details. setItems copies the given entries into the adapter's
 * list, getView picks the matching bind method, and setLocationMap supplies the names used for
 * chop locations. Component and waste rows tag their message count view with the entry, so the
 * adapter's click handler can open the message screen for that entry.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.user.MessageActivity;

import app.util.ImageLoader;
import app.util2.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PublishAdapter extends BaseAdapter implements View.OnClickListener {
	private static final int VIEW_TYPE_PRIMARY = 1;
	private static final int VIEW_TYPE_SECONDARY = 3;
	/**
	 * Owned by the adapter; setItems replaces its contents instead of swapping the reference, so
	 * the caller's list can change afterwards without affecting the rows.
	 */
	private final List<Parcelable> items = new ArrayList<Parcelable>();
	private Context context;
	private String category;
	/**
	 * Maps city or county codes to display names; while null, chop rows hide their location.
	 */
	private Map<String, String> locationNames;

	public PublishAdapter(Context context, String category) {
		this.context = context;
		this.category = category;
	}

	/**
	 * Clears before adding, so each call replaces all entries; duplicates in the input stay as
	 * separate rows.
	 */
	public void setItems(List<Parcelable> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PublishViewHolder holder = null;
		if (convertView == null) {
			holder = new PublishViewHolder();
			convertView = View.inflate(context, R.layout.item_publish, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.messageView = (TextView) convertView.findViewById(R.id.tv_message);
			holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (PublishViewHolder) convertView.getTag();
		}

		// Each row is cast to the category's type, so the list must hold only that type; a
		// category other than the three known ones leaves the inflated row unfilled.
		if ("component".equals(this.category)) {
			bindComponent(position, convertView, holder);

		} else if ("waste".equals(this.category)) {
			bindWaste(position, convertView, holder);
		} else if ("chop".equals(this.category)) {
			bindChop(position, convertView, holder);
		}
		return convertView;
	}

	private View bindComponent(int position, View convertView, PublishViewHolder holder) {
		ComponentDetails details = (ComponentDetails) items.get(position);
		if (!TextUtils.isEmpty(details.getTitle())) {
			holder.titleView.setText(details.getTitle());
		}
		ImageLoader.loadWithSmallPlaceholder(context, holder.logoView, details.getLogo());
		holder.timeView.setText(context.getString(R.string.time_limit, DateTimeUtil.formatDatePattern(details.getDeadLine())));
		holder.locationView.setVisibility(View.GONE);
		holder.messageView.setText(String.valueOf(details.getMessageCount()));
		// The entry is stored as the tag so onClick knows which product to open messages for.
		holder.messageView.setOnClickListener(this);
		holder.messageView.setTag(details);
		// Status 3 shows the publish-ended label; any other status hides it.
		if (details.getStatus() == 3) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.publish_end);
		} else {
			holder.statusView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View bindChop(int position, View convertView, PublishViewHolder holder) {
		ChopDetatils details = (ChopDetatils) items.get(position);
		ImageLoader.loadWithSmallPlaceholder(context, holder.logoView, details.getLogo());
		holder.titleView.setText(details.getTitle());
		holder.contentView.setVisibility(View.VISIBLE);
		String saleWay = details.getSaleWay();

		// Sale way 0 shows a fixed price, sale way 2 shows a top price or the no-price text when
		// the price is empty; other sale ways write no content text.
		if ("0".equals(saleWay)) {
			holder.contentView.setText(context.getString(R.string.price_format, details.getPrice()));
		} else if ("2".equals(saleWay)) {
			if (details.getPrice().equals("")) {
				holder.contentView.setText(R.string.none_price);
			} else {
				holder.contentView.setText(context.getString(R.string.top_price, details.getPrice()));
			}
		}
		if (locationNames != null) {
			// The county is used when present, else the city; the location shows only when the
			// chosen code has a name in the map.
			if (details.getCounty() == null) {
				if (locationNames.containsKey(details.getCity())) {
					holder.locationView.setVisibility(View.VISIBLE);
					holder.locationView.setText(locationNames.get(details.getCity()));
				} else {
					holder.locationView.setVisibility(View.GONE);
				}
			} else {
				if (locationNames.containsKey(details.getCounty())) {
					holder.locationView.setVisibility(View.VISIBLE);
					holder.locationView.setText(locationNames.get(details.getCounty()));
				} else {
					holder.locationView.setVisibility(View.GONE);
				}
			}
		} else {
			holder.locationView.setVisibility(View.GONE);
		}
		// Chop rows show no deadline or message count, so both views are hidden.
		holder.timeView.setVisibility(View.GONE);
		holder.messageView.setVisibility(View.GONE);
		return convertView;
	}

	private View bindWaste(int position, View convertView, PublishViewHolder holder) {
		WasteDetails details = (WasteDetails) items.get(position);
		ImageLoader.loadWithSmallPlaceholder(context, holder.logoView, details.getLogo());
		holder.titleView.setText(details.getTitle());
		holder.locationView.setVisibility(View.GONE);
		// The deadline is formatted as a date and placed inside the time-limit text.
		holder.timeView.setText(context.getString(R.string.time_limit, DateTimeUtil.formatDatePattern(details.getDeadLine())));
		if (!TextUtils.isEmpty(details.getMeasuringUnit())) {

		}
		holder.messageView.setText(String.valueOf(details.getMessageCount()));
		holder.messageView.setOnClickListener(this);
		holder.messageView.setTag(details);
		if (details.getStatus() == 3) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.publish_end);
		} else {
			holder.statusView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Does not redraw by itself; the names appear on rows bound after the call.
	 */
	public void setLocationMap(Map<String, String> locationNames) {
		this.locationNames = locationNames;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_message:
			if (v.getTag() == null)
				return;
			Intent intent;
			// Component entries open messages with type 3 and waste entries with type 2, each
			// keyed by the product id.
			if (v.getTag() instanceof ComponentDetails) {
				ComponentDetails details = (ComponentDetails) v.getTag();
				intent = new Intent(context, MessageActivity.class);
				intent.putExtra("constant_id", details.getProductId());
				intent.putExtra("contant_type", 3);
				context.startActivity(intent);

			} else if (v.getTag() instanceof WasteDetails) {
				WasteDetails details = (WasteDetails) v.getTag();
				intent = new Intent(context, MessageActivity.class);
				intent.putExtra("constant_id", details.getProductId());
				intent.putExtra("contant_type", 2);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private static class PublishViewHolder {
		private TextView titleView;
		private TextView contentView;
		private TextView timeView;
		private TextView locationView;
		private TextView statusView;
		private TextView messageView;
		private ImageView logoView;
	}
}
