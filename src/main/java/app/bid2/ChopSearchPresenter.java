/*
 * Runs a keyword search and pages the results into one list adapter, where the adapter and the
 * search API are both chosen from searchMode and listType. handleEvent takes DeliveryRequest
 * actions: TYPE_SEARCH_WANT_BUY starts a SearchTask for the requested page, and
 * TYPE_SEARCH_RECHECK either re-runs the search for a new keyword or reports completion straight
 * away. SearchTask calls requestPage on a background thread. showResults then replaces or appends
 * adapter items and sends a TYPE_SEARCH_COMPLETE SearchItem carrying a PageRequest back through
 * handleEvent. keyword, categoryId, searchMode, listType, adapter and searchTask are shared by all
 * of these paths, and searchMode must be known before the adapter is built.
 */
package app.bid2;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.KeySearchInfoBean;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.home.ProductItem;
import com.garnevex.chop.ui.Adapter.MallChopAdapter;
import com.garnevex.chop.ui.Adapter.ChopStoreAdapter;
import com.garnevex.chop.ui.Adapter.ComponentMessageAdapter;
import com.garnevex.chop.ui.Adapter.ComponentProductAdapter;
import com.garnevex.chop.ui.Adapter.ComponentStoreAdapter;
import com.garnevex.chop.ui.Adapter.StoreListAdapter;
import com.garnevex.chop.ui.Adapter.WasteItemAdapter;
import com.garnevex.chop.ui.Adapter.WasteOrderAdapter;
import com.garnevex.chop.ui.base.BaseListAdapter;

import app.action.Action;
import app.api.ChopApi;
import app.api.SearchApi;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.loadmore.ListPagedDelegate;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.RecyclableAsyncTask;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import http2.RequestResult;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 按关键字搜索并分页加载结果列表
 */
public class ChopSearchPresenter extends ListController {

    /**
     * createAdapter and requestPage compare searchMode with the literals 1 and 2, which equal
     * MODE_HOT and MODE_NEW; any other value, including MODE_ALL, takes their final else branch.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_HOT = 1;
    public static final int MODE_NEW = 2;
    public static final int MODE_DEFAULT = MODE_ALL;
    private Activity activity;
    /**
     * Fixed at construction; it picks both the adapter class and the API call, and it is copied
     * into every SearchItem sent.
     */
    private int listType;
    /**
     * Public and writable, but the adapter is built once in the constructor, so a later change
     * alters only which API requestPage calls, not which adapter receives the rows.
     */
    public int searchMode;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Starts as an empty string and is read by each SearchTask when it runs, so a keyword set
     * through TYPE_SEARCH_RECHECK is used by the next search.
     */
    private String keyword = "";
    /**
     * -1 means no shop scope: the bean builders and the mode 2 branches call setShopId only when
     * this differs from -1.
     */
    private int categoryId = -1;
    private int sortType = -1;

    public int getSearchMode() {
        return searchMode;
    }

    public ChopSearchPresenter(Activity activity, int type, int mod) {
        // Passes catId -1, so searches from this constructor never carry a shop id.
        this(activity, type, mod, -1);
    }

    /**
     * A mod of -1 falls back to the session's current index. catId is the store that
     * SearchResultFragment scopes the search to, -1 for none.
     * searchMode must be set before createAdapter, which reads it.
     */
    public ChopSearchPresenter(Activity activity, int type, int mod, int catId) {
        this.activity = activity;
        this.listType = type;
        this.categoryId = catId;

        if (mod == -1) {
            PreferenceStore preferenceStore = SessionResolver.getSession(activity);
            this.searchMode = preferenceStore.getCurrentIndex();
        } else {
            this.searchMode = mod;
        }
        // createAdapter already stores the new adapter in the field and returns that same
        // instance, so this assignment changes nothing further.
        adapter = createAdapter(type);
    }

    /**
     * Every result goes into this adapter: showResults calls replaceItems, addItems or reload on
     * it, and TYPE_SEARCH_RECHECK reads its count.
     */
    private BaseListAdapter adapter;

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Event createEvent(String type) {
        // Each event this presenter creates is a SearchItem, which can also carry a list type and
        // page info.
        return new SearchItem(type);
    }

    /**
     * Holds at most one search; loadSearch refuses to start another while this one reports itself
     * alive.
     */
    SearchTask searchTask;

    public boolean isSearching() {
        // True only while the task's loading flag is set. runSearch sets it on the background
        // thread, not at executeTask, and showResults clears it.
        return searchTask != null ? searchTask.isAlive() : false;
    }

    /**
     * Event sent on search completion or refresh. It carries the list type, so listeners can tell
     * lists apart, and the PageRequest built by the task, which is null on the recheck shortcut.
     */
    public class SearchItem extends Event {
        private int listType;
        private PageRequest pageInfo;

