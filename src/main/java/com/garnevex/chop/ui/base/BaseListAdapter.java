/*
 * Base list adapter backed by a shared, mutable list. The count is the list size, or 0 for a null
 * list, and an item's id is its position. addItems appends and replaceItems swaps the contents in
 * place, each then notifying the view. Both ignore a null or empty argument and do nothing when
 * the constructor got a null list, so replaceItems cannot empty the adapter.
 */
package com.garnevex.chop.ui.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseListAdapter<T> extends BaseAdapter {

    public List<T> items;

    public List<T> getItems() {
        return items;
    }

    public BaseListAdapter(List<T> items) {
        // The caller's list object itself is kept, so later in-place changes also show in the
        // caller's list.
        this.items = items;
    }

    @Override
    public int getCount() {
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        if (items.size() < 0 || items == null) {
            return null;
        }
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 添加
     */
    public void addItems(List<T> items) {
        if (items == null || items.size() == 0 || this.items == null) {
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 替换
     */
    public void replaceItems(List<T> items) {
        if (items == null || items.size() == 0 || this.items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 清空数据并刷新
     */
    public void reload() {
        if (items != null) {
            items.clear();
            items.addAll(items);
            notifyDataSetChanged();
        }
    }
}
