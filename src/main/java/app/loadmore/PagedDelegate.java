/*
 * Uses the same page-loading protocol as ListPagedDelegate but owns no list view. refresh resets
 * currentPage to firstPage - 1, and loadPage records a PageLoad token in loadingPage and calls the
 * subclass's fetchPage. The subclass answers through onLoadSuccess, onFailure or onCancel, each of
 * which clears loadingPage. currentPage advances only in onLoadSuccess, so a failed page is
 * requested again. Cache age is handled in onLoadSuccess, and the base onCacheLoaded path is
 * closed off.
 */
package app.loadmore;

import android.app.Activity;

import hk.taldazo.common.log.Logger;

public abstract class PagedDelegate extends RefreshDelegate {
    protected static final String TAG = "AbsPageDelegate";
    private final int firstPage;
    private final int pageSize;
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int DEFAULT_FIRST_PAGE = 1;
    private int currentPage;
    private PageLoad loadingPage = null;
    private boolean hasMore = true;

    public PagedDelegate(Activity paramActivity, int pageSize, int firstPage) {
        super(paramActivity, true, true);
        this.firstPage = firstPage;
        this.pageSize = pageSize;
        this.currentPage = (firstPage - 1);
    }

    public PagedDelegate(Activity paramActivity, boolean isShowState, int pageSize, int firstPage) {
        super(paramActivity, isShowState, true);
        this.firstPage = firstPage;
        this.pageSize = pageSize;
        this.currentPage = (firstPage - 1);
    }

    public PagedDelegate(Activity paramActivity) {
        this(paramActivity, DEFAULT_PAGE_SIZE);
    }

    public PagedDelegate(Activity paramActivity, int pageSize) {
        this(paramActivity, pageSize, DEFAULT_FIRST_PAGE);
    }

    @Override
    public void refresh(boolean fromUser) {
        // A pending first-page load with the same fromUser flag makes a second refresh a no-op.
        // Here PageLoad.isFirstPage compares against this delegate's firstPage.
        if ((loadingPage != null) && loadingPage.isFirstPage() && (!loadingPage.isLoading())
                && (fromUser == loadingPage.refresh)) {
            Logger.info(TAG, "refresh is loading!");
            return;
        }
        this.currentPage = (firstPage - 1);
        loadPage(fromUser);
    }

    public int getCurrentPage() {
        // Unlike ListPagedDelegate this value is not clamped, so it is firstPage - 1 before the
        // first successful load.
        return this.currentPage;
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

    public boolean isFirstPage(int page) {
        return firstPage == page;
    }

    @Override
    protected final void requestData(boolean fromUser) {
        fetchPage(createPageToken(fromUser));
    }

    public PageLoad createPageToken(boolean fromUser) {
        return new PageLoad(fromUser, firstPage, pageSize);
    }

    public void loadPage(boolean fromUser) {
        // E.g. after refresh with firstPage 1, currentPage is 0 and page 1 is requested.
        int page = this.currentPage + 1;
        PageLoad newLoadingPage = new PageLoad(fromUser, page, pageSize);
        // A repeat of the pending request is only logged; it neither refetches nor stops any
        // loading indicator.
        if ((loadingPage != null) && (!loadingPage.isLoading()) && newLoadingPage.equals(loadingPage)) {
            Logger.warn(TAG, "page is loading!");
            return;
        }
        if ((page == firstPage) && (loadingPage != null)) {
            loadingPage.loading = true;
        }
        loadingPage = newLoadingPage;
        startLoading();
        // There is no bound-view check here; a false return from fetchPage is reported as a
        // failure with getFailureMessage().
        if (!fetchPage(loadingPage)) {
            onFailure(getFailureMessage());
        }
    }

    public boolean hasMore() {
        return this.hasMore;
    }

    protected boolean isFullPage(int resultSize) {
        // With pageSize 10, 10 or more results are full, 9 are not, and 0 never is.
        return (resultSize != 0) && (resultSize >= pageSize);
    }

    public void onLoadSuccess(int resultPageSize, boolean failRefresh, long timestamp) {
        if (loadingPage == null) {
            Logger.warn(TAG, "onLoadingSuccess, mCurrentLoadingPage == -1 ");
            return;
        }
        this.currentPage = loadingPage.page;
        boolean noMore = false;
        if (!isFullPage(resultPageSize)) {
            noMore = true;
            this.hasMore = false;
        } else {
            this.hasMore = true;
        }
        loadingPage = null;
        // Every successful page, not only the first, ends the pull-to-refresh header.
        completeRefresh();
        if (isListEmpty()) {
            showNoNetwork();
        } else {
            showIdle();
        }
        // Stale cached data on the first page triggers refresh(true) and returns before
        // onNoMoreData. On later pages the cache check only logs, and onNoMoreData still runs.
        if (failRefresh && cacheRefreshEnabled
                && (System.currentTimeMillis() - timestamp >= cacheTimeout)) {
            Logger.debug(TAG, "--->cache timeout refresh");
            if (this.currentPage == firstPage) {
                refresh(true);
                return;
            }
        }
        if (noMore) {
            onNoMoreData(isFirstPage(this.currentPage));
        }
    }

    protected void onNoMoreData(boolean isFirstPage) {
    }

    protected abstract boolean fetchPage(PageLoad pageLoad);

    @Override
    public void onCancel() {
        loadingPage = null;
        super.onCancel();
    }

    @Override
    public void onFailure(String message) {
        loadingPage = null;
        super.onFailure(message);
    }

    /**
     * Final, so paged subclasses cannot use the base cache path; it only logs, and cache age
     * reaches this class through onLoadSuccess instead.
     */
    @Override
    @Deprecated()
    public final void onCacheLoaded(boolean fromUser, long timestamp) {
        Logger.error(TAG, "请求方法错误!");
    }

    @Override
    protected void resetPullState() {
        // A pending load of a later page leaves the pull header alone.
        if ((loadingPage != null) && !loadingPage.isFirstPage()) {
            return;
        }
        super.resetPullState();
    }

    protected String getFailureMessage() {
        return null;
    }

    @Override
    protected void completeRefresh() {
        super.completeRefresh();
    }

    public PageLoad getLoadingPage() {
        return loadingPage;
    }

    /**
     * An inner rather than static class, so isFirstPage can read the enclosing delegate's
     * firstPage; tokens can only be created through a PagedDelegate instance.
     */
    public class PageLoad {
        boolean loading;

        boolean refresh;

        int page;

        int pageSize;

        PageLoad(boolean refresh, int page, int pageSize) {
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

        public boolean isFirstPage() {
            return page == firstPage;
        }

        @Override
        public boolean equals(Object o) {
            if ((o == null) || (!(o instanceof PageLoad)))
                return false;
            PageLoad o1 = (PageLoad) o;
            // The loading flag is compared too, so a token flagged by loadPage never equals a
            // fresh one.
            return ((o1.loading == loading) && (o1.pageSize == pageSize) && (o1.page == page) && (o1.refresh == refresh));
        }
    }

}
