/*
 * Builds rows for waste listings from the base list adapter's items: a title extended with origin
 * and specification, the quantity in tons, a price text chosen by sale way, time since publishing,
 * address and delivery way.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.base.BaseListAdapter;

import app.util.AppUtils;
import app.util.NumberUtils;

import java.util.List;

public class WasteAdapter extends BaseListAdapter{

	private Context context;

	public WasteAdapter(Context context, List wasteList) {
		super(wasteList);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WasteViewHolder holder = null;
		// A new row inflates the layout and the holder looks up its views once; recycled rows
		// reuse the holder from the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.view_home_waste, null);
			holder = new WasteViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (WasteViewHolder) convertView.getTag();
		}
		if (holder == null)
			return convertView;
		WasteDetails details = (WasteDetails) items.get(position);
		if (details == null)
			return convertView;
		// Origin and specification are appended after the title, each behind the space string and
		// only when non-empty; with neither, the plain title is used.
		if (TextUtils.isEmpty(details.getOrigin()) && TextUtils.isEmpty(details.getSpecifications())) {
			holder.titleView.setText(details.getTitle());
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(details.getTitle());
			if (!TextUtils.isEmpty(details.getOrigin()))
				sb.append(context.getString(R.string.space)).append(details.getOrigin());
			if (!TextUtils.isEmpty(details.getSpecifications()))
				sb.append(context.getString(R.string.space)).append(details.getSpecifications());
			holder.titleView.setText(sb.toString());
		}
		// Trailing zeros are trimmed from the quantity before the count format and the ton unit
		// are added.
		holder.countView.setText(context.getString(R.string.count_number, NumberUtils.trimTrailingZeros(details.getQuantity()))+  context.getString(R.string.unit_ton));
		if (details.getSaleWay() != null) {
			// Sale way 2 uses the against-deal label: an empty price or exactly 0.00 shows the
			// no-price text, otherwise the high-price label, a yuan sign, the price and the weight
			// unit.
			if (details.getSaleWay().equals(String.valueOf(2))) {
				holder.buyView.setText(context.getString(R.string.against_deal));
				if (TextUtils.isEmpty(details.getPrice())|| details.getPrice().equals("0.00")) {
					holder.priceView.setText(context.getString(R.string.none_price));
				} else {
					holder.priceView.setText(context.getString(R.string.high_price)+ "￥"+ details.getPrice()+ context.getString(R.string.weight));
				}
			} else if (details.getSaleWay().equals(String.valueOf(0))) {
				// Sale way 0 shows a per-weight price only when the price is set.
				holder.buyView.setText(context.getString(R.string.ding_deal));
				if (!TextUtils.isEmpty(details.getPrice()))
					holder.priceView.setText(context.getString(R.string.weight_format, details.getPrice()));
			} else if (details.getSaleWay().equals(String.valueOf(3))) {
				// Sale way 3 needs both a contract price and a premium discount before any price
				// text is written.
				holder.buyView.setText(context.getString(R.string.dian_deal));
				if (!TextUtils.isEmpty(details.getContractPrice()) && !TextUtils.isEmpty(details.getPremiumDiscount())) {
					holder.priceView.setText(context.getString(R.string.dian_weight, details.getContractPrice(), details.getPremiumDiscount()));
				}
			}
		}
		// Current time in whole seconds; subtracting the publish time, also in seconds, gives the
		// age: now 1,000,600 and published 1,000,000 passes 600 seconds to formatTimeAgo.
		int seconds = (int) (System.currentTimeMillis() / 1000);
		holder.timeView.setText(AppUtils.formatTimeAgo(context, seconds - details.getPublishTime()));
		holder.addressView.setText(details.getAddress());
		// Delivery way 1 is warehouse delivery and 2 is physical delivery; any other value leaves
		// the text as it was.
		if (details.getDeliveryWay() == 1) {
			holder.deliveryView.setText(context.getString(R.string.waste_warehouse_delivery));
		} else if (details.getDeliveryWay() == 2) {
			holder.deliveryView.setText(context.getString(R.string.waste_physical_delivery));
		}
		return convertView;
	}

	static class WasteViewHolder {
		TextView titleView;
		TextView countView;
		TextView priceView;
		TextView timeView;
		TextView addressView;
		TextView deliveryView;
		TextView buyView;

		/**
		 * Looks up each view once when the row is created, so getView only reads fields.
		 */
		public WasteViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.tv_title);
			countView = (TextView) view.findViewById(R.id.tv_count);
			priceView = (TextView) view.findViewById(R.id.tv_price);
			timeView = (TextView) view.findViewById(R.id.tv_time);
			addressView = (TextView) view.findViewById(R.id.tv_address);
			deliveryView = (TextView) view.findViewById(R.id.tv_periodTime);
			buyView = (TextView) view.findViewById(R.id.tv_buy);
		}
	}
}
