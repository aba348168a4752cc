/*
 * Runs checkout for items from several stores. It confirms the selected item ids with the server,
 * shows the per-store orders through an adapter, applies a delivery address, and submits all store
 * orders in one request to get payment data. Actions arrive through handleEvent with an
 * OrderAddressRequestBuilder. Server work runs on the io scheduler and results return on the main
 * thread. A loaded orderPayInfo is needed before saving, and the refresh message carries the
 * summed store total formatted as money. Every payment outcome opens the order list and finishes
 * the activity.
 */
package app.bid2;

import android.app.Activity;

import app.action.Action;
import app.api.ApiClient;
import app.api.OrderSubmitApi;
import app.bid.OrderAddressRequest;
import app.bid.OrderAddressSender;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.NumberUtils;
import com.garnevex.chop.model.CartItem;
import com.garnevex.chop.model.OrderInfo2;
import com.garnevex.chop.model.OrderPayInfo;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.ProductFilter;
import com.garnevex.chop.model.UserAddress;
import com.garnevex.chop.ui.Adapter.OrderPayAdapter;
import com.garnevex.chop.ui.shoppingcar.PayMethodDialog;
import com.garnevex.chop.ui.user.MyOrderActivity;
import pay2.PayManager;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import http2.RequestResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderPayPresenter extends BasePresenter {

    private Activity activity;
    /**
     * Created once with the activity and view, and given the store list each time an order with
     * stores loads.
     */
    private final OrderPayAdapter storeAdapter;
    private final PreferenceStore session;
    private OrderPayInfo orderPayInfo;
    private OrderAddressSender view;
    /**
     * Kept across calls, so an address picked earlier is written into the order at submit time.
     */
    private UserAddress address;

    public OrderPayPresenter(Activity activity, OrderAddressSender view) {
        this.activity = activity;
        this.view = view;
        storeAdapter = new OrderPayAdapter(this.activity, view);
        session = SessionResolver.getSession(this.activity);
    }

    public OrderPayAdapter getStoreAdapter() {
        return storeAdapter;
    }

    public OrderPayInfo getOrderPayInfo() {
        return orderPayInfo;
    }

    @Override
    public Event createEvent(String type) {
        return new OrderPayMessage(type);
    }

    @Override
    public void handleEvent(Action action) {

        if (action.getData() instanceof OrderAddressRequest.OrderAddressRequestBuilder) {
            OrderAddressRequest.OrderAddressRequestBuilder builder = (OrderAddressRequest.OrderAddressRequestBuilder) action.getData();

            switch (action.getType()) {
                case "TYPE_REFRESH":
                    loadOrderPayInfo(builder.getIds());
                    break;

                case "TYPE_SAVE_ORDER":
                    saveOrder();
                    break;
                case "TYPE_UPDATE_ADDRESS":
                    updateAddress(builder.getAddress());
                    break;
                default:
                    break;

            }


        }


    }

    private void updateAddress(UserAddress selectAddress) {

        address = selectAddress;
        // A null address or an unloaded order skips both the copy and the message. An address with
        // any null field skips only the copy.
        if (orderPayInfo != null && address != null) {
            if (address.getName() != null && address.getTelephone() != null && address.getAddress() != null) {

                applyAddressToOrder();

            }
            OrderPayMessage message = new OrderPayMessage("TYPE_UPDATE_ADDRESS");
            message.setOrderPayInfo(orderPayInfo);
            postOnUiThread(message);
        }
    }

    private void applyAddressToOrder() {
        orderPayInfo.setAddressUser(address.getName());
        orderPayInfo.setAddressTel(address.getTelephone());
        orderPayInfo.setAddress(address.getAddress());
    }


    public List<OrderInfo2> getStoreList() {
        // Returns null until an order has loaded.
        return orderPayInfo != null ? orderPayInfo.getStoreList() : null;
    }

    private void saveOrder() {
        if (orderPayInfo != null) {
            // Names from every store's items are flattened into one list, while each store gets
            // its own ProductFilter. Example: stores with items [A, B] and [C] give names [A, B,
            // C] and two filters, each holding its own store's item ids.
            ArrayList<String> payProductNames = new ArrayList<>();
            ArrayList<ProductFilter> productFilters = new ArrayList<>();
            List<OrderInfo2> storeList = orderPayInfo.getStoreList();
            if (storeList != null && storeList.size() > 0) {

                for (OrderInfo2 orderInfo : storeList) {
                    ProductFilter productFilter = new ProductFilter();
                    List<Integer> ids = new ArrayList<>();
                    // A store without items still gets a filter, with an empty id list.
                    if (orderInfo.getItems() != null && orderInfo.getItems().size() > 0) {
                        for (CartItem cartItem : orderInfo.getItems()) {
                            ids.add(cartItem.getItemId());
                            payProductNames.add(cartItem.getTitle());
                        }
                    }

                    productFilter.setCategoryIds(ids);
                    // Store values go into the filter fields as they stand: order id as page
                    // index, quantity as page size, uid as total count, plus keyword "0" and an
                    // empty sort.
                    productFilter.setPageIndex(orderInfo.getOrderId());
                    productFilter.setPageSize(orderInfo.getQuantity());
                    productFilter.setTotalCount(orderInfo.getUid());
                    productFilter.setKeyword("0");
                    productFilter.setSortBy("");
                    productFilters.add(productFilter);

                }
            }
            if (address != null) {
                applyAddressToOrder();
            }
            // A null or empty store list yields no filters, and submitOrders then returns without
            // a request.
            submitOrders(payProductNames, productFilters);
        }
    }

    private void submitOrders(final ArrayList<String> names, final ArrayList<ProductFilter> productFilters) {
        if (productFilters != null && productFilters.size() > 0) {
            cancelLoad();
            task = Observable
                    .create(new Observable.OnSubscribe<RequestResult>() {
                        @Override
                        public void call(Subscriber<? super RequestResult> subscriber) {
                            try {
                                String userId = UserSession.getCurrentUserId(session);
                                // All filters and the order, with its address, go in a single
                                // request. An exception is printed and nothing is emitted, so no
                                // dialog or error handling follows.
                                subscriber.onNext(OrderSubmitApi.saveMallOrder(activity, userId, productFilters, orderPayInfo));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RequestResult>() {
                        @Override
                        public void call(RequestResult result) {
                            if (result != null && result.isSuccess()) {
                                final PayInfo payInfo = (PayInfo) result.getData();
                                if (payInfo != null) {
                                    // The productType given to the dialog is the first filter's
                                    // page index, which saveOrder set from the first store's order
                                    // id.
                                    showPayDialog(payInfo, names, productFilters.get(0).getPageIndex());
                                }

                            } else {
                                ApiClient.handleResult(activity, result);
                            }
                        }
                    });
        }
    }

    private void showPayDialog(final PayInfo payInfo, final ArrayList<String> names, int productType) {
        if (activity != null) {
            // The price shown comes from the server PayInfo, not from the locally summed total.
            PayMethodDialog dialog = new PayMethodDialog(activity, NumberUtils.formatMoney(payInfo.getPrice()), productType, new PayMethodDialog.PayMethodListener() {
                @Override
                public void onPayMethodSelected(String method) {

                    PayManager.startPay(activity, "ORDER", method, payInfo, names, new PayManager.PayResultListener() {
                        @Override
                        public void onSuccess() {
                            // Success, failure and cancel all go to the order list and finish this
                            // activity.
                            returnToOrders();

                        }

                        @Override
                        public void onFailure() {
                            returnToOrders();
                        }

                        @Override
                        public void onCancel() {
                            returnToOrders();
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    private void returnToOrders() {
        MyOrderActivity.startOrders(activity);
        activity.finish();
    }


    private void loadOrderPayInfo(final ArrayList<Integer> ids) {
        // Null or empty ids make no request.
        if (ids != null && ids.size() > 0) {
            cancelLoad();

            task = Observable
                    .create(new Observable.OnSubscribe<RequestResult>() {
                        @Override
                        public void call(Subscriber<? super RequestResult> subscriber) {
                            String userId = UserSession.getCurrentUserId(session);
                            // A failure is passed to ApiClient.handleResult and the activity stays
                            // open.
                            subscriber.onNext(OrderSubmitApi.confirmOrder(activity, userId, ids));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RequestResult>() {
                        @Override
                        public void call(RequestResult result) {
                            if (result != null && result.isSuccess()) {
                                OrderPayInfo orderInfo = (OrderPayInfo) result.getData();
                                if (orderInfo != null) {
                                    setOrderPayInfo(orderInfo);
                                }
                            } else {
                                ApiClient.handleResult(activity, result);
                            }
                        }
                    });
        }
    }

    private void setOrderPayInfo(OrderPayInfo orderInfo) {
        // Kept even when it has no stores, just before the activity finishes.
        this.orderPayInfo = orderInfo;
        if (orderInfo.getStoreList() != null && orderInfo.getStoreList().size() > 0) {
            storeAdapter.setOrders(orderInfo.getStoreList());
            OrderPayMessage message = new OrderPayMessage("TYPE_REFRESH");
            message.setOrderPayInfo(orderInfo);
            // transactionId carries the formatted total of all stores, not an id.
            message.setTransactionId(calcTotalPrice(orderInfo));
            postOnUiThread(message);
        } else {
            // An order with no stores finishes the activity without posting any message.
            activity.finish();
        }
    }

    /**
     * Adds each store's pay amount as a BigDecimal, then formats the sum through
     * NumberUtils.formatMoney. Stores paying 10 and 5.5 give 15.5 before formatting. Needs a
     * non-null store list, which setOrderPayInfo checks before calling.
     */
    private String calcTotalPrice(OrderPayInfo orderInfo) {
        BigDecimal price = new BigDecimal(0.0);
        for (OrderInfo2 orderInfo2 : orderInfo.getStoreList()) {
            BigDecimal price1 = new BigDecimal(orderInfo2.getPayAmount());
            price = price.add(price1);
        }

        return NumberUtils.formatMoney(price.doubleValue());
    }

    private void postOnUiThread(final OrderPayMessage message) {
        // Without an activity the message is dropped. On the main thread, runOnUiThread runs the
        // handler at once.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleEvent(message);
                }
            });
        }
    }


    /**
     * The refresh and address messages fill orderPayInfo, and the refresh message also fills
     * transactionId with the total.
     */
    public class OrderPayMessage extends Event {
        private OrderPayInfo orderPayInfo;
        private String transactionId;
        private PayInfo payInfo;
        private String remark;

        public OrderPayMessage(String type) {

            super(type);
        }

        public OrderPayInfo getOrderPayInfo() {
            return orderPayInfo;
        }

        public void setOrderPayInfo(OrderPayInfo orderPayInfo) {
            this.orderPayInfo = orderPayInfo;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public PayInfo getPayInfo() {
            return payInfo;
        }

        public void setPayInfo(PayInfo payInfo) {
            this.payInfo = payInfo;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
