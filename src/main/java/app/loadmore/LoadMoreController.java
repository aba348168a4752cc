/*
 * Shows or hides a progress footer under a ListView depending on whether more data exists, and
 * watches scrolling to notice when the list comes to rest on its last row. The hasMore flag
 * survives recreation through saveState and the constructor's Bundle. bindListView must run before
 * setHasMore, because it creates the footer and installs the scroll listener that both depend on.
 * setHasMore and resetLoading both clear the loading flag that the scroll listener sets.
 */
package app.loadmore;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garnevex.chop.R;

public class LoadMoreController {

    /**
     * Lets the owner veto a load even when the list is at its end and more data exists.
     */
    public interface LoadMoreChecker {

        /**
         * 用来检查是否允许继续加载更多
         */
        boolean canLoadMore();
    }

    private final Activity activity;

    private LoadMoreChecker callback;

    private ListView listView;
    private View footerView;

    private boolean hasMore;
    /**
     * Tracks whether the footer is currently attached; it is only consulted on KitKat and later,
     * where the footer is added and removed rather than hidden.
     */
    private boolean footerAdded;
    private boolean loading;

    /**
     * A null state leaves hasMore false, so no footer is shown until setHasMore(true).
     */
    public LoadMoreController(Activity activity, Bundle state) {
        this.activity = activity;
        if (state != null) {
            hasMore = state.getBoolean("state_state2_loadmore");
        }
    }

    public void setCallback(LoadMoreChecker callback) {
        this.callback = callback;
    }

    public void saveState(Bundle state) {
        state.putBoolean("state_state2_loadmore", hasMore);
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
        footerView = View.inflate(activity, R.layout.bottom_progressbar, null);
        this.listView.setOnScrollListener(scrollListener);

        // On KitKat and later the footer is attached only while hasMore holds; on older versions
        // it is attached once here and only toggled between VISIBLE and GONE afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (hasMore) {
                this.listView.addFooterView(footerView);
                footerAdded = true;
            }
        } else {
            this.listView.addFooterView(footerView);
            if (!hasMore) {
                footerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Requires bindListView first, since it touches listView and footerView.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (this.hasMore) {
                // footerAdded keeps repeated calls with the same value from adding the footer
                // twice or removing one that is not there.
                if (!footerAdded) {
                    listView.addFooterView(footerView);
                    footerAdded = true;
                }
            } else {
                if (footerAdded) {
                    listView.removeFooterView(footerView);
                    footerAdded = false;
                }
            }
        } else {
            footerView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }

        loading = false;

    }

    /**
     * 强行完成加载更多的过程
     */
    public void resetLoading() {
        loading = false;
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        private static final String TAG = "OnScrollListener";

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!hasMore || loading || scrollState != SCROLL_STATE_IDLE) {
                return;
            }

            // Passes only when the last row is visible: with 20 rows a last visible position of 19
            // continues, while 18 returns.
            if (view.getLastVisiblePosition() + 1 != view.getCount()) {
                return;
            }

            if (callback == null || !callback.canLoadMore()) {
                return;
            }


            loading = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

}
