/*
 * Application subclass that installs MultiDex, publishes a static Context, and starts push and
 * helpdesk support in onCreate. It also supplies the app key, device id and channel name that the
 * statistics base class asks for through overridden hooks.
 */
package com.garnevex.chop;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cc.velroro.stat.StatApplicationBase;

import app.session.PreferenceStore;
import app.session.SharedPreferenceStore;

import app.util.AppUtils;

import app.util2.DeviceInfo;

import com.garnevex.chop.helpdesk.KfHelper;
import com.garnevex.chop.service.MiPushHelper;

import config.ChatConfig;

public class ChopApplication extends StatApplicationBase {

    private PreferenceStore chatSession;

    private static ChatConfig chatConfig;

    /**
     * Stays null until onCreate runs, so static callers of getContext must not run before the
     * application is created.
     */
    public static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs before any onCreate, so secondary dex classes are available early.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the push and helpdesk setup below, because KfHelper is given this static
        // field.
        context = this;

        // The store is created lazily here and again in getChatSession, so callers get a non-null
        // store whichever runs first.
        if (chatSession == null) {
            chatSession = new SharedPreferenceStore(this);
        }

        MiPushHelper.initPush(this);

        KfHelper.getInstance().init(context);
    }

    private void initSdk() {
    }

    public static Context getContext() {
        return context;
    }

    public static ChatConfig getChatConfig() {
        return chatConfig;
    }

    public PreferenceStore getChatSession() {
        if (chatSession == null) {
            chatSession = new SharedPreferenceStore(this);
        }
        return chatSession;
    }

    @Override
    protected String getAppKey() {
        return AppConstants.APP_KEY;
    }

    @Override
    protected String loadDeviceId() {
        String deviceId = DeviceInfo.getDeviceId(this);
        if (TextUtils.isEmpty(deviceId)) {
            String macAddr = DeviceInfo.getMacAddress(this);
            if (macAddr != null) {
                deviceId = macAddr.replace(":", "");
            } else {
                deviceId = "";
            }
        }
        return deviceId;
    }

    @Override
    protected String loadChannelName() {
        return AppUtils.getChannel(this);
    }

    // Enables StrictMode logging for thread and VM policy violations
    @TargetApi(11)
    private void enableStrictMode() {
        try {
            StrictMode
                    .setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyLog()
                            .penaltyFlashScreen().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        } catch (Throwable e) {
            e.printStackTrace();

        }
    }
}
