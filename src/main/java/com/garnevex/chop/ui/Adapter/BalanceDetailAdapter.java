/*
 * Binds balance-history rows: each MyBalanceDetail shows its note, a formatted date, the running
 * balance and the income with a sign. Row views are reused through a BalanceHolder kept in the
 * view's tag.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyBalanceDetail;
import com.garnevex.chop.ui.base.BaseListAdapter;

import java.util.Date;
import java.util.List;

import app.util.AppUtils;
import app.util.NumberUtils;

public class BalanceDetailAdapter extends BaseListAdapter {

	private Activity activity;

	public BalanceDetailAdapter(Activity activity, List mList) {
		super(mList);

		this.activity = activity;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BalanceHolder holder = null;
		if (null == convertView) {
			holder = new BalanceHolder();
			convertView = View.inflate(activity,
					R.layout.item_balance_details, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.balanceView = (TextView) convertView
					.findViewById(R.id.tv_balance);
			holder.detailView = (TextView) convertView
					.findViewById(R.id.tv_detail);

			convertView.setTag(holder);
		} else {
			holder = (BalanceHolder) convertView.getTag();
		}

		MyBalanceDetail bean = (MyBalanceDetail) getItem(position);

		holder.titleView.setText(bean.getBak());
		// add_time is in seconds, so it is multiplied by 1000L to get milliseconds for Date. The
		// long literal keeps the product out of int range, for example 1,000,000,000 s becomes
		// 1,000,000,000,000 ms.
		holder.dateView.setText(AppUtils.formatDateOrTime(new Date(bean
				.getAdd_time() * 1000L)));
		holder.balanceView
				.setText(activity.getString(R.string.balance)
						+ NumberUtils.formatMoney(Double.valueOf(bean.getBalance())));
		// Only positive income gets a "+" in front, so 5 shows as "+" plus the formatted 5. Zero
		// and negative values are shown as formatMoney returns them.
		holder.detailView.setText(bean.getIncome() > 0 ? "+"
				+ NumberUtils.formatMoney(bean.getIncome()) : "" + NumberUtils.formatMoney(bean.getIncome()));
																			

		return convertView;
	}

	static class BalanceHolder {

		TextView titleView;
		TextView dateView;
		TextView balanceView;
		TextView detailView;

	}

}
