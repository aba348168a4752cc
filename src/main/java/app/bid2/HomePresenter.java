/*
 * Drives the home screen: it keeps the selected home type (1, 2 or 3), loads banners, a trade
 * amount, product lists and the device location, and feeds the header views and two list adapters.
 * Data is fetched on RxJava io threads and applied on the main thread, either from the network
 * (paged load) or from cached API results when offline. Both loads store their outcome in the
 * shared result field and post a TYPE_UPDATE_DATA HomeMessage through handleEvent. Types 2 and 3
 * fetch their full list once and then serve later pages of five from memory, while type 1 is
 * fetched whole each time.
 */
package app.bid2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.baidu.location.BDLocation;
import com.garnevex.chop.ChopApplication;
import com.garnevex.chop.R;
import com.garnevex.chop.model.AddressInfo;
import com.garnevex.chop.model.AdvInfo;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopCart;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.TotalAmountUnit;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.home.CategoryGroup;
import com.garnevex.chop.model.home.ProductCategory;
import com.garnevex.chop.ui.Adapter.HomeListAdapter;
import com.garnevex.chop.ui.Adapter.WasteAdapter2;

import java.util.ArrayList;
import java.util.List;

import app.action.Action;
import app.api.ChopApi;
import app.api.ChopApi2;
import app.api.MallApi;
import app.api.WasteRequests;
import app.area.AreaDao;
import app.bid.ContentRequest;
import app.chop.helper.BannerView;
import app.chop.helper.SessionResolver;
import app.chop.helper.StringCache;
import app.loadmore.ListPagedDelegate;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.RecyclableAsyncTask;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.LocationHelper;
import app.util2.ToastUtil;
import home.ActivityEntranceView;
import home.HomeInfoView;
import home.HomeSelectionView;
import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomePresenter extends BasePresenter implements HomeListAdapter.OnProductClickListener, LocationHelper.LocationCallback {

    /**
     * Banner category keys that splitBanners matches against getCat_key; the city key fills bucket
     * 1, the ljw key fills bucket 2, and every other key lands in bucket 3.
     */
    final private String cityBannerKey = "mobile_ccw_banner";
    final private String ljwBannerKey = "mobile_ljw_banner";
    final private String flwBannerKey = "mobile_flw_banner";

    /**
     * Number of categories per page for types 2 and 3; later pages are cut from typeTwoItems and
     * typeThreeItems in steps of this size.
     */
    final private int pageSize = 5;
    /**
     * Full category list for type 2 (flash sale plus components), refilled on each first-page load
     * and sliced for later pages.
     */
    private final ArrayList<ProductCategory> typeTwoItems;
    /**
     * Full category list for type 3 (waste list), refilled by parseItems and sliced for later
     * pages.
     */
    private final ArrayList<ProductCategory> typeThreeItems;
    private CategoryGroup firstModel;
    private CategoryGroup secondModel;
    private CategoryGroup thirdModel;
    /**
     * Group for the selected type; passed to the load builders, which branch on its id.
     */
    private CategoryGroup currentModel;
    private Subscription loadSubscription;
    /**
     * Shared paging outcome: replaced by fetchPagedItems on an io thread and by
     * dispatchEmptyResult, then filled in and posted on the main thread.
     */
    private PageRequest result;
    private HomeListAdapter chopAdapter;
    private WasteAdapter2 wasteAdapter;
    /**
     * Last type applied by switchType; getCurrentType prefers the stored index in regionStore when
     * a store exists.
     */
    private int currentType;
    /**
     * Banners keyed by type 1, 2 and 3; stays null until a load returns a non-empty list.
     */
    private SparseArray<List<AdvInfo>> banners;
    private HomeInfoView topHelper;
    private HomeSelectionView middleHelper;
    private ActivityEntranceView bottomHelper;
    private BannerView contentHelper;
    Fragment fragment;
    private PreferenceStore regionStore;
    private LocationHelper locator;
    /**
     * Cleared when switchType sees no change, so an offline loadPage with both adapters filled can
     * answer without reloading.
     */
    boolean needRefresh = true;
    /**
     * Gates onLocation: location fixes are ignored while this is false.
     */
    private boolean isVisible = true;

    public HomePresenter(Fragment fragment) {
        typeTwoItems = new ArrayList<>();
        typeThreeItems = new ArrayList<>();
        // The fragment is kept for its activity, which the store, views, area lookups and toasts
        // need.
        this.fragment = fragment;
        //init store
        regionStore = SessionResolver.getSession(fragment.getActivity());
        //init views
        topHelper = new HomeInfoView(fragment);
        // Header, selector and entrance views are built once here and later driven by switchType
        // and the lifecycle methods.
        middleHelper = new HomeSelectionView(fragment);
        bottomHelper = new ActivityEntranceView(fragment);
        contentHelper = new BannerView(fragment.getActivity());
        // Detail banner setup runs before any image list is handed to contentHelper.
        contentHelper.initDetailBanner();

        chopAdapter = new HomeListAdapter(fragment, new ArrayList<ProductCategory>());
        wasteAdapter = new WasteAdapter2(fragment, new ArrayList<ProductCategory>());
        // The saved index picks the starting type, so the home screen reopens on the last selected
        // type.
        currentType = regionStore.getCurrentIndex();
        // The chop adapter only takes modes for types 1 and 2; type 3 lists go to wasteAdapter
        // instead.
        if (getCurrentType() != 3) {
            chopAdapter.setMode(getCurrentType());
        }
        currentModel = getHomeModel(getCurrentType());
    }

    public PageRequest getResult() {
        return result;
    }

    public HomeListAdapter getChopAdapter() {
        return chopAdapter;
    }

    public WasteAdapter2 getWasteAdapter() {
        return wasteAdapter;
    }

    /**
     * Starts locating only when no city is stored; the locator is created once and reused, with
     * this presenter as its callback.
     */
    private void requestLocation() {
        if (regionStore != null) {
            Region region = regionStore.getCurrentRegion(fragment.getActivity());
            if (region != null && !TextUtils.isEmpty(region.getCity())) {
                //had location info, no need to request again
                return;
            }
        }
        if (null == locator) {
            locator = new LocationHelper(fragment.getActivity());
            locator.setCallback(this);
        }
        locator.startLocating();
    }

    private void maybeRefresh() {
        // Banners are reloaded after a list load only while the banner view has nothing to show.
        if (contentHelper.isAdapterEmpty()) {
            refreshBanners();
        }
    }

    public void refreshBanners() {
        loadBanners(AppUtils.toAppContext(fragment.getActivity()));
    }

    public View getContentView() {
        return contentHelper != null ? contentHelper.getBannerView() : null;
    }

    private void loadHeaderAds() {
        // Runs only while the header number is not ready; the previous amount subscription is
        // disposed so at most one is active.
        if (!topHelper.isNumberReady()) {
            dispose(loadSubscription);
            loadSubscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
                @Override
                public void call(Subscriber<? super RequestResult> subscriber) {
                    try {
                        // The live trade amount is tried first; on a null or failed result the
                        // cached amount is emitted instead.
                        RequestResult requestResult = MallApi.getTradeAmount(ChopApplication.getContext());
                        if (null != requestResult && requestResult.isSuccess()) {
                            subscriber.onNext(requestResult);
                        } else {
                            subscriber.onNext(MallApi.getTradeAmountCached(ChopApplication.getContext()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RequestResult>() {
                        @Override
                        public void call(RequestResult requestResult) {
                            // The cached fallback may also be null or failed, so it is checked
                            // again before binding.
                            if (null != requestResult && requestResult.isSuccess()) {
                                TotalAmountUnit amount = (TotalAmountUnit) requestResult.getData();
                                topHelper.bindNumber(amount);
                            }
                        }
                    });
        }
    }

    public View getTopView() {
        return topHelper != null ? topHelper.getRootView() : null;
    }

    public View getMiddleView() {
        return middleHelper != null ? middleHelper.getRootView() : null;
    }

    public View getBottomView() {
        return bottomHelper != null ? bottomHelper.getView() : null;
    }

    /**
     * With a store present the stored index wins over currentType, so the value follows whatever
     * switchType last saved.
     */
    public int getCurrentType() {
        return regionStore != null ? regionStore.getCurrentIndex() : currentType;
    }

    @Override
    public Event createEvent(String type) {
        return new HomeMessage(type);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the presenter visible and restarts header loading, banner auto scroll and the
        // amount load.
        isVisible = true;
        topHelper.loadAll();
        contentHelper.startAutoScroll();
        loadHeaderAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears isVisible so later location fixes are ignored, and stops header loads 1 to 3 and
        // banner scrolling.
        isVisible = false;
        topHelper.stopLoading(1);
        topHelper.stopLoading(2);
        topHelper.stopLoading(3);
        contentHelper.stopAutoScroll();
    }

    /**
     * The host calls this from its own onDestroy: stops the locator, drops its callback and ends
     * the amount load, so nothing reaches the destroyed fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing the callback after stopping means a late fix cannot call onLocation.
        if (null != locator) {
            locator.stopLocating();
            locator.setCallback(null);
        }
        dispose(loadSubscription);
    }

    private void loadBanners(final Context context) {
        // cancelLoad runs before task is replaced, so the banner load shares the task slot with
        // list loads.
        cancelLoad();
        task = buildBannerLoad(context);
    }

    private void reloadBanners(final Context context) {
        cancelLoad();
        task = buildBannerReload(context);
    }

    /**
     * Reads the cached banner list first; when it cannot be split (null, failed or empty) the
     * subscriber falls back to reloadBanners, which asks the network.
     */
    private Subscription buildBannerLoad(final Context context) {
        return Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(MallApi.getIndexImagesCached(context));
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<RequestResult, Boolean>() {
                    @Override
                    public Boolean call(RequestResult result) {
                        // Splitting runs on the io thread, so banners is filled before the main
                        // thread reads it.
                        return splitBanners(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // Shows the bucket of the type selected at delivery time, not at
                            // request time.
                            contentHelper.setImages(banners.get(getCurrentType()));
                        } else {
                            reloadBanners(AppUtils.toAppContext(fragment.getActivity()));
                        }
                    }
                });
    }

    /**
     * Network variant of buildBannerLoad; on a failed split it does nothing more, so the
     * cache-then-network fallback happens at most once per load.
     */
    private Subscription buildBannerReload(final Context context) {
        return Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(MallApi.getIndexImages(context));
            }
        }).subscribeOn(Schedulers.io())
                .map(new Func1<RequestResult, Boolean>() {
                    @Override
                    public Boolean call(RequestResult result) {
                        return splitBanners(result);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean)
                            contentHelper.setImages(banners.get(getCurrentType()));
                    }
                });
    }

    /**
     * Returns true only for a successful, non-empty list; all three buckets are then replaced,
     * even when a bucket ends up empty. For example, keys city, ljw, city and anything else give
     * 2, 1 and 1 banners for types 1, 2 and 3.
     */
    private boolean splitBanners(RequestResult result) {
        if (result != null && result.isSuccess()) {
            List<AdvInfo> list = (List<AdvInfo>) result.getData();
            if (null != list && list.size() > 0) {
                if (null == banners) {
                    banners = new SparseArray<List<AdvInfo>>();
                }

                List<AdvInfo> first = new ArrayList<>();
                List<AdvInfo> second = new ArrayList<>();
                List<AdvInfo> third = new ArrayList<>();

                for (AdvInfo info : list) {
                    if (cityBannerKey.equals(info.getCat_key())) first.add(info);
                    else if (ljwBannerKey.equals(info.getCat_key())) second.add(info);
                    else third.add(info);
                }
                banners.put(1, first);
                banners.put(2, second);
                banners.put(3, third);
                return true;
            }
        }
        return false;
    }

    /**
     * Only ContentRequest actions are handled. Their data is cast to ContentRequest.ContentRequestBuilder before
     * the type is checked.
     */
    @Override
    public void handleEvent(Action action) {
        if (action instanceof ContentRequest) {
            // The cast happens before the switch, so any ContentRequest must carry a
            // ContentRequestBuilder as data.
            ContentRequest.ContentRequestBuilder data = (ContentRequest.ContentRequestBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_CHANGE_CONTENT":
                    switchType(data.getPosition());
                    break;
                case "TYPE_UPDATE_DATA":
                    loadPage(data.getItem());
                    break;
                case "TYPE_INIT":
                    requestLocation();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Selecting the current type again only clears needRefresh. Otherwise it resets the adapter,
     * refreshes every header view for the new type, swaps currentModel and saves the type as both
     * the current and mall index.
     */
    private void switchType(int type) {
        if (type == currentType && type == middleHelper.getSelection()) {
            needRefresh = false;
            return;
        }
        // The adapter reset is posted before currentType changes.
        postType("TYPE_RESET_ADAPTER");
        needRefresh = true;
        currentType = type;
        middleHelper.setSelection(currentType);
        bottomHelper.show(currentType);
        // Banners are switched only if a load has filled the map; otherwise the next banner load
        // shows the new type.
        if (null != banners) contentHelper.setImages(banners.get(currentType));
        topHelper.setCurrentType(currentType);
        topHelper.updateMarquee();
        //refresh list models & views
        if (type != 3) {
            chopAdapter.setMode(currentType);
        }
        currentModel = getHomeModel(currentType);
        regionStore.setCurrentIndex(AppUtils.toAppContext(fragment.getActivity()),type);
        regionStore.setMallIndex(AppUtils.toAppContext(fragment.getActivity()),type);
        // The shopping car index is reset to -1 on every real type change.
        regionStore.setShoppingCarIndex(AppUtils.toAppContext(fragment.getActivity()),-1);
    }

    /**
     * Builds each group lazily and reuses it afterwards; any type other than 2 or 3, including 0
     * or -1, maps to the first group.
     */
    public CategoryGroup getHomeModel(int type) {
        CategoryGroup model;
        if (type == 2) {
            if (null == secondModel) {
                secondModel = new CategoryGroup(type);
            }
            model = secondModel;
        } else if (type == 3) {
            if (null == thirdModel) {
                thirdModel = new CategoryGroup(type);
            }
            model = thirdModel;
        } else {
            if (null == firstModel) {
                firstModel = new CategoryGroup(type);
            }
            model = firstModel;
        }
        return model;
    }

    private void loadPage(ListPagedDelegate.ListPageLoad page) {
        // Online, a paged network load runs. Offline, it reports an empty result when both
        // adapters already hold data and the type has not changed, and otherwise falls back to the
        // cached full load.
        if (ToastUtil.isNetworkAvailable(AppUtils.toAppContext(fragment.getActivity()))) {
            cancelLoad();
            task = buildPagedLoad(AppUtils.toAppContext(fragment.getActivity()), currentModel, page);
        } else {
            if (!getChopAdapter().isEmpty() && !getWasteAdapter().isEmpty() && !needRefresh) {
                //if type no changed
                dispatchEmptyResult();
            } else {
                cancelLoad();
                task = buildLoad(AppUtils.toAppContext(fragment.getActivity()), currentModel);
            }
        }
    }

    /**
     * Posts a fresh PageRequest with page index 1, replacing result, without touching the
     * adapters.
     */
    private void dispatchEmptyResult() {
        //dispatch message
        HomeMessage message = new HomeMessage("TYPE_UPDATE_DATA");
        result = new PageRequest();
        result.setPageIndex(1);
        message.setData(result);
        handleEvent(message);
    }

    /**
     * Emits the fetched categories online; if the network dropped between loadPage and the io
     * thread, it completes instead, which posts the empty result.
     */
    private Subscription buildPagedLoad(final Context context, final CategoryGroup group, final ListPagedDelegate.ListPageLoad page) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<ProductCategory>>() {
            @Override
            public void call(Subscriber<? super ArrayList<ProductCategory>> subscriber) {
                try {
                    if (ToastUtil.isNetworkAvailable(context)) {
                        subscriber.onNext(fetchPagedItems(context, group, page));
                    } else {
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    // A thrown fetch is only printed; neither onNext nor onCompleted runs, so no
                    // update is posted.
                    e.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<ProductCategory>>() {
                    @Override
                    public void onCompleted() {
                        dispatchEmptyResult();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ArrayList<ProductCategory> items) {
                        handleItems(items);
                    }

                    public void handleItems(ArrayList<ProductCategory> items) {
                        // Page index 0 marks applied data, 2 marks items of the wrong kind for the
                        // current mode, and 1 marks an empty or null result. When the first
                        // category has no products, only the message token is set.
                        if (null != group && null != items && items.size() > 0) {
                            List list = items.get(0).getProducts();
                            if (null != list && list.size() > 0) {
                                // The first product of the first category decides whether the
                                // whole list fits the current type and adapter mode.
                                if (isItemAllowed(list.get(0)) || isWasteItem(list.get(0))) {
                                    result.setPageSize(items.size());
                                    if (currentType != 3) {
                                        if (isItemAllowed(list.get(0))) {
                                            // A null page or the first page replaces the adapter
                                            // content; later pages are appended.
                                            if (page == null || page.isFirstPage()) {
                                                chopAdapter.replaceItems(items);
                                            } else {
                                                chopAdapter.addItems(items);
                                            }
                                            chopAdapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        if (isWasteItem(list.get(0))) {
                                            if (page == null || page.isFirstPage()) {
                                                wasteAdapter.replaceItems(items);
                                            } else {
                                                wasteAdapter.addItems(items);
                                            }
                                            wasteAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    result.setPageIndex(0);
                                } else {
                                    result.setToken(context.getString(R.string.operation_fail));
                                    result.setPageIndex(2);
                                }

                            } else {
                                if (ToastUtil.isNetworkAvailable(context)) {
                                    result.setToken(context.getString(R.string.nodata_error));
                                } else {
                                    result.setToken(context.getString(R.string.common_loading_net_error));
                                    ToastUtil.showToast(context, R.string.common_loading_net_error);
                                }
                            }
                        } else {
                            if (ToastUtil.isNetworkAvailable(context)) {
                                result.setToken(context.getString(R.string.nodata_error));
                            } else {
                                result.setToken(context.getString(R.string.common_loading_net_error));
                                ToastUtil.showToast(context, R.string.common_loading_net_error);
                            }
                            result.setPageIndex(1);
                        }
                        //dispatch message
                        HomeMessage message = new HomeMessage("TYPE_UPDATE_DATA");
                        message.setData(result);
                        handleEvent(message);
                        maybeRefresh();
                    }
                });
    }

    /**
     * Offline load from cached API results; each result is appended to the matching adapter rather
     * than replacing it.
     */
    private Subscription buildLoad(final Context context, final CategoryGroup group) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<ProductCategory>>() {
            @Override
            public void call(Subscriber<? super ArrayList<ProductCategory>> subscriber) {
                try {
                    subscriber.onNext(fetchItems(context, group));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ProductCategory>>() {
                    @Override
                    public void call(ArrayList<ProductCategory> items) {
                        // result may still be null here when no paged load has run yet.
                        if (null == result) result = new PageRequest();
                        if (null != group && null != items && items.size() > 0) {
                            List list = items.get(0).getProducts();
                            if (list != null && list.size() > 0) {
                                // The kind of the first product picks the adapter; a list that
                                // fits neither is dropped, yet the page index is still set to 0.
                                if (isWasteItem(list.get(0))) {
                                    wasteAdapter.addItems(items);
                                } else if (isItemAllowed(list.get(0))) {
                                    chopAdapter.addItems(items);
                                }
                            }
                            result.setPageIndex(0);
                        } else {
                            if (ToastUtil.isNetworkAvailable(context)) {
                                result.setToken(context.getString(R.string.nodata_error));
                            } else {
                                result.setToken(context.getString(R.string.common_loading_net_error));
                            }
                            result.setPageIndex(1);
                        }
                        //dispatch message
                        HomeMessage message = new HomeMessage("TYPE_UPDATE_DATA");
                        message.setData(result);
                        handleEvent(message);
                        maybeRefresh();
                    }
                });
    }

    /**
     * Cached fetch by group id: 1 joins cart and store lists, 2 merges components with flash sale,
     * and any other id parses the waste list; any exception leaves the return value null.
     */
    private ArrayList<ProductCategory> fetchItems(Context context, CategoryGroup group) {
        ArrayList<ProductCategory> items = null;
        if (null != group) {
            ArrayList<ProductCategory> list = new ArrayList<>();
            try {
                if (group.getId() == 1) {
                    appendChopItems(list, ChopApi.getCachedHomeStoreList(context), ChopApi.getCachedHomeCarIndex(context));
                    items = list;
                } else {
                    if (group.getId() == 2) {
                        items = mergeFlashSale(ChopApi2.loadCachedHomeComponents(context), ChopApi2.loadFlashSaleCache(fragment.getActivity()));
                    } else {
                        items = parseItems(WasteRequests.loadHomeWasteListCached(context));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Network fetch; result is replaced here on the io thread and stamped with the current time.
     * Type 1 always refetches. Types 2 and 3 fetch on the first page and slice their cached list
     * on later pages.
     */
    private ArrayList<ProductCategory> fetchPagedItems(Context context, CategoryGroup group, ListPagedDelegate.ListPageLoad page) {
        ArrayList<ProductCategory> items = null;
        if (null != group) {
            result = new PageRequest();
            result.setTimestamp(System.currentTimeMillis());
            ArrayList<ProductCategory> list = new ArrayList<>();
            if (group.getId() == 1) {
                appendChopItems(list, ChopApi.getHomeStoreList(context), ChopApi.getHomeCarIndex(context));
                items = list;
            } else if (group.getId() == 2) {
                if (page != null && !page.isFirstPage()) {
                    int pageSiz = page.getPage();
                    // With 12 cached items and page 2: surplus is 12 - 10 = 2, so items 5 to 9 are
                    // returned. With page 3: surplus is -3 and 12 - 10 = 2 is positive, so subList
                    // runs from 12 - (5 - 3) = 10 to 12, giving items 10 and 11.
                    int surplus = typeTwoItems.size() - pageSiz * pageSize;
                    if (surplus > 0) {
                        items = sublistPage(typeTwoItems, (pageSiz - 1) * pageSize);
                    } else if (typeTwoItems.size() - (pageSiz - 1) * pageSize > 0) {
                        items = subList(typeTwoItems, typeTwoItems.size() - (pageSize + surplus), typeTwoItems.size());
                    }
                } else {
                    // The first page pulls components together with a flash sale search;
                    // mergeFlashSale puts the flash sale first and returns at most five
                    // categories.
                    items = mergeFlashSale(ChopApi2.loadHomeComponents(context), ChopApi2.searchFlashSaleProductParts(fragment.getActivity(), -1, 1, 7, 1, 3));
                }
            } else {
                if (page != null && !page.isFirstPage()) {
                    int pageSiz = page.getPage();
                    int surplus = typeThreeItems.size() - pageSiz * pageSize;
                    if (surplus > 0) {
                        items = sublistPage(typeThreeItems, (pageSiz - 1) * pageSize);
                    } else if (typeThreeItems.size() - (pageSiz - 1) * pageSize > 0) {
                        items = subList(typeThreeItems, typeThreeItems.size() - (pageSize + surplus), typeThreeItems.size());
                    }
                } else {
                    items = parseItems(WasteRequests.loadHomeWasteList(context));
                }
            }
        }
        return items;
    }

    /**
     * Caches the full waste list in typeThreeItems and returns the first page; five or more items
     * are cut to items 0 to 4, and fewer are returned whole. A failed, empty or throwing result
     * returns null and leaves the cache as it was.
     */
    private ArrayList<ProductCategory> parseItems(RequestResult result) {
        try {
            if (result != null && result.isSuccess()) {
                ArrayList<ProductCategory> items = (ArrayList) result.getData();
                if (null != items && items.size() > 0) {
                    typeThreeItems.clear();
                    typeThreeItems.addAll(items);
                    if (items.size() >= pageSize) {
                        items = sublistPage(items, 0);
                    }
                    return items;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a successful, non-empty component result; the flash sale list is optional.
     * typeTwoItems is cleared before the merge and then refilled with the merged list.
     */
    private ArrayList<ProductCategory> mergeFlashSale(RequestResult result, RequestResult flash) {
        try {
            if (result != null && result.isSuccess()) {
                ArrayList<ProductCategory> items = (ArrayList) result.getData();
                if (null != items && items.size() > 0) {
                    typeTwoItems.clear();
                    //parse flash sale data, append at header
                    if (flash != null && flash.isSuccess()) {
                        List<ComponentDetails> list = (List<ComponentDetails>) flash.getData();
                        if (list != null && list.size() > 0) {
                            for (ComponentDetails details : list) {
                                // Address names are resolved before the category is built so the
                                // list can show city and county text.
                                fillAddressNames(details);
                            }
                            ProductCategory category = new ProductCategory();
                            category.setName("FLASH_SALE");
                            category.setProducts(list);
                            // The flash sale category is inserted before caching, so it fills one
                            // of the five slots on the first page.
                            items.add(0, category);
                        }
                    }
                    typeTwoItems.addAll(items);
                    if (items.size() >= pageSize) {
                        items = sublistPage(items, 0);
                    }
                    return items;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cart types become one category each, followed by a single store category named from the
     * string resources. The click listener is set only when the cart result succeeds, and an
     * exception stops the appends where it happened.
     */
    private void appendChopItems(ArrayList<ProductCategory> list, RequestResult result, RequestResult carResult) {
        try {
            if (carResult != null && carResult.isSuccess()) {
                chopAdapter.setOnProductClickListener(this);
                List<ChopCart> carts = (List) carResult.getData();
                for (int i = 0; i < carts.size(); i++) {
                    for (ChopDetatils item : carts.get(i).getProducts()) {
                        fillAddressNames(item);
                    }
                    ProductCategory category = new ProductCategory();
                    category.setName(carts.get(i).getCarType());
                    category.setProducts(carts.get(i).getProducts());
                    list.add(category);
                }
            }
            if (result != null && result.isSuccess()) {
                ProductCategory category = new ProductCategory();
                category.setName(fragment.getString(R.string.chop_selection_4));
                category.setProducts((List) result.getData());
                list.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ChopDetatils fit only mode 1 and ComponentDetails only mode 2; every other object passes.
     */
    private boolean isItemAllowed(Object o) {
        if (o instanceof ChopDetatils && chopAdapter.getMode() != 1)
            return false;
        if (o instanceof ComponentDetails && chopAdapter.getMode() != 2)
            return false;
        return true;
    }

    /**
     * Waste items count only while type 3 is selected.
     */
    private boolean isWasteItem(Object o) {
        return currentType == 3 && o instanceof WasteDetails;
    }

    private ArrayList<ProductCategory> sublistPage(ArrayList<ProductCategory> items, int start) {
        return subList(items, start, start + pageSize);
    }

    /**
     * Copies items from start up to end; indexes outside the list throw IndexOutOfBoundsException.
     */
    private ArrayList<ProductCategory> subList(ArrayList<ProductCategory> items, int start, int end) {
        ArrayList<ProductCategory> list = new ArrayList<>();
        for (int i = start; i < end; i++) {
            list.add(items.get(i));
        }
        return list;
    }

    @Override
    public void onProductClick(final View view, final long id) {
        // Booking runs only after the login check passes; the user id is read from the session.
        if (DialogHelper.checkLoginOrPrompt(fragment.getActivity())) {
            Observable.create(new Observable.OnSubscribe<RequestResult>() {
                @Override
                public void call(Subscriber<? super RequestResult> subscriber) {
                    subscriber.onNext(ChopApi.bookCar(fragment.getActivity(), UserSession.getUserIdAsInt(SessionResolver.getSession(fragment.getActivity())), id));

                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RequestResult>() {
                        @Override
                        public void call(RequestResult result) {
                            if (null != result) {
                                if (result.isSuccess()) {
                                    // On success the tapped Button is relabelled and disabled so
                                    // the same car cannot be booked twice from it.
                                    if (view instanceof Button) {
                                        ((Button) view).setText(R.string.booking_chop);
                                        view.setEnabled(false);
                                    }
                                }
                                // The server text is shown whether or not the booking succeeded; a
                                // null result shows the network error text instead.
                                ToastUtil.showToast(fragment.getActivity(), result.getText());
                            } else {
                                ToastUtil.showToast(fragment.getActivity(), R.string.network_error);
                            }
                        }
                    });
        }
    }

    @Override
    public void onLocation(final BDLocation location, boolean isOutOfCountry, String country, final String city, final String district) {
        if (isVisible) {
            // A fix with no city while no region is stored restarts locating and is otherwise
            // ignored.
            if (hasRegion() || !TextUtils.isEmpty(city)) {
                locator.stopLocating();
            } else {
                locator.startLocating();
                return;
            }

            new RecyclableAsyncTask<Void, Void, Region>(this.fragment.getActivity()) {
                @Override
                protected Region doInBackground(Void... unused) {
                    Region region = new Region();
                    region.setLatitude(String.valueOf(location.getLatitude()));
                    region.setLongitude(String.valueOf(location.getLongitude()));
                    // The district is resolved first: its area code becomes the county and its
                    // parent id the city. The parent's parent id is the province, and the area
                    // with that code gives the province name.
                    Area area = AreaDao.findAreaByPrefix(fragment.getActivity(), district);
                    if (isValidArea(area)) {
                        region.setCity(area.getPid());
                        region.setCityName(city);
                        region.setCounty(area.getCode());
                        region.setCountyName(area.getName());
                        Area pArea = AreaDao.getAreaByCode(fragment.getActivity(), area.getPid());
                        if (null != pArea) {
                            region.setProvince(pArea.getPid());
                            pArea = AreaDao.getAreaByCode(fragment.getActivity(), pArea.getPid());
                            if (null != pArea) {
                                region.setProvinceName(pArea.getName());
                            }
                        }
                    } else {
                        // When the district gives no valid area, the city is resolved instead: its
                        // code is the city, its parent id the province, and the raw district text
                        // becomes the county name.
                        area = AreaDao.findAreaByPrefix(fragment.getActivity(), city);
                        if (isValidArea(area)) {
                            region.setCity(area.getCode());
                            region.setCityName(area.getName());
                            region.setProvince(area.getPid());
                            Area pArea = AreaDao.getAreaByCode(fragment.getActivity(), area.getPid());
                            if (null != pArea) {
                                region.setProvinceName(pArea.getName());
                            }
                            region.setCountyName(district);
                        }
                    }
                    // The region is saved as both current and actual only if none was stored by
                    // the time the lookups finish.
                    if (null != regionStore && !hasRegion()) {
                        regionStore.setCurrentRegion(fragment.getContext(), region);
                        regionStore.setActualRegion(fragment.getContext(), region);
                    }
                    return region;
                }

                private boolean isValidArea(Area area) {
                    return null != area && !TextUtils.isEmpty(area.getCode());

                }

                @Override
                protected void onPostExecute(Region region) {
                    super.onPostExecute(region);
                    // The located city name is posted for display even when a stored region kept
                    // this one from being saved.
                    if (null != region && !TextUtils.isEmpty(region.getCityName())) {
                        HomeMessage message = new HomeMessage("TYPE_CURRENT_POSITION");
                        message.setText(region.getCityName());
                        handleEvent(message);
                    }
                }
            }.executeTask();
        }
    }

    private boolean hasRegion() {
        if (regionStore != null) {
            Region region = regionStore.getCurrentRegion(fragment.getActivity());
            if (region != null && !TextUtils.isEmpty(region.getCity())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches code-to-name text: the city code maps to its name and the county code maps to "city
     * county". The lookups are skipped when the county is already cached, and only the city is
     * cached when the county name cannot be found.
     */
    private void fillAddressNames(AddressInfo address) {
        if (TextUtils.isEmpty(StringCache.get(address.getCounty()))) {
            String cityName = AreaDao.getNameByCode(fragment.getActivity(), address.getCity());
            if (!TextUtils.isEmpty(cityName)) {
                StringBuilder builder = new StringBuilder();
                StringCache.put(address.getCity(), cityName);
                builder.append(cityName).append(" ");
                cityName = AreaDao.getNameByCode(fragment.getActivity(), address.getCounty());
                if (!TextUtils.isEmpty(cityName)) {
                    builder.append(cityName);
                    StringCache.put(address.getCounty(), builder.toString());
                }
            }
        }
    }

    /**
     * Event posted to the home views. data carries the paging result, and text carries extra text
     * such as the located city name.
     */
    public class HomeMessage extends Event {
        private PageRequest data;
        private String text;

        public HomeMessage(String type) {
            super(type);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public PageRequest getData() {
            return data;
        }

        public void setData(PageRequest data) {
            this.data = data;
        }
    }
}
