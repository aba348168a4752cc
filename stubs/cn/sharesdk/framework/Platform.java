/*
 * Stand-in for ShareSDK's Platform (served by no registry): one sign-in and sharing platform
 * (Wechat, SinaWeibo). No platform service is rebuilt: a sign-in (showUser) or a share reports to
 * the listener as when the user cancels, unless a test has set an answer on ShareSDK
 * (setTestSignIn, setTestShareResult).
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

    /** The action of showUser: sign in if needed, then read the user's profile. */
    public static final int ACTION_USER_INFO = 8;

    /** The action of a share. */
    public static final int ACTION_SHARE = 9;

    /** What a share sends. */
    public static class ShareParams {
        /**
         * Only a title and a text are carried, unlike ShareSDK's ShareParams, which also carries
         * images, links and the share type.
         */
        private String title;
        private String text;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }
    }

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** True while an account is signed in here. */
    public boolean isValid() {
        return !TextUtils.isEmpty(db.getToken());
    }

    public void removeAccount() {
        db.set(null, null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true: sign in through the web page rather than the platform's app. */
    public void SSOSetting(boolean disable) {
        // The flag is stored but never read, so sign-in acts the same either way, whereas
        // ShareSDK's SSOSetting(true) makes sign-in go through the web page.
        ssoDisabled = disable;
    }

    /** Signs in if needed and reads the user's profile; the answer goes to the listener. */
    public void showUser(String account) {
        String[] user = ShareSDK.testSignIn();
        if (user == null) {
            if (listener != null) {
                listener.onCancel(this, ACTION_USER_INFO);
            }
            return;
        }
        db.set(user[0], user[1], user[2], user[3]);
        if (listener != null) {
            HashMap<String, Object> res = new HashMap<String, Object>();
            res.put("id", user[0]);
            res.put("nickname", user[2]);
            res.put("icon", user[3]);
            listener.onComplete(this, ACTION_USER_INFO, res);
        }
    }

    /** Shares params here; the answer goes to callback. */
    public void share(ShareParams params, PlatformActionListener callback) {
        if (callback == null) {
            return;
        }
        if (getName().equals(ShareSDK.testShareResult())) {
            callback.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        } else {
            callback.onCancel(this, ACTION_SHARE);
        }
    }
}
