/*
 * Backs an expandable list in which each group is a CarGroup and each child is a Car from that
 * group's list. Data arrives through setModels after construction; until then the counts are zero
 * and lookups return null. Group and child rows are both recycled through the same ViewHolder
 * class. Group rows fill the name and arrow views, while child rows fill only the name. Ids are
 * the plain positions and are declared unstable.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.model.dictionnary.CarGroup;

import java.util.List;

public class BrandModelAdapter extends BaseExpandableListAdapter {

	/**
	 * Null until setModels is called; the counting and lookup methods treat null as an empty list.
	 */
	private List<CarGroup> models;
	private Context context;

	public List<CarGroup> getModels() {
		return models;
	}

	public void setModels(List<CarGroup> models) {
		this.models = models;
	}

	public BrandModelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return models != null ? models.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A group whose car list is null counts as having no children.
		return models != null
				&& models.get(groupPosition).getCars() != null ? models.get(
				groupPosition).getCars().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {

		return models != null ? models.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return models != null
				&& models.get(groupPosition).getCars() != null ? models.get(
				groupPosition).getCars().get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Ids are positions, so they shift whenever the list changes; hasStableIds returns false
		// to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_model_group, null);

			holder.modelName = ((TextView) convertView
					.findViewById(R.id.tv_model));
			holder.arrowDown = (ImageView) convertView
					.findViewById(R.id.image_down);
			holder.arrowUp = (ImageView) convertView
					.findViewById(R.id.image_up);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null) {

			CarGroup model = models.get(groupPosition);
			holder.modelName.setText(model.getName());

			// Expanded groups show the down arrow and collapsed ones the up arrow, matching the
			// bid price headers.
			if (isExpanded) {
				holder.arrowUp.setVisibility(View.INVISIBLE);
				holder.arrowDown.setVisibility(View.VISIBLE);
			} else {
				holder.arrowDown.setVisibility(View.INVISIBLE);
				holder.arrowUp.setVisibility(View.VISIBLE);
			}
		}
		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPositon,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {

			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_model_child, null);

			holder.modelName = ((TextView) convertView
					.findViewById(R.id.tv_modlename));

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		if (holder != null) {

			// Unlike the count methods, this lookup does not guard against a null models list or
			// car list; the list calls it only for children it counted.
			Car models = (Car) this.models.get(
					groupPosition).getCars().get(childPositon);

			if (models != null) {
				holder.modelName.setText(models.getName());
			}
		}
		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable so the list can report a tap on a single car.
		return true;
	}

	static class ViewHolder {

		TextView modelName;
		ImageView arrowDown, arrowUp;

	}

}
