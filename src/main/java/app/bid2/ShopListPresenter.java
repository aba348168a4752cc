/*
 * Loads the user's shop list in the background each time the host stops. The result either
 * publishes a TYPE_SUCCESS message carrying a new MyShopAdapter or posts TYPE_FAILED. A
 * TYPE_ACCESS_COUNT request for a shop asks the server for a web address and opens it in
 * WebActivity under the recent sales title. The last list received is kept for getShops.
 */
package app.bid2;

import android.app.Activity;
import android.text.TextUtils;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyShopList;
import com.garnevex.chop.ui.Adapter.MyShopAdapter;
import com.garnevex.chop.ui.WebActivity;

import app.action.Action;
import app.api.ApiClient;
import app.api.UserApi;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util2.ToastUtil;

import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.List;

public class ShopListPresenter extends BasePresenter {

    private Activity activity;

    public ShopListPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStop() {
        super.onStop();
        loadShops();
    }

    public List<MyShopList> getShops() {
        return shops;
    }

    /**
     * Null until the first non-empty list arrives.
     */
    List<MyShopList> shops;

    @Override
    public Event createEvent(String type) {
        return new ShopListMessage(type);
    }

    @Override
    public void handleEvent(Action action) {
        // Only DeliveryRequest actions are handled. The count is used as the store id and the
        // query string is parsed as the second argument, so a non-numeric query throws
        // NumberFormatException.
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder data = (DeliveryRequest.DeliveryRequestBuilder) action.getData();
            switch (action.getType()) {
                //最近销售
                case "TYPE_ACCESS_COUNT":
                    openRecentSales(data.getCount(), Integer.valueOf(data.getQuery()));
                    break;
            }
        }
    }

    /**
     * 获取我的店铺列表
     */
    private void loadShops() {
        // A new load unsubscribes the previous one.
        if (task != null) {
            task.unsubscribe();
        }
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(UserApi.searchStoreList(activity));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        List<MyShopList> data = (List<MyShopList>) result.getData();
                        // An empty list counts as a failure, the same as an error reply, but only
                        // the error reply also shows the server text. A null result goes to
                        // ApiClient.handleResult.
                        if (data == null || data.size() == 0) {
                            postType("TYPE_FAILED");
                        } else {
                            showShops(data);
                        }
                    } else {
                        postType("TYPE_FAILED");
                        ToastUtil.showToastText(activity, result.getText());
                    }
                } else {
                    ApiClient.handleResult(activity, result);
                }
            }
        });
    }

    private void showShops(List<MyShopList> data) {
        // Each list gets a newly built adapter.
        shops = data;
        ShopListMessage message = new ShopListMessage("TYPE_SUCCESS");
        message.setAdapter(new MyShopAdapter(activity, data));
        handleEvent(message);
    }

    /**
     * 最近销售
     */
    private void openRecentSales(final int storeId, final int class1) {
        // Not stored in task, so a later load does not cancel it.
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(UserApi.getUserStoreWebUrl(activity,
                        Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(activity))),
                        storeId, class1));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {

            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    // A success with an empty address is handled like an error. A null result
                    // shows nothing.
                    if (result.isSuccess() && !TextUtils.isEmpty((String) result.getData())) {//进入最近销售web页面
                        WebActivity.start(activity, activity.getString(R.string.recent_sales), (String) result.getData());
                    } else {
                        ApiClient.handleResult(activity, result);
                    }
                }
            }
        });
    }

    public class ShopListMessage extends Event {

        private MyShopAdapter adapter;

        public ShopListMessage(String type) {
            super(type);
        }

        public MyShopAdapter getAdapter() {
            return adapter;
        }

        public void setAdapter(MyShopAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
