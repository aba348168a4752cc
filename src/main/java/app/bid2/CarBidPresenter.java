/*
 * Loads car-bid listings into a list adapter in the background. A DeliveryRequest of type
 * TYPE_CARBID_UPDATE starts loadCarBids, which cancels any held CarBidLoadTask before starting a
 * new one. The task picks a server call from its type string and fetches a page sized by the
 * paging filter. It then appends or replaces adapter rows and reports a PageRequest record in a
 * CarBidMessage passed to handleEvent. onDestroy cancels any load still held.
 */
package app.bid2;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.Adapter.ChopAdapter;

import java.util.ArrayList;

import app.action.Action;
import app.api.ChopApi;
import app.bid.DeliveryRequest;
import app.loadmore.ListPagedDelegate;
import app.task.ActivityAsyncTask;
import http2.RequestResult;

public class CarBidPresenter extends ListController {

    private Activity activity;
    private ChopAdapter adapter;
    CarBidLoadTask loadTask;

    public CarBidPresenter(Activity activity) {
        this.activity = activity;
        adapter = new ChopAdapter(activity, new ArrayList<ChopDetatils>());
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public BasePresenter.Event createEvent(String type) {

        return null;
    }

    @Override
    public void handleEvent(Action payload) {
        if (payload instanceof DeliveryRequest) {
            String type = payload.getType();
            // The payload is the builder that created the request; its target must be a
            // ListPagedDelegate.ListPageLoad, and its query names the listing type.
            DeliveryRequest.DeliveryRequestBuilder data = (DeliveryRequest.DeliveryRequestBuilder) payload.getData();

            switch (type) {
                case "TYPE_CARBID_UPDATE":
                    if (data != null) {
                        loadCarBids((ListPagedDelegate.ListPageLoad) data.getTarget(), data.getQuery());
                    }
                    break;
            }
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


    public void loadCarBids(ListPagedDelegate.ListPageLoad filter, String type) {
        // Only the newest task is held; the previous one is asked to cancel before its replacement
        // starts with the new filter and listing type.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new CarBidLoadTask(activity, filter, type);
        loadTask.executeTask();
    }

    private class CarBidLoadTask extends ActivityAsyncTask<Void, Void, ArrayList<ChopDetatils>> {

        private ListPagedDelegate.ListPageLoad filter;
        private PageRequest pageRequest;
        private String type;

        /**
         * This constructor leaves filter and type null; with a null type, loadInBackground throws
         * inside its try and returns null.
         */
        public CarBidLoadTask(Activity activity) {
            super(activity);
        }

        public CarBidLoadTask(Activity activity, ListPagedDelegate.ListPageLoad filter, String type) {
            super(activity);
            this.filter = filter;
            this.type = type;
        }

        @Override
        protected ArrayList<ChopDetatils> doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        protected ArrayList<ChopDetatils> loadInBackground(Void... voids) {
            // The running flag is set here and cleared only at the end of showResult, so it covers
            // both the fetch and the adapter update.
            setRunning(true);
            pageRequest = new PageRequest();
            pageRequest.setTimestamp(System.currentTimeMillis());

            RequestResult result;
            // Without a filter, offset and limit both stay 0. The filter's page number is passed
            // directly as the offset: page 2 with a page size of 20 gives offset 2, limit 20.
            int offset = 0;
            int limit = 0;
            if (filter != null) {
                offset = filter.getPage();
                limit =filter.getPageSize();
                pageRequest.setPageSize(filter.getPageSize());
            }
            try {
                // Only TYPE_CAR_BID and TYPE_WHOLE_CAR_BID fetch anything; any other type, a
                // failed result or a caught exception makes the method return null.
                if (type.equals("TYPE_CAR_BID")) {
                    result = ChopApi.getProductCarListBySaleWay(taskActivity, offset, limit, 1);
                    if (result != null && result.isSuccess()) {
                        pageRequest.setPageIndex(0);
                        return (ArrayList<ChopDetatils>) result.getData();
                    }
                } else if (type.equals("TYPE_WHOLE_CAR_BID")) {
                    result = ChopApi.getActivityProduct(taskActivity, offset, limit);
                    if (result != null && result.isSuccess()) {
                        pageRequest.setPageIndex(0);
                        return (ArrayList<ChopDetatils>) result.getData();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void showResult(ArrayList<ChopDetatils> result) {
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                // A filter on a later page appends rows; no filter, or the first page, replaces
                // the list.
                if (filter != null && !filter.isFirstPage()) {
                    adapter.addItems(result);
                } else {
                    adapter.replaceItems(result);
                }
                // Overwrites the requested page size with the count actually returned, for example
                // 7 rows for a page size of 20.
                pageRequest.setPageSize(result.size());

            } else {
                //没有可显示的数据
                if (pageRequest.getPageIndex() == 0) {
                    // Every successful fetch sets the index to 0, so an empty success lands here:
                    // the index becomes 1 and the token carries the localized no-data string.
                    pageRequest.setPageIndex(1);
                    pageRequest.setToken(taskActivity.getString(R.string.nodata_error));
                }
            }

            // The record goes out as a TYPE_CARBID_UPDATE message through handleEvent whether or
            // not any rows were loaded.
            CarBidMessage event = new CarBidMessage("TYPE_CARBID_UPDATE");
            event.setRecord(pageRequest);
            handleEvent(event);

            setRunning(false);
        }

        @Override
        protected void onPostExecute(ArrayList<ChopDetatils> result) {
            showResult(result);
        }
    }

    public class CarBidMessage extends BasePresenter.Event {
        private PageRequest record;

        public PageRequest getRecord() {
            return record;
        }

        public void setRecord(PageRequest pageRequest) {
            this.record = pageRequest;
        }

        public CarBidMessage(String type) {
            super(type);
        }
    }
}
