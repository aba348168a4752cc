/*
 * Publishes time-limited component offers and reloads component info with RxJava. Both pipelines
 * run their request on Schedulers.io() and handle the result on the Android main thread.
 * publishComponent first calls the inherited cancelLoad(), then stores its subscription in the
 * inherited task field. It parses the product id and deadline out of a nested JSON response,
 * uploads photos, shows a toast and posts TYPE_SUCCESS or TYPE_FAILED. updateComponent loads a
 * component's details and passes them back through handleEvent inside a ComponentUpdateMessage.
 */
package app.bid2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.service.CCWPublishPhotoService;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.action.Action;
import app.api.ApiClient;
import app.api.ChopApi2;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 更新事务管理器
 */
public class ComponentUpdater extends BasePresenter {
    private Activity activity;

    public ComponentUpdater(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Event createEvent(String type) {
        return new ComponentUpdateMessage(type);
    }

    @Override
    public void handleEvent(Action action) {
        // Only DeliveryRequest actions are handled; TYPE_PREDICT_TIME does nothing here.
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder requestBuilder = (DeliveryRequest.DeliveryRequestBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_PREDICT_TIME":
                    break;
                case "TYPE_PCOM_UPATE":
                    if (requestBuilder != null) {
                        // The builder's timestamp is passed as the id of the component to load;
                        // nothing is loaded when the action has no builder.
                        updateComponent(requestBuilder.getTimestamp());
                    }
                    break;
            }
        }
    }

    public void publishComponent(final Activity activity, final ComponentDetails details) {
        // cancelLoad() is called before a new subscription is assigned to task.
        cancelLoad();
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                PreferenceStore store = SessionResolver.getSession(activity);
                RequestResult requestResult = ChopApi2.saveTimeLimitBuying(activity, details);
                if (requestResult != null && requestResult.isSuccess()) {
                    String result = null;
                    String productId = null;
                    try {
                        // The response data is a JSON object whose "data" field is itself a JSON
                        // string, so it is parsed twice to reach product_id.
                        JSONObject object = new JSONObject(requestResult.getData().toString());
                        result = object.optString("data");
                        JSONObject data = new JSONObject(result);
                        // optLong returns 0 when product_id is missing, which gives the non-empty
                        // string "0". A parse failure leaves productId null, and the photo step is
                        // then skipped.
                        productId = String.valueOf(data.optLong("product_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(productId) && details.getmPhotoList() != null && !details.getmPhotoList().isEmpty()) {
                        // The first photo is uploaded inline on the io thread with type code "ljw"
                        // and index 1.
                        CCWPublishPhotoService.uploadPhoto(activity, UserSession.getCurrentUserId(store), productId, "ljw", details.getmPhotoList().get(0), 1);
                        if (details.getmPhotoList().size() > 1) {
                            // A copy without the first path is handed to the service, starting at
                            // index 2, so the caller's list is not changed.
                            ArrayList<String> pics = new ArrayList<String>(details.getmPhotoList());
                            pics.remove(0);
                            Intent p = new Intent(activity, CCWPublishPhotoService.class);
                            p.putExtra("contant_type", "ljw");
                            p.putExtra("constant_id", productId);
                            p.putExtra("contant_index", 2);
                            p.putStringArrayListExtra("constant_data", pics);
                            activity.startService(p);
                        }
                    }
                }
                // The result is emitted whether or not the request succeeded; a null result
                // reaches the null branch of the subscriber.
                subscriber.onNext(requestResult);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        if (result != null) {
                            if (result.isSuccess()) {
                                String deadDate = null;
                                try {
                                    // The deadline is read from the same nested "data" string as
                                    // the product id.
                                    JSONObject object = new JSONObject(result.getData().toString());
                                    String data = object.optString("data");
                                    JSONObject sonObject = new JSONObject(data);
                                    int deadLine = sonObject.optInt("dead_line");
                                    // dead_line is taken as seconds; casting to long before
                                    // multiplying by 1000 keeps large values from overflowing int,
                                    // since 3,000,000 × 1000 already exceeds Integer.MAX_VALUE.
                                    deadDate = DateTimeUtil.formatMinuteDateTime(new Date((long) deadLine * 1000));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The deadline clause is added only when it was formatted; if JSON
                                // parsing failed, deadDate stays null and only publish_success is
                                // shown.
                                String toastMessage = activity.getString(R.string.publish_success)
                                        + (TextUtils.isEmpty(deadDate) ? "" :
                                        ("," + activity.getString(R.string.time_limit, deadDate)));
                                ToastUtil.showToast(activity, toastMessage);
                                postType("TYPE_SUCCESS");
                            } else {
                                ApiClient.handleResult(activity, result);
                                postType("TYPE_FAILED");
                            }
                        } else {
                            // Unlike the non-null failure branch, TYPE_FAILED is posted here
                            // before the result is passed to ApiClient.handleResult.
                            postType("TYPE_FAILED");
                            ApiClient.handleResult(activity, result);
                        }
                    }
                });
    }

    public void updateComponent(final long componentId) {
        // The subscription is not stored in task, so cancelLoad() does not stop this load.
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // ComponentDetails.BUILDER is handed to the API call, and the success branch casts
                // the returned data to ComponentDetails.
                subscriber.onNext(ChopApi2.loadProductPartInfo(activity, componentId, ComponentDetails.BUILDER));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {

                    @Override
                    public void call(RequestResult result) {
                        if (result != null && result.isSuccess()) {
                            ComponentDetails componentDetails = (ComponentDetails) result.getData();
                            // The loaded details travel in a new message of type TYPE_PCOM_UPATE
                            // and are passed back through handleEvent rather than posted.
                            ComponentUpdateMessage updateMessage = new ComponentUpdateMessage("TYPE_PCOM_UPATE");
                            updateMessage.setDetails(componentDetails);
                            handleEvent(updateMessage);
                        } else {
                            // Both a null result and a failed one go to ApiClient.handleResult.
                            ApiClient.handleResult(activity, result);
                        }
                    }
                });
    }

    public class ComponentUpdateMessage extends Event {
        /**
         * Null until setDetails is called; messages made by createEvent never carry details.
         */
        private ComponentDetails details;

        public ComponentUpdateMessage(String type) {
            super(type);
        }

        public ComponentDetails getDetails() {
            return details;
        }

        public void setDetails(ComponentDetails details) {
            this.details = details;
        }
    }

}
