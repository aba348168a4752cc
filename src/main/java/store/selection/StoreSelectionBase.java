/*
 * Base for store menu holders. It keeps the activity and a numeric type given at construction, and
 * declares callbacks for type changes, detail loads, binding into a LinearLayout and detail
 * updates.
 */
package store.selection;

import android.app.Activity;
import android.widget.LinearLayout;

import com.garnevex.chop.model.StoreDetail;

public abstract class StoreSelectionBase {
    protected Activity activity;
    protected int type;

    public StoreSelectionBase(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public abstract void onTypeChanged(int type);

    public abstract void onDetailLoaded(StoreDetail detail);

    public abstract void bindDetail(StoreDetail detail, LinearLayout wrapper);

    public abstract void onDetailUpdated(StoreDetail detail);

}
