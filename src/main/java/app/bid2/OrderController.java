/*
 * Drives a product detail screen. It loads the detail record, adds an order to the cart, and saves
 * or removes the item from the collection. handleEvent maps DeliveryRequest types to these
 * actions. Each action runs as a dialog-backed task whose result is reported by posting a type or,
 * for details, by a ComponentAction passed back through handleEvent. Loaded details also fill the
 * image banner. A detail load turns the county or city code into an area name before the UI sees
 * it.
 */
package app.bid2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.action.Action;
import app.api.CartOrderApi;
import app.api.ChopApi2;
import app.api.CollectionApi;
import app.area.AreaDao;
import app.bid.DeliveryRequest;
import app.bid.DeliveryRequest.DeliveryRequestBuilder;
import app.chop.helper.BannerView;
import app.chop.helper.DetailsMenuPopup;
import app.chop.helper.StringCache;
import app.task.DialogAsyncTask;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import http2.RequestResult;

public class OrderController extends BasePresenter {

    private BaseFluxActivity activity;

    /**
     * Order being assembled on this screen; the constructor creates it empty.
     */
    public MakeOrder order;

    /**
     * Created and initialised in the constructor, then fed product images when details arrive.
     */
    private BannerView imageBanner;

    /**
     * Holds only the detail-load task, which onDestroy cancels. Add-to-cart tasks are not stored
     * here.
     */
    private OrderTask orderTask;

    /**
     * Launch intent, passed on to the detail popup.
     */
    private Intent intent;

    private DetailsMenuPopup detailView;

    private DetailsMenuPopup componentInfo;

    /**
     * Most recent collect or uncollect task, cancelled when a new toggle starts.
     */
    private StoreTask storeTask;

    public BannerView getImageBanner() {
        return imageBanner;
    }

    /**
     * Builds the order, banner and detail popup up front, so the getters and show/hide methods
     * have objects to work on.
     */
    public OrderController(BaseFluxActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
        order = new MakeOrder();
        imageBanner = new BannerView(activity);
        detailView = new DetailsMenuPopup(activity, intent, 2);
        imageBanner.initHomeBanner();
    }

    /**
     * Returns null only if the banner is missing.
     */
    public View getView() {
        return imageBanner != null ? imageBanner.getBannerView() : null;
    }

    public void hideDetail() {
        if (detailView != null) {
            detailView.dismiss();
        }
    }

    public void showDetail(ComponentDetails component, int count) {
        if (detailView != null) {
            detailView.showDetailsMenu(component, count);
        }
    }

    /**
     * The builder's timestamp is passed as the item id for the collect and uncollect cases.
     */
    @Override
    public void handleEvent(Action action) {
        String type = action.getType();
        if (action instanceof DeliveryRequest) {
            DeliveryRequestBuilder builder = (DeliveryRequestBuilder) action.getData();
            switch (type) {
                case "TYPE_ADDSHOPPINGCAR":
                    addToCart((MakeOrder) builder.getTarget());
                    break;
                case "TYPE_STORE":
                    toggleStore(true, builder.getTimestamp());
                    break;
                case "TYPE_CANCEL_STORE":
                    toggleStore(false, builder.getTimestamp());
                    break;
            }

        }
    }

    @Override
    public Event createEvent(String type) {
        return new ComponentAction(type);
    }


    /**
     * The task type stays at its default of 0 here, which selects the detail branch of OrderTask.
     */
    public void loadDetails(long productId, long storeId) {
        orderTask = new OrderTask(activity, productId, storeId);
        orderTask.executeTask();
    }

    /**
     * Task type 1 selects the cart branch. The task is started without being stored.
     */
    public void addToCart(MakeOrder order) {
        new OrderTask(activity, order, 1).executeTask();
    }

    /**
     * Cancelling the previous task first means only the latest toggle reports its result.
     */
    private void toggleStore(boolean isSave, long goodId) {
        if (storeTask != null) {
            storeTask.cancel(true);
            storeTask = null;
        }
        storeTask = new StoreTask(activity, isSave, goodId);
        storeTask.executeTask();
    }

    private void cancelStore() {
        postType("TYPE_CANCEL_STORE");
    }


    /**
     * Event carrying loaded product details and an optional tag.
     */
    public class ComponentAction extends Event {

        private ComponentDetails details;

        private String tag;

        public ComponentAction(String type) {
            super(type);
        }

        public ComponentDetails getDetails() {
            return details;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setDetails(ComponentDetails details) {
            this.details = details;
        }
    }

    /**
     * Cancels a detail load that is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orderTask != null) {
            orderTask.cancel(true);
            orderTask = null;
        }
    }


    /**
     * A single task class with two modes: taskType 1 adds an order to the cart, and any other
     * value loads product details for productId and storeId.
     */
    private class OrderTask extends DialogAsyncTask<Void, Void, Object> {

        private long productId;

        private long storeId;

        private MakeOrder order;

        private int taskType;

