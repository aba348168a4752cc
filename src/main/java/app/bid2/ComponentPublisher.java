/*
 * Publishes component listings from an activity and reports the outcome as events. publishDetails
 * and publishComponent each start a background task that sends the details to ChopApi2. On
 * success, each task uploads the first photo directly under the returned product id and starts
 * CCWPublishPhotoService for the remaining photos. The main-thread callback shows a toast or
 * passes the result to ApiClient.handleResult, then posts TYPE_SUCCESS or TYPE_FAILED through
 * postType. A TYPE_PREDICT_TIME DeliveryRequest opens a date picker, which stores an accepted
 * future date in publishTime and posts TYPE_TIME_UPDATES.
 */
package app.bid2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.PublishCompomentDetails;
import com.garnevex.chop.service.CCWPublishPhotoService;

import java.util.ArrayList;
import java.util.Calendar;

import app.action.Action;
import app.api.ApiClient;
import app.api.ChopApi2;
import app.area.AreaDao;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.RecyclableAsyncTask;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import http2.RequestResult;

/**
 * 发布组件事务管理器
 */
public class ComponentPublisher extends BasePresenter {
    /**
     * Used by the date picker, by toasts and string lookups, and by the session lookup in the
     * tasks.
     */
    private Activity activity;
    /**
     * Starts as an empty instance; callers fill it and pass it to publishDetails.
     */
    public PublishCompomentDetails details;
    /**
     * Holds the picked date as year-month-day with a 1-based month and no zero padding, as built
     * in onDateSet.
     */
    private String publishTime;
    /**
     * Only the most recent details task is kept here, so it is the one onDestroy can cancel.
     */
    private PublishDetailsTask publishTask;

    public ComponentPublisher(Activity activity) {
        this.activity = activity;
        this.details = new PublishCompomentDetails();
    }

    @Override
    public Event createEvent(String type) {
        return new ComponentMessage(type);
    }

