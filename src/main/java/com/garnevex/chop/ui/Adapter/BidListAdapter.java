package com.garnevex.chop.ui.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentWantBuy;
import com.garnevex.chop.ui.base.BaseListAdapter;

import java.util.List;

public class BidListAdapter extends BaseListAdapter implements
		View.OnClickListener {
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

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder != null) {

			ComponentWantBuy compontent = (ComponentWantBuy) getItem(position);

			holder.userName.setText(compontent.getContactPhone());
			holder.userPhone.setText(compontent.getContactUser());
			holder.message.setText(compontent.getMessage());

		}

		return convertView;
	}

	static class ViewHolder {

		TextView userName, userPhone, message;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		}

	}

}
