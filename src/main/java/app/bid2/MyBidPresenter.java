/*
 * Shows the user's bid list in a ChopAdapter and reloads it when a "TYPE_MYBID_UPDATE"
 * DeliveryRequest arrives. `handleEvent` passes the page loader and the query string to
 * `startBidLoad`, which cancels any running MyBidLoadTask before starting a new one, so only the
 * latest request fills the list. The task picks one of two ChopApi list calls from the query, then
 * reports the outcome as a MyBidUpdateEvent carrying a PageRequest, with the same success and
 * no-data marking as the mall list.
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

/**
 * 我的竞价列表
 */
public class MyBidPresenter extends ListController {
    private Activity activity;
    private ChopAdapter bidAdapter;
    /**
     * At most one load is tracked; `startBidLoad` and `onDestroy` cancel it.
     */
    MyBidLoadTask loadTask;

    public MyBidPresenter(Activity act) {
        this.activity = act;
        bidAdapter = new ChopAdapter(act, new ArrayList<ChopDetatils>());
    }

    @Override
    public BaseAdapter getAdapter() {
        return bidAdapter;
    }

    @Override
    public Event createEvent(String eventType) {
        return null;
    }

    @Override
    public void handleEvent(Action e) {
        if (e instanceof DeliveryRequest) {
            switch (e.getType()) {
                case "TYPE_MYBID_UPDATE": {
                    DeliveryRequest.DeliveryRequestBuilder builder = (DeliveryRequest.DeliveryRequestBuilder) e.getData();
                    // Without a builder there is no page loader or query, so no load starts.
                    if (builder == null) {
                        return;
                    }
                    ListPagedDelegate.ListPageLoad pageLoader = (ListPagedDelegate.ListPageLoad) builder.getTarget();
                    startBidLoad(pageLoader, builder.getQuery());
                    break;
                }
            }
        }
    }


    public class MyBidUpdateEvent extends Event {
        private PageRequest data;

        public PageRequest getPageRequest() {
            return data;
        }

        public void setPageRequest(PageRequest data) {
            this.data = data;
        }

        public MyBidUpdateEvent(String eventType) {
            super(eventType);
        }
    }

    //后台获取数据
    public void startBidLoad(ListPagedDelegate.ListPageLoad spec, String query) {
        // The old task is cancelled rather than waited for, so a new page or tab request takes
        // over from the previous one.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new MyBidLoadTask(activity, spec, query);
        loadTask.executeTask(new Void[0]);
    }

    private class MyBidLoadTask extends ActivityAsyncTask {
        private ListPagedDelegate.ListPageLoad spec;
        private PageRequest data;
        private String bidType;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadResult((ArrayList) result);
        }

        public MyBidLoadTask(Activity activity) {
            super(activity);
        }

        public MyBidLoadTask(Activity activity, ListPagedDelegate.ListPageLoad spec, String bidType) {
            super(activity);
            this.spec = spec;
            this.bidType = bidType;
        }

        protected ArrayList<ChopDetatils> loadInBackground(Void... params) {
            setRunning(true);
            // Without a page spec, the request asks from offset 0 with limit 0, and the
            // PageRequest keeps its default page size.
            int offset = 0;
            int limit = 0;
            data = new PageRequest();
            data.setTimestamp(System.currentTimeMillis());
            if (spec != null) {
                offset = spec.getPage();
                limit = spec.getPageSize();
                data.setPageSize(spec.getPageSize());
            }
            try {
                RequestResult requestResult = null;
                // "TYPE_MY_BID" loads the user's own products and "TYPE_WHOLE_MY_BID" loads the
                // activity product list. Any other query returns no data, and a null query fails
                // inside the try and also returns null.
                if (bidType.equals("TYPE_MY_BID")) {
                    requestResult = ChopApi.getOwnProductList(taskActivity, offset, limit);
                    if (requestResult != null && requestResult.isSuccess()) {
                        // Page index 0 marks a successful request, which `onLoadResult` checks.
                        data.setPageIndex(0);
                        return (ArrayList<ChopDetatils>) requestResult.getData();

                    }
                } else if (bidType.equals("TYPE_WHOLE_MY_BID")) {
                    requestResult = ChopApi.getActivityProductList(taskActivity, offset, limit);
                    if (requestResult != null && requestResult.isSuccess()) {
                        data.setPageIndex(0);
                        return (ArrayList<ChopDetatils>) requestResult.getData();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onLoadResult(ArrayList<ChopDetatils> result) {
            super.onPostExecute(result);
            MyBidUpdateEvent loadEvent = new MyBidUpdateEvent("TYPE_MYBID_UPDATE");
            if (result != null && result.size() > 0) {
                // The first page, or a load without a spec, replaces the list; later pages are
                // appended.
                if (spec == null || spec.isFirstPage()) {
                    bidAdapter.replaceItems(result);
                } else {
                    bidAdapter.addItems(result);
                }
            } else if (data.getPageIndex() == 0) {
                data.setPageIndex(1);
                data.setToken(taskActivity.getString(R.string.nodata_error));
            }
            loadEvent.setPageRequest(data);
            handleEvent(loadEvent);
            setRunning(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels an outstanding load so it does not report after the screen is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
