/*
 * Runs one UnionPay payment for the PayInfo passed in the launching intent and reports the outcome
 * through a static PayResultCallback. launch stores the callback and starts the activity. onCreate
 * asks for phone-state and NFC permissions, then StartPayTask fetches a transaction number from
 * the server and hands it to UPPayAssistEx.startPay. The payment client's answer returns in
 * onActivityResult: a success is checked with the server by QueryPayResultTask before onPaySuccess
 * or onPayFail is called, while fail and cancel are reported directly. Every ending path goes
 * through closePage or finish, and onStop cancels running tasks and dismisses the dialog.
 */
package com.garnevex.chop.pay.unionpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.ui.base.BaseActivity;
import com.unionpay.UPPayAssistEx;

import app.api.ApiClient;
import app.api.MallApi;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.PermissionUtils;
import http2.RequestResult;

public class UnionPayActivity extends BaseActivity {
    private String orderId;
    private StartPayTask payTask;
    private PayInfo payInfo;
    private QueryPayResultTask queryTask;
    private DialogHelper dialog;
    /**
     * Passed unchanged as the last argument of startPay in launchUnionPay; nothing in this class
     * changes it.
     */
    private String payMode = "00";
    /**
     * Set when onCreate could not start payment because the permission request is still open.
     * onRequestPermissionsResult starts payment only while it is true and then clears it, so a
     * repeated callback cannot start a second task.
     */
    private boolean waitingPermission = false;
    private final String[] permissions = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.NFC
    };
    // 是否已开始安装银联支付控件
    private boolean pluginInstallAttempted = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a PayInfo there is nothing to pay, so the activity closes before any permission
        // request.
        payInfo = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        if (payInfo == null) {
            this.finish();
            return;
        }

        // A true result starts payment at once; a false one defers it until
        // onRequestPermissionsResult receives request code 23, the same code passed here.
        if (PermissionUtils
                .requestPermissions(this, permissions, 23)) {
            requestPayment(payInfo);
        } else {
            waitingPermission = true;
        }
    }

    /**
     * Each call builds a new StartPayTask and replaces the reference that onStop cancels.
     */
    public void requestPayment(PayInfo payInfo) {
        payTask = new StartPayTask(this, payInfo);
        payTask.executeTask();
    }

    /**
     * The server's transaction number arrives here as unionPayMode. Only a return of -1 is
     * handled, by offering the plugin install; otherwise the outcome is awaited in
     * onActivityResult.
     */
    public void launchUnionPay(Activity activity, String unionPayMode, String payMode) {
        int ret = UPPayAssistEx.startPay(activity, null, null, unionPayMode, payMode);
        // -1: 未安装银联支付控件
        if (ret == -1) {
            showInstallDialog(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 23:
                // Only the first grant result is checked, although two permissions were requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (waitingPermission) {
                        requestPayment(payInfo);
                        waitingPermission = false;
                    }
                } else if (PermissionUtils.hasPermissions(this, permissions)) {
                    Toast.makeText(this, R.string.allow_to_accesstel, Toast.LENGTH_LONG).show();
                    UnionPayActivity.this.finish();
                } else {
                    PermissionUtils.showSettingsDialog(this, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onCancel() {
                            UnionPayActivity.this.finish();
                        }
                    });
                }
                break;
        }
    }

    /**
     * OK starts the plugin installer and sets pluginInstallAttempted, so onStart closes this page
     * when the user returns; Cancel dismisses the dialog and closes the page.
     */
    public void showInstallDialog(final Activity activity) {
        dialog = new DialogHelper(activity);
        dialog.setOkListener(new DialogHelper.DialogButtonListener() {

            @Override
            public void onAction(Context context, View view) {
                UPPayAssistEx.installUPPayPlugin(activity);
                pluginInstallAttempted = true;
                dialog.dismissDialog();
            }
        });
        dialog.setCancelListener(new DialogHelper.DialogButtonListener() {

            @Override
            public void onAction(Context context, View view) {
                dialog.dismissDialog();
                closePage();
            }
        });
        dialog.showPrompt(activity.getResources().getString(R.string.is_install));
    }

    /**
     * 接受银联客户端支付的返回值(支付状态)
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // pay_result is compared case-insensitively. success goes to the server check with
        // result_data, or with an empty string when that extra is missing; fail and cancel notify
        // the callback and close; any other value only closes. A null Intent returns without
        // closing.
        String msg = data.getExtras().getString("pay_result");
        // Verbose log of merchantOrderId under the tag zftphone.
        Log.v("zftphone", "2 " + data.getExtras().getString("merchantOrderId"));
        if (msg.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String return_data = data.getExtras().getString("result_data");
                queryPayResult(return_data);
            } else {
                queryPayResult("");
            }
        } else {
            if (msg.equalsIgnoreCase("fail")) {
                if (payResultCallback != null) {
                    payResultCallback.onPayFail();
                }
            } else if (msg.equalsIgnoreCase("cancel")) {
                if (payResultCallback != null) {
                    payResultCallback.onPayCancel();
                }
            }
            closePage();
        }
    }

    /**
     * result_data becomes the orderId field of QueryPayResultTask and is sent to the server for
     * validation.
     */
    public void queryPayResult(String result_data) {
        queryTask = new QueryPayResultTask(this, result_data);
        queryTask.executeTask();
    }

    /**
     * Shared exit for most paths; dialog stays null until showInstallDialog has run, hence the
     * check.
     */
    public void closePage() {
        if (dialog != null) {
            dialog.dismissDialog();
        }
        this.finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // References are nulled after cancelling, so a later start builds fresh tasks.
        if (payTask != null) {
            payTask.cancel(true);
            payTask = null;
        }
        if (queryTask != null) {
            queryTask.cancel(true);
            queryTask = null;
        }
        if (dialog != null) {
            dialog.dismissDialog();
        }
    }

    /**
     * Static, so the callback given to launch reaches the instance Android creates; a later launch
     * replaces it and closing does not clear it.
     */
    private static PayResultCallback payResultCallback;

    public static interface PayResultCallback {

        void onPaySuccess();

        void onPayFail();

        void onPayCancel();
    }

    /**
     * Stores the callback before starting the activity, so it is in place by the time any result
     * arrives.
     */
    public static void launch(Activity activity, PayInfo payInfo, PayResultCallback callback) {
        payResultCallback = callback;
        ActivityIntents.startActivityWithParcelableNoResult(activity, UnionPayActivity.class, payInfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared first so this close happens once, after the user comes back from the
        // installer.
        if (pluginInstallAttempted) {
            pluginInstallAttempted = false;
            closePage();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closePage();
    }

    private class QueryPayResultTask extends DialogAsyncTask<Void, Void, RequestResult> {

        private String orderId;

        public QueryPayResultTask(Activity activity, String orderId) {
            super(activity);
            this.orderId = orderId;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            // Uses the client's result_data and the peerpay number of the enclosing activity's
            // payInfo.
            RequestResult result = MallApi.unionPayValidateSign(activity, orderId, payInfo.getPeerpayNo());
            if (result == null) {
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    if (payResultCallback != null) {
                        payResultCallback.onPaySuccess();
                    }
                } else {
                    if (payResultCallback != null) {
                        payResultCallback.onPayFail();
                    }
                }
                closePage();
            } else {
                ApiClient.handleResult(activity, result);
                closePage();
            }
        }
    }

    public class StartPayTask extends DialogAsyncTask<Void, Void, RequestResult> {
        private PayInfo payInfo;

        public StartPayTask(Activity activity, PayInfo payInfo) {
            super(activity);
            this.payInfo = payInfo;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            // Any exception from the request becomes null, which onPostExecute handles like an
            // empty response.
            try {
                RequestResult result = MallApi.unionPay(activity, payInfo);
                if (result != null) {
                    return result;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result.isSuccess()) {
                    // The data of a successful response is the transaction number; when it is
                    // empty nothing is launched and the activity stays open.
                    String tn = (String) result.getData();
                    if (!TextUtils.isEmpty(tn)) {
                        launchUnionPay(activity, tn, payMode);
                    }
                } else {
                    // Server-side failure is reported through handleResult and the page finishes
                    // without calling the callback.
                    ApiClient.handleResult(activity, result);
                    UnionPayActivity.this.finish();
                }


            } else {
                ApiClient.handleResult(activity, result);
                UnionPayActivity.this.finish();
            }
        }
    }
}
