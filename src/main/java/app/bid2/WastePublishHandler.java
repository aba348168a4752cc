/*
 * Loads the details of one waste listing, turns its region codes into a readable name and builds
 * its thumbnail ImageViews. It also runs the favourite, stop-buying and permission-check requests.
 * handleEvent maps DeliveryRequest action types onto these requests. Each request runs as its own
 * async task held in a field, and results come back as postType events or as a WasteItem passed to
 * handleEvent. onDestroy cancels every task still held.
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
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.photo.AlbumPhotoActivity;

import app.action.Action;
import app.api.CollectionApi;
import app.api.MallApi;
import app.api.ApiClient;
import app.api.WasteRequests;
import app.area.AreaDao;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.chop.helper.StringCache;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util2.ToastUtil;
import http2.RequestResult;

import java.util.ArrayList;

/**
 * 同步废料的详细信息  及申请权限
 */
public class WastePublishHandler extends BasePresenter{
    /**
     * Passed as the mode argument of loadWasteDetail.
     */
    public static final int MODE_DEFAULT = 1;
    private LoadDetailsTask detailsTask;
    private StoreTask storeTask;
    private StopBuyTask stopBuyTask;
    private PublishTask publishTask;
    private Activity activity;
    /**
     * Session read once at construction; the permission check takes the current user id from it.
     */
    private PreferenceStore userInfo;

    /**
     * Set by showDetails to the full-size URL of the listing's first image.
     */
    private String wasteType;

    public String getWasteType() {
        return wasteType;
    }

    public void setWasteType(String wasteType) {
        this.wasteType = wasteType;
    }

    public WastePublishHandler(Activity activity) {
        this.activity = activity;
        userInfo = SessionResolver.getSession(activity);
    }


    public void loadDetails(long id) {
        // Each call overwrites detailsTask, so onDestroy can cancel only the most recent details
        // load.
        detailsTask = new LoadDetailsTask(activity,id);
        detailsTask.executeTask();
    }

