/*
 * Loads one store's detail and its paged comments for a screen that shows a header view above a
 * comment list. init settles which id and store type to use, builds the StoreView header and an
 * empty CommentAdapter, then starts both loads. The detail result updates the header or posts
 * TYPE_FAILED. The list result fills the adapter and posts a DetailEvent whose PageRequest carries
 * paging state. A DeliveryRequest action of type TYPE_STOREDETAIL_UPDATE starts the next page
 * load.
 */
package app.bid2;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import app.action.Action;
import app.api.ChopApi;
import app.api.ChopApi2;
import app.api.WasteRequests;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.chop.helper.StoreView;
import app.loadmore.ListPagedDelegate;
import app.task.RecyclableAsyncTask;
import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.ui.Adapter.CommentAdapter;
import com.garnevex.chop.ui.Comment;
import http2.RequestResult;

import java.util.ArrayList;

//供应商详情
@SuppressWarnings("unchecked")
public class StoreDetailPresenter extends ListController {

    /**
     * -1 means no id. The constructor taking only an id and a detail stores that id in detailId
     * instead, which leaves storeId at -1.
     */
    private int storeId = -1;
    private int detailId = -1;
    private StoreDetail detail;
    private int type;
    private Activity activity;
    private StoreView holder;
    private CommentAdapter adapter;
    DetailLoadTask detailTask;
    ListLoadTask listTask;

    public StoreDetailPresenter(Activity activity, int storeId, int storeType, StoreDetail detail) {
        this.storeId = storeId;
        this.detail = detail;
        init(activity, storeType);
    }

    public StoreDetailPresenter(Activity activity, int storeId, StoreDetail detail) {
        this.detailId = storeId;
        this.detail = detail;
        // Without an explicit store type, the type comes from the session's current index.
        init(activity, SessionResolver.getSession(activity).getCurrentIndex());
    }

    public StoreDetailPresenter(Activity activity, StoreDetail detail, int storeType) {
        this.detail = detail;
        init(activity, storeType);
    }

    private void init(Activity activity, int storeType) {
        this.activity = activity;
        this.type = storeType;
        // A supplied detail overrides the arguments, so storeType 1 with a detail of type 2 ends
        // with type 2 and the detail's index as storeId.
        if (detail != null) {
            storeId = detail.getIndex();
            this.type = detail.getStoreType();
        }
        if (detailId != -1) {
            // A set detailId selects the three-argument StoreView constructor.
            holder = new StoreView(activity, type, true);
        } else {
            holder = new StoreView(activity, type);
        }
        holder.setDetail(detail);
        adapter = new CommentAdapter(activity, new ArrayList<Comment>());
        startDetailTask();
        startListLoad(null);
    }

