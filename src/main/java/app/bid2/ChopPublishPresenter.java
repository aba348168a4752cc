/*
 * Fetches recommended companies for a region, saves listing details to the server, and asks the
 * server to text a verification code before publishing. Each call is an Observable whose work runs
 * on the io scheduler and whose result is handled on the Android main thread. Outcomes go out as
 * typed events through postType or handleEvent. A successful type-0 save that has photos hands
 * them to an upload service. The only incoming action acted on is a DeliveryRequest of type
 * TYPE_RECOMMEND_CHOP_COMPANY.
 */
package app.bid2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.action.Action;
import app.api.ApiClient;
import app.api.ChopApi;
import app.api.UserApi;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.service.CCWPublishPhotoService;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChopPublishPresenter extends BasePresenter {

    /**
     * Used as the context for every API call, toast, string lookup and service start, and finished
     * after a type-1 publish succeeds.
     */
    private Activity activity;

    public ChopPublishPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Event createEvent(String type) {
        // Events made here are PublishMessage instances, so listeners can read the text or
        // companies list they carry.
        return new PublishMessage(type);
    }

    @Override
    public void handleEvent(Action action) {
        // Actions of any other class are ignored. The builder supplies the region and the count
        // that becomes the request type below.
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder builder = ((DeliveryRequest) action).getData();
            switch (action.getType()) {
                case "TYPE_RECOMMEND_CHOP_COMPANY":
                    fetchRecommendCompanies(builder.getRegion(), builder.getCount());
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The type argument receives the builder's count and goes to the API unchanged; it also
     * decides below whether failures are reported. Any earlier request still held in task is
     * unsubscribed first, so only the latest answer reaches the handler.
     */
    private void fetchRecommendCompanies(final Region region, final int type) {
        if (task != null) {
            task.unsubscribe();
        }
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ChopApi.getRecommendedStores(activity, region, type));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {
                if (requestResult != null && requestResult.isSuccess()) {
                    JSONObject data = (JSONObject) requestResult.getData();
                    try {
                        // getJSONArray throws when the key is absent, which skips posting and only
                        // prints the trace.
                        JSONArray recommends = data.getJSONArray("data");
                        ArrayList<Map<String, String>> companies = new ArrayList<>();
                        // An empty array still posts an empty list, so the listener gets an update
                        // with no entries.
                        if (recommends != null && recommends.length() > 0) {
                            for (int i = 0; i < recommends.length(); i++) {
                                Map<String, String> map = new HashMap<>();
                                JSONObject company = recommends.getJSONObject(i);
                                // A missing key in any element throws and aborts the whole list,
                                // not just that element.
                                String id = company.getString("store_id");
                                String name = company.getString("name");
                                map.put("store_id", id);
                                map.put("name", name);
                                companies.add(map);
                            }
                        }
                        // Example: data [{store_id:"7", name:"A"}] becomes one map {store_id=7,
                        // name=A}, posted as TYPE_UPDATE_RECOMMEND_COMPANY.
                        postRecommendCompanies(companies);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // errors are only reported for request type 2
                    if (type == 2)
                        ApiClient.handleResult(activity, requestResult);
                }
            }
        });
    }

    private void postRecommendCompanies(ArrayList<Map<String, String>> companies) {
        // Routed back through handleEvent, whose own branch acts only on DeliveryRequest
        // instances.
        PublishMessage message = new PublishMessage("TYPE_UPDATE_RECOMMEND_COMPANY");
        message.setCompanies(companies);
        handleEvent(message);
    }

    /**
     * Values 0 and 1 send a request; any other type emits nothing, so no toast or event follows.
     * On success, type 0 may start the photo upload and keeps the activity open, while type 1
     * finishes it. Failures post TYPE_FAILED and hand the result to ApiClient.handleResult.
     */
    public void publishChop(final int type, final ChopDetatils details) {
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // type 1 publishes without a user id, type 0 with the current user's id
                if (type == 1) {
                    subscriber.onNext(ChopApi.saveProductCarInfo(activity, null, details, type));
                } else if (type == 0) {
                    subscriber.onNext(ChopApi.saveProductCarInfo(activity, UserSession.getCurrentUserId(SessionResolver.getSession(activity)), details, type));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null && result.isSuccess()) {

                    if (type == 0) {
                        ArrayList<String> images = (ArrayList<String>) details.getmPhotoList();
                        // For a type-0 save the response data is read as the new store id, which
                        // keys the photo upload.
                        String storeId = (String) result.getData();
                        // The upload needs both photos and an id; the success toast and event
                        // follow either way.
                        if (images != null && !images.isEmpty() && storeId != null) {
                            startPublishService(storeId, images);
                        }

                        ToastUtil.show(activity, activity.getString(R.string.publish_success));
                        postType("TYPE_SUCCESS");
                    } else if (type == 1) {
                        ToastUtil.show(activity, activity.getString(R.string.publish_success));
                        postType("TYPE_SUCCESS");
                        activity.finish();
                    }

                } else {
                    postType("TYPE_FAILED");
                    ApiClient.handleResult(activity, result);
                }
            }
        });
    }

    private void startPublishService(String storeId, ArrayList<String> images) {
        // The extras give the service a content kind, the store id, a starting index of 1 and the
        // image list, under the keys as written.
        Intent intent = new Intent(activity, CCWPublishPhotoService.class);
        intent.putExtra("contant_type", "ccw");
        intent.putExtra("constant_id", storeId);
        intent.putExtra("contant_index", 1);
        intent.putStringArrayListExtra("constant_data", images);
        activity.startService(intent);
    }

    /**
     * A success posts TYPE_VERIFI_SUCCESS. A failed result shows its text, if any, and posts
     * TYPE_VERIFI_FAILED. A null result posts the same failure event before
     * ApiClient.handleResult.
     */
    public void verifyPublish(final String userId) {
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(UserApi.sendSmsCodeWithReason(activity, userId, "pubcar"));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        postType("TYPE_VERIFI_SUCCESS");
                    } else {
                        if (!TextUtils.isEmpty(result.getText()))
                            ToastUtil.show(activity, result.getText());
                        postType("TYPE_VERIFI_FAILED");
                    }
                } else {
                    postType("TYPE_VERIFI_FAILED");
                    ApiClient.handleResult(activity, result);
                }
            }
        });
    }

    /**
     * Carries either a message text or the recommended-company list, each map holding store_id and
     * name keys.
     */
    public class PublishMessage extends Event {

        private String text;

        private ArrayList<Map<String, String>> companies;

        public PublishMessage(String type) {
            super(type);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public ArrayList<Map<String, String>> getCompanies() {
            return companies;
        }

        public void setCompanies(ArrayList<Map<String, String>> companies) {
            this.companies = companies;
        }
    }
}
