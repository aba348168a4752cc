/*
 * Stand-in for the QQ sharing entry point of the Tencent open SDK (served by no registry), under
 * the name its callers use (c_2): a(appId, context) makes the handle, e(...) shares to QQ and
 * f(...) shares to QZone. The QQ app is not rebuilt: a share reports to the listener as when the
 * user cancels, unless a test has said it completes (setTestShareCompletes).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class c_2 {

    /** Told how a share ended. */
    public interface UiListener {
        void onComplete(Object response);

        void onCancel();
    }

    private static volatile boolean testShareCompletes;

    private c_2() {
    }

    public static c_2 a(String appId, Context context) {
        return new c_2();
    }

    /** Shares the page that params describe to a QQ chat. */
    public void e(Activity activity, Bundle params, UiListener listener) {
        report(params, listener);
    }

    /** Shares the page that params describe to QZone. */
    public void f(Activity activity, Bundle params, UiListener listener) {
        report(params, listener);
    }

    private void report(Bundle params, UiListener listener) {
        if (listener == null) {
            return;
        }
        if (testShareCompletes) {
            listener.onComplete(params);
        } else {
            listener.onCancel();
        }
    }

    /** Used only by tests: whether the next shares complete instead of being cancelled. */
    public static void setTestShareCompletes(boolean completes) {
        testShareCompletes = completes;
    }
}
