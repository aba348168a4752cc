/*
 * Base adapter that lays items out two per row, so the row count is half the item count rounded
 * up. Subclasses supply setItems and build each row in getView.
 */
package com.garnevex.chop.ui.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * description：一行2列adapter
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseTwoColumnAdapter<T> extends BaseAdapter {
    public BaseTwoColumnAdapter(List<T> items){
        this.items = items;
    }
    public List<T> items;

    @Override
    public int getCount() {
        // With 5 items the count is 5/2 + 5%2 = 2 + 1 = 3 rows, the last row holding one item; a
        // null list gives 0.
        return items == null?0: items.size()/2 + items.size() % 2;
    }

    @Override
    public Object getItem(int i) {
        return items == null?null: items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public abstract void setItems(List<T> items);
    @Override
    public abstract View getView(int i, View view, ViewGroup viewGroup);

}
