/*
 * Loads pages of order items into a ComponentMessageAdapter, using the order type given at
 * construction and optional classify and category filters. handleEvent takes DeliveryRequest
 * actions that either start a page load or store filters for later loads. Each load runs in an
 * OrderLoadTask. Its background step picks the plain or filtered ChopApi2 search, and its
 * post-execute step appends or replaces rows, fills a PageRequest and passes it back through
 * handleEvent as an OrderEvent. loadTask tracks the current task, so overlapping loads are skipped
 * and onDestroy can cancel it.
 */
package app.bid2;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.Adapter.ComponentMessageAdapter;

import app.action.Action;
import app.api.ChopApi2;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.loadmore.ListPagedDelegate.ListPageLoad;
import app.task.ActivityAsyncTask;
import http2.RequestResult;

import java.util.ArrayList;

public class OrderListPresenter extends ListController {
    private Activity activity;
    private int categoryId = -1;
    private ClassifyFilter classify;

    public ClassifyFilter getClassify() {
        return classify;
    }

    public OrderListPresenter(Activity activity,int orderType) {
        this.activity = activity;
        this.orderType=orderType;
        adapter = new ComponentMessageAdapter(activity, new ArrayList<>());
    }

    public int getCategoryId() {
        return categoryId;
    }

    public OrderListPresenter(Activity activity) {
        // Without an order type, -1 is passed through to the search calls.
        this(activity,-1);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    OrderLoadTask loadTask;
    private ComponentMessageAdapter adapter;
    /**
     * Field initialisers run before the constructor body, so the value passed to the constructor
     * replaces this -1.
     */
    private int orderType = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public Event createEvent(String typeId) {
        return null;
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest) {
            DeliveryRequest request = (DeliveryRequest) action;
            DeliveryRequest.DeliveryRequestBuilder content = request.getData();
            switch (action.getType()) {
                case "TYPE_COMPONENTS_ORDERS_UPDATE":
                    if (content != null) {
                        // The target is cast to ListPageLoad. A null content skips the load.
                        loadPage((ListPageLoad) content.getTarget());
                    }
                    break;
                case "TYPE_UPDATE_CLASSIFY":
                    this.classify = content.getTarget();
                    break;
                case "TYPE_SORET":
                    // The id is only stored here. It changes the request of the next load.
                    if (content != null && this.categoryId != content.getCount()) {
                        this.categoryId = content.getCount();
                    }
                    break;
            }
        }
    }

    public void loadPage(ListPageLoad filter) {
        // A task starts only when none exists or the current one is not flagged as loading. Other
        // calls are dropped.
        if (loadTask == null || !loadTask.loading) {
            loadTask = null;
            loadTask = new OrderLoadTask(this.activity, filter);
            loadTask.executeTask();
        }
    }

    public class OrderEvent extends Event {
        private PageRequest data;

        public PageRequest getData() {
            return data;
        }

        public void setData(PageRequest data) {
            this.data = data;
        }

        public OrderEvent(String typeId) {
            super(typeId);
        }
    }

    private class OrderLoadTask extends ActivityAsyncTask<Void, Void, ArrayList<ComponentDetails>> {
        private ListPageLoad filter;
        private PageRequest result;
        private boolean loading = false;

        @Override
        public boolean isAlive() {
            return loading;
        }

        public OrderLoadTask(Activity activity) {
            super(activity);
        }

        public OrderLoadTask(Activity activity, ListPageLoad filter) {
            super(activity);
            this.filter = filter;
        }

        @Override
        protected ArrayList<ComponentDetails> doInBackground(Void... params) {
            return fetchOrders(params);
        }

        protected ArrayList<ComponentDetails> fetchOrders(Void... params) {
            loading = true;
            result = new PageRequest();
            result.setTimestamp(System.currentTimeMillis());
            // With no filter, both page and size are 0, and the result's page size stays at its
            // default.
            int page = 0, pageSize = 0;
            if (filter != null) {
                page = filter.getPage();
                pageSize = filter.getPageSize();
                result.setPageSize(filter.getPageSize());
            }
            try {
                RequestResult response = null;
                // The unfiltered search passes an empty query string. Any classify or category id
                // switches to the filtered call, which receives both values.
                if (classify == null && categoryId == -1) {
                    response = ChopApi2.searchProductPartsWithStore(taskActivity, "", page, pageSize, orderType, 1);
                } else {
                    response = ChopApi2.searchProductPartsByClassifyFull(taskActivity, classify, categoryId, page, pageSize, orderType, 1);
                }

                if (response != null && response.isSuccess()) {
                    // Index 0 marks a successful fetch, so an empty successful result gets index 1
                    // and the no-data token in showResult.
                    result.setPageIndex(0);
                    return (ArrayList<ComponentDetails>) response.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ComponentDetails> componentDetails) {
            showResult(componentDetails);
        }

        protected void showResult(ArrayList<ComponentDetails> componentDetails) {
            super.onPostExecute(componentDetails);
            if (result != null) {
                if (componentDetails != null && componentDetails.size() > 0) {
                    // Pages after the first are appended. A null filter or the first page replaces
                    // the rows; for example, page 2 adds to the rows of page 1.
                    if (filter != null && !filter.isFirstPage()) {
                        adapter.addItems(componentDetails);
                    } else {
                        adapter.replaceItems(componentDetails);
                    }
                    // Reports the number of rows received rather than the requested size.
                    result.setPageSize(componentDetails.size());
                } else {
                    if (result.getPageIndex() == 0) {
                        result.setPageIndex(1);
                        result.setToken(taskActivity.getString(R.string.nodata_error));
                    }
                    // An empty unfiltered or first-page load reloads the adapter. An empty later
                    // page leaves the rows already shown.
                    if (filter == null || (filter != null && filter.isFirstPage())) {
                        adapter.reload();
                    }
                }
            }
            OrderEvent event = new OrderEvent("TYPE_COMPONENTS_ORDERS_UPDATE");
            event.setData(result);
            handleEvent(event);
            // Cleared after dispatch, so the next loadPage call is accepted only once this result
            // has been applied.
            loading = false;
        }

    }

}
