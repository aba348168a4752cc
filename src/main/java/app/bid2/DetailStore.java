/*
 * Drives a waste item's detail screen: it loads the item and its images in a background task,
 * toggles whether the user has collected the item, and checks whether the user may act on it.
 * Callers send DeliveryRequest actions to handleEvent, which starts the store, cancel-store or
 * permission task. Each task reports back by posting an event type or by showing a toast or dialog
 * on the activity. The three task fields hold the latest task of each kind so that onDestroy can
 * cancel whatever is still pending. Loaded details reach listeners inside a StoreEvent, and their
 * images feed the banner.
 */
package app.bid2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.action.Action;
import app.api.CollectionApi;
import app.api.MallApi;
import app.api.WasteRequests;
import app.area.AreaDao;
import app.bid.DeliveryRequest;
import app.bid.DeliveryRequest.DeliveryRequestBuilder;
import app.chop.helper.BannerView;
import app.chop.helper.DetailsMenuPopup;
import app.chop.helper.SessionResolver;
import app.chop.helper.StringCache;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.AddressManagerActivity;
import http2.RequestResult;

import java.util.Date;

public class DetailStore extends BasePresenter {
    private Activity activity;
    /**
     * Session preferences, read to get the current user id when a permission check is requested.
     */
    private PreferenceStore permissionHelper;
    private DetailLoadTask loadTask;
    private OfferTask offerTask;
    private StoreTask storeTask;
    /**
     * Banner that is built and started in the constructor; loaded detail images are pushed into
     * it, and getImageUrl reads its first image.
     */
    private BannerView imageManager;
    /**
     * Popup for the details menu; showMenu does nothing while this is null.
     */
    private DetailsMenuPopup detailView;


    public DetailStore(Activity activity) {
        this.activity = activity;
        permissionHelper = SessionResolver.getSession(activity);
        imageManager = new BannerView(activity);
        // The activity is cast to BaseFluxActivity here, so constructing with any other Activity
        // type throws ClassCastException.
        detailView = new DetailsMenuPopup((BaseFluxActivity) activity, null, 3);
        imageManager.initHomeBanner();
    }

    public BannerView getImageManager() {
        return imageManager;
    }


    @Override
    public void onResume() {
        if (getImageView() != null) {
        }
        if (detailView != null) {
            detailView = null;
        }
    }

    public View getImageView() {
        return imageManager != null ? imageManager.getBannerView() : null;
    }

    public void showMenu(WasteDetails details, int isLook) {
        if (detailView != null) {
            detailView.showDetailsMenu(details, isLook);
        }

    }

    @Override
    public Event createEvent(String eventType) {
        return new StoreEvent(eventType);
    }

