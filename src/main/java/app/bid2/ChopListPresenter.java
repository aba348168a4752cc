/*
 * Runs a mall list screen for one of three listing kinds, chosen by `classifyType` from the saved
 * mall index: 1 uses MallChopAdapter and ChopApi, 2 uses ComponentProductAdapter and ChopApi2, and
 * any other value uses the waste adapter or WasteRequests depending on the method. On
 * construction, `initClassify` restores the filter saved in PreferenceStore into `classifyInfo`,
 * `sortType` and `hasFilter`. The first "TYPE_MAIL_UPDATE" action starts ClassifyCountLoadTask,
 * which appends an initial list and then calls `startChopLoad(null)`. Later update actions page
 * through ChopListLoadTask, which builds a request from the shared `classifyInfo` and `sortType`
 * fields and fills the shared adapter. Filter state is cleared on pause, and the saved preferences
 * are reset on destroy.
 */
package app.bid2;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.SearchInfo;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.classify.ChopClassifyInfo;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.classify.ComponentClassifyInfo;
import com.garnevex.chop.model.classify.WasteClassifyInfo;
import com.garnevex.chop.model.home.ProductItem;
import com.garnevex.chop.ui.Adapter.MallChopAdapter;
import com.garnevex.chop.ui.Adapter.ComponentProductAdapter;
import com.garnevex.chop.ui.Adapter.WasteAdapter;

import java.util.ArrayList;
import java.util.List;

import app.action.Action;
import app.api.ChopApi;
import app.api.ChopApi2;
import app.api.WasteRequests;
import app.area.AreaDao;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.chop.helper.StringCache;
import app.constants.IndexValues;
import app.loadmore.ListPagedDelegate;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.ActivityAsyncTask;
import app.task.PermissionAsyncTask;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonHelper;
import app.util2.ToastUtil;
import http2.RequestResult;

public class ChopListPresenter extends BasePresenter {

    Fragment fragment;
    private com.garnevex.chop.ui.base.BaseListAdapter adapter;
    private PreferenceStore prefs;
    private ClassifyFilter classifyInfo;
    private MallChopAdapter chopAdapter;
    private WasteAdapter wasteAdapter;
    private ComponentProductAdapter componentAdapter;
    /**
     * -1 means no sort has been chosen; `fetchPage` then uses each type's default ordering, and
     * for type 1 it can pick the plain keyword search.
     */
    private int sortType = -1;
    private PageRequest pageInfo;
    /**
     * Selects the adapter, sort array and request path. Values other than 1, 2 and 3 get the
     * type-1 adapter and sort array but the type-3 request branch in `fetchPage` and
     * `fetchByType`.
     */
    public int classifyType = 1;
    /**
     * False until the first "TYPE_MAIL_UPDATE"; that first update runs the one-time initial load
     * instead of a page load.
     */
    private boolean loaded = false;
    /**
     * Set when a saved classify item with a non-empty name was restored; each "TYPE_MAIL_UPDATE"
     * clears it.
     */
    private boolean hasClassify = false;
    private ClassifyCountLoadTask initTask;
    ChopListLoadTask loadTask;
    /**
     * True when any saved filter was restored; `onPause` uses it to decide whether the displayed
     * items must be cleared.
     */
    private boolean hasFilter = false;

    public ChopListPresenter(Fragment fr) {
        // `fragment` and `prefs` must be assigned before `initClassify`, which reads both.
        this.fragment = fr;
        prefs = SessionResolver.getSession(fragment.getActivity());
        initClassify();
    }

    public com.garnevex.chop.ui.base.BaseListAdapter getAdapter() {
        return adapter;
    }

    public ClassifyFilter getClassifyInfo() {
        return classifyInfo;
    }


    public boolean hasFilter() {
        return hasFilter;
    }

    public boolean hasClassify() {
        return hasClassify;
    }

    public PageRequest getPageInfo() {
        return pageInfo;
    }

    @Override
    public Event createEvent(String eventType) {
        return null;
    }

