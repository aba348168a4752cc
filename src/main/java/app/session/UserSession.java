/*
 * Holds the logged-in user in an AtomicReference, loaded lazily from a PreferenceStore, and ties
 * login and logout to side effects. login and clearSession set or clear the reference, persist the
 * change, update CrashReportHelper and MiPushHelper, and post a UserProvider.UserHolder on
 * EventBus. clearSession also logs out KfHelper. These run as synchronized static methods, so a
 * login and a logout never interleave.
 */
package app.session;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.chop.helper.SessionResolver;
import session2.UserProvider;

import cc.velroro.stat.CrashReportHelper;

import com.garnevex.chop.helpdesk.KfHelper;
import com.garnevex.chop.model.User;
import com.garnevex.chop.service.MiPushHelper;
import com.garnevex.chop.ui.LogoutDialogActivity;

import lifecycle.EventBus;

import java.util.concurrent.atomic.AtomicReference;

public class UserSession {

    private static final AtomicReference<User> currentUser = new AtomicReference<>();

    /**
     * Tries the in-memory user first to skip the store lookup; returns null when no user is logged
     * in.
     */
    public static String getUserKey(Context ctx) {
        User u = currentUser.get();
        if (u != null) {
            return u.getAuthToken();
        }
        u = getCurrentUser(SessionResolver.getSession(ctx));
        return u != null ? u.getAuthToken() : null;
    }

    public static boolean isLoggedIn(Context ctx) {
        return getCurrentUser(SessionResolver.getSession(ctx)) != null;
    }

    public static boolean isLoggedIn(PreferenceStore store) {
        return getCurrentUser(store) != null;
    }

    /**
     * userInfo must be non-null, because its getUid and getTelNumber are called.
     */
    public static synchronized void login(Context ctx, PreferenceStore store, User userInfo) {
        currentUser.set(userInfo);
        store.saveLoginUser(userInfo);
        CrashReportHelper.putUserId(ctx, userInfo.getUid());
        CrashReportHelper.putUserNumber(ctx, userInfo.getTelNumber());
        MiPushHelper.resumePush(ctx);
        notifyUserChanged(userInfo);
    }

    public static synchronized User getCurrentUser(PreferenceStore store) {
        User u = currentUser.get();
        // Only a non-null stored user is cached, so while logged out each call reads the store
        // again.
        if (u == null) {
            u = store.getLoginUser();
            if (u != null) {
                currentUser.set(u);
            }
        }
        return u;
    }

    public static String getCurrentUserId(PreferenceStore store) {
        User u = getCurrentUser(store);
        return u != null ? u.getUid() : null;
    }

    public static int getUserIdAsInt(PreferenceStore store) {
        String id = getCurrentUserId(store);
        // Returns -1 when there is no user or the id is empty; a non-numeric id throws
        // NumberFormatException.
        return !TextUtils.isEmpty(id) ? Integer.parseInt(getCurrentUserId(store)) : -1;
    }

    public static synchronized User logout(Context ctx) {
        PreferenceStore store = SessionResolver.getSession(ctx);
        return clearSession(ctx, store);
    }

    public static synchronized User clearSession(Context ctx, PreferenceStore store) {
        // Returns the user held in memory, which is null if it was never loaded, even when one was
        // stored.
        User result = currentUser.get();
        currentUser.set(null);
        store.saveLoginUser(null);
        CrashReportHelper.putUserId(ctx, null);
        CrashReportHelper.putUserNumber(ctx, null);
        MiPushHelper.pausePush(ctx);
        notifyUserChanged(null);
        KfHelper.getInstance().logout();
        return result;
    }

    private static void notifyUserChanged(User userInfo) {
        EventBus.getInstance().post(new UserProvider.UserHolder(userInfo));
    }

    public static void showLogoutDialog(Context ctx) {
        Intent intent = new Intent(ctx, LogoutDialogActivity.class);
        // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP drops any activities
        // above an existing instance of it in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }
}
