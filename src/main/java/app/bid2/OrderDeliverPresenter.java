/*
 * Loads one mall order and submits a delivery for it. refresh runs only with a non-empty order id
 * and an order type other than -1. It fetches the order for the current user, stores it in order,
 * and passes it back through handleEvent as a DeliverOrderEvent. A TYPE_DELIVER_GOODS request
 * takes a DeliverCar from the request and sends it through OrderApi, finishing the activity on
 * success. Both calls go through cancelLoad and the inherited task field, so starting one replaces
 * any load still pending.
 */
package app.bid2;

import android.app.Activity;
import android.text.TextUtils;

import com.garnevex.chop.model.DeliverCar;
import com.garnevex.chop.model.MallOrder;

import app.action.Action;
import app.api.ApiClient;
import app.api.OrderApi;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import http2.RequestResult;

public class OrderDeliverPresenter extends BasePresenter {
    private Activity activity;
    private String orderId;
    private int orderType;

    public MallOrder getOrder() {
        return order;
    }

    public class DeliverOrderEvent extends Event {
        private MallOrder order;

        public DeliverOrderEvent(String typeId) {
            super(typeId);
        }

        public MallOrder getOrder() {
            return order;
        }

        public void setOrder(MallOrder order) {
            this.order = order;
        }
    }

    public OrderDeliverPresenter(Activity activity, String orderId, int orderType) {
        this.activity = activity;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest) {
            switch (action.getType()) {
                case "TYPE_DATA_REFRESH":
                    refresh();
                    break;
                case "TYPE_DELIVER_GOODS":
                    DeliveryRequest datagram = (DeliveryRequest) action;
                    // Only the car is read from the request. A null car makes deliverGoods return
                    // before anything is cancelled.
                    final DeliverCar car = datagram.getData().getCar();
                    deliverGoods(car);
                    break;
            }
        }
    }

    private void deliverGoods(final DeliverCar car) {
        if (car == null) return;
        cancelLoad();
        task = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                // An exception is printed and no value is emitted, so the subscriber never runs
                // and no message is shown.
                try {
                    subscriber.onNext(OrderApi.sendOutProducts(activity, car));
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
    public void onStop() {
        super.onStop();
        // Reloads the order each time the presenter stops. When the id and type checks pass, this
        // also cancels a delivery still pending.
        refresh();
    }

    private void refresh() {
        // An empty id or a type of -1 skips the load and leaves order unchanged.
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
                    e.printStackTrace();
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null && result.isSuccess()) {
                    DeliverOrderEvent event = new DeliverOrderEvent("TYPE_DATA_REFRESH");
                    // order is overwritten even with null, but the event is raised only for a
                    // non-null order.
                    order = (MallOrder) result.getData();
                    if (order != null) {
                        event.setOrder(order);
                        handleEvent(event);
                    }
                }
            }
        });
    }

    @Override
    public Event createEvent(String typeId) {
        return new Event(typeId);
    }

    /**
     * The last order from refresh, read through getOrder. It is null until a refresh returns data.
     */
    private MallOrder order;
}
