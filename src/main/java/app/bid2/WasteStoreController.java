/*
 * Loads pages of waste store entries into a StoreListAdapter, either as a plain list or as a
 * search by the current classify filter and sort type. handleEvent receives DeliveryRequest
 * actions that start a page load or change the filter or sort; a changed filter or sort takes
 * effect only on the next load. Each load runs in a StoreListTask, which fills or extends the
 * adapter and then routes a TYPE_WASTE_COMPANYS_UPDATE StoreListEvent carrying the paging state
 * through handleEvent.
 */
package app.bid2;

import android.app.Activity;
import android.widget.BaseAdapter;

import app.action.Action;
import app.api.WasteRequests;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.bid.DeliveryRequest.DeliveryRequestBuilder;
import app.loadmore.ListPagedDelegate.ListPageLoad;
import app.task.RecyclableAsyncTask;
import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.ui.Adapter.StoreListAdapter;
import http2.RequestResult;

import java.util.ArrayList;

public class WasteStoreController extends ListController {
    /**
     * -1 means no sort is chosen; together with a null classify it selects the plain list request.
     */
    private int sortType = -1;
    private ClassifyFilter classify;
    private Activity activity;
    private StoreListAdapter adapter;
    StoreListTask loadTask;

    public ClassifyFilter getClassify() {
        return classify;
    }

    public WasteStoreController(Activity activity) {
        this.activity = activity;
        adapter = new StoreListAdapter(activity, new ArrayList<WasteStoreDetails>());
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Event createEvent(String eventType) {
        // No events are built here; the load task creates its StoreListEvent directly.
        return null;
    }

    @Override
    public void handleEvent(Action event) {

        if (event instanceof DeliveryRequest) {
            DeliveryRequestBuilder builder = (DeliveryRequestBuilder) event.getData();
            switch (event.getType()) {
                case "TYPE_WASTE_COMPANYS_UPDATE":
                    if (builder != null) {
                        loadStores((ListPageLoad) builder.getTarget());
                    }
                    break;
                case "TYPE_SORET":
                    // The sort type comes from the builder's count; changing it does not reload
                    // the list.
                    if (builder != null&&sortType != builder.getCount()) {
                        sortType = builder.getCount();
                    }
                    break;
                case "TYPE_UPDATE_CLASSIFY":
                    // Replaces the filter used by later loads.
                    classify = ((ClassifyFilter) builder.getTarget());
                    break;
                default:
                    break;
            }
        }


    }

    public void loadStores(ListPageLoad listPageLoad) {
        // a new load starts only when no load is running
        if (loadTask == null || !loadTask.running) {
            // A load requested while another is running is dropped, not queued.
            loadTask = null;
            loadTask = new StoreListTask(activity, listPageLoad);
            loadTask.executeTask(new Void[0]);
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private class StoreListTask extends RecyclableAsyncTask {
        public StoreListTask(Activity activity) {
            super(activity);
        }

        private ListPageLoad pageLoad;

        public StoreListTask(Activity activity, ListPageLoad pageLoad) {
            super(activity);
            this.pageLoad = pageLoad;
        }

        /**
         * Set when fetchStores starts and cleared at the end of onStoresLoaded; before fetchStores
         * begins it still reads false.
         */
        private boolean running = false;

        public boolean isRunning() {
            return running;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchStores((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            onStoresLoaded((ArrayList<WasteStoreDetails>) s);
        }

        private PageRequest request;

        protected ArrayList<WasteStoreDetails> fetchStores(Void... params) {
            // Without a ListPageLoad the request asks for page 0 with a page size of 0.
            int page = 0;
            int pageSize = 0;
            running = true;
            request = new PageRequest();
            request.setTimestamp(System.currentTimeMillis());
            if (pageLoad != null) {
                page = pageLoad.getPage();
                pageSize = pageLoad.getPageSize();
                request.setPageSize(pageLoad.getPageSize());
            }
            try {
                RequestResult requestResult = null;

                if (classify == null && sortType == -1) {
                    requestResult = WasteRequests.loadStoreWasteList(activity, page, pageSize);
                } else {
                    requestResult = WasteRequests.searchWasteStoresByClassify(activity, classify, sortType, page, pageSize);
                }
                if (requestResult != null && requestResult.isSuccess()) {
                    // Page index 0 marks a successful request; an empty successful page is then
                    // flagged in onStoresLoaded with page index 1 and the no-data text.
                    request.setPageIndex(0);
                    return (ArrayList<WasteStoreDetails>) requestResult.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        protected void onStoresLoaded(ArrayList<WasteStoreDetails> result) {
            super.onPostExecute(result);
            if (request != null) {
                if (result != null && result.size() > 0) {
                    // Later pages are appended, while the first page or a load without page info
                    // replaces the adapter's contents; the page size then records how many items
                    // arrived.
                    if (pageLoad != null && !pageLoad.isFirstPage()) {
                        adapter.addItems(result);
                    } else {
                        adapter.replaceItems(result);
                    }
                    request.setPageSize(result.size());
                } else {
                    if (request.getPageIndex() == 0) {
                        request.setPageIndex(1);
                        request.setToken(activity.getString(R.string.nodata_error));
                    }
                    // An empty or failed first page reloads the adapter; an empty later page keeps
                    // the items already shown.
                    if (pageLoad == null || (pageLoad != null && pageLoad.isFirstPage()))
                        adapter.reload();
                }
            }
            // The update event is routed even after a failed or empty page, carrying the request's
            // paging state.
            StoreListEvent storeListEvent = new StoreListEvent("TYPE_WASTE_COMPANYS_UPDATE");
            storeListEvent.setPageRequest(request);
            handleEvent(storeListEvent);
            // Clearing the flag last keeps loadStores from starting another load until this result
            // has been applied.
            running = false;
        }
    }

    public class StoreListEvent extends Event {
        private PageRequest pageRequest;

        public StoreListEvent(String type) {
            super(type);
        }

        public PageRequest getPageRequest() {
            return pageRequest;
        }

        public void setPageRequest(PageRequest pageRequest) {
            this.pageRequest = pageRequest;
        }
    }

}
