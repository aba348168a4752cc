/*
 * Stand-in for the Hyphenate help desk SDK's ChatClient (served by no registry). The help desk
 * service is not rebuilt: accounts made with createAccount are kept in memory, and the logged-in
 * user is kept locally (in the app's preferences once init has a context), so that
 * isLoggedInBefore reads back log in and log out. Log in takes any non-empty name and password.
 * The callbacks are called before the call returns.
 */
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class ChatClient {

    /** Told of connection changes (none happen here). */
    public interface ConnectionListener {
    }

    /** The settings of the client. */
    public static class Options {
        private String appkey;
        private String tenantId;
        private String mipushAppId;
        private String mipushAppKey;

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public void setTenantId(String tenantId) {
            this.tenantId = tenantId;
        }

        public void setMipushConfig(String appId, String appKey) {
            this.mipushAppId = appId;
            this.mipushAppKey = appKey;
        }
    }

    /** The code of an account call with an empty or bad name. */
    public static final int ERROR_ILLEGAL_USER_NAME = 205;
    /** The code of createAccount for a name that is taken. */
    public static final int ERROR_USER_ALREADY_EXIST = 203;

    private static final String PREFS = "helpdesk_stand_in";
    private static final String KEY_USER = "current_user";

    private static final ChatClient INSTANCE = new ChatClient();

    private final ChatManager chat = new ChatManager();
    private final Map<String, String> accounts = new HashMap<String, String>();
    private Context context;
    private Options options;
    private boolean debugMode;
    private String currentUser;

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(Context context, Options options) {
        if (context == null || options == null) {
            return false;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
        currentUser = prefs().getString(KEY_USER, null);
        return true;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public ChatManager getChat() {
        return chat;
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /** The logged-in user's name, or null. */
    public synchronized String currentUser() {
        return currentUser;
    }

    public void createAccount(String username, String password, Callback callback) {
        int code = 0;
        synchronized (this) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                code = ERROR_ILLEGAL_USER_NAME;
            } else if (accounts.containsKey(username)) {
                code = ERROR_USER_ALREADY_EXIST;
            } else {
                accounts.put(username, password);
            }
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, code == ERROR_USER_ALREADY_EXIST ? "user already exists" : "illegal user name");
        }
    }

    /**
     * Any non-empty name and password log in here, even one never passed to createAccount, and no
     * server is asked; in the SDK the help desk server checks the login and the callback comes
     * later from another thread.
     */
    public void login(String username, String password, Callback callback) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            callback.onError(ERROR_ILLEGAL_USER_NAME, "illegal user name or password");
            return;
        }
        setCurrentUser(username);
        callback.onSuccess();
    }

    /**
     * unbindToken is ignored in this stub, which only forgets the user; the SDK also unbinds the
     * device's push token when it is true.
     */
    public void logout(boolean unbindToken, Callback callback) {
        setCurrentUser(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private synchronized void setCurrentUser(String username) {
        currentUser = username;
        if (context != null) {
            prefs().edit().putString(KEY_USER, username).apply();
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
