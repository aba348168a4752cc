/*
 * Runs a buy-now checkout for one product. It loads the order details, recomputes the total when
 * the quantity changes, applies a chosen delivery address, and saves the order to get payment
 * data. Actions arrive through handleEvent carrying an OrderRequestBuilder. Results are kept in
 * orderInfo and echoed as OrderImmediatelyMessage events on the UI thread. Saving opens a
 * payment-method dialog, and every payment outcome opens the order list and finishes the activity.
 * loadOrder must succeed first: until then, quantity and save actions do nothing and address
 * changes are only stored.
 */
package app.bid2;

import android.app.Activity;

import app.action.Action;
import app.api.ApiClient;
import app.api.ImmediateBuyApi;
import app.bid.OrderRequest;
import app.bid.OrderSender;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.NumberUtils;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.OrderImmediatelyInfo;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.UserAddress;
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

public class OrderImmediatelyPresenter extends BasePresenter {

    private Activity activity;
    /**
     * Resolved once in the constructor and read on the io thread to get the user id for both
     * requests.
     */
    private final PreferenceStore session;
    private OrderImmediatelyInfo orderInfo;
    /**
     * Kept across calls, so an address chosen before the order loads is still applied when saving.
     */
    private UserAddress address;

    public OrderImmediatelyPresenter(Activity activity, OrderSender view) {
        this.activity = activity;
        this.view = view;
        session = SessionResolver.getSession(activity);
    }

    private OrderSender view;

    public OrderImmediatelyInfo getOrderInfo() {
        return orderInfo;
    }

