/*
 * Publishes waste listings from a BaseFluxActivity and reports the outcome as events. publishWaste
 * runs a background task that fills a blank province from the city's area record, sends the
 * details through WasteRequests.saveWasteInfo, and uploads photos under the returned id with the
 * "flw" type code. The main-thread callback shows success or failure feedback, then posts
 * TYPE_SUCCESS or TYPE_FAILED. A TYPE_PREDICT_TIME DeliveryRequest opens a date picker, which
 * stores an accepted future date in publishTime and posts TYPE_TIME_UPDATE.
 */
package app.bid2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.service.CCWPublishPhotoService;
import com.garnevex.chop.ui.base.BaseFluxActivity;

import java.util.ArrayList;
import java.util.Calendar;

import app.action.Action;
import app.api.WasteRequests;
import app.area.AreaDao;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.RecyclableAsyncTask;
import app.util.DialogHelper;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import http2.RequestResult;

/**
 * 发布废料事务管理器
 */
public class WastePublisher extends BasePresenter {
    /**
     * Has the same value as the "flw" literals used for photo uploads in WastePublishTask.
     */
    public static final String WASTE_TYPE = "flw";
    /**
     * Public and replaceable by callers, which is why getDetails recreates it when null.
     */
    public WasteDetails details;
    private BaseFluxActivity activity;
    private String publishTime;
    /**
     * Holds only the latest task; publishWaste overwrites it without cancelling an earlier one.
     */
    private WastePublishTask publishTask;

    public WastePublisher(BaseFluxActivity activity) {
        this.activity = activity;
        this.details = new WasteDetails();
    }

    public WasteDetails getDetails() {
        // A null field is replaced with a new empty WasteDetails, so callers never get null from
        // here.
        if (details == null) {
            details = new WasteDetails();
        }
        return details;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    @Override
    public Event createEvent(String type) {
        return new WasteMessage(type);
    }

    @Override
    public void handleEvent(Action action) {
        // Actions that are not DeliveryRequest instances, and other types, are ignored.
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder requestBuilder = (DeliveryRequest.DeliveryRequestBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_PREDICT_TIME":
                    showDatePicker();
                    break;
            }
        }
    }


    public void publishWaste(Activity activity, WasteDetails details) {
        publishTask = new WastePublishTask(activity, details);
        publishTask.executeTask();
    }

    public void showDatePicker() {
        Calendar c = Calendar.getInstance();
        DatePickerDialog dp = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (year != 0 && (monthOfYear + 1) != 0 && dayOfMonth != 0) {
                    // The time checked against now is parsed from the picked day plus one, while
                    // the value stored below uses the picked day itself.
                    long time = DateTimeUtil.parseDateMillis(year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth + 1));  //获得用户选择的时间
                    if (time > System.currentTimeMillis()) {
                        // monthOfYear is 0-based, so the +1 stores January as 1.
                        setPublishTime(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        postType("TYPE_TIME_UPDATE");
                    } else {
                        // A picked date whose parsed time is not later than now only shows the
                        // time_out toast; publishTime keeps its old value.
                        ToastUtil.showToast(activity, activity.getString(R.string.time_out));
                    }
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dp.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) lets a running request be interrupted, and the reference is then dropped.
        if (publishTask != null) {
            publishTask.cancel(true);
            publishTask = null;
        }
    }

    /**
     * 发布废料并上传图片
     */
    private class WastePublishTask extends RecyclableAsyncTask<Void, Void, RequestResult> {
        private WasteDetails details;

        public WastePublishTask(Activity activity, WasteDetails details) {
            super(activity);
            this.details = details;
        }

        public WastePublishTask(Activity activity) {
            super(activity);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            RequestResult requestResult = null;
            try {
                PreferenceStore store = SessionResolver.getSession(activity);
                // When the province is blank, it is filled from the parent code (getPid) of the
                // city's Area record; if no city matches, it stays blank.
                if (TextUtils.isEmpty(details.getProvince())) {
                    Area city = AreaDao.getAreaByCode(activity, details.getCity());
                    if (city != null) {
                        details.setProvince(city.getPid());
                    }
                }
                requestResult = WasteRequests.saveWasteInfo(activity, details);
                // The returned data is read without a success check; a null requestResult throws
                // here, and the catch turns that into a null result.
                String productId = (String) requestResult.getData();
                if (details.getmPhotoList() != null && !details.getmPhotoList().isEmpty()) {
                    // Photos are uploaded whenever the list is non-empty: the first inline with
                    // index 1, the rest through the service starting at index 2.
                    CCWPublishPhotoService.uploadPhoto(activity, UserSession.getCurrentUserId(store), productId, "flw", details.getmPhotoList().get(0), 1);
                    if (details.getmPhotoList().size() > 1) {
                        // Copying the list keeps the caller's photo list unchanged when the first
                        // path is removed.
                        ArrayList<String> pics = new ArrayList<String>(details.getmPhotoList());
                        pics.remove(0);
                        Intent p = new Intent(activity, CCWPublishPhotoService.class);
                        p.putExtra("contant_type", "flw");
                        p.putExtra("constant_id", productId);
                        p.putExtra("contant_index", 2);
                        p.putStringArrayListExtra("constant_data", pics);
                        activity.startService(p);
                    }
                }
                return requestResult;
            } catch (Exception e) {
                e.printStackTrace();
                requestResult = null;
            }
            return requestResult;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // A null result shows the generic busy toast and posts a failure event.
            if (result != null) {
                if (result.isSuccess()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.publish_success));
                    postType("TYPE_SUCCESS");
                } else {
                    // A failure with empty text gets the generic system_is_busy toast; otherwise
                    // the server text is shown through DialogHelper.showMessageNoCancel.
                    if (TextUtils.isEmpty(result.getText())) {
                        ToastUtil.showToast(activity, R.string.system_is_busy);
                    } else {
                        DialogHelper.showMessageNoCancel(activity, result.getText());
                    }
                    postType("TYPE_FAILED");
                }
            } else {
                ToastUtil.showToast(activity, R.string.system_is_busy);
                postType("TYPE_FAILED");
            }
        }
    }

    public class WasteMessage extends Event {

        public WasteMessage(String type) {
            super(type);
        }
    }
}
