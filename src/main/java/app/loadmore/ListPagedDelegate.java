/*
 * Drives page-by-page loading into a QLXListView inside the pull-to-refresh screen that
 * RefreshDelegate manages. refresh resets currentPage to firstPage - 1 and calls loadPage, and the
 * list's load-more callback calls loadPage directly. loadPage records the requested page in
 * currentLoad and hands it to the subclass's fetchPage. The subclass reports back through
 * onLoadSuccess or onFailure, which clear currentLoad, stop the load-more footer and pick the
 * shown state. bindView must run before the list setters, which do nothing while listView is null.
 */
package app.loadmore;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import app.bid.ClassifyFilter;

import app.util2.ToastUtil;

public abstract class ListPagedDelegate extends RefreshDelegate {
    protected static final String TAG = "AbsXListViewPageDelegate";
    private final int firstPage;
    private final int pageSize;

    private static final int LIST_VIEW_ID = R.id.listview;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int DEFAULT_FIRST_PAGE = 1;
    /**
     * Holds the last page loaded successfully; it starts at firstPage - 1 so the next loadPage
     * requests firstPage, e.g. 0 and then page 1 with the defaults.
     */
    private int currentPage;
    private int contentId = LIST_VIEW_ID;
    private boolean headerAdded;
    /**
     * The page request in flight, or null when none is pending; onLoadSuccess ignores results
     * while it is null.
     */
    private ListPageLoad currentLoad = null;
    /**
     * Set by onLoadSuccess from whether the last result was a full page.
     */
    private boolean hasMore = true;
    private QLXListView listView;
    /**
     * Tracks whether the last adapter given was non-null; onFailure shows the no-network state
     * only while it is false.
     */
    private boolean adapterSet = false;

    public QLXListView getListView() {
        return listView;
    }

    public ListPagedDelegate(Activity paramActivity, int pageSize, int firstPage) {
        super(paramActivity, true, true);
        this.firstPage = firstPage;
        this.pageSize = pageSize;
        this.currentPage = (firstPage - 1);
    }

    public boolean isAdapterSet() {
        return adapterSet;
    }

    public ListPagedDelegate(Activity paramActivity, boolean isShowState, int pageSize, int firstPage) {
        super(paramActivity, isShowState, true);
        this.firstPage = firstPage;
        this.pageSize = pageSize;
        this.currentPage = (firstPage - 1);
    }

    public ListPagedDelegate(Activity paramActivity) {
        this(paramActivity, DEFAULT_PAGE_SIZE);
    }

    public ListPagedDelegate(Activity paramActivity, int pageSize) {
        this(paramActivity, pageSize, DEFAULT_FIRST_PAGE);
    }

    public ListPagedDelegate(Activity paramActivity, boolean isShowState) {
        this(paramActivity, isShowState, DEFAULT_PAGE_SIZE, DEFAULT_FIRST_PAGE);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // Runs after super.bindView because bindListView looks up the list inside rootView, which
        // RefreshDelegate.bindView assigns.
        bindListView();
    }

