/*
 * Renders each ComponentWantBuy bid as a row with contact name, phone, message and an accept
 * button, recycling rows through a ViewHolder stored as the view tag. The adapter itself is the
 * click listener for every accept button. getView stores the row position as the button tag, and
 * onClick reads it back and passes it to the OnItemClickListener the screen set.
 */
package com.garnevex.chop.ui.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentWantBuy;
import com.garnevex.chop.ui.base.BaseListAdapter;

import java.util.List;

public class BidListAdapter extends BaseListAdapter implements
		View.OnClickListener {
	/**
	 * Set by setOnItemClickListener; getView also checks it to decide whether the accept button is
	 * shown.
	 */
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View v, int position);
	}

	public BidListAdapter(List items) {
		super(items);

	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	};

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(parent.getContext(),
					R.layout.item_component_bid_info, null);
			holder.userName = ((TextView) convertView
					.findViewById(R.id.tv_user_name));
			holder.userPhone = ((TextView) convertView
					.findViewById(R.id.tv_user_phone));
			holder.message = ((TextView) convertView
					.findViewById(R.id.tv_message));
			holder.accept = (Button) convertView.findViewById(R.id.btn_accept);
			// One listener instance serves every row; the position tag set further down tells
			// which row was clicked.
			holder.accept.setOnClickListener(this);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {

			ComponentWantBuy compontent = (ComponentWantBuy) getItem(position);

			holder.userName.setText(compontent.getContactUser());
			holder.userPhone.setText(compontent.getContactPhone());
			holder.message.setText(compontent.getMessage());
			// The accept button shows only where a screen takes offers (a listener is set).
			holder.accept.setVisibility(listener != null ? View.VISIBLE : View.GONE);
			// Stored boxed as an Integer because onClick casts the tag back to Integer.
			holder.accept.setTag(position);
			// Status 1 marks a bid already traded: the button is disabled and its text switches
			// from the accept label to the traded label.
			holder.accept.setEnabled(compontent.getStatus() != 1);
			holder.accept.setText(compontent.getStatus() == 1 ? R.string.traded : R.string.accept_bid);

		}

		return convertView;
	}

	static class ViewHolder {

		TextView userName, userPhone, message;
		Button accept;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_accept && listener != null) {
			listener.onItemClick(v, (Integer) v.getTag());
		}

	}

}