    @Override
    public Event createEvent(String type) {
        return new WasteItem(type);
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest){
            // Every handled type reads the builder, so it must be non-null for these actions.
            DeliveryRequest.DeliveryRequestBuilder dRBuilder = ((DeliveryRequest.DeliveryRequestBuilder)action.getData());
            switch (action.getType()){
                case "TYPE_CHECK_PERMISSION":{
                    // The user id string is parsed with Integer.valueOf, so a non-numeric id
                    // throws here. The user id, the builder's count and its timestamp pass in that
                    // order through startPublish to checkUserOperaAuth.
                    startPublish(Integer.valueOf(UserSession.getCurrentUserId(userInfo))
                            ,dRBuilder.getCount(),dRBuilder.getTimestamp());
                    break;
                }
                case "TYPE_END":{
                    // The builder's sort order becomes the stop-buy channel and its timestamp the
                    // waste id; nothing is sent until the dialog is confirmed.
                    showStopBuyDialog(dRBuilder.getSortOrder(),dRBuilder.getTimestamp());
                    break;
                }
                case "TYPE_STORE":{
                    startStoreTask(true,dRBuilder.getTimestamp());
                    break;
                }
                case "TYPE_CANCEL_STORE":{
                    startStoreTask(false,dRBuilder.getTimestamp());
                    break;
                }
            }
        }
    }

    /**
     * 拿到资源 填充到ImageView，点击后打开大图浏览
     */
    public ArrayList<ImageView> buildImageViews(ArrayList<String> wasteImg, ArrayList<String> params) {
        ArrayList<ImageView> views = null;

        if (params == null || params.size() <= 0){
            return views;
        }
        views = new ArrayList<ImageView>();
        int size = params.size();
        ImageView imageView;
        for (int i = 0; i < size; i++) {
            imageView = new ImageView(activity);
            imageView.setPadding(0,0,10,0);
            ImageLoader.loadPlain(activity,imageView,params.get(i));
            int width = ToastUtil.getScreenWidth(activity)/3;
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(width,width*12/11));
            imageView.requestLayout();
            views.add(imageView);
            // The tag is the full-size URL; ImageClickListener ignores clicks whose tag is empty.
            imageView.setTag(wasteImg.get(i));
            imageView.setOnClickListener(new ImageClickListener(i,wasteImg));
        }
        return views;
    }

    /**
     * 校验操作权限
     */
    public void startPublish(int type, int userId, long timestamp) {
        publishTask = new PublishTask(activity,type,userId,timestamp);
        publishTask.executeTask();
    }

    public void showStopBuyDialog(final int type,final long timestamp) {
        DialogHelper dialogHelper = new DialogHelper(this.activity);
        DialogHelper.DialogButtonListener buttonListener = new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                // The stop-buy request starts only from the dialog's OK button, with the timestamp
                // used as the waste id and type as the channel.
                stopBuyTask = new StopBuyTask(activity, timestamp, type);
                stopBuyTask.executeTask();
            }
        };
        dialogHelper.setOkListener(buttonListener);
        dialogHelper.showPrompt(this.activity.getResources().getString(R.string.stop_buying));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each of the four task fields is cancelled and cleared so no result arrives after
        // destruction.
        if (detailsTask != null) {
            detailsTask.cancel(true);
            detailsTask = null;
        }
        if (publishTask != null) {
            publishTask.cancel(true);
            publishTask = null;
        }

        if (stopBuyTask != null) {
            stopBuyTask.cancel(true);
            stopBuyTask = null;
        }

        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
    }

    /**
     * create a store task
     *
     * @param isStore indicates whether to store
     * @param timestamp   wasteId
     */
    private void startStoreTask(boolean isStore, long timestamp) {
        // An earlier favourite toggle is cancelled first, so only the latest toggle shows its
        // result.
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
        storeTask = new StoreTask(activity, isStore, timestamp);
        storeTask.executeTask();
    }

    /**
     * 收藏 / 取消收藏
     */
    protected class StoreTask extends DialogAsyncTask<Void, Void, RequestResult> {

        boolean store;
        long wasteId;

        public StoreTask(Activity activity, boolean isStore, long wasteId) {
            super(activity);
            this.store = isStore;
            this.wasteId = wasteId;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return runStore(params);
        }

        protected RequestResult runStore(Void... params) {
            // Returns null without a request when the task has no activity; showStoreResult then
            // shows the network error text.
            if (taskActivity == null) {
                return null;
            }
            RequestResult response = null;
            int type = 3;
            // Type 3 is always sent, and the operation is 1 to add a favourite or 0 to remove it.
            int optype = store ? 1 : 0;
            response = CollectionApi.collectProduct(taskActivity, wasteId, type, optype);
            return response;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            showStoreResult(result);
        }

        protected void showStoreResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    // Only a successful toggle posts its event, named after the direction; the
                    // server's text is shown in both cases.
                    postType(store ? "TYPE_STORE" : "TYPE_CANCEL_STORE");
                }
                ToastUtil.showToast(taskActivity,result.getText());
            } else {
                ToastUtil.showToast(taskActivity, "网络错误");
            }
        }
    }

    /**
     * 停止采购的操作
     */
    private class StopBuyTask extends DialogAsyncTask<Void, Void, RequestResult> {

        private int channel;
        private long wasteId;

        public StopBuyTask(Activity activity, long wasteId, int channel) {
            super(activity);
            this.wasteId = wasteId;
            this.channel = channel;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return runStopBuy(params);
        }

        /**
         * Any exception from the call is caught and becomes a null result, which showStopBuyResult
         * ignores without any message.
         */
        protected RequestResult runStopBuy(Void... params) {
            RequestResult response = null;
            // post stop buy request
            try {
                response = MallApi.terminateProductBuying(taskActivity, channel, wasteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(RequestResult responseResult) {
            showStopBuyResult(responseResult);
        }

        protected void showStopBuyResult(RequestResult resposne) {
            super.onPostExecute(resposne);
            if (resposne != null) {
                if (resposne.isSuccess()) {
                    ToastUtil.showToast(taskActivity, taskActivity.getString(R.string.stop_buy_success));
                    // Success shows a fixed message and posts TYPE_END; a non-null failure goes to
                    // ApiClient.handleResult.
                    postType("TYPE_END");
                } else {
                    ApiClient.handleResult(taskActivity,resposne);
                }
            }
        }
    }

    /**
     * Checks whether the user may perform the operation. It uses the outer activity field, not
     * taskActivity, and a null or failed result never posts TYPE_SUCCESS.
     */
    private class PublishTask extends RecyclableAsyncTask<Void, Void, RequestResult> {
        private int pageIndex;
        private int pageSize;
        private long wasteId;

        public PublishTask(Activity activity, int pageIndex, int pageSize, long wasteId) {
            super(activity);
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
            this.wasteId = wasteId;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return runPublish(params);
        }

        protected RequestResult runPublish(Void... params) {
            RequestResult response = null;
            try {
                response = MallApi.checkUserOperaAuth(activity, pageIndex, pageSize, wasteId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            showPublishResult(result);
        }

        protected void showPublishResult(RequestResult response) {
            super.onPostExecute(response);
            if (response != null) {
                if (response.isSuccess()) {
                    postType("TYPE_SUCCESS");
                } else {
                    // A failure without text shows the busy message; otherwise the server's text
                    // appears in a dialog that cannot be cancelled.
                    if (TextUtils.isEmpty(response.getText())) {
                        ToastUtil.showToast(activity, activity.getString(R.string.system_is_busy));
                    }else {
                        DialogHelper.showMessageNoCancel(activity, response.getText());
                    }
                }
            }
        }
    }

    private class LoadDetailsTask extends DialogAsyncTask<Void, Void, WasteDetails> {

        private long wasteId;

        public LoadDetailsTask(Activity activity, long wasteId) {
            super(activity);
            this.wasteId = wasteId;
        }

        @Override
        protected WasteDetails doInBackground(Void... params) {
            return fetchDetails(params);
        }

        /**
         * Runs in the background; a null, unsuccessful or failing response gives null, and
         * showDetails then sends no event.
         */
        protected WasteDetails fetchDetails(Void... params) {
            RequestResult response = null;
            try {
                response = WasteRequests.loadWasteDetail(taskActivity,wasteId, MODE_DEFAULT, 0);
                if (response != null) {
                    if (response.isSuccess()) {
                        WasteDetails details = (WasteDetails) response.getData();
                        if (details != null) {
                            // 先按区县编码、再按城市编码解析地区名称
                            String county = StringCache.get(details.getCounty());
                            if (TextUtils.isEmpty(county)) {
                                county = AreaDao.getFullNameByCode(taskActivity, details.getCounty());
                                if (TextUtils.isEmpty(county)) {
                                    county = StringCache.get(details.getCity());
                                    if (TextUtils.isEmpty(county)) {
                                        Area city = AreaDao.getAreaByCode(taskActivity, details.getCity());
                                        if (city != null) {
                                            county = city.getName();
                                        }
                                    }
                                }
                            }
                            // The city field is overwritten with the resolved name, and with an
                            // empty value when every lookup fails.
                            details.setCity(county);
                        }
                        return details;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Builds a TYPE_PWASTE_UPATE WasteItem holding the details. When images exist, it adds
         * views made from the small URLs that open the full-size URLs, then passes the item to
         * handleEvent.
         */
        protected void showDetails(WasteDetails result) {
            super.onPostExecute(result);
            if (result != null) {
                WasteItem item = new WasteItem("TYPE_PWASTE_UPATE");
                item.setDetails(result);
                if (result.getImageInfoArrayList() != null && result.getImageInfoArrayList().size() > 0){
                    ArrayList<String> small_params = new ArrayList<String>();
                    ArrayList<String> def_params = new ArrayList<String>();
                    int size = result.getImageInfoArrayList().size();
                    ImageInfo imageInfo;
                    for (int i = 0; i < size; i++){
                        imageInfo = (ImageInfo) result.getImageInfoArrayList().get(i);
                        if (i == 0){
                            setWasteType(imageInfo.getImageUrl());
                        }
                        small_params.add(imageInfo.getSmallUrl());
                        def_params.add(imageInfo.getImageUrl());
                    }
                    item.setImageViews(buildImageViews(def_params,small_params));
                }
                handleEvent(item);
            }
        }

        @Override
        protected void onPostExecute(WasteDetails wasteDetails) {
            showDetails(wasteDetails);
        }
    }

    /**
     * Opens the full-size image gallery at the clicked index; clicks are ignored when the view's
     * tag is empty or the URL list is empty.
     */
    public class ImageClickListener implements View.OnClickListener{

        private int index;
        private ArrayList<String> params;

        public ImageClickListener(int index, ArrayList<String> params) {
            this.index = index;
            this.params = params;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty((String)v.getTag()) || params == null || params.size() <= 0){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESULT_ID",index);
            // The gallery receives the index under RESULT_ID, the fixed value 2 under NUM and the
            // full-size URL list under INTENT_TYPE.
            bundle.putInt("NUM",2);
            bundle.putStringArrayList("INTENT_TYPE", params);
            ActivityIntents.startActivityWithBundleFromContext(activity, AlbumPhotoActivity.class,bundle);
        }
    }

    /**
     * Event that carries loaded details and their image views; imageViews stays null when the
     * listing has no images.
     */
    public class WasteItem extends Event{

        private WasteDetails details;
        private ArrayList<ImageView> imageViews;

        public WasteItem(String type) {
            super(type);
        }

        public WasteDetails getDetails() {
            return details;
        }

        public void setDetails(WasteDetails details) {
            this.details = details;
        }

        public ArrayList<ImageView> getImageViews() {
            return imageViews;
        }

        public void setImageViews(ArrayList<ImageView> imageViews) {
            this.imageViews = imageViews;
        }
    }

}