    @Override
    public void handleEvent(Action e) {
        // Only DeliveryRequest actions are handled; the builder carried as data may be null.
        if (e instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder builder = (DeliveryRequest.DeliveryRequestBuilder) e.getData();
            switch (e.getType()) {
                case "TYPE_MAIL_UPDATE":
                    hasClassify = false;
                    //初始化加载数据
                    if (!loaded) {
                        // Set before the task starts, so a second update arriving while the
                        // initial load runs goes down the paging branch instead.
                        loaded = true;
                        initTask = new ClassifyCountLoadTask(fragment.getActivity(), getClassifyType());
                        initTask.executeTask(new Void[0]);
                    } else {
                        // Without a builder there is no page loader, so no page request is issued.
                        if (builder == null) {
                            return;
                        }
                        ListPagedDelegate.ListPageLoad pageLoader = (ListPagedDelegate.ListPageLoad) builder.getTarget();
                        startChopLoad(pageLoader);
                    }
                    break;
                case "TYPE_SORET":
                    // Only records the new sort; it takes effect on the next `fetchPage`.
                    if (builder != null && (sortType != builder.getCount())) {
                        sortType = builder.getCount();
                    }
                    break;
                case "TYPE_UPDATE_CLASSIFY":
                    // Replaces the whole filter. `fetchPage` later casts it to the class matching
                    // `classifyType`.
                    classifyInfo = (ClassifyFilter) builder.getTarget();
                    break;

            }
        }
    }

