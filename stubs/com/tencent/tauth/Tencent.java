/*
 * Stand-in for the QQ sharing entry point of the Tencent open SDK (served by no registry), under
 * the SDK's names: createInstance(appId, context) makes the handle, shareToQQ(...) shares to QQ
 * and shareToQzone(...) shares to QZone. The QQ app is not rebuilt: a share reports to the
 * listener as when the user cancels, unless a test has said it completes (setTestShareCompletes).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    /** Told how a share ended. */
    public interface IUiListener {
        void onComplete(Object response);

        void onCancel();
    }

    private static volatile boolean testShareCompletes;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Shares the page that params describe to a QQ chat. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        report(params, listener);
    }

    /** Shares the page that params describe to QZone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        report(params, listener);
    }

    /**
     * The listener is called at once, before the share method returns, unlike the Tencent SDK,
     * which opens QQ and reports only after QQ returns to the activity.
     */
    private void report(Bundle params, IUiListener listener) {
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
