/*
 * Sends bids and instant purchase orders for a waste item and reports each outcome by posting
 * TYPE_SUCCESS or TYPE_FAILED and showing a toast or dialog. Each request is an RxJava Observable
 * that runs the blocking API call on the io scheduler and delivers its single result on the
 * Android main thread. All three request methods share the presenter's task subscription and
 * unsubscribe it first, so a newer request drops the callback of an older one. After a purchase,
 * showHint uses the stored order id and type to open the order details screen.
 */
package app.bid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.action.Action;
import app.api.ApiClient;
import app.api.WasteRequests;
import app.bid.DeliveryRequest;
import app.bid.DeliveryRequest.DeliveryRequestBuilder;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.ui.user.OrderDetailActivity;
import rx.functions.Action1;
import http2.RequestResult;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Observable.OnSubscribe;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class OfferController extends BasePresenter {
    public WastePrice wastePrice;
    private Activity activity;
    private String orderId;
    private int orderType;
    /**
     * Offer id from the last successful plain bid; it keeps its previous value when the server
     * returns 0.
     */
    private int offerId;

    public int getOfferId() {
        return offerId;
    }

    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    public OfferController(Activity activity) {
        this.activity = activity;
        wastePrice = new WastePrice();
    }


    public void doOffer(final Activity activity, final WastePrice price, final int wastesProductId) {
        if (task != null) {
            task.unsubscribe();
        }
        // The source emits exactly one result and never calls onCompleted.
        task = Observable.create(new OnSubscribe<RequestResult>() {
                                @Override
                                public void call(Subscriber<? super RequestResult> subscriber) {
                                    subscriber.onNext(WasteRequests.saveBid(activity, price, wastesProductId));
                                }
                            }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult requestResult) {
                        // Success needs a non-null, successful result whose data unboxes to a
                        // non-zero int; a successful result carrying offer id 0 posts no event and
                        // shows no toast.
                        if (requestResult != null && requestResult.isSuccess()) {
                            int offId = (int) requestResult.getData();
                            if (offId != 0) {
                                setOfferId(offId);
                                postType("TYPE_SUCCESS");
                                ToastUtil.showToastText(activity, activity.getString(R.string.offer_success));
                            }

                        } else {
                            // A failure shows the server text in a dialog, a busy toast when the
                            // text is empty, or an operation-failed toast when there is no result,
                            // and in all three cases then posts TYPE_FAILED.
                            if (requestResult != null) {
                                if (TextUtils.isEmpty(requestResult.getText())) {
                                    ToastUtil.showToast(activity, R.string.system_is_busy);
                                } else {
                                    DialogHelper.showMessageNoCancel(activity, requestResult.getText());
                                }
                            } else {
                                ToastUtil.showToast(activity, R.string.operation_fail);
                            }
                            postType("TYPE_FAILED");
                        }
                    }
                });
    }

    /**
     * Places a bid tied to the given ActivitiesListInfo; it only delegates to doOfferWithActivity.
     */
    public void offerWithActivity(final Activity activity, final WastePrice wastePrices, final int wastesProductId, final ActivitiesListInfo activityInfo) {

        doOfferWithActivity(activity, wastePrices, wastesProductId, activityInfo);
    }


    private void doOfferWithActivity(final Activity activity, final WastePrice wastePrices, final int wastesProductId, final ActivitiesListInfo activityInfo) {
        if (task != null) {
            task.unsubscribe();
        }
        task = Observable.create(new OnSubscribe<RequestResult>() {
                                @Override
                                public void call(Subscriber<? super RequestResult> subscriber) {
                                    subscriber.onNext(WasteRequests.saveBiddingActivity(activity, wastePrices, wastesProductId, activityInfo));
                                }
                            }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult requestResult) {
                        // Unlike doOffer, a null result here posts nothing and shows nothing, and
                        // the offer id is never updated.
                        if (requestResult != null) {
                            if (requestResult.isSuccess()) {
                                postType("TYPE_SUCCESS");
                                ToastUtil.showToastText(activity, activity.getString(R.string.offer_success));
                            } else {
                                if (TextUtils.isEmpty(requestResult.getText())) {
                                    ToastUtil.showToast(activity, R.string.system_is_busy);
                                } else {
                                    DialogHelper.showMessageNoCancel(activity, requestResult.getText());
                                }
                                postType("TYPE_FAILED");
                            }
                        }
                    }
                });
    }


    @Override
    public Event createEvent(String eventType) {
        return new OfferEvent(eventType);
    }

    @Override
    public void handleEvent(Action action) {

        // Only DeliveryRequest actions are handled: TYPE_HINT shows the order prompt, and
        // TYPE_MAKE_ORDER places an order from the builder's MakeOrder target.
        if (action instanceof DeliveryRequest) {
            DeliveryRequestBuilder event = (DeliveryRequestBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_HINT":
                    showHint();
                    break;
                case "TYPE_MAKE_ORDER":
                    if (event != null) {
                        MakeOrder makeOrder = (MakeOrder) event.getTarget();
                        // The order type is stored before the request so that showHint can pass it
                        // to the order details screen.
                        orderType = makeOrder.getOrderType();
                        makeOrder(makeOrder);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void makeOrder(MakeOrder makeOrde) {
        if (task != null) {
            task.unsubscribe();
        }
        task = Observable.create(new OnSubscribe<RequestResult>() {
                                @Override
                                public void call(Subscriber<? super RequestResult> subscriber) {
                                    subscriber.onNext(WasteRequests.buyImmediately(activity, makeOrde));
                                }
                            }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult requestResult) {
                        // On success the order id from PayInfo is kept as a string for showHint; a
                        // success without PayInfo leaves the previous order id in place.
                        if (requestResult != null) {
                            if (requestResult.isSuccess()) {
                                PayInfo payInfo = (PayInfo) requestResult.getData();
                                if (payInfo != null) {
                                    orderId = String.valueOf(payInfo.getOrderId());
                                }
                                postType("TYPE_SUCCESS");
                            } else {
                                // TYPE_FAILED is posted before the server text appears in a dialog
                                // that finishes the activity; a null result goes to
                                // ApiClient.handleResult instead and posts no event.
                                postType("TYPE_FAILED");
                                DialogHelper.showMessageFinish(activity, requestResult.getText());
                            }
                        } else {
                            ApiClient.handleResult(activity, requestResult);
                        }
                    }
                });


    }

    /**
     * Shows a prompt that cannot be cancelled; its OK button opens OrderDetailActivity and
     * finishes this activity. The order id and order type extras are added only when they are set,
     * so calling this before a successful order opens the screen without them.
     */
    public void showHint() {
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.setCancelable(false);
        dialogHelper.setOkListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                if (!TextUtils.isEmpty(orderId))
                    intent.putExtra("contant_type", orderId);
                if (orderType != 0)
                    intent.putExtra("INTENT_TYPE", orderType);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        dialogHelper.showPrompt(activity.getString(R.string.waste_order));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class OfferEvent extends Event {

        public OfferEvent(String type) {
            super(type);
        }
    }

}