    public int getClassifyType() {
        return classifyType;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the in-memory filter and sort. The saved preferences are kept, so a new presenter
        // would restore them.
        classifyInfo = null;
        sortType = -1;
        if (hasFilter) {
            try {
                // Clears the previously filtered rows so they are not shown unfiltered later; any
                // exception here is only printed.
                getAdapter().getItems().clear();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hasFilter = false;
        }

    }

    public String[] getSortArray() {
        String[] sort_data = null;
        // Picks the sort labels for the current type; unknown types fall back to the type-1 array.
        if (classifyType == 1) {
            sort_data = fragment.getResources().getStringArray(R.array.mail_chop_sore);
        } else if (classifyType == 2) {
            sort_data = fragment.getResources().getStringArray(R.array.mail_component_sore);
        } else if (classifyType == 3) {
            sort_data = fragment.getResources().getStringArray(R.array.sort_waste);
        } else {
            sort_data = fragment.getResources().getStringArray(R.array.mail_chop_sore);
        }

        return sort_data;
    }

    public int getSortType() {
        return sortType;
    }

    public void initClassify() {
        // The adapter is chosen from the saved index, so `classifyType` has to be read first.
        classifyType = prefs.getMallIndex(fragment.getActivity());
        adapter = createAdapter(classifyType);
        try {
            String text = prefs.getCustomString("MALL_CLASSIFYE");
            // The saved classify item is stored as JSON; when it cannot be parsed, the catch below
            // leaves the filter partly restored.
            ClassifyItemInfo info = JsonHelper.getInstance().fromJson(text, ClassifyItemInfo.class);
            if (info != null && !TextUtils.isEmpty(info.getName())) {
                hasClassify = true;
                List<ClassifyItemInfo> classifyItemInfosone = new ArrayList<>();
                if (classifyType == 2) {
                    // Position 2 makes `fetchPage` put the item's id into the offset and set view
                    // mode -1 for component searches.
                    info.setPosition(2);
                    classifyItemInfosone.add(info);
                    classifyInfo = new ComponentClassifyInfo();
                    ((ComponentClassifyInfo) classifyInfo).setItemInfos(classifyItemInfosone);
                    hasFilter = true;
                } else if (classifyType == 3) {
                    // For waste searches the position is not read; a one-item list makes
                    // `fetchPage` send the item's id as the limit.
                    info.setPosition(0);
                    classifyItemInfosone.add(info);
                    classifyInfo = new WasteClassifyInfo();
                    ((WasteClassifyInfo) classifyInfo).setType(3);
                    ((WasteClassifyInfo) classifyInfo).setItemInfos(classifyItemInfosone);
                    hasFilter = true;
                }

            }
            if (classifyType == 1) {
                // -1 is the "unset" value written by `resetPreferences`, so either saved value
                // being set counts as a chop filter.
                int Model = prefs.getCustomInt("MALL_CHOP_TRADE");
                int sellType = prefs.getCustomInt("MALL_ONEKEY");
                if (Model != -1 || sellType != -1) {
                    if (classifyInfo == null) {
                        classifyInfo = new ChopClassifyInfo();
                    }
                    // Restoring a chop filter also sets sort 0, which forces `fetchPage` to use
                    // the classify search rather than the keyword search.
                    sortType = 0;
                    ((ChopClassifyInfo) classifyInfo).setTradeStatus(Model);
                    ((ChopClassifyInfo) classifyInfo).setOneKeyPost(sellType);
                    hasFilter = true;
                }
            } else if (classifyType == 3) {
                int modelType = prefs.getCustomInt("MALL_TRADE_TYPE");
                if (modelType != -1) {
                    if (classifyInfo == null) {
                        classifyInfo = new WasteClassifyInfo();
                    }
                    ((WasteClassifyInfo) classifyInfo).setTradeType(modelType);
                    hasFilter = true;
                }

            } else if (classifyType == 2) {
                int goodType = prefs.getCustomInt("GOOD_SOURCE");
                // `IndexValues.INDEX_START` is the unset value written for this key by
                // `resetPreferences`.
                if (goodType != IndexValues.INDEX_START) {
                    if (classifyInfo == null) {
                        classifyInfo = new ComponentClassifyInfo();
                    }
                    ((ComponentClassifyInfo) classifyInfo).setGoodSource(goodType);
                    hasFilter = true;
                }
            }
            // Checked for every type: a saved one-key value of 0 marks a filter even when no
            // filter object was built.
            if(prefs.getCustomInt("MALL_ONEKEY")==0)
            {
                hasFilter = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private com.garnevex.chop.ui.base.BaseListAdapter createAdapter(int pos) {
        // Each adapter is created once and cached. Switching type returns the same instance, with
        // its items intact.
        if (3 == pos) {
            if (wasteAdapter == null) {
                wasteAdapter = new WasteAdapter(fragment.getActivity(), new ArrayList<WasteDetails>());
            }
            return wasteAdapter;
        } else if (2 == pos) {
            if (componentAdapter == null) {
                componentAdapter = new ComponentProductAdapter(fragment.getActivity(), new ArrayList<>());
            }
            return componentAdapter;
        } else {
            if (chopAdapter == null) {
                // Only the chop adapter gets the booking click handler.
                BookingClickListener clickListener = new BookingClickListener();
                chopAdapter = new MallChopAdapter(fragment.getActivity(), new ArrayList<>(), clickListener);
            }
            return chopAdapter;
        }

    }

    public void startChopLoad(ListPagedDelegate.ListPageLoad pageLoader) {
        // A new page load starts only when the last task is absent or has finished; a request made
        // while one is running is dropped.
        if (loadTask == null || !loadTask.loading) {
            loadTask = null;
            loadTask = new ChopListLoadTask(fragment.getActivity(), pageLoader, classifyType);
            loadTask.executeTask(new Void[0]);
        }
    }

    public void resetPreferences() {
        // Copies the current index into the mall index, so the next `initClassify` opens on the
        // tab last shown.
        int pos = prefs.getCurrentIndex();
        if (pos != prefs.getMallIndex(fragment.getActivity())) {
            prefs.setMallIndex(fragment.getActivity(), pos);
        }
        // These values are the same sentinels that `initClassify` treats as "no filter", so the
        // next screen starts unfiltered.
        prefs.setCustomString("MALL_CLASSIFYE", null);
        prefs.setCustomInt("MALL_CHOP_TRADE", -1);
        prefs.setCustomInt("MALL_ONEKEY", -1);
        prefs.setCustomInt("MALL_TRADE_TYPE", -1);
        prefs.setCustomInt("GOOD_SOURCE", IndexValues.INDEX_START);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetPreferences();
    }

    /**
     * Update notice carrying the PageRequest that describes the outcome of a load.
     */
    public class ChopUpdateEvent extends Event {
        private PageRequest data;

        public PageRequest getPageRequest() {
            return data;
        }

        public void setPageRequest(PageRequest data) {
            this.data = data;
        }

        public ChopUpdateEvent(String eventType) {
            super(eventType);
        }
    }

    /**
     * Loads one page for a fixed type and writes the outcome into the shared `pageInfo` field.
     */
    private class ChopListLoadTask extends PermissionAsyncTask {

        private ListPagedDelegate.ListPageLoad filter;
        /**
         * True from the start of the background work until `onLoadResult` finishes;
         * `startChopLoad` and `isAlive` read it.
         */
        private boolean loading = false;
        private int type = 1;

        public ChopListLoadTask(Activity activity) {
            super(activity);
        }

        public ChopListLoadTask(Activity activity, ListPagedDelegate.ListPageLoad filter, int type) {
            super(activity);
            this.filter = filter;
            this.type = type;
        }

        @Override
        public boolean isAlive() {
            return loading;
        }

        @Override
        public void showAccessDenied() {

            // When permission is refused, reports a result with page index 1 and no data.
            ChopUpdateEvent localEvent = new ChopUpdateEvent("TYPE_MAIL_UPDATE");
            pageInfo = new PageRequest();
            pageInfo.setPageIndex(1);
            localEvent.setPageRequest(pageInfo);
            handleEvent(localEvent);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        protected ArrayList<? extends ProductItem> loadInBackground(Void... params) {
            loading = true;
            // A fresh PageRequest replaces the shared one on every load, so readers of
            // `getPageInfo` see only the latest attempt.
            pageInfo = new PageRequest();
            pageInfo.setTimestamp(System.currentTimeMillis());
            int pageIndex = 1;
            int pageNumber = 0;
            // With no page loader, the load asks for page 1 using PageRequest's default page size.
            if (filter == null) {
                pageNumber = pageInfo.getPageSize();
            } else {
                pageIndex = filter.getPage();
                pageNumber = filter.getPageSize();
            }
            try {
                RequestResult requestResult = fetchPage(pageIndex, pageNumber);
                if (requestResult != null && requestResult.isSuccess()) {
                    // Page index 0 marks a successful request; `onLoadResult` uses it to tell an
                    // empty success from a failure.
                    pageInfo.setPageIndex(0);
                    return (ArrayList<ProductItem>) requestResult.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadResult((ArrayList) result);
        }

        protected void onLoadResult(ArrayList<? extends ProductItem> result) {
            super.onPostExecute(result);
            // A result is dropped if the user switched type while it loaded, because the adapter
            // now belongs to another type.
            if (result != null && result.size() > 0 && type == classifyType) {
                // The first page, or a load started without a page loader, replaces the list;
                // later pages are appended.
                if (filter == null || filter.isFirstPage()) {
                    adapter.replaceItems(result);
                } else {
                    adapter.addItems(result);
                }
                // Stores the number of rows actually received, which may be less than the number
                // requested.
                pageInfo.setPageSize(result.size());
            } else if (pageInfo.getPageIndex() == 0) {
                pageInfo.setPageIndex(1);
                pageInfo.setToken(taskActivity.getString(R.string.nodata_error));
            }
            ChopUpdateEvent localEvent = new ChopUpdateEvent("TYPE_MAIL_UPDATE");
            localEvent.setPageRequest(pageInfo);
            handleEvent(localEvent);
            // Cleared only after the event is handled, so a load started from within that handling
            // is refused.
            loading = false;
        }

        private RequestResult fetchPage(int pageIndex, int pageNumber) {
            RequestResult requestResult = null;
            if (type == 1) {
                // Any filter or chosen sort routes type 1 to the classify search. Otherwise an
                // empty keyword fetches an unfiltered list.
                if (classifyInfo != null || sortType != -1) {
                    requestResult = ChopApi.searchProductByClassify(taskActivity, (ChopClassifyInfo) classifyInfo, sortType, pageIndex, pageNumber, 1);
                } else {
                    requestResult = ChopApi.searchProductByKeyword(taskActivity, "", pageIndex, pageNumber, 1);
                }
            } else if (type == 2) {
                SearchInfo info = new SearchInfo();
                info.setEndIndex(pageIndex);
                info.setPageNumber(pageNumber);
                info.setSelectedPosition(1);
                info.setResultType(2);
                // The instanceof check also excludes null, and it skips a filter left over from a
                // different type.
                if (classifyInfo != null && classifyInfo instanceof ComponentClassifyInfo) {
                    ComponentClassifyInfo mInfo = (ComponentClassifyInfo) classifyInfo;
                    if (mInfo.getLocation() != -1) {
                        info.setDistrict(String.valueOf(mInfo.getLocation()));
                    }
                    // The good source fills the view mode by default. A position-2 item below
                    // overrides it with -1 and sends its id as the offset.
                    info.setViewMode(mInfo.getGoodSource());
                    info.setSortType(mInfo.getSoldout());
                    List<ClassifyItemInfo> infoList = mInfo.getItemInfos();
                    if (infoList != null && infoList.size() > 0) {
                        for (ClassifyItemInfo classifyItemInfo : infoList) {
                            if (classifyItemInfo != null) {
                                // Example: items at positions 2, 1 and 0 set the offset to the
                                // first id, the search text to the second name and the max count
                                // to the third id.
                                if (classifyItemInfo.getPosition() == 2) {
                                    info.setViewMode(-1);
                                    info.setOffset(classifyItemInfo.getId());
                                } else if (classifyItemInfo.getPosition() == 1) {
                                    info.setSearchText(classifyItemInfo.getName());
                                }
                                if (classifyItemInfo.getPosition() == 0) {
                                    info.setMaxCount(classifyItemInfo.getId());
                                }
                            }
                        }
                    }
                }

                // Component sorts map 0 to model desc, 1 to price asc, 2 to sort order desc and 3
                // to tag desc; other values add no sort field.
                if (sortType != -1) {
                    if (sortType == 0) {
                        info.setModel("desc");
                    } else if (sortType == 1) {
                        info.setPrice("asc");
                    } else if (sortType == 2) {
                        info.setSortOrder("desc");
                    } else if (sortType == 3) {
                        info.setTag("desc");
                    }
                } else {
                    // With no sort chosen, component lists default to model ascending.
                    info.setModel("asc");
                }
                requestResult = ChopApi2.searchProductsByCondition(taskActivity, info);

            } else {
                SearchInfo info = new SearchInfo();
                info.setKeyword("");
                info.setEndIndex(pageIndex);
                info.setPageNumber(pageNumber);
                if (classifyInfo != null && classifyInfo instanceof WasteClassifyInfo) {
                    WasteClassifyInfo mInfo = (WasteClassifyInfo) classifyInfo;
                    if (mInfo.getLocation() != -1) {
                        info.setDistrict(String.valueOf(mInfo.getLocation()));
                    }
                    // The trade type is sent in the min-price field; -1 is sent when there is no
                    // waste filter.
                    info.setMinPrice(mInfo.getTradeType());
                    List<ClassifyItemInfo> infoList = mInfo.getItemInfos();
                    if (infoList != null && infoList.size() > 0) {
                        // The list length picks the field. One item sets the limit. With two
                        // items, the second goes to max count if its level is 2 and to offset
                        // otherwise. With three items, the third goes to max count. Longer lists
                        // add nothing.
                        if (infoList.size() == 1) {
                            info.setLimit(infoList.get(0).getId());
                        } else if (infoList.size() == 2) {
                            if (infoList.get(1).getLevel() == 2) {
                                info.setMaxCount(infoList.get(1).getId());
                            } else {
                                info.setOffset(infoList.get(1).getId());
                            }

                        } else if (infoList.size() == 3) {
                            info.setMaxCount(infoList.get(2).getId());
                        }

                    }
                } else {
                    info.setMinPrice(-1);
                }
                // Waste sorts map 0 to model desc, 1 to sort order desc and any other chosen value
                // to price asc; with none chosen the default is model desc.
                if (sortType != -1) {
                    if (sortType == 0) {
                        info.setModel("desc");
                    } else if (sortType == 1) {
                        info.setSortOrder("desc");
                    } else {
                        info.setPrice("asc");
                    }

                } else {
                    info.setModel("desc");
                }
                info.setBrand("1");
                requestResult = WasteRequests.searchWasteByInfo(taskActivity, info);
            }

            return requestResult;
        }
    }

    /**
     * Fills StringCache with city names and "city county" labels for the codes in the result. It
     * skips the whole list when the first row's county is already cached.
     */
    private void fillAreaNames(Activity activity, ArrayList<WasteDetails> result) {
        if (result != null && result.size() > 0) {
            String firItemCode = result.get(0).getCounty();
            String name;
            if (StringCache.get(firItemCode) == null) {
                for (int i = 0; i < result.size(); i++) {
                    WasteDetails localWasteDetails = result.get(i);
                    name = AreaDao.getNameByCode(activity, localWasteDetails.getCity());
                    StringBuilder stringBuilder;
                    String str;
                    // A county label is cached only when both the city and the county names
                    // resolve; an unknown city skips the row.
                    if (!TextUtils.isEmpty(name)) {
                        stringBuilder = new StringBuilder();
                        StringCache.put(localWasteDetails.getCity(), name);
                        stringBuilder.append(name);
                        stringBuilder.append(" ");
                        str = AreaDao.getNameByCode(activity, localWasteDetails.getCounty());
                        if (!TextUtils.isEmpty(str)) {
                            stringBuilder.append(str);
                            StringCache.put(localWasteDetails.getCounty(), stringBuilder.toString());
                        }
                    }
                }
            }

        }
    }


    /**
     * Books the product held in the clicked view's tag. It is installed only on the chop adapter.
     */
    public class BookingClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // Repeated rapid taps are ignored so that one tap sends one booking.
            if (AppUtils.isDoubleClick()) {
                return;
            }
            final ChopDetatils detail = (ChopDetatils) view.getTag();
            if (detail == null) {
                return;
            }
            // When the user is not logged in, DialogHelper handles the prompt and nothing is sent.
            if (DialogHelper.checkLoginOrPrompt(fragment.getActivity())) {
                rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
                                 @Override
                                 public void call(rx.Subscriber<? super RequestResult> subscriber) {
                                     // The booking call runs on the io scheduler; the result is
                                     // handled on the main thread.
                                     final RequestResult requestResult = ChopApi.bookCar(fragment.getActivity(), UserSession.getUserIdAsInt(SessionResolver.getSession(fragment.getActivity())), detail.getProductId());
                                     subscriber.onNext(requestResult);
                                 }
                             }
                ).subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.functions.Action1<RequestResult>() {
                            @Override
                            public void call(RequestResult requestResult) {
                                if (requestResult != null) {
                                    if (requestResult.isSuccess()) {
                                        // After a successful booking, a Button is relabelled and
                                        // disabled so the same product cannot be booked again from
                                        // it.
                                        if (view instanceof Button) {
                                            Button btn = (Button) view;
                                            btn.setText(R.string.booking_chop);
                                            view.setEnabled(false);
                                        }
                                    }
                                    // The server's text is shown whether the booking succeeded or
                                    // failed; a null result means no response and shows the
                                    // network error.
                                    ToastUtil.showText(fragment.getActivity(), requestResult.getText());
                                } else {
                                    ToastUtil.showTextRes(fragment.getActivity(), R.string.network_error);
                                }
                            }
                        });
            }
        }
    }

    /**
     * One-time initial load for a type. It shows a first batch of items, then always hands over to
     * a normal first-page load.
     */
    private class ClassifyCountLoadTask extends ActivityAsyncTask {
        private int type = 1;

        public ClassifyCountLoadTask(Activity activity, int type) {
            super(activity);
            this.type = type;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        protected ArrayList<? extends ProductItem> loadInBackground(Void... params) {
            try {
                RequestResult requestResult = fetchByType();
                if (requestResult != null && requestResult.isSuccess()) {
                    return (ArrayList<ProductItem>) requestResult.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadResult((ArrayList) result);
        }

        protected void onLoadResult(ArrayList<? extends ProductItem> result) {
            super.onPostExecute(result);
            // Items are appended, not replaced. The first-page load started below then replaces
            // them if it returns rows.
            if (result != null && result.size() > 0 && type == classifyType) {
                adapter.addItems(result);
                PageRequest request = new PageRequest();
                // Page index 3 labels this initial-batch update, distinct from the 0 and 1 used by
                // ChopListLoadTask.
                request.setPageIndex(3);
                ChopUpdateEvent localEvent = new ChopUpdateEvent("TYPE_MAIL_UPDATE");
                localEvent.setPageRequest(request);
                handleEvent(localEvent);
            }
            // Runs whether or not the initial batch succeeded, so the screen always goes on to a
            // full first-page load.
            startChopLoad(null);
        }

        private RequestResult fetchByType() {
            RequestResult requestResult;
            if (type == 1) {
                // Type 1 reads the cached product list. Type 2 and any other value use their own
                // list calls.
                requestResult = ChopApi.getCachedProductCarList(taskActivity);
            } else if (type == 2) {
                requestResult = ChopApi2.loadChopList(taskActivity);
            } else {
                requestResult = WasteRequests.loadMailWasteList(taskActivity);
            }

            return requestResult;
        }
    }


}
