/*
 * Drives a pull-to-refresh list by fetching numbered pages from a DataSource on a background
 * AsyncTask, then switching between a loading view, a refresh view and the list. Page 1 is
 * requested by reload, the pull handler and taps on the refresh view, while onLoadMore asks for
 * the page after the last loaded one while hasMore is set. At most one LoadTask runs at a time:
 * loadTask is non-null while a request is in flight and is cleared in handleResult on the main
 * thread. pageIndex, hasMore and the state code go to and come from a Bundle. bindViews must run
 * before a load finishes, because the result handler touches its views.
 */
package app.loadmore;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import app.api.ApiClient;

import app.thread.ThreadPools;

import http2.RequestResult;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 下拉刷新列表的控制器
 */
public class RefreshListController implements View.OnClickListener, QLXListView.OnLoadMoreListener {


    public interface DataSource {
        /**
         * 加载某一页的数据
         */
        RequestResult fetchPage(int pageIndex);

        /**
         * 是否没有数据
         */
        boolean isEmpty();

        /**
         * 是否仍然有更多的数据
         */
        boolean hasMorePages(Object data, Object extra, int pageIndex);
    }

    /**
     * Page states consumed by showState; IDLE and LOADING look the same on screen.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_SUCCESS = 3;

    private final Activity activity;
    private final DataSource dataSource;

    /**
     * Last page that loaded successfully; it only changes on success, so if page 3 fails this
     * stays 2 and the next onLoadMore asks for page 3 again.
     */
    private int pageIndex = 1;
    private boolean hasMore;
    private int state = STATE_IDLE; // 页面加载状态

    private QLXListView listView;
    private View loadingLayout;
    private View refreshLayout;
    private LoadTask loadTask;

    private PtrClassicFrameLayout ptrLayout;

    public RefreshListController(Activity activity, Bundle state, DataSource dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
        if (state != null) {
            // The keys must match those written by saveState.
            pageIndex = state.getInt("state_pageIndex_refresh");
            hasMore = state.getBoolean("state_state1_refresh");
            this.state = state.getInt("state_state2_refresh");
        }
    }

    public void saveState(Bundle state) {
        state.putInt("state_pageIndex_refresh", pageIndex);
        state.putBoolean("state_state1_refresh", hasMore);
        state.putInt("state_state2_refresh", this.state);
    }

    /**
     * 绑定界面上的几个视图
     */
    public void bindViews() {
        ptrLayout = (PtrClassicFrameLayout) activity.findViewById(R.id.common_pulltorefresh_layout);
        listView = (QLXListView) activity.findViewById(R.id.listview);
        listView.setXListViewListener(this);
        // Load-more on the list is enabled only while more pages are known to exist.
        listView.setPullLoadEnable(hasMore);

        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // When a task is already running no new load starts, so the pull header is closed
                // right away.
                if(!startLoadIfIdle()) {
                    ptrLayout.refreshComplete();
                }

            }
        });

        loadingLayout = activity.findViewById(R.id.common_loading_layout);
        refreshLayout = activity.findViewById(R.id.common_refresh_layout);
        refreshLayout.setOnClickListener(this);

        // Restores the view layout that matches a state restored from the Bundle.
        showState(state);
    }

    /**
     * 显示对应状态的 View
     */
    private void showState(int state) {
        switch (state) {
            case STATE_IDLE:
            case STATE_LOADING:
                ptrLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case STATE_SUCCESS:
            // After a result the list is shown unless the data source is empty; an error with data
            // already loaded keeps showing the old list.
            case STATE_ERROR:
                loadingLayout.setVisibility(View.GONE);
                boolean isEmpty = dataSource.isEmpty();
                refreshLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                ptrLayout.setVisibility(isEmpty ? View.GONE: View.VISIBLE);
                break;
        }
    }

    /**
     * 重新加载数据
     */
    public void reload() {
        // The loading view is shown before loadPage, which returns without starting anything if a
        // task is already running.
        state = STATE_LOADING;
        showState(state);
        loadPage(1);
    }

    /**
     * 如果处于空闲状态，则加载一页数据
     */
    public boolean startLoadIfIdle() {
        // Returns true when a page-1 load was started and false when a task was already in flight.
        if (loadTask != null) {
            return false;
        }

        loadPage(1);
        return true;
    }

    @Override
    public void onLoadMore() {
        if (!hasMore) {
            return;
        }
        loadPage(pageIndex + 1);
    }

    /**
     *
     * @param page 加载第几页的数据
     */
    private void loadPage(int page) {
        if (loadTask != null) {
            return;
        }

        loadTask = new LoadTask(page);
        // executeOnExecutor exists from API 11, so older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(ThreadPools.getExecutor(), new Void[0]);
        } else {
            loadTask.execute(new Void[0]);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, RequestResult> {

        /**
         * Page requested by this task; it is copied to the controller only if the request
         * succeeds.
         */
        private final int pageIndex;

        public LoadTask(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return requestPage(params);
        }

        protected RequestResult requestPage(Void... params) {
            RequestResult result = dataSource.fetchPage(pageIndex);
            if (result != null && result.isSuccess()) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            handleResult(result);
        }

        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            // Clearing loadTask first lets the next pull, tap or load-more start a new request.
            loadTask = null;

            ptrLayout.refreshComplete();
            if (result != null && result.isSuccess()) {
                RefreshListController.this.pageIndex = pageIndex;
                // The data source decides from the response data and extra whether pages after
                // this one exist.
                RefreshListController.this.hasMore = dataSource.hasMorePages(result.getData(), result.getExtra(), pageIndex);
                listView.setPullLoadEnable(hasMore);

                state = STATE_SUCCESS;
                showState(state);

            } else {
                state = STATE_ERROR;
                showState(state);
                // A null result also takes this branch and is handed to ApiClient along with
                // failed ones.
                ApiClient.handleResult(activity, result);
            }

        }
    }


    @Override
    public void onClick(View view) {
        startLoadIfIdle();
    }
}
