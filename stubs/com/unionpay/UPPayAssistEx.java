/*
 * Stand-in for the UnionPay payment plugin's UPPayAssistEx (served by no registry). No payment
 * service is rebuilt: startPay opens UPPayResultActivity, the stand-in of the plugin's screen,
 * which hands the caller's onActivityResult a "pay_result" of "cancel", as when the user backs out.
 * Only a test may set another answer, through setTestPayResult. When that screen is not declared
 * in the manifest, the plugin counts as not installed and startPay answers -1.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code of the plugin screen's answer. */
    public static final int REQUEST_CODE = 10;

    /** What the plugin screen answers when no test has set it: the user cancelled. */
    public static final String RESULT_CANCEL = "cancel";

    private static volatile String testPayResult;

    /**
     * Starts paying the trade number tn in the given mode ("00" live, "01" test). Returns 0 when the
     * plugin screen was opened, -1 when the plugin is not there.
     */
    public static int startPay(Activity activity, String spId, String sysProvide, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayResultActivity.class);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return -1;
        }
        intent.putExtra(UPPayResultActivity.EXTRA_TN, tn);
        // The mode only rides along in the intent and the plugin screen never reads it, so "00"
        // and "01" behave the same here, unlike the UnionPay plugin, which pays against its live
        // or test environment by it.
        intent.putExtra(UPPayResultActivity.EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }

    /** Nothing can be installed here: the plugin is a stand-in. */
    public static void installUPPayPlugin(Context context) {
    }

    /** The pay_result the plugin screen answers: the test's one, else "cancel". */
    static String payResult() {
        return testPayResult != null ? testPayResult : RESULT_CANCEL;
    }

    /** Used only by tests: "success", "fail" or "cancel" for the next payments (null: cancel). */
    public static void setTestPayResult(String payResult) {
        testPayResult = payResult;
    }
}
