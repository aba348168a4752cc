/*
 * Stand-in for Bugly's CrashReport (served by no registry). No crash report service is rebuilt:
 * it keeps the settings, user id and user data it is given, in memory, and sends nothing.
 * testJavaCrash throws, as its name says.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {

    /** Told when a crash is handled; the extra data it returns goes with the report. */
    public static class CrashHandleCallback {

        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                                   String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                                    String errorMessage, String errorStack) {
            return null;
        }
    }

    /** The settings of a report. */
    public static class UserStrategy {
        private CrashHandleCallback crashHandleCallback;
        private String appChannel;
        private String deviceID;
        private boolean enableANRCrashMonitor;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback crashHandleCallback) {
            this.crashHandleCallback = crashHandleCallback;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setDeviceID(String deviceID) {
            this.deviceID = deviceID;
        }

        public void setEnableANRCrashMonitor(boolean enable) {
            this.enableANRCrashMonitor = enable;
        }
    }

    private static String appId;
    private static UserStrategy strategy;
    private static String userId;
    private static final Map<String, String> userData = new HashMap<String, String>();

    /**
     * The context and the debug flag are ignored and no uncaught-exception handler is installed,
     * so a crash goes to the default handler and no CrashHandleCallback is called, unlike Bugly,
     * which catches Java crashes and asks the callback for extra data.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }

    public static void putUserData(Context context, String key, String value) {
        synchronized (userData) {
            userData.put(key, value);
        }
    }

    public static void removeUserData(Context context, String key) {
        synchronized (userData) {
            userData.remove(key);
        }
    }

    public static void testJavaCrash() {
        throw new RuntimeException("This is a test crash");
    }
}
