/*
 * Shows a list of strings, one per row, in TextViews created in code at a fixed 50dp height and
 * reused through a holder tag.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.util2.ToastUtil;

public class TextListAdapter extends BaseAdapter {

	private List<String> items;
	Context context;

	public TextListAdapter(Context context, List<String> items) {
		super();
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// items must be non-null; the list is read directly with no check.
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
		View v = null;
		TextHolder holder = null;
		if (convertView == null) {

			holder = new TextHolder();
			v = new TextView(context);
			holder.textView = (TextView) v;
			// dpToPx converts 50dp to pixels for the device density, so rows look the same height
			// across screens.
			holder.textView.setHeight(ToastUtil.dpToPx(context, 50));

			v.setTag(holder);
		} else {
			holder = (TextHolder) convertView.getTag();
			v = convertView;
		}
		holder.textView.setText(items.get(position));
		return v;

	}

	private static class TextHolder {

		TextView textView;
	}

}
