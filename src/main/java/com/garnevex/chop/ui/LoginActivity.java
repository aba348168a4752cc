/*
 * Signs a user in with a phone number or user name and a password, or hands off to WeChat login,
 * registration or password renewal. onCreate reads two launch flags, the saved session store and
 * any number to prefill. onClick checks the fields and starts a LoginTask; its background request
 * stores the user through UserSession, and the screen then closes on the UI thread. The
 * contant_from and contant_flag flags are passed on to RegisterActivity, and contant_flag makes
 * leaving this screen open MainActivity. ShareSDK is initialised in onCreate and stopped in
 * onStop.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.garnevex.chop.R;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.user.RegisterActivity;

import app.api.ApiClient;
import app.api.UserApi;
import app.bid2.BasePresenter;
import app.chop.helper.SessionResolver;
import app.chop.helper.WechatLoginHelper;
import app.contact.ContactUtils;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.thread.ThreadPools;
import app.util.AppUtils;
import app.util.NumberUtils;

import app.util2.ToastUtil;

import http2.RequestResult;

public class LoginActivity extends BaseFluxActivity implements View.OnClickListener {
    private Button loginButton;
    private TextView forgetPasswordView;
    private TextView registerView;
    private WechatLoginHelper wechatLogin;
    private PreferenceStore accountStore;

    private EditText phoneInput;
    private EditText passwordInput;
    private boolean fromContact;
    private ImageView backButton;
    /**
     * Set from contant_flag. When true, the back key and the back icon open MainActivity before
     * this screen finishes.
     */
    private boolean returnToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setStatusBarTinted(true);
        ShareSDK.initSDK(this);
        fromContact = getIntent().getBooleanExtra("contant_from", false);
        returnToMain = getIntent().getBooleanExtra("contant_flag", false);
        // Session store used both to prefill the last login number and, on success, to save the
        // logged-in user.
        accountStore = SessionResolver.getSession(this);
        wechatLogin = new WechatLoginHelper(this);

        phoneInput = (EditText) findView(R.id.et_phone_number);
        passwordInput = (EditText) findView(R.id.et_password);
        loginButton = (Button) findView(R.id.btn_login);
        loginButton.setOnClickListener(this);

        forgetPasswordView = (TextView) findView(R.id.tv_forgetPassword);
        forgetPasswordView.setOnClickListener(this);

        registerView = (TextView) findView(R.id.tv_reg);
        registerView.setOnClickListener(this);

        phoneInput = (EditText) findView(R.id.et_phone_number);
        backButton = (ImageView) findView(R.id.iv_backtologin);
        backButton.setOnClickListener(this);

        findView(R.id.tv_wx).setOnClickListener(this);
        findView(R.id.iv_wx).setOnClickListener(this);

        // A number passed in constant_number takes precedence over the stored last login number.
        // Whichever one is used also moves focus to the password field.
        Intent data = getIntent();
        String number = data.getStringExtra("constant_number");
        if (!TextUtils.isEmpty(number)) {
            phoneInput.setText(number);
            passwordInput.requestFocus();
        } else {
            number = accountStore.getLoginUserNumber();
            if (!TextUtils.isEmpty(number)) {
                phoneInput.setText(number);
                passwordInput.requestFocus();
            }
        }
    }

    /**
     * No presenter backs this screen, so the store hooks do nothing and getStore returns null.
     */
    @Override
    public void onStoreChanged(Object o) {

    }

    @Override
    public BasePresenter getStore() {
        return null;
    }

    @Override
    public void onBackPressed() {
        if (returnToMain) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            ToastUtil.hideSoftInput(activity);
            // Checks stop at the first failure: empty, 21 or more characters, fewer than 4, then
            // all-digit text that ContactUtils.isMobileNumber rejects. So "abc" is too short,
            // while "garage01" passes as a user name because it is not all digits. Only then is
            // the password required to be non-empty.
            if (!ToastUtil.isNetworkAvailable(activity)) {
                AppUtils.showNetworkError(activity);
            } else {
                String number = phoneInput.getText().toString();
                if (TextUtils.isEmpty(number)) {
                    ToastUtil.showToast(this, R.string.username_phone_number);
                } else if (number.length() >= 21) {
                    ToastUtil.showToast(this, R.string.user_name_too_long);
                } else if (number.length() > 0 && number.length() < 4) {
                    ToastUtil.showToast(this, R.string.user_name_too_short);
                } else if (NumberUtils.isDigitsOnly(number)&&!ContactUtils.isMobileNumber(number)) {
                    ToastUtil.showToast(this, R.string.mobilenumber_wrong);
                } else {
                    String password = passwordInput.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(this, R.string.password_request);
                    } else {
                        // On Honeycomb and later the task runs on the shared ThreadPools executor;
                        // older platforms use the default execute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new LoginTask(number, password).executeOnExecutor(ThreadPools.getExecutor(), new Void[0]);
                        } else {
                            new LoginTask(number, password).execute(new Void[0]);
                        }
                    }
                }
            }
        } else if (v.getId() == R.id.tv_forgetPassword) {
            // Both links open RegisterActivity with the mode "renew" or "register", pass on the
            // typed number and the two launch flags, and finish this screen. Going back from there
            // therefore does not return here.
            Intent it = new Intent(this, RegisterActivity.class);
            String number = phoneInput.getText().toString();
            it.putExtra("contant_type", "renew");
            if (!TextUtils.isEmpty(number))
                it.putExtra("constant_number", number);
            if (fromContact)
                it.putExtra("contant_from", true);
            if (returnToMain) {
                it.putExtra("contant_flag", true);
            }
            startActivity(it);
            finish();
        } else if (v.getId() == R.id.tv_reg) {
            Intent it = new Intent(this, RegisterActivity.class);
            String number = phoneInput.getText().toString();
            it.putExtra("contant_type", "register");
            if (!TextUtils.isEmpty(number))
                it.putExtra("constant_number", number);
            if (fromContact)
                it.putExtra("contant_from", true);

            if (returnToMain) {
                it.putExtra("contant_flag", true);
            }
            startActivity(it);
            finish();
        } else if (v.getId() == R.id.iv_backtologin) {
            if (returnToMain) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        } else if (v.getId() == R.id.tv_wx || v.getId() == R.id.iv_wx) {

            // isDoubleClick drops a quick second tap so WeChat login is not started twice. Without
            // a network, only a toast appears.
            if (ToastUtil.isNetworkAvailable(this)) {
                // 防止重复点击
                if (!AppUtils.isDoubleClick()) {
                    wechatLogin.startWechatLogin();
                }
            } else {
                ToastUtil.showToast(this, getString(R.string.network_error));
            }
        }
    }

    /**
     * Runs the login request off the UI thread and is built with this activity as its context.
     * doInBackground passes through to requestLogin, and onPostExecute passes through to
     * onLoginResult.
     */
    private class LoginTask extends DialogAsyncTask {
        private final String phone;
        private final String password;

        public LoginTask(String phone, String password) {
            super(LoginActivity.this);
            this.phone = phone;
            this.password = password;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestLogin((Void[]) params);
        }

        protected RequestResult requestLogin(Void... params) {
            RequestResult result = UserApi.login(LoginActivity.this, phone, password, null, null);
            // Runs on the background thread. On success the remark and introduction are cleared,
            // so they are null in the user handed to UserSession.login along with accountStore.
            if (result != null && result.isSuccess()) {
                User user = (User) result.getData();
                user.setRemark(null);
                user.setIntroduction(null);
                UserSession.login(LoginActivity.this, accountStore, user);
            }

            return result;
        }

        protected void onLoginResult(RequestResult result) {
            super.onPostExecute(result);
            // Success closes the login screen. A failed or null result is passed to
            // ApiClient.handleResult.
            if (result != null && result.isSuccess()) {
                LoginActivity.this.finish();
            } else {
                ApiClient.handleResult(LoginActivity.this, result);
            }
        }

        @Override
        protected void onPostExecute(Object result) {

            onLoginResult((RequestResult) result);
        }

    }

    @Override
    protected void onStop() {
        // Paired with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onStop();
    }

}
