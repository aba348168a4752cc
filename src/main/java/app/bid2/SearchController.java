/*
 * Filters a city list adapter as the user types, debouncing input by 300 ms. A non-empty keyword
 * restarts a delayed message 0 on the handler, and when that message fires a SearchTask runs
 * adapter.search. An empty keyword drops pending and running searches and runs a RefreshTask,
 * which puts the adapter's items back and notifies the list. onDestroy clears pending messages and
 * cancels both tasks.
 */
package app.bid2;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import app.action.Action;
import app.bid.RefreshSearchRequest;
import app.bid.RefreshSearchRequest.RequestBuilder;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.task.RecyclableAsyncTask;
import app.task.WeakActivityHandler;
import app.util.LocationHelper;
import com.baidu.location.BDLocation;
import com.garnevex.chop.ui.Adapter.CityListAdapter;

import java.util.ArrayList;

public class SearchController extends BasePresenter implements LocationHelper.LocationCallback {

    private final int initialPage = 0;
    /**
     * Debounce delay in milliseconds between the last keystroke and the search.
     */
    private final long searchDelay = 300;
    private Context context;
    /**
     * Latest non-empty keyword, read when the delayed message fires.
     */
    private String keyword = "";
    /**
     * Session obtained from SessionResolver at construction time.
     */
    private PreferenceStore searchDialog;
    private SearchTask searchTask;
    private CityListAdapter adapter;
    private RefreshTask refreshTask;
    /**
     * Message 0 on this handler triggers startSearch.
     */
    private WeakActivityHandler handler;

    /**
     * The context must be an Activity; the handler and both task types cast it.
     */
    public SearchController(Context context, CityListAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        initRepository();
        handler = new WeakActivityHandler((Activity) context) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        startSearch();
                        break;
                }
            }
        };
    }

    private void initRepository() {
        searchDialog = SessionResolver.getSession(context);
    }

    private void startRefresh() {
        refreshTask = new RefreshTask((Activity) context);
        refreshTask.executeTask();
    }

    /**
     * Cancels a running search so an older result cannot overwrite the newer one.
     */
    private void startSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchTask((Activity) context);
        searchTask.executeTask(keyword);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all messages stops a debounced search from starting after destroy.
        handler.removeCallbacksAndMessages(null);
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
    }

    @Override
    public Event createEvent(String type) {
        return new Event(type);
    }

    @Override
    public void handleEvent(Action action) {
        String type = action.getType();
        if (action instanceof RefreshSearchRequest) {
            RequestBuilder builder = (RequestBuilder) action
                    .getData();
            switch (type) {
                case "TYPE_SEARCH":
                    // Clearing the keyword cancels the pending and running searches before
                    // refreshing. So typing "be" and clearing it within 300 ms never runs a
                    // search.
                    if (TextUtils.isEmpty(builder.getKeyword())) {
                        handler.removeMessages(0);
                        if (searchTask != null) {
                            searchTask.cancel(true);
                            searchTask = null;
                        }
                        startRefresh();
                    } else {
                        // Each new keyword restarts the timer. For example, "b" at 0 ms and "be"
                        // at 100 ms lead to one search for "be" at about 400 ms.
                        keyword = builder.getKeyword();
                        if (handler.hasMessages(0)) {
                            handler.removeMessages(0);
                        }
                        handler.sendMessageDelayed(handler.obtainMessage(0),
                                searchDelay);
                    }
                    break;
                case "TYPE_REFRESH":
                    startRefresh();
                    break;
            }
        }
    }

    @Override
    public void onLocation(BDLocation location, boolean found, String desc,
            String address, String cityCode) {

    }

    private class SearchTask extends RecyclableAsyncTask {

        public SearchTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Object doInBackground(Object[] keywords) {
            return queryCities((String[]) keywords);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSearchResult((ArrayList) result);
        }

        @SuppressWarnings("WeakerAccess")
        protected ArrayList<Object> queryCities(String... keywords) {
            // Searches with the single keyword given to executeTask.
            ArrayList<Object> cities = adapter.search(keywords[0]);
            return cities;
        }

        /**
         * Base handling runs first, then the adapter takes the results and redraws.
         */
        protected void onSearchResult(ArrayList<Object> cities) {
            super.onPostExecute(cities);
            adapter.setItems(cities);
            adapter.notifyDataSetChanged();
        }
    }

    private class RefreshTask extends RecyclableAsyncTask {

        public RefreshTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadItems((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoaded((ArrayList) result);
        }

        /**
         * Returns whatever list the adapter currently holds.
         */
        protected ArrayList<Object> loadItems(Void... params) {
            return adapter.getItems();
        }

        protected void onLoaded(ArrayList<Object> cities) {
            super.onPostExecute(cities);
            adapter.setItems(cities);
            adapter.notifyDataSetChanged();
            // After the list is reset, a TYPE_CITY_UPDATE event goes through handleEvent.
            handleEvent(new Event("TYPE_CITY_UPDATE"));
        }
    }

}
