/*
 * Loads one mall order and submits a price change for it. refresh runs on onStop or on a
 * TYPE_DATA_REFRESH request, and only when the order id is non-empty and the type is not -1. It
 * fetches the order for the current user, stores it in order, and passes it back through
 * handleEvent as a PriceOrderEvent. A TYPE_EDIT_ORDER_PRICE request reads the new price from the
 * request's remark and sends it with the stored order, so a refresh must have returned an order
 * first. Both calls share the inherited task field through cancelLoad, so starting one replaces
 * any pending one.
 */
package app.bid2;

import android.app.Activity;
import android.text.TextUtils;

import com.garnevex.chop.model.MallOrder;

import app.action.Action;
import app.api.ApiClient;
import app.api.OrderApi;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import http2.RequestResult;

public class OrderPricePresenter extends BasePresenter {
    /**
     * A fixed edit type, passed to editOrderInfo for every price change.
     */
    private static final int EDIT_PRICE_TYPE = 1;
    private Activity activity;
    private String orderId;
    private int orderType;

    public OrderPricePresenter(Activity activity, String orderId, int orderType) {
        this.activity = activity;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reloads the order each time the presenter stops. When the guard passes, this also
        // cancels a price update still pending.
        refresh();
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest) {
            switch (action.getType()) {
                case "TYPE_DATA_REFRESH":
                    refresh();
                    break;
                case "TYPE_EDIT_ORDER_PRICE":
                    DeliveryRequest request = (DeliveryRequest) action;
                    // The price travels as text in the builder's remark field.
                    final String price = request.getData().getRemark();
                    updatePrice(price);
                    break;
            }
        }
    }

    private void updatePrice(final String price) {

        // Skips the call when the price is empty or no order has been loaded yet.
        if (TextUtils.isEmpty(price) || order == null) return;
        cancelLoad();
        task = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                try {
                    // order is read when the background call runs, not when the request was made.
                    subscriber.onNext(OrderApi.editOrderInfo(activity, EDIT_PRICE_TYPE, price, order));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        // ApiClient handles the result in both branches. Only success closes the
                        // activity.
                        ApiClient.handleResult(activity, result);
                        activity.finish();
                    } else {
                        ApiClient.handleResult(activity, result);
                    }
                }
            }
        });
    }

    @Override
    public Event createEvent(String typeId) {
        return new Event(typeId);
    }

    private void refresh() {
        // An empty id or a type of -1 skips the load and leaves the stored order as it is.
        if (TextUtils.isEmpty(this.orderId) || orderType == -1) return;
        cancelLoad();
        task = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                try {
                    PreferenceStore session = SessionResolver.getSession(activity);
                    String uid = UserSession.getCurrentUserId(session);
                    subscriber.onNext(OrderApi.getMallOrderDetail(activity, uid, orderId, orderType));
                } catch (Exception e) {
                    // Exceptions are printed and nothing is emitted, so no event follows.
                    e.printStackTrace();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null && result.isSuccess()) {
                    PriceOrderEvent event = new PriceOrderEvent("TYPE_DATA_REFRESH");
                    // Overwrites order even with null. Later price edits then return early until a
                    // refresh returns an order.
                    order = (MallOrder) result.getData();
                    if (order != null) {
                        event.setOrder(order);
                        handleEvent(event);
                    }
                }
            }
        });
    }

    private MallOrder order;

    public MallOrder getOrder() {
        return order;
    }

    public class PriceOrderEvent extends Event {
        private MallOrder order;

        public MallOrder getOrder() {
            return order;
        }

        public void setOrder(MallOrder order) {
            this.order = order;
        }

        public PriceOrderEvent(String typeId) {
            super(typeId);
        }
    }
}
