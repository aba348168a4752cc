/*
 * Binds an expandable list of car models. Groups are CarModel entries shown by make, and children
 * are a list of CarModel per group. Both getGroupView and getChildView inflate a new view on every
 * call and ignore convertView. Only the three-argument constructor sets the groups, children and
 * context these methods read.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.CarModel;
import com.garnevex.chop.ui.base.BaseExpandableAdapter;

import java.util.List;

public class ModelExpandableAdapter extends BaseExpandableAdapter {

	/**
	 * 父数据源
	 */
	private List<CarModel> groups = null;
	/**
	 * 子数据源
	 */
	private List<List<CarModel>> children = null;
	
	private Context context;
	
	/**
	 * Returns the list given to the three-argument constructor, or null after the two-argument
	 * one.
	 */
	public List<List<CarModel>> getChildLists(){
		return children;
	}
	public ModelExpandableAdapter(List groups, List children) {
		super(groups, children);
		
	}
	
	public ModelExpandableAdapter(List groups, List children, Context context) {
		super(groups, children);
		this.groups = groups;
		this.children = children;
		this.context = context;
		
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A fresh view is inflated each time, so no holder or tag reuse is involved.
		View view = LayoutInflater.from(context).inflate(R.layout.view_model_group, null);
		TextView modelName = (TextView) view.findViewById(R.id.tv_model);
		ImageView upImage = (ImageView) view.findViewById(R.id.image_up);
		ImageView downImage = (ImageView) view.findViewById(R.id.image_down);
		
		modelName.setText(groups.get(groupPosition).getMake());
		// Expanded groups show the down arrow and collapsed groups show the up arrow. The hidden
		// one is INVISIBLE, so its space in the layout is kept.
		if(isExpanded){
			upImage.setVisibility(View.INVISIBLE);
			downImage.setVisibility(View.VISIBLE);
		}else{
			downImage.setVisibility(View.INVISIBLE);
			upImage.setVisibility(View.VISIBLE);
		}
		
		// Tags the view with the group's CarModel so handlers can read it from the view.
		view.setTag(groups.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_model_child, null);
		TextView modelName = (TextView) view.findViewById(R.id.tv_modlename);
		//动态改变体型的子项数据
		CarModel child = children.get(groupPosition).get(childPosition);
		
		if(child != null){
			modelName.setText(child.getMake());
		}
		// The child is given its group's make as its description, so a click handler reading the
		// tag can see the parent. A null child is skipped.
		if(child != null){
			child.setDescription(groups.get(groupPosition).getMake());
		}
		// The tag is the same child object whose description was just set, or null for a null
		// child.
		view.setTag(children.get(groupPosition).get(childPosition));
		return view;
	}
	

}
