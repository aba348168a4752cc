/*
 * Changes the account's phone number in three server steps: a password check, an SMS code sent to
 * the new number, and an update that submits the number and the code. When the password field
 * loses focus, local checks run and then ACTION_CHECK_PWD; only a successful check enables the
 * verify button. The verify button sends the code and posts to the handler taken from
 * VerifyCodeTimer. The title's right button submits the update and finishes with the new number as
 * the result. Every request goes through submitAction, which runs the UserApi call on RxJava's io
 * scheduler and handles the reply on the Android main thread.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.VerifyCodeTimer;
import app.contact.ContactUtils;
import app.util.ActivityIntents;
import app.util2.ToastUtil;
import http2.RequestResult;

import rx.Subscriber;

public class ChangeTelActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private static final int ACTION_NONE = 1;
    private static final int ACTION_NEXT = 2;
    /**
     * Action codes passed to submitAction. Each one picks which UserApi call runs and how a reply
     * changes the verify button.
     */
    private static final int ACTION_CHECK_PWD = 3;
    private static final int ACTION_SEND_CODE = 4;
    private static final int ACTION_UPDATE_TEL = 5;
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Handler supplied by VerifyCodeTimer, which was built around verifyButton. Its pending
     * messages are cleared on destroy and on back so it does not act after the screen is gone.
     */
    private Handler handler;
    private Button verifyButton;
    private EditText passwordEdit;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_tel);
        initViews();
    }

    private void initViews() {
        final TopTitleView topTitleView = (TopTitleView) findView(R.id.rl_title);
        topTitleView.setTopTitleViewClickListener(this);
        verifyButton = (Button) findView(R.id.btn_verify);
        verifyButton.setOnClickListener(this);
        phoneEdit = (EditText) findView(R.id.et_phone_number);
        verifyCodeEdit = (EditText) findView(R.id.et_verify_number);
        passwordEdit = (EditText) findView(R.id.et_password);
        passwordEdit.setOnFocusChangeListener(this);

        VerifyCodeTimer handlerCallback = new VerifyCodeTimer(this, verifyButton);
        handler = handlerCallback.getHandler();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_verify) {//发送验证码
            //验证手机号
            final String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast(this, R.string.phone_number);
            } else if (!ContactUtils.isMobileNumber(phone)) {
                ToastUtil.showToast(this, R.string.mobilenumber_wrong);
            } else {
                // Sending a code needs only a non-empty number that ContactUtils accepts as a
                // mobile number. No password step is checked here.
                submitAction(null, phone, null, ACTION_SEND_CODE);
            }
        } else if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.tv_right) { //更改手机
            //判断密码
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                // Here the password is only checked for being non-empty. The update request itself
                // carries just the phone and the verify code.
                ToastUtil.showToast(this, R.string.password_request);
                return;
            }
            //验证手机号
            final String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast(this, R.string.phone_number);
            } else if (!ContactUtils.isMobileNumber(phone)) {
                ToastUtil.showToast(this, R.string.mobilenumber_wrong);
            } else {
                //判断验证码
                final String verifyCode = verifyCodeEdit.getText().toString();
                // The same check reads the text through getText() without toString(), which
                // TextUtils.isEmpty accepts as a CharSequence.
                if (TextUtils.isEmpty(verifyCodeEdit.getText())) {
                    ToastUtil.showToast(this, R.string.verificationcode_request);
                } else {
                    submitAction(null, phone, verifyCode, ACTION_UPDATE_TEL);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // The button is disabled before validation, so any rejection below leaves it off until
            // a later check succeeds.
            verifyButton.setEnabled(false);
            //密码密码正确性
            final String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(this, R.string.password_request);
                return;
            } else if (password.length() < 6 || password.length() > 16) { //密码长度检查
                ToastUtil.showToast(this, R.string.input_pwd_prompt);
                return;
            } else if (password.equals("22884646") || password.equals("00000") || password.equals("995995")) { //密码是否合法性
                ToastUtil.showToast(this, R.string.input_pwd_forbid);
                return;
            }
            submitAction(password, null, null, ACTION_CHECK_PWD);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, whatever its type.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Arguments an action does not use are passed as null. Each call builds a new Observable that
     * emits one RequestResult, and only that emitted value reaches the subscriber.
     */
    public void submitAction(final String password, final String phone, final String verifyCode, final int action) {
        if (action == ACTION_SEND_CODE) {
            // Disabled at once so that further taps cannot send more codes while the request is
            // running.
            verifyButton.setEnabled(false);
        }

        final rx.Observable<RequestResult> observable = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(final Subscriber<? super RequestResult> subscriber) {
                if (action == ACTION_CHECK_PWD) {
                    subscriber.onNext(UserApi.checkPassword(ChangeTelActivity.this, password));
                } else if (action == ACTION_SEND_CODE) {
                    subscriber.onNext(UserApi.sendSmsCodeWithReason(ChangeTelActivity.this, phone, "updatetel"));
                } else if (action == ACTION_UPDATE_TEL) {
                    subscriber.onNext(UserApi.updateTelnumber(ChangeTelActivity.this, phone, verifyCode));
                }
            }
        });
        observable.subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        if (result != null && result.isSuccess()) {
                            if (action == ACTION_CHECK_PWD) {
                                verifyButton.setEnabled(true);
                            } else if (action == ACTION_SEND_CODE) {
                                // On a successful send, message 1 goes to the VerifyCodeTimer
                                // handler and the button stays disabled.
                                handler.sendEmptyMessage(1);
                                verifyButton.setEnabled(false);
                            } else if (action == ACTION_UPDATE_TEL) {
                                ToastUtil.showToast(ChangeTelActivity.this, R.string.update_tel_success);
                                Intent intent = new Intent();
                                // The new number goes back to the caller under the contant_type
                                // extra.
                                intent.putExtra("contant_type", phone);
                                ActivityIntents.finishWithResult(ChangeTelActivity.this, intent, true);
                            }
                        } else {
                            // After a failed password check the button stays off. A failed send
                            // enables the button again and drops any queued handler messages so
                            // the code can be requested again. Every failure, including a null
                            // result, is also passed to ApiClient.handleResult.
                            if (action == ACTION_CHECK_PWD) {
                                verifyButton.setEnabled(false);
                            } else if (action == ACTION_SEND_CODE) {
                                verifyButton.setEnabled(true);
                                handler.removeCallbacksAndMessages(null);
                            }
                            ApiClient.handleResult(ChangeTelActivity.this, result);
                        }
                    }
                });
    }
}
