/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is served by no registry). No payment service is
 * rebuilt here: a payment never succeeds. pay() answers as a user who backs out of the payment
 * does, with the result status 6001 in the "resultStatus={..};memo={..};result={..}" text that
 * AlipayClient hands to PayResult. Only a test may set another status, through
 * setTestResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The status that pay() answers when no test has set one: the user cancelled. */
    public static final String STATUS_CANCELLED = "6001";

    private static volatile String testResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Runs the payment for the signed order text and returns the result text. Called off the UI
     * thread, as the SDK's own pay is.
     */
    public String pay(String payInfo, boolean showLoading) {
        // payInfo and showLoading are ignored, so no order is sent and no loading view appears,
        // unlike the Alipay SDK.
        String status = testResultStatus != null ? testResultStatus : STATUS_CANCELLED;
        String memo = STATUS_CANCELLED.equals(status) ? "cancelled" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Used only by tests: the status the next payments answer (null: cancelled again). */
    public static void setTestResultStatus(String resultStatus) {
        testResultStatus = resultStatus;
    }
}
