/*
 * Adapter that shows a list of Area objects as rows, each row a single text view filled with the
 * area's name. The list arrives through setAreas, which also tells the attached list view to
 * redraw; until then the count is zero and no rows are built.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
	private List<Area> areas;
	private Context context;

	public AreaAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return areas != null ? areas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return areas == null ? null : areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps a reference to the caller's list, not a copy.
	 */
	public void setAreas(List<Area> areas) {
		this.areas = areas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_list_alpha_content, null);
		}
		Area area = areas.get(position);
		TextView contentTextView = (TextView) convertView.findViewById(R.id.tv_content);
		contentTextView.setText(area.getName());
		return convertView;
	}
}
