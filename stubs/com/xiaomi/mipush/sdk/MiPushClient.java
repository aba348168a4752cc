/*
 * Stand-in for Xiaomi push's MiPushClient (served by no registry). No push server is rebuilt:
 * registerPush makes a reg id for the app once, keeps it in the app's preferences (getRegId reads
 * it back) and hands the "register" answer to the app's PushMessageReceiver; pausePush and
 * resumePush keep whether pushing is paused. No message is pushed.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_PAUSED = "paused";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (TextUtils.isEmpty(regId) || !TextUtils.equals(appId, prefs.getString(KEY_APP_ID, null))) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).putString(KEY_APP_ID, appId).apply();
        }
        MiPushCommandMessage answer = new MiPushCommandMessage("register",
                Collections.singletonList(regId), 0L, null);
        // The answer is sent at once with result code 0 each time, so registration never fails
        // here, unlike Xiaomi push, which registers with its server and can answer with an error
        // code.
        context.sendBroadcast(PushMessageReceiver.messageIntent(context.getPackageName(),
                PushMessageReceiver.TYPE_REGISTER_RESULT, answer));
    }

    /** The reg id that registerPush made, or null before it. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
