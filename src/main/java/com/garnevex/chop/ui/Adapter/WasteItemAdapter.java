/*
 * Binds waste-item rows with a logo, title, price line, stock line and address. The price line
 * depends on the sale way. "2" shows the top bid, or none_price when the price is empty or zero.
 * "0" shows a price with a currency sign. "3" shows the contract price and the premium discount.
 * Any other value leaves the price text as it was.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;

import java.util.List;

import app.util.ImageLoader;
import app.util.NumberUtils;

/**
 * 废旧品列表
 * 
 */
public class WasteItemAdapter extends AreaResolvingAdapter {

	public WasteItemAdapter(Activity activity, List<Parcelable> mList) {
		super(activity, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WasteItemHolder holder = null;
		if (null == convertView) {
			holder = new WasteItemHolder();
			convertView = View.inflate(activity, R.layout.item_commons, null);
			TextView contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			// getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
			// avoid scaling it a second time.
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity
					.getResources().getDimension(R.dimen.text_small));
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			// priceView is the same tv_content view that was resized above.
			holder.priceView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.logoView = (ImageView) convertView
					.findViewById(R.id.iv_logo);
			holder.quantityView = (TextView) convertView
					.findViewById(R.id.tv_other);
			holder.locationView = (TextView) convertView
					.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (WasteItemHolder) convertView.getTag();
		}
		// Entries are cast to WasteDetails with no null check, so a null item fails here.
		WasteDetails wasteItem = (WasteDetails) items.get(position);
		// set the data
		ImageLoader.loadWithSmallPlaceholder(activity, holder.logoView,
				wasteItem.getLogo());
		holder.titleView.setText(wasteItem.getTitle());

		if (null != wasteItem.getSaleWay()) {
			if (wasteItem.getSaleWay().equals(String.valueOf(2))) {// 竞价

				// parseFloatOrZero turns unparsable text into 0, so "0.00" or bad text shows
				// none_price, while "15" shows top_price with 15.
				if (!TextUtils.isEmpty(wasteItem.getPrice())
						&& NumberUtils.parseFloatOrZero(wasteItem.getPrice()) != 0f) {
					holder.priceView.setText(activity.getResources().getString(
							R.string.top_price, wasteItem.getPrice()));
				} else {
					holder.priceView
							.setText(activity.getString(R.string.none_price));
				}

			} else if (wasteItem.getSaleWay().equals(String.valueOf(0))) {
				holder.priceView.setText(activity
						.getString(R.string.price_sign) + wasteItem.getPrice());
			} else if (wasteItem.getSaleWay().equals(String.valueOf(3))) {
				holder.priceView.setText(activity.getString(R.string.dian_weight,
						wasteItem.getContractPrice(),
						wasteItem.getPremiumDiscount()));
			}
		}

		// The stock text has trailing zeros trimmed and the unit appended. With no unit, the line
		// is blanked so a recycled row is cleared.
		if (!TextUtils.isEmpty(wasteItem.getMeasuringUnit())) {

			holder.quantityView.setText(activity.getString(
					R.string.stock_number,
					NumberUtils.trimTrailingZeros(wasteItem.getQuantity()))
					.concat(wasteItem.getMeasuringUnit()));
		} else {
			holder.quantityView.setText("");
		}

		// Shows the item's own address string rather than the cached area names.
		holder.locationView.setText(wasteItem.getAddress());

		return convertView;
	}

	static class WasteItemHolder {
		private ImageView logoView;
		private TextView titleView;// 标题
		private TextView priceView;
		private TextView quantityView;// 库存
		private TextView locationView;
	}

}