        public OrderTask(Activity activity, long productId, long storeId) {
            super(activity);
            this.productId = productId;
            this.storeId = storeId;
        }

        public OrderTask(Activity activity, MakeOrder order, int type) {
            super(activity);
            this.taskType = type;
            this.order = order;
        }

        @Override
        protected Object doInBackground(Void... params) {
            return request(params);
        }

        /**
         * Returns the raw result, or null on an exception or a null cart response.
         */
        protected Object request(Void... params) {
            RequestResult result = null;
            try {
                if (taskType != 1) {
                    result = ChopApi2.loadMallProductDetail(taskActivity, productId,
                            storeId);
                    if (result != null && result.isSuccess()) {
                        // 获取配件详情
                        ComponentDetails details = (ComponentDetails) result
                                .getData();
                        // Resolves the area name in four steps: cached county text, then the full
                        // name from AreaDao for the county code, then cached city text, then the
                        // name of the Area for the city code. The first non-empty value wins.
                        if (null != details) {
                            String areaName = StringCache.get(details
                                    .getCounty());
                            if (TextUtils.isEmpty(areaName)) {
                                areaName = AreaDao.getFullNameByCode(taskActivity,
                                        details.getCounty());
                                if (TextUtils.isEmpty(areaName)) {
                                    areaName = StringCache.get(details
                                            .getCity());
                                    if (TextUtils.isEmpty(areaName)) {
                                        Area area = AreaDao.getAreaByCode(
                                                taskActivity, details.getCity());
                                        if (area != null) {
                                            areaName = area.getName();
                                        }
                                    }
                                }
                            }
                            // The resolved name replaces the city field even when every lookup
                            // came back empty.
                            details.setCity(areaName);
                            result.setData(details);
                        }
                    }
                    // A failed detail result is still returned, so onPostExecute can show the
                    // server text.
                    return result;
                } else {
                    result = CartOrderApi.addToCart(taskActivity, order);
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Base handling runs first, and a null result skips everything else.
            super.onPostExecute(result);
            if (result != null) {
                RequestResult result2 = (RequestResult) result;
                // A failed add-to-cart shows a busy toast when the server text is empty; otherwise
                // the text appears in a dialog with no cancel button.
                if (taskType == 1) {
                    if (result2.isSuccess()) {
                        postType("TYPE_ADDSHOPPINGCAR");
                    } else {
                        if (TextUtils.isEmpty(result2.getText())) {
                            ToastUtil.showToast(taskActivity,
                                    taskActivity.getString(R.string.system_is_busy));
                        } else {
                            DialogHelper.showMessageNoCancel(taskActivity,
                                    result2.getText());
                        }
                    }
                } else {
                    // Images reach the banner only when the list is non-empty. The details
                    // themselves travel as a TYPE_COMPONENT_DETAILS action through handleEvent.
                    if (result2.isSuccess()) {
                        ComponentDetails details = (ComponentDetails) result2
                                .getData();
                        if (details != null) {
                            ComponentAction action = new ComponentAction("TYPE_COMPONENT_DETAILS");
                            action.setDetails(details);
                            if (details.getImages() != null
                                    && details.getImages().size() > 0) {
                                imageBanner.setImagesWithTimer(details
                                        .getImages());
                            }
                            handleEvent(action);
                        }
                    } else {
                        if (TextUtils.isEmpty(result2.getText())) {
                            ToastUtil.showToast(taskActivity,
                                    taskActivity.getString(R.string.system_is_busy));
                        } else {
                            // A failed detail load shows its server text through
                            // showMessageFinish, unlike the cart path, which uses
                            // showMessageNoCancel.
                            DialogHelper.showMessageFinish(taskActivity,
                                    result2.getText());
                        }
                    }
                }
            }
        }

    }

    /**
     * Saves or removes one item in the user's collection and reports the outcome.
     */
    protected class StoreTask extends DialogAsyncTask {

        private boolean isSave;

        private long itemId;

        public StoreTask(Activity activity, boolean isSave, long itemId) {
            super(activity);
            this.isSave = isSave;
            this.itemId = itemId;
        }

        /**
         * The untyped params are cast to Void[] before the typed request runs.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return request((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((RequestResult) result);
        }

        protected RequestResult request(Void... params) {
            // With no activity the request is skipped and handleResult shows the network error
            // toast.
            if (taskActivity == null)
                return null;
            // The last argument is 1 to save and 0 to remove.
            RequestResult result = CollectionApi.collectProduct(taskActivity, itemId, 2,
                    isSave ? 1 : 0);
            return result;
        }

        /**
         * Base handling runs first. On success it posts the type matching the action, and the
         * server text is shown as a toast whether or not the call succeeded.
         */
        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    postType(isSave ? "TYPE_STORE"
                            : "TYPE_CANCEL_STORE");
                }
                ToastUtil.showToast(taskActivity, result.getText());
            } else {
                ToastUtil.showToast(taskActivity, "网络错误");
            }
        }
    }

}