    @Override
    public void handleEvent(Action action) {
        // Only actions whose data is an OrderRequestBuilder are handled; all others fall through
        // untouched.
        if (action.getData() instanceof OrderRequest.OrderRequestBuilder) {
            OrderRequest.OrderRequestBuilder builder = (OrderRequest.OrderRequestBuilder) action.getData();

            switch (action.getType()) {
                case "TYPE_REFRESH":
                    loadOrder(builder.getOrder());
                    break;
                case "TYPE_CHANGE_PRODUCTNUM":
                    changeProductNum(builder.getProductNum());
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

        // Stored even when no order is loaded yet; saveOrder applies it later.
        address = selectAddress;
        if (orderInfo != null) {

            // Fields are copied only when name, phone and address are all set, but the update
            // message is posted either way.
            if (address.getName() != null && address.getTelephone() != null && address.getAddress() != null) {
                applyAddressToOrder();
            }

            OrderImmediatelyMessage message = new OrderImmediatelyMessage("TYPE_UPDATE_ADDRESS");
            message.setOrderInfo(orderInfo);
            postOnUiThread(message);
        }
    }

    private void applyAddressToOrder() {
        orderInfo.setAddressUser(address.getName());
        orderInfo.setAddressTel(address.getTelephone());
        orderInfo.setAddress(address.getAddress());
    }

    private void saveOrder() {
        if (orderInfo != null) {

            if (address != null) {
                // Here the address is copied without the per-field checks used in updateAddress.
                applyAddressToOrder();
            }

            cancelLoad();

            task = Observable
                    .create(new Observable.OnSubscribe<RequestResult>() {
                        @Override
                        public void call(Subscriber<? super RequestResult> subscriber) {
                            String userId = UserSession.getCurrentUserId(session);
                            // Sends the same orderInfo the UI was shown, with any quantity and
                            // address changes already applied.
                            subscriber.onNext(ImmediateBuyApi.saveImmediatelyBuying(activity, userId, orderInfo));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RequestResult>() {
                        @Override
                        public void call(RequestResult result) {
                            if (result != null && result.isSuccess()) {
                                PayInfo payInfo = (PayInfo) result.getData();
                                if (payInfo != null) {
                                    // A successful save without pay data shows nothing; otherwise
                                    // the product name and type feed the dialog.
                                    showPayDialog(payInfo, orderInfo.getName(), orderInfo.getProductType());
                                }

                            } else {
                                ApiClient.handleResult(activity, result);
                            }
                        }
                    });
        }
    }

    private void showPayDialog(final PayInfo payInfo, final String name, int productType) {
        if (activity != null) {
            // The dialog shows the server price formatted by NumberUtils.formatMoney. The chosen
            // method and a one-element name list go to PayManager.
            PayMethodDialog dialog = new PayMethodDialog(activity, NumberUtils.formatMoney(payInfo.getPrice()), productType, new PayMethodDialog.PayMethodListener() {
                @Override
                public void onPayMethodSelected(String method) {
                    ArrayList<String> names = new ArrayList<>();
                    names.add(name);
                    PayManager.startPay(activity, "ORDER", method, payInfo, names, new PayManager.PayResultListener() {
                        @Override
                        public void onSuccess() {
                            // Success, failure and cancel all end the same way, in returnToOrders.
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


    private void changeProductNum(int productNum) {

        if (orderInfo != null) {
            orderInfo.setProNum(productNum);
            // Converting through Double.toString keeps the decimal form: a price of 19.9 times 3
            // becomes exactly 59.7 before doubleValue. Multiplying the doubles directly can pick
            // up binary rounding error.
            BigDecimal price1 = new BigDecimal(Double.toString(orderInfo.getProPrice()));
            BigDecimal price2 = new BigDecimal(Integer.toString(productNum));
            double price = price1.multiply(price2).doubleValue();
            orderInfo.setTotalPrice(price);
            OrderImmediatelyMessage message = new OrderImmediatelyMessage("TYPE_UPDATE");
            message.setOrderInfo(orderInfo);
            postOnUiThread(message);
        }

    }

    private void loadOrder(final MakeOrder order) {

        // A null order or missing detail returns before any request, leaving the screen unchanged.
        if (order == null || order.getDetail() == null) {
            return;
        }
        cancelLoad();

        task = Observable
                .create(new Observable.OnSubscribe<RequestResult>() {
                    @Override
                    public void call(Subscriber<? super RequestResult> subscriber) {
                        String userId = UserSession.getCurrentUserId(session);
                        subscriber.onNext(ImmediateBuyApi.immediatelyBuying(activity, userId,order));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        if (result != null && result.isSuccess()) {
                            OrderImmediatelyInfo orderInfo = (OrderImmediatelyInfo) result.getData();
                            if (orderInfo != null) {
                                setOrderInfo(orderInfo);
                            }
                        } else {
                            // A failed load reports the result and finishes the activity. A
                            // successful load with null data does neither and posts nothing.
                            ApiClient.handleResult(activity, result);
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * Stores the loaded order and announces it as TYPE_REFRESH.
     */
    private void setOrderInfo(OrderImmediatelyInfo orderInfo) {
        this.orderInfo = orderInfo;

        OrderImmediatelyMessage message = new OrderImmediatelyMessage("TYPE_REFRESH");
        message.setOrderInfo(orderInfo);
        postOnUiThread(message);

    }

    private void postOnUiThread(final OrderImmediatelyMessage message) {
        // Without an activity the message is dropped. runOnUiThread runs the handler at once on
        // the main thread, where the Rx callbacks already are, and posts it from any other thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleEvent(message);
                }
            });
        }
    }

    @Override
    public Event createEvent(String type) {
        return new OrderImmediatelyMessage(type);
    }


    /**
     * Carries the current orderInfo with TYPE_REFRESH, TYPE_UPDATE and TYPE_UPDATE_ADDRESS
     * messages.
     */
    public class OrderImmediatelyMessage extends Event {
        private OrderImmediatelyInfo orderInfo;

        public OrderImmediatelyMessage(String type) {
            super(type);
        }

        public OrderImmediatelyInfo getOrderInfo() {
            return orderInfo;
        }

        public void setOrderInfo(OrderImmediatelyInfo orderInfo) {
            this.orderInfo = orderInfo;
        }
    }
}