    private void bindListView() {
        listView = (QLXListView) rootView.findViewById(LIST_VIEW_ID);
        // 设置listview相关属性
        listView.setXListViewListener(new QLXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more starts only while pull-load is enabled on the list, so
                // setPullLoadEnabled(false) stops paging from the footer.
                if (listView != null) {
                    if (listView.isPullLoadEnable()) {
                        loadPage(true);
                    }
                }
            }
        });
    }

    public void setPullLoadEnabled(boolean enable) {
        if (listView != null) {
            listView.setPullLoadEnable(enable);
        }
    }

    public void setOnItemClickListener(
            @NonNull AdapterView.OnItemClickListener listener) {
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        if (listView != null) {
            if (adapter != null) {
                adapterSet = true;
            } else {
                adapterSet = false;
            }
            listView.setAdapter(adapter);
        }
    }

    public boolean canLoadMore() {
        // True when the list is empty, or when the adapter holds fewer than pageSize items.
        return isListEmpty() || !isListFull();
    }

    /**
     * Also counts an active load-more on the list, not only the pull-to-refresh header.
     */
    @Override
    public boolean isRefreshing() {
        return super.isRefreshing() || (listView != null && listView.isLoadingMore());
    }

    private boolean isListFull() {
        // Full means at least pageSize items, e.g. 10 items with pageSize 10; a missing adapter
        // counts as not full.
        return getAdapter() != null
                && getAdapter().getCount() > pageSize - 1;
    }

    public ListAdapter getAdapter() {
        if (listView != null) {
            return listView.getAdapter();
        }
        return null;
    }

    @Override
    public void refresh(boolean fromUser) {
        // Skips the request when a first-page load with the same fromUser flag is already pending.
        // ListPageLoad.isFirstPage compares against page 1, not against this delegate's firstPage.
        if ((currentLoad != null) && currentLoad.isFirstPage()
                && (!currentLoad.isLoading())
                && (fromUser == currentLoad.refresh)) {
            return;
        }
        this.currentPage = (firstPage - 1);
        loadPage(fromUser);
    }

    public int getCurrentPage() {
        // Clamps the value to at least 1, so callers get 1 before any page loads (currentPage 0
        // with the defaults).
        return currentPage >= 1 ? currentPage : 1;
    }

    public void clearCurrentLoad() {
        currentLoad = null;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getFirstPage() {
        return this.firstPage;
    }

    /**
     * 描述：判断是否是第一页
     */
    public boolean isFirstPage(int page) {
        return firstPage == page;
    }

    public boolean isFullPage(int resultSize) {
        // A zero-size result never counts as full, even when pageSize is 0; with pageSize 10, 10
        // or more results are full.
        return (resultSize != 0) && (resultSize >= pageSize);
    }

    public void addHeaderView(View view) {
        if (listView != null) {
            listView.addHeaderView(view);
        }
    }

    @Override
    public void release() {
        super.release();
        // With currentLoad cleared, any later onLoadSuccess returns early.
        currentLoad = null;
        stopLoading();
    }

    @Override
    public void onCancel() {
        currentLoad = null;
        super.onCancel();
    }

    @Override
    public void onFailure(String message) {
        // currentLoad is cleared first, so the next loadPage is not treated as a repeat and late
        // results are ignored.
        currentLoad = null;
        stopLoading();
        // An empty message is swapped for the network-error string only when the device reports no
        // network. Otherwise it is passed on; a null message then makes RefreshDelegate fall back
        // to the status view's error text.
        if (TextUtils.isEmpty(message)) {
            if (!ToastUtil.isNetworkAvailable(activity)) {
                super.onFailure(activity.getString(R.string.common_loading_net_error));
            } else {
                super.onFailure(message);
            }
        } else {
            super.onFailure(message);
        }
        // Without an adapter there is nothing to show, so the no-network state replaces whatever
        // onFailure chose.
        if (!isAdapterSet()) {
            showNoNetwork();
        }
    }

    @Override
    protected void resetPullState() {
        // During a load-more of a later page the pull header is left alone, so only first-page
        // loads trigger its auto-refresh animation.
        if ((currentLoad != null) && !currentLoad.isFirstPage()) {
            return;
        }
        super.resetPullState();
    }

    /**
     * The message passed to onFailure when the view is unbound or fetchPage returns false; null by
     * default.
     */
    protected String getFailureMessage() {
        return null;
    }

    @Override
    protected void completeRefresh() {
        super.completeRefresh();
    }

    public ListPageLoad getCurrentLoad() {
        return currentLoad;
    }

    public void loadPage(boolean fromUser) {
        // Requests the page after currentPage, e.g. currentPage 2 gives page 3, or firstPage right
        // after refresh.
        int page = this.currentPage + 1;
        ListPageLoad newLoadingPage = new ListPageLoad(fromUser, page, pageSize);
        // An identical request that is still pending is dropped and the footer is stopped.
        // Identical means the same refresh flag, page, size and loading flag. This keeps repeated
        // load-more callbacks from fetching the same page twice.
        if ((currentLoad != null) && (!currentLoad.isLoading()) && newLoadingPage.equals(currentLoad)) {
            stopLoading();
            return;
        }
        // When a first-page load replaces a pending load, the old token is flagged as loading
        // before it is dropped.
        if ((page == firstPage) && (currentLoad != null)) {
            currentLoad.loading = true;
        }
        currentLoad = newLoadingPage;
        startLoading();
        // fetchPage runs only while a view is bound. An unbound view or a false return is reported
        // through onFailure as if the request failed.
        if (isViewUnbound()
                || !fetchPage(currentLoad)) {
            onFailure(getFailureMessage());
        }
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    /**
     * Refetches getCurrentPage() as a user refresh. The token is not stored in currentLoad, and
     * whether fetchPage accepted it is ignored.
     */
    public void reloadCurrentPage() {
        ListPageLoad pageLoad = new ListPageLoad(true, getCurrentPage(), pageSize);
        fetchPage(pageLoad);
    }

    /**
     * failRefresh and timestamp describe cached data: if cacheRefreshEnabled is on and the data is
     * at least cacheTimeout old, a first-page result triggers refresh(true) instead of
     * onNoMoreData. With pageSize 10, 7 results set hasMore false and call onNoMoreData, while 10
     * results keep hasMore true.
     */
    public void onLoadSuccess(int resultPageSize, boolean failRefresh, long timestamp) {
        stopLoading();
        if (currentLoad == null) {
            return;
        }
        // currentPage advances only here, on success, so a page that failed is requested again by
        // the next loadPage.
        this.currentPage = currentLoad.page;
        boolean noMore = false;
        if (!isFullPage(resultPageSize)) {
            noMore = true;
            this.hasMore = false;
        } else {
            this.hasMore = true;
        }
        currentLoad = null;
        // Only the first page ends the pull-to-refresh header; later pages finish through the
        // footer's stopLoadMore above.
        if (currentPage == firstPage) {
            completeRefresh();
        }
        if (isListEmpty()) {
            showNoNetwork();
        } else {
            showIdle();
        }
        if (failRefresh && cacheRefreshEnabled
                && (System.currentTimeMillis() - timestamp >= cacheTimeout)
                && (currentPage == firstPage)) {
            refresh(true);
        } else {
            if (noMore) {
                onNoMoreData(isFirstPage(currentPage));
            }
        }
    }

    private void stopLoading() {
        if (listView != null) {
            listView.stopLoadMore();
        }
    }

    /**
     * Called when a result falls short of a full page and no cache refresh starts; the flag tells
     * whether it was the first page.
     */
    protected void onNoMoreData(boolean isFirstPage) {
    }

    /**
     * Starts the request for pageLoad and returns false if it could not start. Results come back
     * through onLoadSuccess or onFailure, which clear currentLoad.
     */
    protected abstract boolean fetchPage(ListPageLoad pageLoad);

    /**
     * Fetches the first page with a fresh token that is not stored in currentLoad, and ignores
     * fetchPage's result.
     */
    @Override
    protected final void requestData(boolean fromUser) {
        fetchPage(createPageToken(fromUser));
    }

    public ListPageLoad createPageToken(boolean fromUser) {
        return new ListPageLoad(fromUser, firstPage, pageSize);
    }

    /**
     * Token describing one page request; equals compares all four fields, which is how loadPage
     * spots a repeated request.
     */
    public static class ListPageLoad implements ClassifyFilter {
        boolean loading;

        boolean refresh;

        int page;

        int pageSize;

        public ListPageLoad(boolean refresh, int page, int pageSize) {
            this.refresh = refresh;
            this.page = page;
            this.pageSize = pageSize;
        }

        public boolean isLoading() {
            return loading;
        }

        public boolean isRefresh() {
            return refresh;
        }

        public int getPage() {
            return page;
        }

        public int getPageSize() {
            return pageSize;
        }

        /**
         * Compares against page 1 regardless of the delegate's firstPage.
         */
        public boolean isFirstPage() {
            return page == 1;
        }

        @Override
        public boolean equals(Object o) {
            if ((o == null) || (!(o instanceof ListPageLoad)))
                return false;
            ListPageLoad o1 = (ListPageLoad) o;
            return ((o1.loading == loading) && (o1.pageSize == pageSize) && (o1.page == page) && (o1.refresh == refresh));
        }
    }

}
