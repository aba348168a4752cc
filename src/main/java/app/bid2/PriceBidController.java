/*
 * Gathers bid settings into a shared ChopPrice and submits them either as a single bid or as a
 * whole-car bid. Three option lists are shown in one reused selection popup. Each choice writes
 * its field into price and is passed back to handleEvent as a PriceAction. handleEvent turns
 * DeliveryRequest types into popups or BidTask runs. The task reports results through PriceAction
 * or posted TYPE_SUCCESS and TYPE_FAILED events.
 */
package app.bid2;

import android.app.Activity;

import app.action.Action;
import app.api.ChopApi;
import app.bid.DeliveryRequest;
import app.bid.DeliveryRequest.DeliveryRequestBuilder;
import app.task.RecyclableAsyncTask;
import app.util.DialogHelper;
import app.util.SelectionPopup;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopPrice;
import http2.RequestResult;

public class PriceBidController extends BasePresenter {

    /**
     * Filled in by popup selections and sent by both submit paths.
     */
    public ChopPrice price;
    private Activity activity;
    /**
     * A single popup instance is created lazily and reused for every option list.
     */
    private SelectionPopup carWayDialog;
    /**
     * Newest bid task, which onDestroy cancels.
     */
    private BidTask bidTask;

    public PriceBidController(Activity activity) {
        this.activity = activity;
        price = new ChopPrice();
    }

    /**
     * handleEvent passes the builder's timestamp as value.
     */
    public void sendBidInfo(ChopPrice price, long value) {
        bidTask = new BidTask(activity, price, value, "TYPE_SEND_BIDIFO");
        bidTask.executeTask();
    }

    /**
     * 整车竞标
     */
    public void sendWholePrice() {
        // Submits the controller's own price field rather than a passed-in one.
        bidTask = new BidTask(activity, price, "TYPE_WHOLE_PRICE");
        bidTask.executeTask();
    }

    @Override
    public Event createEvent(String type) {
        return new PriceAction(type);
    }

    @Override
    public void handleEvent(Action action) {
        String type = action.getType();
        if (action instanceof DeliveryRequest) {
            // Only the TYPE_SEND_BIDIFO case reads the builder.
            DeliveryRequestBuilder builder = (DeliveryRequestBuilder) action.getData();
            switch (type) {
                case "TYPE_CAR_WAY":
                    showCarWayDialog();
                    break;
                case "TYPE_CAR_CANCEL":
                    showCancelDialog();
                    break;
                case "TYPE_PREDICT_TIME":
                    showTimeDialog();
                    break;
                case "TYPE_SEND_BIDIFO":
                    sendBidInfo(price, builder.getTimestamp());
                    break;
                case "TYPE_WHOLE_PRICE":
                    sendWholePrice();
                    break;
            }
        }
    }

    /**
     * 拆车方式
     */
    public void showCarWayDialog() {
        // Option texts come from a string array resource, and the chosen index refers into this
        // array.
        String[] chop_car_way = activity.getResources().getStringArray(
                R.array.chop_car_way);
        showOptions(chop_car_way, "TYPE_CAR_WAY");
    }

    /**
     * 是否需要拆迁
     */
    public void showCancelDialog() {
        String[] cancel_way = activity.getResources().getStringArray(
                R.array.chop_cancel_way);
        showOptions(cancel_way, "TYPE_CAR_CANCEL");
    }

    /**
     * 预计提车时间
     */
    public void showTimeDialog() {
        String[] time = activity.getResources().getStringArray(R.array.chop_time);
        showOptions(time, "TYPE_PREDICT_TIME");
    }


    /**
     * Logistics mode and cancel procedures store the chosen index, while expected time stores the
     * option text. For example, picking index 2 of the time list sets expectedTime to options[2].
     * In every case the same text becomes the action label.
     */
    public void showOptions(final String[] options, final String type) {
        if (carWayDialog == null) {
            carWayDialog = new SelectionPopup(activity);
        }
        carWayDialog.showSelectionByCount(activity.getCurrentFocus(), options, new SelectionPopup.SelectListener() {
            @Override
            public void onSelect(int which) {
                if (type.equals("TYPE_CAR_WAY")) {
                    price.setLogisticsMode(which);
                } else if (type.equals("TYPE_CAR_CANCEL")) {
                    price.setCancelProcedures(which);
                } else if (type.equals("TYPE_PREDICT_TIME")) {
                    price.setExpectedTime(options[which]);
                }
                PriceAction action = new PriceAction(type);
                action.setLabel(options[which]);
                handleEvent(action);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bidTask != null) {
            bidTask.cancel(true);
            bidTask = null;
        }
    }


    /**
     * Background request for one of the two bid kinds, chosen by bidType.
     */
    private class BidTask extends RecyclableAsyncTask {

        private ChopPrice price;

        private long bidValue;

        private String bidType;

        @Override
        protected Object doInBackground(Object[] params) {
            return request((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((RequestResult) result);
        }

        public BidTask(Activity activity) {
            super(activity);
        }

        /**
         * 竞标
         */
        public BidTask(Activity activity, ChopPrice price, long bidValue, String type) {
            super(activity);
            this.price = price;
            this.bidValue = bidValue;
            this.bidType = type;
        }

        /**
         * 整车竞标
         */
        public BidTask(Activity activity, ChopPrice price, String type) {
            super(activity);
            this.price = price;
            this.bidType = type;
        }

        /**
         * Calls the API with the outer activity. It returns null for an exception, a null response
         * or an unknown bidType.
         */
        protected RequestResult request(Void... params) {
            RequestResult result = null;
            try {
                if (bidType.equals("TYPE_SEND_BIDIFO")) {//发送竞标信息
                    result = ChopApi.saveProductBid(activity, price, bidValue);
                    if (result != null) {
                        return result;
                    }
                } else if (bidType.equals("TYPE_WHOLE_PRICE")) {//整车竞标
                    result = ChopApi.saveAllCarAuctioningBid(activity, price);
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A null result ends after the base handling, without a message or an event.
         */
        protected void onResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (bidType.equals("TYPE_SEND_BIDIFO")) {//竞标
                    if (result.isSuccess()) {
                        // A successful single bid returns its id as an Integer. That id travels in
                        // a TYPE_SUCCESS PriceAction through handleEvent instead of being posted.
                        int bidId = (Integer) result.getData();
                        PriceAction action = new PriceAction("TYPE_SUCCESS");
                        action.setValue(bidId);
                        handleEvent(action);
                        ToastUtil.showToast(activity, activity.getString(R.string.send_success));
                    } else {
                        DialogHelper.showMessageNoCancel(activity, result.getText());
                        postType("TYPE_FAILED");
                    }
                } else if (bidType.equals("TYPE_WHOLE_PRICE")) {//整车竞标
                    // A whole-car bid shows a fixed success toast and posts TYPE_SUCCESS. On
                    // failure it shows the server text and posts TYPE_FAILED.
                    if (result.isSuccess()) {
                        ToastUtil.showToast(activity, "竞价成功");
                        postType("TYPE_SUCCESS");
                    } else {
                        ToastUtil.showToast(activity, result.getText());
                        postType("TYPE_FAILED");
                    }
                }
            }
        }
    }


    /**
     * Event that can carry a bid id in value and the chosen option text in label.
     */
    public class PriceAction extends Event {

        private int value;

        private String label;

        public PriceAction(String type) {
            super(type);
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

    }
}
