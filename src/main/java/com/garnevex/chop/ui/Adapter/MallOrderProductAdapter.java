/*
 * Shows the products of a mall order with a title, a subtitle chosen by product type and deadline,
 * price, quantity and image. setProducts copies the given list into the adapter's own list and
 * rebinds. Product type 3 gets origin and spec lines, a per-weight price and a ton count; other
 * types get a deadline or sales line and a plain price.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util2.DateTimeUtil;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrderProduct;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MallOrderProductAdapter extends BaseAdapter {

	private Activity activity;
	private List<MallOrderProduct> products = new ArrayList<MallOrderProduct>();
	/**
	 * The default DecimalFormat takes its pattern from the default locale, so grouping and decimal
	 * marks follow the device locale.
	 */
	private DecimalFormat priceFormat = new DecimalFormat();

	public MallOrderProductAdapter(Activity activity) {
		this.activity = activity;

	}

	/**
	 * Clears and then copies, so later changes to the caller's list do not show until this is
	 * called again.
	 */
	public void setProducts(List<MallOrderProduct> products) {
		this.products.clear();
		this.products.addAll(products);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderProductViewHolder holder = null;

		if (convertView == null) {
			holder = new OrderProductViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.lv_deliver_goods_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
			holder.subtitleSecond = (TextView) convertView.findViewById(R.id.tv_subtitle2);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (OrderProductViewHolder) convertView.getTag();
		}

		if (holder != null) {
			MallOrderProduct product = products.get(position);
			holder.title.setText(product.getTitle());
			// With a deadline, type 3 shows origin and spec and other types show the formatted
			// deadline; without one, every type, type 3 included, shows sales and rate.
			if (product.getDeadLine() != null) {
				if (product.getProductType() == 3) {
					holder.subtitleSecond.setVisibility(View.VISIBLE);
					holder.subtitle.setText(product.getOrigin());
					holder.subtitleSecond.setText(product.getSpec());
				} else {
					holder.subtitleSecond.setVisibility(View.GONE);
					holder.subtitle.setText(activity.getString(R.string.order_deline,
							DateTimeUtil.formatMinuteDateTime(product.getDeadLine())));
				}
			} else {
				holder.subtitleSecond.setVisibility(View.GONE);
				holder.subtitle.setText(activity.getString(R.string.company_count_goodrate, product.getSales(),
						product.getRate()));
			}

			// Price and count depend on product type alone, not on the deadline. Example: type 3
			// with quantity 5 shows "X5吨", and any other type with quantity 5 shows "X5".
			if (product.getProductType() == 3) {
				holder.price.setText(priceFormat.format(product.getPrice()) + activity.getString(R.string.price_weight));
				holder.count.setText("X" + String.valueOf(product.getProNum()) + "吨");
			} else {
				// The formatted number fills the price_format string instead of being prefixed to
				// a label.
				holder.price.setText(activity.getString(R.string.price_format,
						priceFormat.format(product.getPrice())));
				holder.count.setText("X" + String.valueOf(product.getProNum()));
			}

			ImageLoader.loadPlain(activity, holder.image, product.getImage());
		}
		return convertView;
	}

	private class OrderProductViewHolder {
		private TextView title;
		private TextView subtitle;
		private TextView subtitleSecond;
		private TextView price;
		private TextView count;
		private ImageView image;
		private View spareView;

	}

}
