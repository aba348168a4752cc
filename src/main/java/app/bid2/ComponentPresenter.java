/*
 * Presenter behind component detail screens. handleEvent turns DeliveryRequest actions into store,
 * unstore and stop-buying requests, and StockRequest actions into a republish. Details are fetched
 * either with RxJava (network on the io scheduler, results on the main thread) or with
 * DialogAsyncTask subclasses. Successful loads are wrapped in a ComponentResult with thumbnail
 * views and handed to handleEvent, while store, stop and publish outcomes are announced as event
 * types through postType. The task fields and the republish subscription hold work in flight so it
 * can be replaced or cancelled, and onDestroy cancels each of the three held tasks.
 */
package app.bid2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.model.PublishCompomentDetails;
import com.garnevex.chop.ui.home.component.MyComWantBuyDetailsActivity;
import com.garnevex.chop.ui.home.component.PublishComponentDetailsActivity;
import com.garnevex.chop.ui.photo.AlbumPhotoActivity;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import app.action.Action;
import app.api.ApiClient;
import app.api.ChopApi2;
import app.api.CollectionApi;
import app.api.MallApi;
import app.area.AreaDao;
import app.area.CarDatabase;
import app.bid.DeliveryRequest;
import app.bid.StockRequest;
import app.chop.helper.StringCache;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import http2.RequestResult;

public class ComponentPresenter extends BasePresenter {

    private Activity activity;
    private PublishDetailsTask loadTask;
    private StopBuyTask stopTask;
    private StoreTask storeTask;
    /** The running republish; the base's subscription is the screen's event listener. */
    private rx.Subscription subscription;

    /**
     * The kept activity is used for dialogs, thumbnails, new tasks and the album screen launch.
     */
    public ComponentPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Event createEvent(String type) {
        // Every event this presenter creates is a ComponentResult carrying the given type.
        return new ComponentResult(type);
    }


    @Override
    public void handleEvent(Action payload) {

        // For DeliveryRequest, the builder's timestamp field carries the component id; for
        // TYPE_END, its sort order is passed on as the stop-buying type.
        if (payload instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder data = (DeliveryRequest.DeliveryRequestBuilder) payload.getData();
            String type = payload.getType();
            switch (type) {
                case "TYPE_STORE":
                    updateStore(true, data.getTimestamp());
                    break;
                case "TYPE_CANCEL_STORE":
                    updateStore(false, data.getTimestamp());
                    break;
                case "TYPE_END":
                    showStopBuyDialog(data.getSortOrder(), data.getTimestamp());
                    break;
            }
        } else if (payload instanceof StockRequest) {
            StockRequest.StockRequestBuilder data = (StockRequest.StockRequestBuilder) payload.getData();
            String type = payload.getType();
            switch (type) {
                // Both republish types take the same path. The payload must be a ComponentDetails
                // with a positive product id; otherwise the action is ignored.
                case "TYPE_REPUBLISH_SALE":
                case "TYPE_REPUBLISH_SUPPLY":
                    if (data.getPayload() instanceof ComponentDetails) {
                        ComponentDetails componentDetails = (ComponentDetails) data.getPayload();
                        if (componentDetails != null && componentDetails.getProductId() > 0) {
                            publishComponent(activity, componentDetails);
                        }
                    }
                    break;
            }
        }
    }

    public void loadPublishDetails(long componentId) {
        // The field keeps the newest task so that onDestroy or a stop-buying reload can cancel it.
        loadTask = new PublishDetailsTask(activity, componentId);
        loadTask.executeTask();
    }

    public ArrayList<ImageView> buildImageViews(ArrayList<String> images, ArrayList<String> smallImages) {
        // Returns null, not an empty list, when there are no small images, so callers must check
        // before use.
        ArrayList<ImageView> imageViewList = null;
        if (smallImages != null && smallImages.size() > 0) {
            imageViewList = new ArrayList<>();
            for (int i = 0; i < smallImages.size(); i++) {
                ImageView thumbnail = new ImageView(activity);
                thumbnail.setPadding(0, 0, 10, 0);
                ImageLoader.loadPlain(activity, thumbnail, smallImages.get(i));
                // Each thumbnail is a third of the screen width wide, with height width*12/11 in
                // integer math: a width of 1080 gives 360 by 392.
                int width = ToastUtil.getScreenWidth(activity) / 3;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 12 / 11);
                thumbnail.setLayoutParams(params);
                thumbnail.requestLayout();
                imageViewList.add(thumbnail);
                // The tag holds the full-size URL at the same index, so images must have at least
                // as many entries as smallImages. The click listener also gets the index and the
                // whole list for the album screen.
                thumbnail.setTag(images.get(i));
                thumbnail.setOnClickListener(new ImageClickListener(i, images));
            }
        }

