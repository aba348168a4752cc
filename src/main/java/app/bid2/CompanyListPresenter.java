/*
 * Loads pages of store entries into a ComponentStoreAdapter and keeps the filter state that
 * decides which request is sent. handleEvent takes DeliveryRequest actions: one type starts a page
 * load, and the others store a classify filter or a category id for later loads. Each load runs in
 * a CompanyLoadTask. Its background step calls ChopApi2, and its post-execute step appends or
 * replaces adapter rows, fills a PageRequest and passes it back through handleEvent as a
 * CompanyEvent. The loadTask field holds the current task, so overlapping loads are skipped and
 * onDestroy can cancel it.
 */
package app.bid2;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.Adapter.ComponentStoreAdapter;

import app.action.Action;
import app.api.ChopApi2;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.task.RecyclableAsyncTask;
import http2.RequestResult;
import ui.loading.PagingLoader.PageInfo;

import java.util.ArrayList;

public class CompanyListPresenter extends ListController {
    private Activity activity;
    /**
     * -1 means no category is chosen. Together with a null classify, it selects the unfiltered
     * store list request in fetchCompanies.
     */
    private int categoryId = -1;
    private ClassifyFilter classify;

    public ClassifyFilter getClassify() {
        return classify;
    }

    public CompanyListPresenter(Activity activity) {
        this.activity = activity;
        adapter = new ComponentStoreAdapter(activity, new ArrayList<ComponentStoreDetails>());
    }

    public int getCategoryId() {
        return categoryId;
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
                case "TYPE_COMPONENTS_COMPANYS_UPDATE":
                    if (content != null) {
                        // The builder's target is cast to PageInfo. A null content skips the load.
                        loadPage((PageInfo) content.getTarget());
                    }
                    break;
                case "TYPE_UPDATE_CLASSIFY":
                    // The filter is only stored here. It takes effect on the next load, because
                    // fetchCompanies reads this field.
                    this.classify = content.getTarget();
                    break;
                case "TYPE_SORET":
                    // The id is updated only when it differs. Like the classify filter, it changes
                    // the next load, not one already running.
                    if (content != null && this.categoryId != content.getCount()) {
                        this.categoryId = content.getCount();
                    }
                    break;
            }
        }
    }

    CompanyLoadTask loadTask;
    private ComponentStoreAdapter adapter;

    public void loadPage(PageInfo filter) {
        // A new task starts only when there is none or the current one's loading flag is false.
        // Calls made while a load is flagged are dropped, not queued.
        if (loadTask == null || !loadTask.loading) {
            loadTask = null;
            loadTask = new CompanyLoadTask(this.activity, filter);
            loadTask.executeTask();
        }
    }

    @Override
    public void loadOnVisible() {
        super.loadOnVisible();
        // A null filter makes fetchCompanies request page 1 with 10 items and makes showResult
        // replace the adapter contents.
        loadPage(null);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    public class CompanyEvent extends Event {
        private PageRequest data;

        public PageRequest getData() {
            return data;
        }

        public void setData(PageRequest data) {
            this.data = data;
        }

        public CompanyEvent(String typeId) {
            super(typeId);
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

    private class CompanyLoadTask extends RecyclableAsyncTask<Void, Void, ArrayList<ComponentStoreDetails>> {
        private PageInfo filter;
        /**
         * Page metadata built during the load and sent with the update event: a timestamp, a page
         * size, and a page index and token that mark an empty result.
         */
        private PageRequest result;
        private boolean loading = false;

        public boolean isAlive() {
            return loading;
        }

        public CompanyLoadTask(Activity activity) {
            super(activity);
        }

        public CompanyLoadTask(Activity activity, PageInfo filter) {
            super(activity);
            this.filter = filter;
        }

        @Override
        protected ArrayList<ComponentStoreDetails> doInBackground(Void... params) {
            return fetchCompanies(params);
        }

        protected ArrayList<ComponentStoreDetails> fetchCompanies(Void... params) {
            // Set on the background thread and cleared at the end of showResult, so it spans the
            // whole load for the loadPage guard.
            loading = true;
            result = new PageRequest();
            result.setTimestamp(System.currentTimeMillis());
            int page = 1, pageSize = 10;
            if (filter != null) {
                page = filter.getPage();
                pageSize = filter.getPageSize();
                result.setPageSize(filter.getPageSize());
            }
            try {
                RequestResult response = null;
                // The plain list endpoint is used only when neither filter is set. Any classify or
                // category id switches to the filtered call, which receives both values.
                if (classify == null && categoryId == -1) {
                    response = ChopApi2.loadStoreList(activity, page, pageSize);
                } else {
                    response = ChopApi2.loadStoreListByClassify(activity, classify, categoryId, page, pageSize);
                }
                if (response != null && response.isSuccess()) {
                    // Index 0 marks a successful fetch. If that fetch returned no rows, showResult
                    // changes the index to 1 and sets the no-data token.
                    result.setPageIndex(0);
                    return (ArrayList<ComponentStoreDetails>) response.getData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ComponentStoreDetails> componentDetails) {
            showResult(componentDetails);
        }

        protected void showResult(ArrayList<ComponentStoreDetails> componentDetails) {
            super.onPostExecute(componentDetails);
            if (result != null) {
                if (componentDetails != null && componentDetails.size() > 0) {
                    // A filter that is not on the same page appends the rows. A null filter or a
                    // repeated page replaces them.
                    if (filter != null && !filter.isSamePage()) {
                        adapter.addItems(componentDetails);
                    } else {
                        adapter.replaceItems(componentDetails);
                    }
                    // The page size becomes the count actually received. For example, 7 rows
                    // returned for a 10-row request give 7.
                    result.setPageSize(componentDetails.size());
                } else {
                    if (result.getPageIndex() == 0) {
                        result.setPageIndex(1);
                        result.setToken(activity.getString(R.string.nodata_error));
                    }
                    // On an empty result, only an unfiltered or same-page load reloads the
                    // adapter. An empty later page leaves the rows already shown.
                    if (filter == null || (filter != null && filter.isSamePage())) {
                        adapter.reload();
                    }
                }
            }
            CompanyEvent event = new CompanyEvent("TYPE_COMPONENTS_COMPANYS_UPDATE");
            event.setData(result);
            handleEvent(event);
            // Cleared last, after the adapter update and the event dispatch, so loadPage accepts
            // the next request only once this one has been applied.
            loading = false;
        }

    }
}
