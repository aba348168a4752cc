/*
 * Builds one order-status page for MyOrderActivity. It inflates a list with two pull-to-refresh
 * frames and fills a shared in-memory order list, either from the saved Bundle or from OrderApi on
 * a background thread. It switches between the loading, empty and content views as the list
 * changes. Pull-to-refresh and refresh() ask for page 1, while the load-more callback asks for the
 * page after pageIndex. Both paths go through requestOrders, which cancels any earlier request and
 * merges the reply through appendOrders. Saved-state keys include the order status, so several
 * pages can write into one Bundle without clashing.
 */
package com.garnevex.chop.ui.user;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import app.api.ApiClient;
import app.api.OrderApi;
import app.loadmore.LoadMoreController;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.LoadingDialog;

import http2.RequestResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

class OrderListView implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Sent as the page size, and also the end-of-list test: a reply with fewer rows, e.g. 7, sets
     * hasMore to false.
     */
    private static final int PAGE_SIZE = 10;

    private final View rootView;
    private final QLXListView listView;
    private final OrderListAdapter orderAdapter;
    private final MyOrderActivity activity;
    private final MallOrder.OrderStatus orderType;
    private final PreferenceStore userInfo;

    /**
     * The same list instance is handed to OrderListAdapter, so it is only mutated in place and
     * each change must be followed by notifyDataSetChanged.
     */
    private final List<MallOrder> orders = new ArrayList<MallOrder>();
    private final PtrClassicFrameLayout refreshLayout;
    /**
     * The first frame is visible when there are orders and the second when the list is empty. Both
     * get a RefreshHandler, so a pull works on an empty page too.
     */
    private final PtrClassicFrameLayout refreshLayoutSecond;
    private final OrderViewHelper.OrderActionListener itemActionListener;

    private final View emptyView;
    private final View loadingView;
    private LoadingDialog loadingHelper;
    /**
     * The last page applied by appendOrders, counted from 1. It is saved with the state and is the
     * base for the next load-more request.
     */
    private int pageIndex;
    private Bundle savedState;
    private int storeId;
    private int sellerId;
    private LoadMoreController loadMoreHelper;
    private Subscription requestSubscription;
    /**
     * Starts at 0, so the first refresh always passes the one-second check.
     */
    private long lastRequestTime;


    public OrderListView(MyOrderActivity activity, PreferenceStore PreferenceStore, Bundle savedState, MallOrder.OrderStatus orderType, int storeId, int sellerId) {
        super();
        this.activity = activity;
        this.savedState = savedState;
        this.orderType = orderType;
        this.userInfo = PreferenceStore;
        this.storeId = storeId;
        this.sellerId = sellerId;
        this.rootView = View.inflate(activity, R.layout.view_order_refresh_layout, null);
        this.listView = (QLXListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setPullLoadEnable(false);
        itemActionListener = new OrderViewHelper.OrderActionListener() {

            @Override
            public void onAction(MallOrder order, int actionId) {
                // A finished online or offline payment sends the user back to the first page; every other action only
                // reloads the page now shown.
                if (actionId == OrderViewHelper.ACTION_ONLINE_PAY || actionId == OrderViewHelper.ACTION_OFFLINE_PAY) {
                    OrderListView.this.activity.selectPage(0);
                } else {
                    OrderListView.this.activity.refreshCurrentPage();
                }
            }
        };
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.common_pulltorefresh_layout);
        refreshLayout.setPtrHandler(new RefreshHandler());
        refreshLayoutSecond = (PtrClassicFrameLayout) rootView.findViewById(R.id.common_pulltorefresh_layout2);
        refreshLayoutSecond.setPtrHandler(new RefreshHandler());

        // Gets the same Bundle that saveState later writes into through loadMoreHelper.saveState.
        loadMoreHelper = new LoadMoreController(activity, savedState);
        loadMoreHelper.bindListView(listView);
        loadMoreHelper.setCallback(new LoadMoreListener());

        loadingView = rootView.findViewById(R.id.common_loading_layout);
        emptyView = rootView.findViewById(R.id.common_refresh_layout);
        this.orderAdapter = new OrderListAdapter(orders);
        // The restore keys match the ones saveState writes, including the order status, so each
        // status page finds only its own rows.
        if (savedState != null) {
            final List<MallOrder> savedOrders = savedState.getParcelableArrayList("state_listdata_order_" + orderType);
            if (savedOrders != null && !savedOrders.isEmpty()) {
                orders.addAll(savedOrders);
            }
            pageIndex = savedState.getInt("state_pageIndex_order_" + orderType);
        }
        listView.setAdapter(orderAdapter);
        // A restored page shows its rows or the empty view at once. A fresh page shows the loading
        // view until the first reply arrives.
        if (savedState != null) {
            updateEmptyState();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
            refreshLayoutSecond.setVisibility(View.VISIBLE);
        }
        // Created last; requestOrders and hideLoading check it for null before use.
        this.loadingHelper = new LoadingDialog(activity);
    }

    /**
     * A restored page keeps its saved rows and makes no request until the user refreshes.
     */
    public void loadOnFirstShow() {
        if (savedState == null) {
            refresh(false);
        }
    }

    MallOrder.OrderStatus getOrderType() {
        return orderType;
    }

    /**
     * The rows are stored only when the list is non-empty, but the page index is always stored.
     * The cast works because orders is created as an ArrayList.
     */
    void saveState(Bundle outState) {
        if (!orders.isEmpty()) {
            outState.putParcelableArrayList("state_listdata_order_" + orderType, (ArrayList<? extends Parcelable>) orders);
        }
        if (loadMoreHelper != null) {
            loadMoreHelper.saveState(outState);
        }
        outState.putInt("state_pageIndex_order_" + orderType, pageIndex);
    }

    public View getRootView() {
        return this.rootView;
    }

    private void replaceOrders(List<MallOrder> newOrders) {
        orders.clear();
        orders.addAll(newOrders);
        orderAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Page 1 replaces the list. Later pages add only orders the list does not already contain by
     * equals(). For example, holding A,B and receiving B,C for page 2 gives A,B,C. The Throwable
     * from setSelection is only printed, so a failed scroll does not stop the update.
     */
    private void appendOrders(List<MallOrder> result, int pageIndex) {
        this.pageIndex = pageIndex;
        if (pageIndex == 1) {
            orders.clear();
            orders.addAll(result);
        } else {
            for (MallOrder order : result) {
                if (!orders.contains(order)) {
                    orders.add(order);
                }
            }
        }
        orderAdapter.notifyDataSetChanged();
        updateEmptyState();
        if (pageIndex == 1 && orders.size() > 0) {
            try {
                listView.setSelection(0);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Keeps the three states exclusive: the loading view is always hidden, and list emptiness
     * alone picks which refresh frame and whether the empty view are visible.
     */
    public void updateEmptyState() {
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(orders.isEmpty() ? View.GONE : View.VISIBLE);
        refreshLayoutSecond.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Goes through the same throttle as a pull, but shows the progress dialog.
     */
    @Override
    public void onClick(View v) {
        refresh(true);
    }

    /**
     * Returns false and does nothing when called under 1000 ms after the last accepted call.
     * Accepted at 5000, a call at 5600 is rejected and one at 6000 passes. Only accepted calls
     * move lastRequestTime. Load-more requests skip this check.
     */
    public boolean refresh(final boolean showProgress) {
        final long currentTime = System.currentTimeMillis();
        // ignore requests fired less than a second after the previous one
        if ((currentTime - lastRequestTime) < 1000) {
            return false;
        }
        lastRequestTime = currentTime;
        requestOrders(showProgress, 1, storeId, sellerId);
        return true;
    }

    /**
     * The parameters shadow the fields of the same name. Unsubscribing first means only the newest
     * request's reply is applied; for example, a load-more still in flight when a refresh starts
     * is dropped.
     */
    private void requestOrders(final boolean showProgress, final int pageIndex, final int storeId, final int sellerId) {
        if (requestSubscription != null) {
            requestSubscription.unsubscribe();
        }
        requestSubscription = Observable

                .create(new Observable.OnSubscribe<RequestResult>() {
                    @Override
                    public void call(Subscriber<? super RequestResult> observer) {
                        final String currentUserId = UserSession.getCurrentUserId(userInfo);
                        // A store-scoped page sends 1 and the seller id. Otherwise the fixed
                        // values 0 and -1 are sent.
                        if (storeId > 0) {
                            observer.onNext(OrderApi.getMallOrderList(activity, currentUserId, orderType, pageIndex, PAGE_SIZE, 1, sellerId));
                        } else {
                            observer.onNext(OrderApi.getMallOrderList(activity, currentUserId, orderType, pageIndex, PAGE_SIZE, 0, -1));
                        }
                    }

                })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // In RxJava 1 this action runs on the scheduler of the later subscribeOn,
                        // the main thread, so the dialog is shown from the UI thread. The earlier
                        // subscribeOn keeps the API call on the io scheduler.
                        if (loadingHelper != null && showProgress) {
                            loadingHelper.show("");
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        // Runs on the main thread. Both spinners and the dialog are stopped
                        // whatever the outcome.
                        stopRefreshing();
                        if (loadingHelper != null) {
                            loadingHelper.dismiss();
                        }
                        if (result != null && result.isSuccess()) {
                            // This local list shadows the field. The page number applied is the
                            // one this request asked for, not the current field value.
                            final List<MallOrder> orders = (List<MallOrder>) result.getData();
                            appendOrders(orders, pageIndex);
                            if (loadMoreHelper != null) {
                                loadMoreHelper.setHasMore(orders.size() >= PAGE_SIZE);
                            }
                        } else {
                            // On failure or a null result, loading more stops and the views are
                            // reset from the current rows. The result, possibly null, is then
                            // passed to ApiClient.handleResult.
                            if (loadMoreHelper != null) {
                                loadMoreHelper.setHasMore(false);
                            }
                            updateEmptyState();
                            ApiClient.handleResult(activity, result);
                        }
                    }
                });
    }

    public void hideLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

    public void stopRefreshing() {
        refreshLayout.refreshComplete();
        refreshLayoutSecond.refreshComplete();
    }

    /**
     * Holds a reference to the view's order list, not a copy. Store pages bind rows with
     * MallOrderHelper and other pages with OrderViewHelper buttons. Both listeners report through
     * itemActionListener.
     */
    class OrderListAdapter extends BaseAdapter {
        private final List<MallOrder> orders;
        private final OrderViewHelper.OrderClickListener orderClickListener;

        private final MallOrderHelper.OrderClickListener mallOrderClickListener;

        public OrderListAdapter(List<MallOrder> orders) {
            super();
            this.orders = orders;
            this.orderClickListener = new OrderViewHelper.OrderClickListener(activity, itemActionListener);
            this.mallOrderClickListener = new MallOrderHelper.OrderClickListener(activity, itemActionListener);

        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, so ids change when rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderViewHelper.OrderViewHolder holder;
            // Recycled rows keep their holder in the view tag, so inflation and lookup happen once
            // per row view.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.list_order_item, null);
                holder = new OrderViewHelper.OrderViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OrderViewHelper.OrderViewHolder) convertView.getTag();
            }
            final MallOrder order = orders.get(position);
            OrderViewHelper.bindOrderInfo(activity, holder, order);
            if (storeId > 0) {
                MallOrderHelper.bindPendingStatus(activity, holder, order, mallOrderClickListener);
            } else {
                OrderViewHelper.bindOrderDetailButtons(activity, holder, order, orderClickListener);
            }
            return convertView;
        }
    }

    /**
     * Starts the next page request and returns true at once. pageIndex only advances when the
     * reply arrives, so a repeat call before then asks for the same page and cancels the first
     * request.
     */
    private class LoadMoreListener implements LoadMoreController.LoadMoreChecker {
        @Override
        public boolean canLoadMore() {
            requestOrders(false, pageIndex + 1, storeId, sellerId);
            return true;
        }
    }

    private class RefreshHandler extends PtrDefaultHandler {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            final boolean result = refresh(false);
            if (!result) {
                refreshLayout.refreshComplete();
                refreshLayoutSecond.refreshComplete();
            }
        }
    }

    /**
     * Redraws the rows from the current list without making a request.
     */
    public void notifyDataChanged() {
        orderAdapter.notifyDataSetChanged();
    }
}
