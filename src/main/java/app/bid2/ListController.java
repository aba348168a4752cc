/*
 * Base for presenters that expose their list data through a BaseAdapter.
 */
package app.bid2;

import android.widget.BaseAdapter;

public abstract class ListController extends BasePresenter {
    public abstract BaseAdapter getAdapter();
}