    @Override
    public void handleEvent(Action action) {
        // Actions that are not DeliveryRequest instances, and DeliveryRequest types other than
        // TYPE_PREDICT_TIME, are ignored.
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder requestBuilder = (DeliveryRequest.DeliveryRequestBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_PREDICT_TIME":
                    showDatePicker();
                    break;
            }
        }
    }


    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void publishDetails(Activity activity, PublishCompomentDetails details) {
        // Each call overwrites publishTask without cancelling the previous task, so an earlier
        // task keeps running after onDestroy.
        publishTask = new PublishDetailsTask(activity, details);
        publishTask.executeTask();
    }

    public void publishComponent(Activity activity, ComponentDetails details) {
        // The task lives only in a local variable, so onDestroy has no reference to cancel it.
        ComponentPublishTask componentPublishTask = new ComponentPublishTask(activity, details);
        componentPublishTask.executeTask();
    }


    public void showDatePicker() {
        // The dialog opens on the current date, and Calendar.MONTH is 0-based, as DatePickerDialog
        // expects.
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
                        // Listeners then read the new value through getPublishTime.
                        postType("TYPE_TIME_UPDATES");
                    } else {
                        // A picked date whose parsed time is not later than now is rejected, and
                        // publishTime keeps its old value.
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
        // cancel(true) lets a running request be interrupted; clearing the field drops the
        // reference to the finished task.
        if (publishTask != null) {
            publishTask.cancel(true);
            publishTask = null;
        }
    }

    /**
     * 发布组件信息并上传图片
     * */
    private class ComponentPublishTask extends RecyclableAsyncTask<Void, Void, RequestResult> {
        /**
         * Stays null when the one-argument constructor is used; doInBackground then throws on the
         * first access, and the catch turns that into a null result.
         */
        private ComponentDetails details;

        public ComponentPublishTask(Activity activity) {
            super(activity);
        }

        public ComponentPublishTask(Activity activity, ComponentDetails details) {
            super(activity);
            this.details = details;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            RequestResult requestResult = null;
            try {
                // The session is read only to get the current user id for the photo upload.
                PreferenceStore store = SessionResolver.getSession(activity);
                requestResult = ChopApi2.saveMallProduct(activity, details);
                if (requestResult != null && requestResult.isSuccess()) {
                    // The returned data is cast to String as the product id; any other type throws
                    // ClassCastException, and the catch turns that into a null result.
                    String productId = (String) requestResult.getData();
                    if (details.getmPhotoList() != null && !details.getmPhotoList().isEmpty()) {
                        // The first photo is uploaded inline on this background thread with type
                        // code "5" and index 1, before the result is returned.
                        CCWPublishPhotoService.uploadPhoto(activity, UserSession.getCurrentUserId(store), productId, "5", details.getmPhotoList().get(0), 1);
                        if (details.getmPhotoList().size() > 1) {
                            // A copy is made so that removing the first path does not change the
                            // caller's photo list.
                            ArrayList<String> pics = new ArrayList<String>(details.getmPhotoList());
                            pics.remove(0);
                            Intent p = new Intent(activity, CCWPublishPhotoService.class);
                            p.putExtra("contant_type", "5");
                            p.putExtra("constant_id", productId);
                            // Index 2 makes the service number the remaining photos after the one
                            // already uploaded.
                            p.putExtra("contant_index", 2);
                            p.putStringArrayListExtra("constant_data", pics);
                            activity.startService(p);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                requestResult = null;
            }
            return requestResult;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.publish_success));
                    postType("TYPE_SUCCESS");
                } else {
                    ApiClient.handleResult(activity, result);
                    postType("TYPE_FAILED");
                }
            } else {
                ApiClient.handleResult(activity, result);
            }
        }
    }

    /**
     * 发布组件详单并上传图片
     */
    private class PublishDetailsTask extends RecyclableAsyncTask<Void, Void, RequestResult> {
        /**
         * Stays null when the one-argument constructor is used, which makes doInBackground fail
         * into a null result.
         */
        private PublishCompomentDetails details;

        public PublishDetailsTask(Activity activity, PublishCompomentDetails details) {
            super(activity);
            this.details = details;
        }

        public PublishDetailsTask(Activity activity) {
            super(activity);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            RequestResult requestResult = null;
            try {
                PreferenceStore store = SessionResolver.getSession(activity);
                // When the province is blank, it is filled from the parent code (getPid) of the
                // city's Area record; if no area matches the city code, the province stays blank.
                if (TextUtils.isEmpty(details.getProvince())) {
                    Area city = AreaDao.getAreaByCode(activity, details.getCity());
                    if (city != null) {
                        details.setProvince(city.getPid());
                    }
                }
                // The details are sent only after that fill-in, so the request carries the derived
                // province.
                requestResult = ChopApi2.publishProductParts(activity, details);
                if (requestResult != null && requestResult.isSuccess()) {
                    String productId = (String) requestResult.getData();
                    if (details.getmPhotoList() != null && !details.getmPhotoList().isEmpty()) {
                        // Uses type code "ljw" for both the inline upload and the service intent,
                        // unlike ComponentPublishTask, which uses "5".
                        CCWPublishPhotoService.uploadPhoto(activity, UserSession.getCurrentUserId(store), productId, "ljw", details.getmPhotoList().get(0), 1);
                        if (details.getmPhotoList().size() > 1) {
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
                // The normal path returns here; the final return is reached only after the catch
                // has set the result to null.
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
            if (result != null) {
                if (result.isSuccess()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.publish_success));
                    postType("TYPE_SUCCESS");
                } else {
                    ApiClient.handleResult(activity, result);
                    postType("TYPE_FAILED");
                }
            } else {
                ApiClient.handleResult(activity, result);
            }
        }
    }

    /**
     * Built by createEvent for this presenter's events; it carries only the type string.
     */
    public class ComponentMessage extends Event {

        public ComponentMessage(String type) {
            super(type);
        }
    }
}