    @Override
    public void handleEvent(Action event) {

        // Only DeliveryRequest actions are handled, and their data is cast to a
        // DeliveryRequestBuilder; in both store cases the builder's timestamp is passed to
        // setCollected as the product id.
        if (event instanceof DeliveryRequest) {
            DeliveryRequestBuilder builder = (DeliveryRequestBuilder) event.getData();
            switch (event.getType()) {
                case "TYPE_STORE":
                    setCollected(true, builder.getTimestamp());
                    break;
                case "TYPE_CANCEL_STORE":
                    setCollected(false, builder.getTimestamp());
                    break;
                case "TYPE_CHECK_PERMISSION":
                    // For a permission check the builder's count becomes the user type and its
                    // timestamp the request timestamp, next to the current user id converted with
                    // Integer.valueOf.
                    checkPermission(Integer.valueOf(UserSession.getCurrentUserId(permissionHelper)),
                            builder.getCount(), builder.getTimestamp());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts a new DetailLoadTask, passing the item id, type and timestamp unchanged to the detail
     * request.
     */
    public void loadDetail(long id, int type, long parseLong) {

        loadTask = new DetailLoadTask(activity, id, type, parseLong);
        loadTask.executeTask(new Void[0]);
    }

    /**
     * Returns the URL of the first banner image, or null when there is no banner, no image list,
     * an empty list or a null first entry.
     */
    public String getImageUrl() {
        String url = null;
        if (imageManager != null && imageManager.getImages() != null && imageManager.getImages().size() > 0) {
            ImageInfo info = (ImageInfo) imageManager.getImages().get(0);
            if (info != null) {
                url = info.getImageUrl();
            }
        }
        return url;
    }

    /**
     * Starts an OfferTask for the given user; an earlier permission check is not cancelled first.
     */
    public void checkPermission(int userId, int userType, long timestamp) {
        offerTask = new OfferTask(activity, userId, userType, timestamp);
        offerTask.executeTask(new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (offerTask != null) {
            offerTask.cancel(true);
            offerTask = null;
        }
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
    }

    /**
     * Cancels any store request still pending, so only the latest collect or uncollect toggle
     * runs; parseBoolean true means collect, and id is the product id.
     */
    private void setCollected(boolean parseBoolean, long id) {
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
        storeTask = new StoreTask(activity, parseBoolean, id);

        storeTask.executeTask(new Void[0]);
    }

    /**
     * Sends the collect or uncollect request and reports the outcome.
     */
    protected class StoreTask extends DialogAsyncTask {
        boolean collected;
        long id;

        public StoreTask(Activity activity, boolean parseBoolean, long id2) {
            super(activity);
            collected = parseBoolean;
            id = id2;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return collect((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            onCollected((RequestResult) s);
        }

        protected RequestResult collect(Void... params) {
            // Returns null without sending a request when the task has no activity.
            if (taskActivity == null)
                return null;
            // The request carries the fixed value 3, plus a flag of 1 to collect or 0 to
            // uncollect.
            return CollectionApi.collectProduct(taskActivity, id, 3,
                    collected ? 1 : 0);
        }

        protected void onCollected(RequestResult result) {
            super.onPostExecute(result);

            // On success the matching TYPE_STORE or TYPE_CANCEL_STORE event is posted; the
            // server's text is toasted whether or not the call succeeded, and a null result shows
            // the network error string instead.
            if (result != null) {
                if (result.isSuccess()) {
                    postType(collected ? "TYPE_STORE" : "TYPE_CANCEL_STORE");
                }
                ToastUtil.showToastText(taskActivity, result.getText());
            } else {
                ToastUtil.showToastText(taskActivity, taskActivity.getString(R.string.network_error));
            }
        }

    }

    /**
     * Asks the server whether the user may operate on the item and, on a refusal, tells the user
     * why.
     */
    private class OfferTask extends RecyclableAsyncTask {
        private int userId, userType;
        private long timestamp;

        public OfferTask(Activity activity, int userId3, int userType3, long timestamp) {
            super(activity);
            userId = userId3;
            userType = userType3;
            this.timestamp = timestamp;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return checkAuth((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            onAuthChecked((RequestResult) s);
        }

        protected RequestResult checkAuth(Void... params) {
            // Any exception from the call is printed and becomes a null result, which
            // onAuthChecked ignores without showing anything.
            try {
                RequestResult requestResult = MallApi.checkUserOperaAuth(activity, userId, userType, timestamp);
                if (requestResult != null)
                    return requestResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        protected void onAuthChecked(RequestResult result) {
            super.onPostExecute(result);
            // Failures are handled in order: an empty server text gives a generic busy toast,
            // error number -416 with text gives the address prompt, and any other text appears in
            // a dialog without a cancel button.
            if (result != null) {
                if (result.isSuccess()) {
                    postType("TYPE_SUCCESS");
                } else {
                    if (TextUtils.isEmpty(result.getText())) {
                        ToastUtil.showToast(activity, R.string.system_is_busy);
                    } else if (result.getErrorNo() == -416) {
                        // the user has no address yet: offer to open the address manager
                        DialogHelper dialogHelper = new DialogHelper(activity);
                        dialogHelper.setOkListener(new DialogHelper.DialogButtonListener() {
                            @Override
                            public void onAction(Context context, View view) {
                                ActivityIntents.startActivityWithTypeNoResult(activity, AddressManagerActivity.class, AddressManagerActivity.MODE_OTHER);
                            }
                        });
                        dialogHelper.showPrompt(result.getText());

                    } else {
                        DialogHelper.showMessageNoCancel(activity, result.getText());
                    }
                }
            }
        }

    }

    /**
     * Loads the item details and fills in display fields before the result reaches the UI.
     */
    private class DetailLoadTask extends DialogAsyncTask {
        private long id;
        private int type;
        private long timestamp;

        public DetailLoadTask(Activity activity, long id3, int type, long parseLong) {
            super(activity);
            this.id = id3;
            this.type = type;
            timestamp = parseLong;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchDetail((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            onDetailLoaded((RequestResult) s);
        }

        protected RequestResult fetchDetail(Void... params) {
            try {
                RequestResult result = WasteRequests.loadWasteDetail(taskActivity, id, type, timestamp);
                if (result != null) {
                    if (result.isSuccess()) {
                        WasteDetails details = (WasteDetails) result.getData();
                        if (details != null) {
                            // The place name comes from up to four lookups, stopping at the first
                            // non-empty one: the cached county string, the full county name from
                            // AreaDao, the cached city string, then the name of the city's Area.
                            // The result overwrites the city field, so it ends up null or empty
                            // when every lookup fails.
                            String county = StringCache.get(details.getCounty());
                            if (TextUtils.isEmpty(county)) {
                                county = AreaDao.getFullNameByCode(taskActivity, details.getCounty());
                                if (TextUtils.isEmpty(county)) {
                                    county = StringCache.get(details.getCity());
                                    if (TextUtils.isEmpty(county)) {
                                        Area area = AreaDao.getAreaByCode(taskActivity, details.getCity());
                                        if (area != null)
                                            county = area.getName();
                                    }
                                }
                            }
                            details.setCity(county);
                            // Times are epoch seconds, since formatTime multiplies them by 1000.
                            // Example: start 1000, end 2000 and now 500 give isBidding 1; now 2500
                            // gives 2; now 1500 leaves isBidding unchanged. A zero at either end
                            // skips all the bidding fields.
                            int nowTime = details.getServiceCurrentTime();
                            int startBidTime = details.getBidTimeStart();
                            int endBidTime = details.getBidTimeEnd();
                            if (!(startBidTime == 0 || endBidTime == 0)) {
                                details.setBiddingTime(formatTime(startBidTime) + "~" + formatTime(endBidTime));
                                if (startBidTime > nowTime) {
                                    details.setIsBidding(1);
                                } else if (endBidTime < nowTime) {
                                    details.setIsBidding(2);
                                }
                            }
                            int startGuardTime = details.getGuardTimeStart();
                            int endGuardTime = details.getGuardTimeEnd();
                            // The viewing time text is set only when both guard times are
                            // non-zero; it does not affect isBidding.
                            if (!(startGuardTime == 0 || endGuardTime == 0))
                                details.setLookingTime(formatTime(startGuardTime) + "~" + formatTime(endGuardTime));
                            result.setData(details);
                        }
                    }
                    // A failed result is returned as it is, so onDetailLoaded can show its text;
                    // only a null result or an exception yields null.
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The int of seconds is widened to long before the multiplication by 1000, so large second
         * values do not overflow int arithmetic.
         */
        public String formatTime(int startBidTime) {
            return DateTimeUtil.formatMinuteDateTime(new Date(((long) startBidTime) * 1000));
        }

        protected void onDetailLoaded(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    WasteDetails details = (WasteDetails) result.getData();
                    if (details != null) {
                        StoreEvent storeEvent = new StoreEvent("TYPE_WASTE_DETAILS");
                        storeEvent.setDetails(details);
                        // Images go to the banner's timed setter only when the list is non-empty;
                        // otherwise the banner keeps its current images.
                        if (details.getImageInfoArrayList() != null && details
                                .getImageInfoArrayList().size() > 0) {
                            imageManager.setImagesWithTimer(details.getImageInfoArrayList());
                        }
                        // The details are routed through handleEvent inside a TYPE_WASTE_DETAILS
                        // StoreEvent.
                        handleEvent(storeEvent);
                    }
                } else if (!TextUtils.isEmpty(result.getText())) {
                    // A failed load with text shows that text in a dialog that finishes the
                    // activity; a failure without text or a null result shows nothing.
                    DialogHelper.showMessageFinish(taskActivity, result.getText());
                }
            }
        }
    }


    /**
     * Event type that can carry loaded details; createEvent builds these without details.
     */
    public class StoreEvent extends Event {
        private WasteDetails details;

        public StoreEvent(String type) {
            super(type);
        }

        public WasteDetails getDetails() {
            return details;
        }

        public void setDetails(WasteDetails details) {
            this.details = details;
        }
    }

}
