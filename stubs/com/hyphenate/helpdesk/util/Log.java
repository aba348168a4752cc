/*
 * Stand-in for the Hyphenate help desk SDK's Log (served by no registry): writes to the Android
 * log.
 */
package com.hyphenate.helpdesk.util;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
