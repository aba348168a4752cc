/*
 * Wraps a ListView so that reaching its end asks an OnLoadMoreListener for more rows, with a
 * footer that shows the load state. The list installs itself as its own scroll listener and keeps
 * any caller's listener aside to forward events to it. Both scroll callbacks and the footer click
 * lead to startLoadMore, which checks the enable, footer, busy, row and listener conditions before
 * setting loadingMore. The flag stays set until stopLoadMore or setPullLoadEnable clears it.
 * updateFooter mirrors the flags into the footer's visibility and text.
 */
package com.garnevex.chop.ui.widget.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list with a load-more footer: when the user scrolls the footer into view, or taps it, the
 * listener is asked for the next page; the footer shows "loading" until stopLoadMore or
 * setPullLoadEnable ends that load. The pull-down refresh itself is done by the pull-to-refresh
 * frame around the list; setPullRefreshEnabled only lets the list show the pull at its top edge.
 */
public class QLXListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Asked for the next page when the footer comes into view.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final TextView footerView;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;
    /**
     * Both this and footerShown must be true for the footer to show and for loads to start.
     */
    private boolean pullLoadEnabled = true;
    private boolean footerShown = true;
    private boolean loadingMore;
    /**
     * Last state from onScrollStateChanged; onScroll uses it to tell a user scroll from a layout
     * pass.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public QLXListView(Context context) {
        this(context, null);
    }

    public QLXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        footerView.setPadding(0, padding, 0, padding);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(Color.GRAY);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The text sits in a frame, so a hidden footer takes no height in the list.
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Not selectable, so the list's item click listener never fires for it and taps reach the
        // text's own click listener.
        addFooterView(footer, null, false);
        updateFooter();
        // Calls the superclass directly because the override below only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Turns the load-more footer on or off. Either way a running load counts as ended, so a
     * caller that gets its page back only needs to say whether more pages are left.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        loadingMore = false;
        updateFooter();
    }

    public boolean isPullLoadEnable() {
        return pullLoadEnabled;
    }

    public void setPullRefreshEnabled(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    /**
     * Shows or hides the footer, for example while the list holds less than one page.
     */
    public void showFooter(boolean visible) {
        footerShown = visible;
        updateFooter();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Ends the running load; the footer offers the next page again.
     */
    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stored for forwarding only; the list stays registered as its own listener, so load-more
        // detection keeps working.
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
        // The footer is the last adapter item, so this holds when it is in view: with 20 rows and
        // the footer, getCount is 21 and a last visible position of 20 passes.
        if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, state);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll by the user loads: a layout pass with the footer in view does not, so a
        // failed page is not asked for again and again.
        if (scrollState != SCROLL_STATE_IDLE && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // visibleItemCount > 0 skips calls made before any row is laid out.
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    private void startLoadMore() {
        // Rows other than the headers and the footer must be there: an empty list has no next page.
        boolean hasRows = getCount() > getHeaderViewsCount() + getFooterViewsCount();
        // Returning while loadingMore is set keeps a second request from starting before the first
        // ends.
        if (!pullLoadEnabled || !footerShown || loadingMore || !hasRows || loadMoreListener == null) {
            return;
        }
        // Set before the listener is called, so a stopLoadMore made synchronously inside
        // onLoadMore ends this load instead of being overwritten.
        loadingMore = true;
        updateFooter();
        loadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        // Visibility depends only on the two enable flags; the text depends only on loadingMore.
        footerView.setVisibility(pullLoadEnabled && footerShown ? VISIBLE : GONE);
        footerView.setText(loadingMore ? "正在加载..." : "查看更多");
    }
}