        return imageViewList;
    }

    public void loadComponentDetails(long componentId) {
        // The fetch runs on the io scheduler and the callback on the main thread, where creating
        // ImageViews is allowed.
        rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                RequestResult requestResult = ChopApi2.loadProductPartInfo(activity, componentId, ComponentDetails.BUILDER);
                subscriber.onNext(requestResult);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult requestResult) {
                        if (requestResult != null && requestResult.isSuccess()) {
                            ComponentDetails details = (ComponentDetails) requestResult.getData();
                            ComponentResult result = new ComponentResult("TYPE_PCOM_UPATE");
                            result.setDetails(details);
                            // Small and full URLs are collected in the same order, so thumbnail i
                            // opens image i.
                            if (details.getImageInfoList() != null && details.getImageInfoList().size() > 0) {
                                ArrayList<String> smallImages = new ArrayList<String>();
                                ArrayList<String> images = new ArrayList<String>();
                                for (int i = 0; i < details.getImageInfoList().size(); i++) {

                                    smallImages.add(((ImageInfo) details.getImageInfoList().get(i)).getSmallUrl());
                                    images.add(((ImageInfo) details.getImageInfoList().get(i)).getImageUrl());
                                }
                                ArrayList<ImageView> imageViewList = buildImageViews(images, smallImages);
                                result.setImages(imageViewList);
                            }
                            // On success the result is handed to handleEvent; on failure
                            // ApiClient.handleResult deals with it and no event is made.
                            handleEvent(result);
                        } else {
                            ApiClient.handleResult(activity, requestResult);
                        }
                    }
                });
    }

    public void showStopBuyDialog(final int type, final long componentId) {
        // The stop-buying task is created and started only from the prompt's OK listener.
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.setOkListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                stopTask = new StopBuyTask(activity, componentId, type);
                stopTask.executeTask();
            }
        });
        dialogHelper.showPrompt(activity.getResources().getString(R.string.stop_buying));
    }

    @Override
    public void onDestroy() {
        // After the base cleanup, each of the three task fields is cancelled if set and then
        // cleared.
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (stopTask != null) {
            stopTask.cancel(true);
            stopTask = null;
        }

        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
    }

    private void updateStore(boolean isStore, long componentId) {
        // Only the latest store or unstore toggle is kept: a pending one is cancelled before the
        // new task starts.
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
        storeTask = new StoreTask(activity, isStore, componentId);
        storeTask.executeTask();
    }

    @Override
    protected void cancelSubscription() {
        // Disposes only the republish subscription; publishComponent calls this first, so a new
        // republish replaces one still in flight.
        dispose(subscription);
    }

    public void publishComponent(final Activity activity, final ComponentDetails details) {
        cancelSubscription();
        subscription = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                // Runs on the io scheduler; the callback below runs on the main thread, where the
                // toast is shown.
                subscriber.onNext(ChopApi2.saveTimeLimitBuying(activity, details));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult requestResult) {
                        if (requestResult != null) {
                            if (requestResult.isSuccess()) {
                                String deadline = null;
                                try {
                                    // The payload's text is parsed as JSON whose data member is
                                    // itself JSON text. dead_line is multiplied by 1000L so the
                                    // product is a long: 3,000,000 seconds become 3,000,000,000 ms
                                    // with no int overflow. If parsing throws, deadline stays null
                                    // and the toast shows only the success text.
                                    JSONObject json = new JSONObject(requestResult.getData().toString());
                                    JSONObject data = new JSONObject(json.optString("data"));
                                    // dead_line is given in seconds
                                    deadline = DateTimeUtil.formatDatePattern(new Date(data.optInt("dead_line") * 1000L));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String message = activity.getString(R.string.publish_success)
                                        + (TextUtils.isEmpty(deadline) ? "" : "," + activity.getString(R.string.time_limit, deadline));
                                ToastUtil.showToast(activity, message);
                                // TYPE_SUCCESS follows the toast; both failure branches below post
                                // TYPE_FAILED, including when the result is null.
                                postType("TYPE_SUCCESS");
                            } else {
                                ApiClient.handleResult(activity, requestResult);
                                postType("TYPE_FAILED");
                            }
                        } else {
                            postType("TYPE_FAILED");
                            ApiClient.handleResult(activity, requestResult);
                        }
                    }
                });
    }


    /**
     * Ends buying for one component after confirmation; the type passed to the API comes from the
     * request's sort order.
     */
    private class StopBuyTask extends DialogAsyncTask<Void, Void, RequestResult> {

        private long componentId;
        private int type;

        public StopBuyTask(Activity activity, long componentId, int type) {
            super(activity);
            this.componentId = componentId;
            this.type = type;
        }

        @Override
        protected RequestResult doInBackground(Void... voids) {
            return requestStopBuy(voids);
        }

        protected RequestResult requestStopBuy(Void... voids) {
            RequestResult result = null;
            try {
                // Any exception leaves the result null, and a null result produces no toast and no
                // event in onStopBuyResult.
                result = MallApi.terminateProductBuying(taskActivity, type, componentId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                return result;
            }

            return null;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            onStopBuyResult(result);
        }

        protected void onStopBuyResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    ToastUtil.showToast(taskActivity, taskActivity.getString(R.string.stop_buy_success));
                    // What happens next depends on the hosting screen. The want-buy details screen
                    // gets a TYPE_END event, and the publish details screen reloads its details
                    // with a fresh PublishDetailsTask for the same id. Any other activity only
                    // sees the toast.
                    if (taskActivity != null) {
                        if (taskActivity instanceof MyComWantBuyDetailsActivity) {
                            postType("TYPE_END");
                        } else if (taskActivity instanceof PublishComponentDetailsActivity) {
                            if (loadTask != null) {
                                loadTask.cancel(true);
                                loadTask = null;
                            }
                            loadTask = new PublishDetailsTask(taskActivity, componentId);
                            loadTask.executeTask();
                        }
                    }
                } else {
                    ApiClient.handleResult(taskActivity, result);
                }
            }
        }
    }

    /**
     * Stores or unstores one component as a collection; isStore selects 1 or 0 as the API's last
     * argument.
     */
    protected class StoreTask extends DialogAsyncTask<Void, Void, RequestResult> {
        boolean isStore;
        long componentId;

        public StoreTask(Activity activity, boolean isStore, long componentId) {
            super(activity);
            this.isStore = isStore;
            this.componentId = componentId;
        }

        @Override
        protected RequestResult doInBackground(Void... voids) {
            return requestStore(voids);
        }

        protected RequestResult requestStore(Void... voids) {
            RequestResult result = null;
            // Without an activity no request is made, and the null result shows the fixed
            // network-error toast.
            if (taskActivity != null) {
                result = CollectionApi.collectProduct(taskActivity, componentId, 4, isStore ? 1 : 0);
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            onStoreResult(result);
        }

        protected void onStoreResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    // The event is posted only on success, but the server's text is shown either
                    // way.
                    postType(isStore ? "TYPE_STORE" : "TYPE_CANCEL_STORE");
                }
                ToastUtil.showToast(taskActivity, result.getText());
            } else {
                ToastUtil.showToast(taskActivity, "网络错误");
            }
        }

    }

    /**
     * Loads the publish-side details of a component in the background and resolves display names
     * before returning them.
     */
    private class PublishDetailsTask extends DialogAsyncTask<Void, Void, PublishCompomentDetails> {

        private long componentId;

        public PublishDetailsTask(Activity activity, long componentId) {
            super(activity);
            this.componentId = componentId;
        }

        @Override
        protected PublishCompomentDetails doInBackground(Void... voids) {
            return loadDetails(voids);
        }

        protected PublishCompomentDetails loadDetails(Void... voids) {
            try {
                RequestResult requestResult = ChopApi2.loadProductPartInfo(taskActivity, componentId, PublishCompomentDetails.BUILDER);
                if (requestResult != null && requestResult.isSuccess()) {
                    PublishCompomentDetails details = (PublishCompomentDetails) requestResult.getData();

                    if (details != null) {
                        // Area names are tried in this order: cached county name, county full name
                        // from the area table, cached city name, then the city area's name. With
                        // no county hit but a cached city name, for example, the cached city name
                        // is used. The result, possibly null or empty, replaces the city field.
                        String areName = StringCache.get(details.getCounty());
                        if (TextUtils.isEmpty(areName)) {
                            areName = AreaDao.getFullNameByCode(taskActivity, details.getCounty());
                            if (TextUtils.isEmpty(areName)) {
                                areName = StringCache.get(details.getCity());
                                if (TextUtils.isEmpty(areName)) {
                                    Area area = AreaDao.getAreaByCode(taskActivity, details.getCity());
                                    if (area != null) {
                                        areName = area.getName();
                                    }
                                }
                            }
                        }
                        details.setCity(areName);

                        int brandId = details.getBrandId();
                        // The numeric brand id is looked up as a string, and the name found is
                        // stored on the details.
                        String brandName = CarDatabase.getBrandName(taskActivity, String.valueOf(brandId));
                        details.setBrandName(brandName);
                    }
                    return details;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Exceptions, a failed result and a missing result all end here with null; a
            // successful result with null details returns null above.
            return null;
        }

        @Override
        protected void onPostExecute(PublishCompomentDetails details) {
            onDetailsLoaded(details);
        }

        protected void onDetailsLoaded(PublishCompomentDetails details) {
            super.onPostExecute(details);

            // With null details, no event is sent.
            if (details != null) {
                // Uses the same event type as loadComponentDetails but fills publishDetails
                // instead of details.
                ComponentResult result = new ComponentResult("TYPE_PCOM_UPATE");
                result.setPublishDetails(details);
                if (details.getImageInfos() != null && details.getImageInfos().size() > 0) {

                    ArrayList<String> smallImages = new ArrayList<String>();
                    ArrayList<String> images = new ArrayList<String>();
                    for (int i = 0; i < details.getImageInfos().size(); i++) {
                        smallImages.add(((ImageInfo) details.getImageInfos().get(i)).getSmallUrl());
                        images.add(((ImageInfo) details.getImageInfos().get(i)).getImageUrl());
                    }

                    ArrayList<ImageView> imageViewList = buildImageViews(images, smallImages);

                    result.setImages(imageViewList);
                }

                handleEvent(result);
            }
        }
    }

    /**
     * Each producer here fills either details (loadComponentDetails) or publishDetails
     * (PublishDetailsTask), never both, plus the thumbnail views, which are null when there are no
     * images.
     */
    public class ComponentResult extends Event {

        private ComponentDetails details;

        private PublishCompomentDetails publishDetails;

        private ArrayList<ImageView> images;

        public ComponentResult(String type) {
            super(type);
        }

        public ArrayList<ImageView> getImages() {
            return images;
        }

        public void setImages(ArrayList<ImageView> images) {
            this.images = images;
        }

        public PublishCompomentDetails getPublishDetails() {
            return publishDetails;
        }

        public void setPublishDetails(PublishCompomentDetails publishDetails) {
            this.publishDetails = publishDetails;
        }

        public ComponentDetails getDetails() {
            return details;
        }

        public void setDetails(ComponentDetails details) {
            this.details = details;
        }
    }

    /**
     * Opens the album screen from the presenter's activity, at the tapped thumbnail's index, with
     * the full-size URL list and NUM fixed at 2. Clicks on a view with an empty tag, or with no
     * URL list, do nothing.
     */
    public class ImageClickListener implements View.OnClickListener {

        private int index;
        private ArrayList<String> images;

        public ImageClickListener(int index, ArrayList<String> images) {
            this.index = index;
            this.images = images;
        }

        @Override
        public void onClick(View v) {
            String url = (String) v.getTag();
            if (!TextUtils.isEmpty(url)) {
                if (images != null && images.size() > 0) {
                    Bundle options = new Bundle();
                    options.putInt("RESULT_ID", index);
                    options.putInt("NUM", 2);
                    options.putStringArrayList("INTENT_TYPE", images);
                    ActivityIntents.startActivityWithBundleFromContext(activity, AlbumPhotoActivity.class, options);
                }
            }
        }
    }
}
