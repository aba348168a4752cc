/*
 * Watches request results for the session-expired error number; when it appears, the user is
 * logged out and the logout dialog is shown. ApiClient calls handleErrno directly after
 * synchronous requests. For async requests, wrapCallback puts one of three delegating listeners in
 * front of the caller's callback, and each listener checks the error number before passing the
 * result on.
 */
package app.api;

import android.content.Context;

import app.session.UserSession;

import http2.CacheCallback;
import http2.RequestResult;
import http2.ResultCallback;
import http2.SuccessCallback;
import http2.TextCallback;

import org.json.JSONObject;

class ErrnoHandler {

    /**
     * This is the only error number acted on; all others are ignored.
     */
    private static final int ERRNO_SESSION_EXPIRED = -407;

    public static void handleErrno(Context context, int errno) {
        if (errno == ERRNO_SESSION_EXPIRED) {
            UserSession.logout(context);
            UserSession.showLogoutDialog(context);
        }
    }

    /**
     * The instanceof checks run in order, so a callback implementing several interfaces gets the
     * CacheCallback wrapper. A callback of any other type yields null, just like a null callback.
     */
    public static ResultCallback wrapCallback(Context context, ResultCallback callback) {
        if (callback == null) {
            return null;
        }
        if (callback instanceof CacheCallback) {
            return new ResponseErrnoListener(context, (CacheCallback) callback);
        }
        if (callback instanceof SuccessCallback) {
            return new ResultErrnoListener(context, (SuccessCallback) callback);
        }
        if (callback instanceof TextCallback) {
            return new JsonErrnoListener(context, (TextCallback) callback);
        }
        return null;
    }

    public static class ResponseErrnoListener implements CacheCallback {

        private final CacheCallback delegate;
        private final Context context;

        public ResponseErrnoListener(Context context, CacheCallback listener) {
            this.delegate = listener;
            this.context = context;
        }

        @Override
        public void onSuccess(RequestResult result) {
            // handleErrno runs before the delegate, so the logout has already happened when the
            // caller handles the result. A null result is passed on without a check.
            if (result != null) {
                int errno = result.getErrorNo();
                ErrnoHandler.handleErrno(context, errno);
            }
            delegate.onSuccess(result);
        }

        @Override
        public void onCacheHit(RequestResult result) {
            // Cached results are forwarded with no error-number check.
            delegate.onCacheHit(result);
        }

    }

    public static class ResultErrnoListener implements SuccessCallback {

        private final SuccessCallback delegate;
        private final Context context;

        public ResultErrnoListener(Context context, SuccessCallback listener) {
            this.delegate = listener;
            this.context = context;
        }

        @Override
        public void onSuccess(RequestResult result) {
            if (result != null) {
                int errno = result.getErrorNo();
                ErrnoHandler.handleErrno(context, errno);
            }
            delegate.onSuccess(result);
        }

    }

    public static class JsonErrnoListener implements TextCallback {

        private final TextCallback delegate;
        private final Context context;

        public JsonErrnoListener(Context context, TextCallback listener) {
            this.delegate = listener;
            this.context = context;
        }

        @Override
        public void onTextSuccess(String result) {
            // With a null delegate, the text is dropped. Text that is not a JSON object is logged
            // and still forwarded. optInt gives 0 when errno is not numeric, which causes no
            // logout.
            if (delegate != null) {
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json != null && json.has("errno")) {
                            int errno = json.optInt("errno");
                            ErrnoHandler.handleErrno(context, errno);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                delegate.onTextSuccess(result);
            }
        }
    }

}
