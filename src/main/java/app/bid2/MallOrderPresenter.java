/*
 * Loads a mall order's details when the presenter starts or a refresh action arrives, then loads
 * the order's shipping trace. The detail request runs on the io scheduler, stores the returned
 * order and posts it as a TYPE_DATA_REFRESH message. That result starts the logistics request,
 * whose data is kept in logisticsInfo and announced by TYPE_UPDATE_LOGISTIC. The two constructors
 * give either a ready order or an id and type; the held order takes over once fetched. Both
 * requests share the task field, and each goes through cancelLoad before replacing it.
 */
package app.bid2;

import android.app.Activity;
import android.text.TextUtils;

import app.action.Action;
import app.api.OrderApi;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util.AppUtils;
import com.garnevex.chop.model.LogisticsInfo;
import com.garnevex.chop.model.MallOrder;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import http2.RequestResult;

public class MallOrderPresenter extends BasePresenter {

    public Activity activity;
    /**
     * Set by the first constructor or replaced by every successful detail response, including one
     * with null data.
     */
    private MallOrder mallOrder;
    private LogisticsInfo logisticsInfo;
    private String orderId;
    /**
     * Passed to the server as is; a value of -1 makes both fetches return without a request.
     */
    private int orderType;

    public MallOrder getMallOrder() {
        return mallOrder;
    }

    public LogisticsInfo getLogisticsInfo() {
        return logisticsInfo;
    }

    public MallOrderPresenter(Activity activity, MallOrder mallOrder) {
        this.activity = activity;
        this.mallOrder = mallOrder;
    }

    public MallOrderPresenter(Activity activity, String orderId, int orderType) {
        this.activity = activity;
        this.orderId = orderId;
        this.orderType = orderType;
    }

    @Override
    public Event createEvent(String type) {
        return new Event(type);
    }


    @Override
    public void handleEvent(Action action) {

        if (action instanceof DeliveryRequest) {

            switch (action.getType()) {
                case "TYPE_DATA_REFRESH":
                    refreshOrder();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Prefers the held order's number and type over the constructor id and type, so after the
     * first successful fetch the order's own values are used.
     */
    private void refreshOrder() {
        if (mallOrder != null) {
            fetchMallOrder(mallOrder.getOrderNo(), mallOrder.getOrderType());
        } else {
            fetchMallOrder(orderId, orderType);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Every onStart call issues a fresh detail request.
        refreshOrder();
    }

    private void fetchMallOrder(final String orderId, final int orderType) {

        // An empty id or a type of -1 returns silently, with no event posted.
        if (TextUtils.isEmpty(orderId) || orderType == -1) {
            return;
        }
        cancelLoad();

        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                try {
                    // Any exception is printed and nothing is emitted, so the handler below never
                    // runs for that request.
                    subscriber.onNext(OrderApi.getMallOrderDetail(activity, UserSession.getCurrentUserId(SessionResolver.getSession(activity)), orderId, orderType));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {

                if (requestResult != null && requestResult.isSuccess()) {
                    MallOrderMessage message = new MallOrderMessage("TYPE_DATA_REFRESH");
                    // Assigned before the null check, so a successful response with null data
                    // clears the held order. The next refresh then falls back to the constructor
                    // id and type.
                    mallOrder = (MallOrder) requestResult.getData();
                    if (mallOrder != null) {
                        message.setMallOrder(mallOrder);
                        handleEvent(message);
                        // status 3 with a ship type set: query logistics with the requested id and type
                        if (mallOrder.getStatus() == MallOrder.OrderStatus.Shipped
                                && mallOrder.getExpressWay() != 0) {

                            // Example: constructed with id "A1" and type 2, a shipped order with
                            // an express way of 1 queries logistics with "A1" and 2. An order in
                            // any other state uses its own number and type.
                            fetchLogistics(orderId, orderType);

                        } else {
                            fetchLogistics(mallOrder.getOrderNo(), mallOrder.getOrderType());
                        }
                    }

                }

            }
        });
    }

    private void fetchLogistics(final String orderId, final int orderType) {

        // Same guard as the detail fetch: an empty id or type -1 posts nothing.
        if (TextUtils.isEmpty(orderId) || orderType == -1) {
            return;
        }

        cancelLoad();

        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {

                subscriber.onNext(OrderApi.getTraceExpressInfo(activity, orderId, orderType, UserSession.getCurrentUserId(SessionResolver.getSession(AppUtils.toAppContext(activity)))));

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {

                if (requestResult != null && requestResult.isSuccess()) {
                    // The message carries no payload; listeners read the trace through
                    // getLogisticsInfo.
                    logisticsInfo = (LogisticsInfo) requestResult.getData();
                    MallOrderMessage message = new MallOrderMessage("TYPE_UPDATE_LOGISTIC");
                    handleEvent(message);

                }

            }
        });
    }

    /**
     * Carries the fetched order in a TYPE_DATA_REFRESH message.
     */
    public class MallOrderMessage extends Event {

        private MallOrder mallOrder;

        public MallOrder getMallOrder() {
            return mallOrder;
        }

        public void setMallOrder(MallOrder mallOrder) {
            this.mallOrder = mallOrder;
        }

        public MallOrderMessage(String type) {
            super(type);
        }
    }
}
