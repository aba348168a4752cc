/*
 * Feeds an expandable list whose groups are component categories and whose children are model
 * names paired with child categories. The three lists are parallel: group i's children come from
 * modelNames.get(i) and childCategories.get(i) at the same child index, so their sizes must match.
 * Group rows switch between an up and a down arrow by expansion state.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.ComponentCategory;
import com.garnevex.chop.ui.base.BaseExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

public class ComponentCategoryAdapter extends BaseExpandableAdapter {

    private List<ComponentCategory> categories;
    /**
     * Child labels indexed by group and then by child position, kept in step with childCategories.
     */
    private List<List<String>> modelNames;
    ArrayList<List<ComponentCategory>> childCategories;
    private Context context;

    /**
     * Passes the lists only to the base adapter; categories, modelNames, childCategories and
     * context stay null here.
     */
    public ComponentCategoryAdapter(@SuppressWarnings("rawtypes") List groups,
            @SuppressWarnings("rawtypes") List childs) {
        super(groups, childs);
    }


    public ComponentCategoryAdapter(List<ComponentCategory> groups, List<List<String>> childs,
            ArrayList<List<ComponentCategory>> childCategories, Context context) {
        super(groups, childs);
        this.categories = groups;
        this.modelNames = childs;
        this.childCategories = childCategories;
        this.context = context;

    }

    public List<ComponentCategory> getCategories() {
        return categories;
    }

    public ArrayList<List<ComponentCategory>> getChildCategories() {
        return childCategories;
    }

    /**
     * 设置父字段值
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call, and convertView is not reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.view_model_group, null);
        TextView modelName = (TextView) convertView.findViewById(R.id.tv_model);
        ImageView up = (ImageView) convertView.findViewById(R.id.image_up);
        ImageView down = (ImageView) convertView.findViewById(R.id.image_down);
        modelName.setText(categories.get(groupPosition).getCatName());
        // Expanded groups show the down arrow and collapsed groups show the up arrow; INVISIBLE
        // keeps the hidden arrow's space.
        if (isExpanded) {
            up.setVisibility(View.INVISIBLE);
            down.setVisibility(View.VISIBLE);
        }
        else {
            down.setVisibility(View.INVISIBLE);
            up.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 　设置子字段值
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        convertView = LayoutInflater.from(context).inflate(R.layout.view_model_child, null);
        TextView text = (TextView) convertView.findViewById(R.id.tv_modlename);
        TextView id = (TextView) convertView.findViewById(R.id.id);
        text.setText(modelNames.get(groupPosition).get(childPosition));
        // Appending an empty string makes the id a String, so setText shows it as text; for a
        // numeric id this keeps it from being read as a string resource id.
        id.setText(childCategories.get(groupPosition).get(childPosition).getCatId() + "");
        convertView.setTag(this);
        return convertView;
    }

}
