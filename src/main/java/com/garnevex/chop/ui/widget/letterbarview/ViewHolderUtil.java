/*
 * Caches each row's child views in a SparseArray, keyed by view id and stored as the row's tag.
 */
package com.garnevex.chop.ui.widget.letterbarview;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a recycled row once and keeps it in the row's tag, so later binds of the same
 * row skip findViewById.
 */
public final class ViewHolderUtil {

    private ViewHolderUtil() {
    }

    @SuppressWarnings("unchecked")
    public static View get(View row, int id) {
        // The row's tag must be empty or this cache; any other tag object makes this cast throw
        // ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) row.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            row.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = row.findViewById(id);
            // A child that is not found is cached as null, so it is looked up again on the next
            // call.
            holder.put(id, child);
        }
        return child;
    }
}
