/*
 * Shows bids grouped by price in an expandable list. Each group header sums up the first bid's
 * price, delivery mode, procedure handling and expected time, and each child row shows one bid's
 * details. The constructor moves the first group holding a bid with status 1 to the front; only
 * when it finds one does it rebuild the headers from each group's first price. In display mode 1
 * each child gets an accept button, and while no bid is marked a tap goes through
 * BidClickListener. That listener checks the network and repeated taps, then passes the tagged
 * ChopPrice to the hosting ChopBidListActivity's submitBid.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopPrice;
import com.garnevex.chop.ui.base.BaseExpandableAdapter;
import com.garnevex.chop.ui.home.chop.ChopBidListActivity;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BidPriceAdapter extends BaseExpandableAdapter {
	private Context context;
	private int displayMode;

	private List<String> titles;
	private List<ArrayList<ChopPrice>> priceGroups;
	private BidClickListener clickListener;
	private ChopBidListActivity activity;

	/**
	 * Set while a header is built if the opening text was appended, so the matching closing text
	 * is appended too; it is reset right after so the next header starts clean.
	 */
	private boolean hasPrefixText = false;
	/**
	 * Becomes true once moveMarkedToFront finds a bid with status 1. Headers are then rebuilt from
	 * the prices and every accept button in display mode 1 is disabled.
	 */
	private boolean hasPreferred;

	public BidPriceAdapter(List titles, List priceGroups) {
		super(titles, priceGroups);
	}

	/**
	 * @param displayMode 1 shows the accept button on each bid
	 */
	public BidPriceAdapter(List<String> titles,
			List<ArrayList<ChopPrice>> priceGroups, Context context,
			int displayMode) {
		// Call super.
		super(titles, priceGroups);

		this.context = context;
		this.titles = titles;
		this.priceGroups = priceGroups;
		this.displayMode = displayMode;

		clickListener = new BidClickListener();
		// The context must be a ChopBidListActivity or this cast throws; BidClickListener needs it
		// to call submitBid.
		activity = (ChopBidListActivity) context;

		// Find the 'marked' price and move it to the front of the list.
		moveMarkedToFront(priceGroups);

		// Build titles.
		if (hasPreferred)
			this.titles = buildTitles(priceGroups);

	}

	/**
	 * Builds one header per group from the group's first price, placed between the price sign and
	 * weight strings, so every group must be non-empty or get(0) throws. For example, a group
	 * whose first price is "120" gives the price sign, then "120", then the weight string.
	 */
	private List<String> buildTitles(List<ArrayList<ChopPrice>> priceGroups) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < priceGroups.size(); i++) {
			titles.add(context.getResources().getString(R.string.price_sign)
					+ priceGroups.get(i).get(0).getPrice()
					+ context.getResources().getString(R.string.weight));
		}

		return titles;
	}

	/**
	 * Scans groups in order and stops at the first bid with status 1. That bid's whole group is
	 * removed and reinserted at index 0, so the other groups keep their order: groups [A, B, C]
	 * with the marked bid in C become [C, A, B]. The list is changed in place, so the field set in
	 * the constructor sees the new order.
	 */
	private void moveMarkedToFront(List<ArrayList<ChopPrice>> priceGroups) {

		List<ChopPrice> cprices;
		for (int i = 0; i < priceGroups.size(); i++) {
			cprices = priceGroups.get(i);
			// Find the 'marked' price.
			for (ChopPrice price : cprices) {
				if (price.getStatus() == 1) {
					hasPreferred = true;
					ArrayList<ChopPrice> tmpMarked = priceGroups.get(i);
					priceGroups.remove(i);
					priceGroups.add(0, tmpMarked);
					return;
				}
			}
		}

		// Update data.
		this.priceGroups = priceGroups;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Construct.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.view_bidprice_group, null);

		// Find views.
		TextView price = (TextView) convertView.findViewById(R.id.price);
		TextView tvMessage = (TextView) convertView
				.findViewById(R.id.tv_message);
		ImageView ivUp = (ImageView) convertView.findViewById(R.id.image_up);
		ImageView ivDown = (ImageView) convertView
				.findViewById(R.id.image_down);

		// Expanded groups show the down arrow and collapsed ones the up arrow.
		if (isExpanded) {
			ivUp.setVisibility(View.INVISIBLE);
			ivDown.setVisibility(View.VISIBLE);
		} else {
			ivDown.setVisibility(View.INVISIBLE);
			ivUp.setVisibility(View.VISIBLE);
		}

		ChopPrice firstPrice = priceGroups.get(groupPosition).get(0);
		price.setText(titles.get(groupPosition));
		StringBuilder strBuilder = new StringBuilder();
		// The opening text is added when any of the three fields has something to show: a non-zero
		// logistics mode, a non-zero cancel procedure, or an expected time that is neither empty
		// nor the "nothing" string.
		if (firstPrice.getLogisticsMode() != 0
				|| firstPrice.getCancelProcedures() != 0
				|| !(TextUtils.isEmpty(firstPrice.getExpectedTime()) || firstPrice
						.getExpectedTime().equals(
								context.getString(R.string.nothings)))) {
			strBuilder.append(context.getString(R.string.before));
			hasPrefixText = true;
		}
		// Codes 1 and 2 map to the two logistics labels, each followed by a tab; 0 and other codes
		// add nothing.
		if (firstPrice.getLogisticsMode() == 1)
			strBuilder.append(context.getString(R.string.gohome_buy) + "\t");
		else if (firstPrice.getLogisticsMode() == 2)
			strBuilder.append(context.getString(R.string.goshop_buy) + "\t");

		if (firstPrice.getCancelProcedures() == 1)
			strBuilder.append(context.getString(R.string.include_all) + "\t");
		else if (firstPrice.getCancelProcedures() == 2)
			strBuilder.append(context.getString(R.string.unInclude) + "\t");

		if (!TextUtils.isEmpty(firstPrice.getExpectedTime())
				&& !firstPrice.getExpectedTime().equals(""))
			strBuilder.append(firstPrice.getExpectedTime());

		// close tag
		if (hasPrefixText) {
			strBuilder.append(context.getString(R.string.behind));
			hasPrefixText = false;
		}
		// For example, logistics 1, procedures 2 and expected time "3 days" give the opening text,
		// the home label and a tab, the not-included label and a tab, "3 days", then the closing
		// text.
		tvMessage.setText(strBuilder);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Construct.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.view_bidprice_child, null);

		// Find views.
		TextView bid_price = (TextView) convertView
				.findViewById(R.id.bid_price);
		TextView car_way = (TextView) convertView.findViewById(R.id.car_way);
		TextView cancel_way = (TextView) convertView
				.findViewById(R.id.cancel_way);
		TextView expect_time = (TextView) convertView
				.findViewById(R.id.expect_time);
		Button accept_price = (Button) convertView
				.findViewById(R.id.accept_price);

		ChopPrice price = priceGroups.get(groupPosition).get(childPosition);

		bid_price.setText(price.getPrice());
		// 0 shows the "nothing" string, 1 the home label, and any other value the shop label;
		// cancel procedures below follow the same pattern.
		if (price.getLogisticsMode() == 0)
			car_way.setText(context.getString(R.string.nothings));
		else if (price.getLogisticsMode() == 1)
			car_way.setText(context.getString(R.string.gohome_buy));
		else
			car_way.setText(context.getString(R.string.goshop_buy));

		if (price.getCancelProcedures() == 0)
			cancel_way.setText(context.getString(R.string.nothings));
		else if (price.getCancelProcedures() == 1)
			cancel_way.setText(context.getString(R.string.include_all));
		else
			cancel_way.setText(context.getString(R.string.unInclude));

		if (!TextUtils.isEmpty(price.getExpectedTime())) {
			expect_time.setText(price.getExpectedTime());
		} else {
			expect_time.setText(context.getString(R.string.nothings));
		}

		// Buttons are shown only in display mode 1; in other modes they keep the visibility from
		// the layout.
		if (displayMode == 1) {
			accept_price.setVisibility(View.VISIBLE);

			// Once any bid is marked, every button in the list is disabled and gets no listener.
			if (hasPreferred) {
				if (price.getStatus() == 1) {
					accept_price.setText("");
				}
				accept_price.setEnabled(false);
			} else {
				// BidClickListener reads this ChopPrice tag back to know which bid was accepted.
				accept_price.setOnClickListener(clickListener);
				accept_price.setTag(price);
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable, so bids are acted on only through the accept button.
		return false;
	}

	class BidClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// With no network it shows a dialog that cannot be cancelled and stops before the
			// repeated-tap check.
			if (!ToastUtil.isNetworkAvailable(context)) {
				DialogHelper.showMessageNoCancel(context,
						context.getString(R.string.network_error));
				return;
			}
			if (AppUtils.isDoubleClick()) {
				return;
			}

			ChopPrice chopPrice = (ChopPrice) v.getTag();

			activity.submitBid(chopPrice);

		}
	}

}
