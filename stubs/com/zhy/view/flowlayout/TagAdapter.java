/*
 * Replacement for the TagAdapter of the com.zhy flowlayout view library (not served here): holds
 * the tags' data and makes the view of each tag for a TagFlowLayout.
 */
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> datas;

    /**
     * Unlike the library's adapter, this stub has no notifyDataChanged, so a changed list shows
     * only when setAdapter runs again.
     */
    public TagAdapter(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
