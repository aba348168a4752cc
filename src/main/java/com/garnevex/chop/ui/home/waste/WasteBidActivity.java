/*
 * Shows a paged list of waste items, each with its price, quantity, deadline and address, and
 * opens a details screen when a row is tapped. A RefreshController, which is a ListPagedDelegate,
 * asks for each page through fetchPage. That call goes through startLoad to a BidLoadTask, which
 * fetches the page in the background and, in showBids, writes it into the BidAdapter and reports
 * success or failure back to the controller. The first load is triggered once, on the first window
 * focus change, after onCreate has built the adapter and controller. The task's loading flag, read
 * by startLoad, keeps a second load from starting while one is still running.
 */
package com.garnevex.chop.ui.home.waste;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.Adapter.AreaResolvingAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.WasteRequests;
import app.loadmore.ListPagedDelegate;
import app.task.RecyclableAsyncTask;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.NumberUtils;
import app.util2.DateTimeUtil;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class WasteBidActivity extends BaseActivity implements View.OnClickListener {

    private static final int DEFAULT_MODE = 1;
    /**
     * Current page task; startLoad replaces it only when it is null or no longer loading.
     */
    BidLoadTask bidTask;
    private TopTitleView titleView;
    private BidAdapter adapter;
    private List<WasteDetails> wasteList;
    /**
     * Guards the one-time initial refresh in onWindowFocusChanged.
     */
    private boolean loaded;
    private RefreshController refreshHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waste_bid);
        initViews();
    }

    private void initViews() {
        titleView = (TopTitleView) findView(R.id.rl_title);
        wasteList = new ArrayList<WasteDetails>();
        adapter = new BidAdapter(this, wasteList);
        titleView.setTopTitleViewClickListener(this);

        refreshHelper = new RefreshController(this, true);
        refreshHelper.bindView(findView(R.id.layout_refresh));
        // Pull-to-refresh stays off; loading more is switched on or off after each result in
        // showBids.
        refreshHelper.setPullEnabled(false);
        refreshHelper.setAdapter(adapter);
        refreshHelper.setOnItemClickListener(new ItemClickListener());
        refreshHelper.getListView().setDivider(getResources().getDrawable(R.drawable.spinner_line));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can change many times while the screen is open, so the flag limits the automatic
        // refresh to the first change, by which time initViews has bound the controller.
        if (!loaded) {
            loaded = true;
            refreshHelper.refresh(true);
        }
    }

    private void startLoad(ListPagedDelegate.ListPageLoad callback) {
        // A request that arrives while a task is still loading is dropped, not queued.
        if (bidTask == null || !bidTask.loading) {
            bidTask = null;
            bidTask = new BidLoadTask(this, callback);
            bidTask.executeTask(new Void[0]);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            finish();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // A null item is ignored; otherwise the details screen is started with the item's
            // product id.
            WasteDetails item = (WasteDetails) adapter.getItem(position);
            if (item != null) {
                AppUtils.startProductActivity(WasteBidActivity.this, WasteBidDetailsActivity.class, item.getProductId());
            }
        }
    }

    private class BidLoadTask extends RecyclableAsyncTask {

        /**
         * Set true at the start of loadBids and false at the end of showBids; startLoad reads it
         * directly from the outer class.
         */
        private boolean loading = false;
        private ListPagedDelegate.ListPageLoad callback;
        /**
         * Page bookkeeping that showBids reads to choose the failure message; its page index is
         * set to 0 only when the request succeeds.
         */
        private PageRequest result;

        public BidLoadTask(Activity activity, ListPagedDelegate.ListPageLoad callback) {
            super(activity);
            this.callback = callback;
        }

        public boolean isAlive() {
            return loading;
        }

        protected ArrayList<WasteDetails> loadBids(Void... voids) {
            loading = true;
            int offset = 0;
            // Both stay 0 when there is no callback.
            int limit = 0;

            result = new PageRequest();
            result.setTimestamp(System.currentTimeMillis());
            if (callback != null) {

                // The callback's page number is passed as the offset argument.
                offset = callback.getPage();
                limit = callback.getPageSize();
                result.setPageSize(callback.getPageSize());
            }


            try {

                RequestResult bids = WasteRequests.loadWasteListByType(activity, offset, limit);
                if (bids != null && bids.isSuccess()) {
                    // Marks the request as successful so showBids can tell an empty successful
                    // page from a failed one.
                    result.setPageIndex(0);
                    return (ArrayList<WasteDetails>) bids.getData();
                }
            } catch (Exception e) {
                // Any exception falls through to the null return, which showBids handles the same
                // way as an empty page.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // This local name shadows the PageRequest field; showBids below reads the field.
            ArrayList<WasteDetails> result = (ArrayList<WasteDetails>) o;
            showBids(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadBids((Void[]) objects);
        }

        protected void showBids(ArrayList<WasteDetails> data) {
            // Runs the base task's post-execute handling before the list is touched.
            super.onPostExecute(data);
            if (data != null && data.size() > 0) {

                // A later page is appended; the first page, or any load without a callback,
                // replaces the rows.
                if (callback != null && !callback.isFirstPage()) {
                    adapter.addItems(data);
                } else {
                    adapter.replaceItems(data);
                }

                // Loading more is enabled only while the controller reports it cannot load more
                // yet and isFullPage accepts the returned count; in every other case it is turned
                // off.
                if (!refreshHelper.canLoadMore() && refreshHelper.isFullPage(data.size())) {

                    refreshHelper.setPullLoadEnabled(true);
                } else {
                    refreshHelper.setPullLoadEnabled(false);
                }

                adapter.notifyDataSetChanged();
                // Reports the row count and the current time to the controller.
                refreshHelper.onLoadSuccess(data.size(), false, System.currentTimeMillis());
            } else {
                // Example: a successful request that returns an empty list has page index 0 and
                // shows the no-data message, while a failed or thrown request keeps whatever index
                // the PageRequest started with.
                if (result.getPageIndex() == 0) {
                    refreshHelper.onFailure(getString(R.string.nodata_error));
                } else {
                    refreshHelper.onFailure(getString(R.string.system_error));
                }
            }
            // Cleared on both the success and the failure path, so the next startLoad can start a
            // task.
            loading = false;
        }
    }

    private class RefreshController extends ListPagedDelegate {
        public RefreshController(Activity act, boolean autoRefresh) {
            super(act, autoRefresh);
        }

        @Override
        protected boolean fetchPage(ListPageLoad callback) {
            // No load starts once the delegate reports its view as unbound, yet true is returned
            // in both cases.
            if (!isViewUnbound()) {
                startLoad(callback);
            }
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            // Emptiness is judged by the adapter, which showBids fills.
            return adapter.getCount() == 0;
        }
    }

    public class BidAdapter extends AreaResolvingAdapter {

        public BidAdapter(Activity activity, List<WasteDetails> items) {
            super(activity, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
            // only once, and reused rows read the holder back.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WasteBidActivity.this, R.layout.item_waste_bid, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                holder.otherView = (TextView) convertView.findViewById(R.id.tv_other);
                holder.logoView = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            WasteDetails item = (WasteDetails) items.get(position);
            if (holder != null && item != null) {

                ImageLoader.loadPlain(activity, holder.logoView, item.getLogo());
                holder.titleView.setText(item.getTitle());
                holder.contentView.setText(item.getContent());
                // The quantity goes through trimTrailingZeros before it is formatted into
                // count_number.
                holder.countView.setText(getString(R.string.count_number, NumberUtils.trimTrailingZeros(item.getQuantity())));

                // An isHighest value of exactly 1 uses the top_money format; any other value shows
                // the price after the price_sign prefix. Both branches overwrite the content text
                // set above.
                if (item.getIsHighest() == 1) {
                    holder.contentView.setText(getString(R.string.top_money, item.getPrice()));
                } else {
                    holder.contentView.setText(getString(R.string.price_sign) + item.getPrice());
                }

                // An empty formatted deadline clears the text, so a recycled row does not keep
                // another item's deadline.
                if (DateTimeUtil.formatDatePattern(item.getDeadLine()).equals("")) {
                    holder.otherView.setText("");
                } else {
                    holder.otherView.setText(getString(R.string.time_limit, DateTimeUtil.formatDatePattern(item.getDeadLine())));
                }

                // Visibility is set in both branches because a recycled row may still carry the
                // previous item's state.
                if (!TextUtils.isEmpty(item.getAddress())) {
                    holder.locationView.setText(item.getAddress());
                    holder.locationView.setVisibility(View.VISIBLE);
                } else {
                    holder.locationView.setVisibility(View.GONE);
                }

            }
            return convertView;
        }

        /**
         * Caches a row's child views so findViewById runs only when the row is inflated.
         */
        class ViewHolder {
            private TextView titleView;

            private TextView contentView;

            private ImageView logoView;

            private TextView locationView;

            private TextView countView;

            private TextView otherView;


        }
    }

}
