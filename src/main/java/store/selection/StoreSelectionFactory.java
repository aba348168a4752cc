/*
 * Creates a StoreSelectionView for type 1 or 2; any other type returns null, so callers must check
 * the holder before using it.
 */
package store.selection;

import android.app.Activity;

/**
 * 店面界面的菜单
 */
public class StoreSelectionFactory {

    private Activity activity;

    public StoreSelectionFactory(Activity activity) {
        this.activity = activity;
    }

    public StoreSelectionBase createHolder(int type) {
        StoreSelectionBase holder = null;
        switch (type) {
            case 1:
            case 2:
                holder = new StoreSelectionView(activity, type);
                break;
        }

        return holder;
    }


}