        public int getListType() {
            return listType;
        }

        public void setListType(int listType) {
            this.listType = listType;
        }

        public PageRequest getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(PageRequest pageInfo) {
            this.pageInfo = pageInfo;
        }

        public SearchItem(String type) {
            super(type);
        }
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder dRBuilder = ((DeliveryRequest.DeliveryRequestBuilder) action.getData());
            switch (action.getType()) {
                // The builder's target must be a ListPagedDelegate.ListPageLoad; it supplies the
                // page number, page size and first-page flag. A null builder is ignored.
                case "TYPE_SEARCH_WANT_BUY": {
                    if (dRBuilder != null) {
                        loadSearch((ListPagedDelegate.ListPageLoad) dRBuilder.getTarget());
                    }
                    break;
                }
                case "TYPE_SEARCH_RECHECK": {
                    if (dRBuilder != null) {
                        // A new search runs when the list is empty, the stored keyword is null, or
                        // the query differs. For example, keyword "a" with query "b" stores "b"
                        // and sends TYPE_DATA_REFRESH. The same query with a non-empty list does
                        // not search again.
                        if ((adapter != null && adapter.getCount() == 0) || keyword == null || !keyword.equals(dRBuilder.getQuery())) {
                            // The keyword is stored before the refresh event so that the
                            // SearchTask started from it queries the new text.
                            setKeyword(dRBuilder.getQuery());
                            SearchItem dataRefreshItem = new SearchItem("TYPE_DATA_REFRESH");
                            dataRefreshItem.setListType(listType);
                            handleEvent(dataRefreshItem);
                        } else {
                            // No request is made here; the completion event leaves pageInfo null.
                            SearchItem completeItem = new SearchItem("TYPE_SEARCH_COMPLETE");
                            completeItem.setListType(listType);
                            PageRequest requestInfo = new PageRequest();
                            requestInfo.setPageIndex(0);
                            handleEvent(completeItem);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * load the search items
     */
    public void loadSearch(ListPagedDelegate.ListPageLoad obj) {
        // A call made while a search is still loading is dropped, not queued, so its page is never
        // fetched.
        if (searchTask != null && searchTask.isAlive()) {
            return;
        }
        searchTask = null;
        searchTask = new SearchTask(activity, obj);
        searchTask.executeTask();
    }

    private BaseListAdapter createAdapter(int type) {
        // Adapter table: mode 1 gives MallChopAdapter for type 0, else ChopStoreAdapter; mode 2
        // gives product, message or store components for types 0, 1 and other; every other mode
        // gives waste item, waste order or store list. requestPage uses the same mode and type
        // split to choose the API.
        if (searchMode == 1) {
            if (type == 0) {
                // Only this adapter receives the booking listener, so booking is available only in
                // mode 1 with list type 0.
                BookingClickListener clickListener = new BookingClickListener();
                adapter = new MallChopAdapter(activity, new ArrayList(), clickListener);
            } else {
                adapter = new ChopStoreAdapter(activity, new ArrayList<>());
            }
        } else if (searchMode == 2) {
            if (type == 0) {
                adapter = new ComponentProductAdapter(activity, new ArrayList<>());
            } else if (type == 1) {
                adapter = new ComponentMessageAdapter(activity, new ArrayList<>());
            } else {
                adapter = new ComponentStoreAdapter(activity, new ArrayList<>());
            }
        } else {
            if (type == 0) {
                adapter = new WasteItemAdapter(activity, new ArrayList<>());
            } else if (type == 1) {
                adapter = new WasteOrderAdapter(activity, new ArrayList<>());
            } else {
                adapter = new StoreListAdapter(activity, new ArrayList<>());
            }
        }
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchTask != null) {
            // cancel(true) may interrupt the background request. Clearing the field makes
            // isSearching return false afterwards.
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    /**
     * One page request. The background half runs runSearch and the main-thread half runs
     * showResults; the nullable request object decides the page, the size and whether results
     * replace or append.
     */
    private class SearchTask extends RecyclableAsyncTask<Void, Void, ArrayList<? extends ProductItem>> {

        private boolean loading = false;
        private ListPagedDelegate.ListPageLoad request;
        private PageRequest pageInfo;

        /**
         * Without a request the task asks for page 1 with size 10, and its results always replace
         * the adapter contents.
         */
        public SearchTask(Activity activity) {
            super(activity);
        }

        public boolean isAlive() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public SearchTask(Activity activity, ListPagedDelegate.ListPageLoad request) {
            super(activity);
            this.request = request;
        }

        @Override
        protected ArrayList<? extends ProductItem> doInBackground(Void... params) {
            return runSearch(params);
        }

        protected ArrayList<? extends ProductItem> runSearch(Void... params) {
            // Set at the start of the background work, so isAlive turns true only once
            // doInBackground begins.
            loading = true;
            pageInfo = new PageRequest();
            // pageInfo is created on every run, which is why showResults always finds it non-null.
            pageInfo.setTimestamp(System.currentTimeMillis());
            int index = 1;
            int size = 10;
            if (request != null) {
                index = request.getPage();
                size = request.getPageSize();
                // Page size is copied here only when a request exists; showResults overwrites it
                // with the number of rows received.
                pageInfo.setPageSize(request.getPageSize());
            }
            try {
                RequestResult result = requestPage(keyword, index, size);
                if (result != null && result.isSuccess()) {
                    // Index 0 marks a successful response; showResults treats 0 together with
                    // empty data as a valid search that found nothing.
                    pageInfo.setPageIndex(0);
                    // The cast to ArrayList is checked at run time, so data of another type throws
                    // and falls to the catch, giving null.
                    return (ArrayList<? extends ProductItem>) result.getData();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // An unsuccessful result, a null result or an exception all return null, which
            // showResults handles like an empty page.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<? extends ProductItem> result) {
            showResults(result);
        }

        /**
         * Called on the main thread. A non-empty first page (or a run with no request) replaces
         * the rows and later pages append. Either way the completion event is sent and loading is
         * cleared.
         */
        protected void showResults(ArrayList<? extends ProductItem> data) {
            super.onPostExecute(data);
            SearchItem completeItem = new SearchItem("TYPE_SEARCH_COMPLETE");
            completeItem.setListType(listType);
            if (pageInfo != null) {
                if (data != null && data.size() > 0) {
                    if (request == null || (request != null && request.isFirstPage())) {
                        adapter.replaceItems(data);
                    } else {
                        adapter.addItems(data);
                    }
                    // Page size becomes the count actually received; for example, 7 rows for a
                    // requested size of 10 gives 7.
                    pageInfo.setPageSize(data.size());
                } else {
                    // Only a successful empty search has index 0. It becomes 1 and gets the
                    // no-data text as its token, while failures keep their index and get no token.
                    if (pageInfo.getPageIndex() == 0) {
                        pageInfo.setPageIndex(1);
                        pageInfo.setToken(activity.getString(R.string.nodata_error));
                    }
                    if (request == null || (request != null && request.isFirstPage())) {
                        // On an empty first page the existing rows are kept and the adapter is
                        // only reloaded.
                        adapter.reload();
                    }

                }
            }
            completeItem.setPageInfo(pageInfo);
            handleEvent(completeItem);
            // Cleared only after handleEvent returns, so a loadSearch reached from within that
            // call is still ignored.
            loading = false; // END
        }

        /**
         * Mode 1: list 0 uses searchProducts with target 0, and others use searchProductsCached.
         * Mode 2: list 0 uses prefetch with filter 1, list 1 uses prefetch with target 3, and
         * others use refresh. Any other mode: list 0 uses silent with target 1, list 1 uses silent
         * without filter and with target 2, and others use background.
         */
        private RequestResult requestPage(String keyword, int pageIndex, int pageSize) {
            RequestResult response = null;
            if (searchMode == 1) {
                if (listType == 0) {
                    response = SearchApi.searchProducts(activity, buildSearchBean(keyword, pageIndex, pageSize, 0));
                } else {
                    response = SearchApi.searchProductsCached(activity, buildSimpleBean(keyword, pageIndex, pageSize));
                }
            } else if (searchMode == 2) {
                if (listType == 0) {
                    KeySearchInfoBean requestInfo = new KeySearchInfoBean();
                    requestInfo.setKeyword(keyword);
                    requestInfo.setSearchType(1);
                    requestInfo.setFilterType(1);
                    requestInfo.setSearchMode(searchMode);
                    requestInfo.setPageIndex(pageIndex);
                    requestInfo.setPageSize(pageSize);
                    if (categoryId != -1) {
                        requestInfo.setShopId(categoryId);
                    }
                    response = SearchApi.searchProductsPrefetch(activity, requestInfo);
                } else if (listType == 1) {
                    KeySearchInfoBean requestInfo = new KeySearchInfoBean();
                    requestInfo.setKeyword(keyword);
                    requestInfo.setSearchType(1);
                    requestInfo.setSearchMode(searchMode);
                    requestInfo.setTargetType(3);
                    requestInfo.setPageIndex(pageIndex);
                    requestInfo.setPageSize(pageSize);
                    // Both branches call the same API; the store is attached only when one is
                    // set.
                    if (categoryId == -1) {
                        response = SearchApi.searchProductsPrefetch(activity, requestInfo);
                    } else {
                        requestInfo.setShopId(categoryId);
                        response = SearchApi.searchProductsPrefetch(activity, requestInfo);
                    }
                } else {
                    // Holds the same fields as buildSimpleBean and never adds a shop id.
                    KeySearchInfoBean requestInfo = new KeySearchInfoBean();
                    requestInfo.setSearchSource(searchMode);
                    requestInfo.setSearchMode(searchMode);
                    requestInfo.setSearchType(2);
                    requestInfo.setFilterType(1);
                    requestInfo.setKeyword(keyword);
                    requestInfo.setPageIndex(pageIndex);
                    requestInfo.setPageSize(pageSize);
                    response = SearchApi.searchProductsRefresh(activity, requestInfo);
                }
            } else
            {
                if (listType == 0) {
                    response = SearchApi.searchProductsSilent(activity, buildSearchBean(keyword, pageIndex, pageSize, 1));
                } else if (listType == 1) {
                    response = SearchApi.searchProductsSilent(activity, buildModeSearchBean(keyword, pageIndex, pageSize, 2));
                } else {
                    response = SearchApi.searchProductsBackground(activity, buildSimpleBean(keyword, pageIndex, pageSize));
                }
            }
            return response;
        }


        /**
         * Search type 1 with filter type 1 and the given target type; the shop id is added only
         * when categoryId is set.
         */
        private KeySearchInfoBean buildSearchBean(String keyword, int pageIndex, int pageSize, int targetType) {
            KeySearchInfoBean requestInfo = new KeySearchInfoBean();
            requestInfo.setKeyword(keyword);
            requestInfo.setSearchType(1);
            requestInfo.setFilterType(1);
            requestInfo.setTargetType(targetType);
            requestInfo.setSearchMode(searchMode);
            requestInfo.setPageIndex(pageIndex);
            requestInfo.setPageSize(pageSize);
            if (categoryId != -1) {
                requestInfo.setShopId(categoryId);
            }
            return requestInfo;
        }

        /**
         * Same as buildSearchBean except that no filter type is set.
         */
        private KeySearchInfoBean buildModeSearchBean(String keyword, int pageIndex, int pageSize, int targetType) {
            KeySearchInfoBean requestInfo = new KeySearchInfoBean();
            requestInfo.setKeyword(keyword);
            requestInfo.setSearchType(1);
            requestInfo.setSearchMode(searchMode);
            requestInfo.setTargetType(targetType);
            requestInfo.setPageIndex(pageIndex);
            requestInfo.setPageSize(pageSize);
            if (categoryId != -1) {
                requestInfo.setShopId(categoryId);
            }
            return requestInfo;
        }

        /**
         * searchMode fills both search source and search mode, with search type 2 and filter type
         * 1; no target type or shop id is set.
         */
        private KeySearchInfoBean buildSimpleBean(String keyword, int pageIndex, int pageSize) {
            KeySearchInfoBean requestInfo = new KeySearchInfoBean();
            requestInfo.setSearchSource(searchMode);
            requestInfo.setSearchMode(searchMode);
            requestInfo.setSearchType(2);
            requestInfo.setFilterType(1);
            requestInfo.setKeyword(keyword);
            requestInfo.setPageIndex(pageIndex);
            requestInfo.setPageSize(pageSize);
            return requestInfo;
        }

    }

    /**
     * Click handler for MallChopAdapter rows. It books the product from the view's tag for the
     * logged-in user and, on success, turns a Button into a disabled "booked" button.
     */
    public class BookingClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // Repeated rapid clicks are ignored before any work is done.
            if (AppUtils.isDoubleClick()) {
                return;
            }
            // The row's tag must hold the product's ChopDetatils; without one the click does
            // nothing.
            final ChopDetatils temp = (ChopDetatils) v.getTag();
            if (temp == null) {
                return;
            }
            // When the user is not logged in, checkLoginOrPrompt returns false and no booking
            // request is made.
            if (DialogHelper.checkLoginOrPrompt(ChopSearchPresenter.this.activity)) {
                Observable.create(new Observable.OnSubscribe<RequestResult>() {
                    @Override
                    public void call(Subscriber<? super RequestResult> subscriber) {
                        PreferenceStore preferenceStore = SessionResolver.getSession(ChopSearchPresenter.this.activity);
                        // Runs on the io scheduler and sends the session's numeric user id with
                        // the product id; the result is handled on the main thread.
                        subscriber.onNext(ChopApi.bookCar(ChopSearchPresenter.this.activity, UserSession.getUserIdAsInt(preferenceStore), temp.getProductId()));
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult responseResult) {
                        if (responseResult != null) {
                            if (responseResult.isSuccess()) {
                                if (v instanceof Button) {
                                    ((Button) v).setText(R.string.booking_chop);
                                    v.setEnabled(false);

                                }

                            }
                            // The server's text is shown whether or not the booking succeeded;
                            // only a null result shows the network error text.
                            ToastUtil.showToast(activity, responseResult.getText());
                        } else {
                            ToastUtil.showToast(activity, R.string.network_error);
                        }
                    }
                });
            }
        }
    }
}
