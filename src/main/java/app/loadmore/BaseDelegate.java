/*
 * Holds the hosting Activity and the currently bound View. unbindView clears the view, so
 * isViewUnbound reports true until bindView runs again; subclasses implement release.
 */
package app.loadmore;

import android.app.Activity;
import android.view.View;

public abstract class BaseDelegate {

    protected View view;
    public Activity activity;

    public void bindView(View view) {
        this.view = view;
    }

    public void unbindView() {
        this.view = null;
    }

    public boolean isViewUnbound() {
        return view == null;
    }

    public abstract void release();


    public BaseDelegate(Activity activity) {
        this.activity = activity;
    }

}