    @Override
    public  BaseAdapter getAdapter(){
        return adapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listTask != null) {
            // Only the list task is cancelled and dropped here, after the inherited teardown.
            listTask.cancel(true);
            listTask = null;
        }
    }

    private void startDetailTask() {

        // detailTask is null during init, so the first call always starts a detail load.
        if (detailTask == null || !listTask.isAlive()) {
            detailTask = new DetailLoadTask(activity, storeId, detailId);
            detailTask.executeTask();
        }


    }

    public View getHeaderView() {
        if (holder != null) {
            return holder.getView();
        }
        return null;
    }

    @Override
    public Event createEvent(String type) {
        return new DetailEvent(type);
    }

    @Override
    public void handleEvent(Action intent) {
        //接收通知
        if (intent instanceof DeliveryRequest) {
            // The target carried by the request is cast to a page load, which chooses the page to
            // fetch.
            switch (intent.getType()) {
                case "TYPE_STOREDETAIL_UPDATE":
                    DeliveryRequest.DeliveryRequestBuilder requestBuilder = (DeliveryRequest.DeliveryRequestBuilder) intent.getData();
                    if (requestBuilder != null) {
                        startListLoad((ListPagedDelegate.ListPageLoad) requestBuilder.getTarget());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void startListLoad(ListPagedDelegate.ListPageLoad load) {

        // A request that arrives while a page is still loading is dropped, not queued.
        if (listTask == null || !listTask.loading) {
            listTask = null;
            listTask = new ListLoadTask(activity, load);
            listTask.executeTask();
        }
    }


    @SuppressWarnings("unchecked")
    private class DetailLoadTask extends RecyclableAsyncTask<Void, Void, RequestResult> {

        private int primaryId;
        private int secondaryId;

        private boolean loading = false;

        public DetailLoadTask(Activity activity, int primaryId, int secondaryId) {
            super(activity);
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
        }

        public boolean isAlive() {
            return loading;
        }

        protected RequestResult loadDetail(Void... voidArr) {
            RequestResult requestResult = null;
            loading = true;
            // When both ids are -1 no request is made, and the null result leaves the header
            // unchanged without posting a failure.
            if (!(primaryId == -1 && secondaryId == -1)) {
                try {
                    if (primaryId != -1) {
                        if (type == 1) {
                            requestResult = ChopApi.getCarStoreInfo(activity, primaryId);
                        } else if (type == 2) {
                            requestResult = ChopApi2.loadStoreInfo(activity, primaryId);
                        } else {
                            requestResult = WasteRequests.loadStoreInfo(activity, primaryId);
                        }
                    } else if (type == 2) {
                        requestResult = ChopApi2.loadComponentStore(activity);
                    } else {
                        requestResult = WasteRequests.loadSupplyingList(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return requestResult;
        }

        protected void showDetail(RequestResult requestResult) {
            super.onPostExecute(requestResult);
            if (requestResult != null) {
                if (requestResult.isSuccess()) {
                    StoreDetail stroreDetail = (StoreDetail) requestResult.getData();
                    // A detail with index 0 counts as a failure even when the request reports
                    // success.
                    if (stroreDetail == null || stroreDetail.getIndex() == 0) {
                        postType("TYPE_FAILED");
                    } else {
                        holder.setDetail(stroreDetail);
                    }
                } else {
                    postType("TYPE_FAILED");
                }
            }
            loading = false;
        }

        @Override
        protected RequestResult doInBackground(Void... o) {
            return loadDetail(o);
        }

        @Override
        protected void onPostExecute(RequestResult o) {
            showDetail(o);
        }

    }

    private class ListLoadTask extends RecyclableAsyncTask<Void, Void, ArrayList<Comment>> {

        private ListPagedDelegate.ListPageLoad params;
        private boolean loading = false;


        public ListLoadTask(Activity activity) {
            super(activity);
        }

        public ListLoadTask(Activity activity, ListPagedDelegate.ListPageLoad params) {
            super(activity);
            this.params = params;
        }

        public boolean isAlive() {
            return loading;
        }

        private PageRequest result;

        protected ArrayList<Comment> loadList(Void... voidArr) {
            ArrayList<Comment> arrayList = null;
            loading = true;
            // A storeId of 0 skips the request and returns null, while -1 still sends a request.
            if (storeId != 0) {
                int pageIndex = 0;
                int pageSize = 0;
                result = new PageRequest();
                result.setTimestamp(System.currentTimeMillis());
                // Without paging parameters both page index and page size go out as 0.
                if (params != null) {
                    pageIndex = params.getPage();
                    pageSize = params.getPageSize();
                    result.setPageSize(params.getPageSize());
                }
                try {
                    RequestResult requestResult;
                    // Types 1 and 3 use the ChopApi comment list, and any other type uses the
                    // ChopApi2 one.
                    if (type == 1 || type == 3) {
                        requestResult = ChopApi.getCcwCommentList(activity, storeId, pageIndex, pageSize);
                    } else {
                        requestResult = ChopApi2.loadMallComments(activity, storeId, pageIndex, pageSize);
                    }
                    if (requestResult != null && requestResult.isSuccess()) {
                        // Success resets pageIndex to 0. showList changes it to 1 and adds the
                        // nodata_error text only when the returned list is empty.
                        result.setPageIndex(0);
                        arrayList = (ArrayList<Comment>) requestResult.getData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return arrayList;
        }

        protected void showList(ArrayList<Comment> comments) {
            super.onPostExecute(comments);
            if (comments != null && comments.size() > 0) {
                // The first page, or a load with no parameters, replaces the list, and any later
                // page is appended.
                if (params == null || params.isFirstPage()) {
                    adapter.replaceItems(comments);
                } else {
                    adapter.addItems(comments);
                }
            }
            // A null list from a failure leaves result as loadList set it. When storeId is 0,
            // result stays as a previous run left it, or null.
            if (comments != null && comments.size() == 0) {
                result.setPageIndex(1);
                result.setToken(activity.getString(R.string.nodata_error));
            }
            adapter.notifyDataSetChanged();
            DetailEvent detailEvent = (DetailEvent) createEvent("TYPE_STOREDETAIL_UPDATE");
            detailEvent.setResult(result);
            // A DetailEvent is an Event, so this picks the Event overload of handleEvent, not the
            // Action one above.
            StoreDetailPresenter.this.handleEvent(detailEvent);
            // loading is cleared last, so startListLoad accepts the next page only after the
            // adapter holds this one.
            loading = false;
        }

        @Override
        protected ArrayList<Comment> doInBackground(Void... o) {
            return loadList(o);
        }

        @Override
        protected void onPostExecute(ArrayList<Comment> o) {
            showList(o);
        }
    }

    public class DetailEvent extends Event {

        /**
         * Carries the timestamp, page size, page index and any no-data text set by the list load.
         */
        private PageRequest result;

        public PageRequest getResult() {
            return result;
        }

        public void setResult(PageRequest result) {
            this.result = result;
        }

        public DetailEvent(String type) {
            super(type);
        }

    }
}
