/*
 * Sends a message about an item on a background task and reports the outcome. A TYPE_SUCCESS
 * DeliveryRequest calls send with the builder's timestamp as the item id and its query as the
 * text. The task calls ChopApi2.sendProductBid. On the main thread, a success shows a toast and
 * posts TYPE_SUCCESS. A failure goes to ApiClient and posts TYPE_FAILED. The session is read once
 * in the constructor and supplies the user id for every send.
 */
package app.bid2;

import android.app.Activity;

import com.garnevex.chop.R;

import app.action.Action;
import app.api.ApiClient;
import app.api.ChopApi2;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.RecyclableAsyncTask;
import app.util2.ToastUtil;
import http2.RequestResult;

public class MessageSender extends BasePresenter {
    private Activity activity;
    private PreferenceStore session;
    private SendTask sendTask;

    public class SendEvent extends Event {
        public SendEvent(String typeId) {
            super(typeId);
        }
    }

    public MessageSender(Activity activity) {
        super();
        this.activity = activity;
        this.session = SessionResolver.getSession(this.activity);
    }

    public void send(long itemId, String message) {
        // Each call replaces sendTask without cancelling the earlier task, so onDestroy can cancel
        // only the latest send.
        sendTask = new SendTask(activity, itemId, message, UserSession.getUserIdAsInt(session));
        sendTask.executeTask();
    }

    @Override
    public Event createEvent(String typeId) {
        return new SendEvent(typeId);
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest) {
            DeliveryRequest request = (DeliveryRequest) action;
            DeliveryRequest.DeliveryRequestBuilder content = request.getData();
            switch (action.getType()) {
                case "TYPE_SUCCESS":
                    send(content.getTimestamp(), content.getQuery());
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendTask != null) {
            sendTask.cancel(true);
            sendTask = null;
        }
    }

    private class SendTask extends RecyclableAsyncTask<Void, Void, RequestResult> {
        private long id;
        private String content;
        /**
         * Receives the session user id from send and is passed as the first argument to
         * sendProductBid.
         */
        private int role;

        public SendTask(Activity activity, long id, String content, int role) {
            super(activity);
            this.id = id;
            this.content = content;
            this.role = role;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            try {
                RequestResult result = ChopApi2.sendProductBid(activity, role, id, content);
                // The result is returned only when it is non-null. Exceptions and null results
                // both end in null.
                if(result!=null)
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            // A null result, from an exception or an empty response, shows nothing and posts no
            // event.
            if (result != null) {
                if (result.isSuccess()) {
                    ToastUtil.show(activity, activity.getString(R.string.send_success));
                    postType("TYPE_SUCCESS");
                }else{
                    ApiClient.handleResult(activity,result);
                    postType("TYPE_FAILED");
                }
            }
        }
    }
}
