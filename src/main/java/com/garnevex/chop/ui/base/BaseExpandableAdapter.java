/*
 * Base for two-level expandable lists. groups and children are parallel lists, where
 * children.get(g) holds the rows under groups.get(g), so children needs an entry for every group
 * position. Positions double as ids and the ids are declared unstable. Subclasses build the group
 * and child views, and every child is selectable.
 */
package com.garnevex.chop.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 可展开的适配器基类
 *
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseExpandableAdapter<T> extends BaseExpandableListAdapter {

    public List<T> groups;
    public  List<List<T>> children;


    public BaseExpandableAdapter(List<T> groups,List<List<T>> children) {
        this.groups=groups;
        this.children=children;
    }

    @Override
    public int getGroupCount() {
        return groups.size()==0?0:groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if the group has no matching entry in children or that entry is null.
        return children.get(groupPosition).size()==0?0:children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since child 0 of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public abstract View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);
}
