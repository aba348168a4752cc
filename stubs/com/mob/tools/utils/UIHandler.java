/*
 * Stand-in for the Mob tools UIHandler that ShareSDK callers use (served by no registry): hands a
 * message to a Handler.Callback on the main (UI) thread.
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }

    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
