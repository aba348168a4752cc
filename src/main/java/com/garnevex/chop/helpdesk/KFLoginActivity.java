/*
 * Makes sure the helpdesk chat client is logged in before opening CcwKfActivity. onCreate checks
 * the two launch extras, and onStart either opens chat at once or fetches a visitor account from
 * the server and logs in with it. Every path ends in finish(): either after starting the chat
 * screen or after showing an error toast. Only the JSON-parse failure path leaves the activity
 * open.
 */
package com.garnevex.chop.helpdesk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.VisitorInfo;

import app.api.ApiClient;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.DialogHelper;
import app.util.LoadingDialog;
import app.util2.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import http2.RequestResult;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class KFLoginActivity extends BaseActivity {

    private static final String LOG_TAG = "======";
    /**
     * Shown when the visitor-account request is subscribed and dismissed in onStop.
     */
    private LoadingDialog loginHelper;
    /**
     * Both launch extras are kept only to be forwarded unchanged to the chat screen through
     * buildChatArguments.
     */
    private String intentFrom;
    private Parcelable typeParcelable;

    /**
     * Set only when both extras are present; if either is missing, finish() in onCreate skips
     * onStart, so later code always sees a session.
     */
    private PreferenceStore session;

    private Subscription loadSubscription;

    /**
     * Both arguments must be non-null, otherwise onCreate shows a system error and closes the
     * activity.
     */
    public static void launch(Activity activity, String fromWhichActivity, Parcelable from) {
        Intent intent = new Intent(activity, KFLoginActivity.class);
        intent.putExtra("INTENT_FROM", fromWhichActivity);
        intent.putExtra("INTENT_TYPE_PAR", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginHelper = new LoadingDialog(this);
        intentFrom = getIntent().getStringExtra("INTENT_FROM");
        typeParcelable = getIntent().getParcelableExtra("INTENT_TYPE_PAR");

        if (intentFrom != null && typeParcelable != null) {
            session = SessionResolver.getSession(this);
        } else {
            ToastUtil.show(this, R.string.system_error);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A client logged in on an earlier run goes straight to the chat screen with no network
        // request.
        if (ChatClient.getInstance().isLoggedInBefore()) {
            //已经登陆
            openChatScreen();
        } else {
            loadVisitorAccount();
        }
    }

    private void registerAndLogin() {
        final String username = generateRandomUsername();
        final String password = "123456";

        ChatClient.getInstance().createAccount(username, password, new Callback() {
            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "demo register success");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginChat(username, password);
                    }
                });
            }

            @Override
            public void onError(final int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 2) {
                            Toast.makeText(getApplicationContext(), "网络不可用", Toast.LENGTH_SHORT).show();
                        } else if (code == 203) {
                            Toast.makeText(getApplicationContext(), "用户已经存在", Toast.LENGTH_SHORT).show();
                        } else if (code == 202) {
                            Toast.makeText(getApplicationContext(), "无开放注册权限", Toast.LENGTH_SHORT).show();
                        } else if (code == 205) {
                            Toast.makeText(getApplicationContext(), "用户名非法", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
                        }

                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }

        });
    }

    /**
     * 随机产生用户名
     */
    private String generateRandomUsername() {
        StringBuilder builder = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < 15; i++) {
            String charOrNum = r.nextInt(2) % 2 == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) { // 字母
                int choice = r.nextInt(2) % 2 == 0 ? 65 : 97; // 取得大写字母还是小写字母
                builder.append((char) (choice + r.nextInt(26)));
            } else if ("num".equalsIgnoreCase(charOrNum)) { // 数字
                builder.append(String.valueOf(r.nextInt(10)));
            }
        }
        return builder.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * 获取访客账号信息并登录
     */
    private void loadVisitorAccount() {
        // The request runs on the scheduler from Schedulers.io(), the loading dialog is shown on
        // AndroidSchedulers.mainThread(), and the result is delivered there too.
        loadSubscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // Runs on the io thread; if the user is not logged in, nothing is emitted and the
                // subscriber below never fires.
                boolean hasLogin = DialogHelper.checkLoginOrPrompt(KFLoginActivity.this);
                if (hasLogin) {
                    String id = UserSession.getCurrentUserId(SessionResolver.getSession(KFLoginActivity.this));
                    // Blocking server call that returns the IM account assigned to this user id.
                    RequestResult requestResult = KfHelper.getInstance().requestImUser(KFLoginActivity.this, id);
                    subscriber.onNext(requestResult);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        if (loginHelper != null) {
                            loginHelper.show("");
                        }
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {
                // Expects a body like {"data":{"username":...,"password":...}}; a null or failed
                // result goes to ApiClient.handleResult instead.
                if (requestResult != null && requestResult.isSuccess()) {
                    JSONObject object = (JSONObject) requestResult.getData();
                    try {
                        JSONObject data = object.getJSONObject("data");
                        String username = data.getString("username");
                        String password = data.getString("password");
                        if (data.has("nickname")) {
                            data.getString("nickname");
                        }
                        // Empty credentials count as a server error: toast, close, and no login
                        // attempt.
                        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                            ToastUtil.show(KFLoginActivity.this, R.string.system_error);
                            finish();
                            return;
                        }
                        loginChat(username, password);
                    } catch (JSONException e) {
                        // A missing "data", "username" or "password" key only logs the stack
                        // trace, leaving the activity open with the loading dialog until onStop.
                        e.printStackTrace();
                    }
                } else {
                    ApiClient.handleResult(KFLoginActivity.this, requestResult);
                }
            }
        });
    }

    private void loginChat(final String username, final String password) {
        // Login succeeds straight into openChatScreen; on failure the error is logged and a toast
        // plus finish are posted to the UI thread.
        ChatClient.getInstance().login(username, password, new Callback() {
            @Override
            public void onSuccess() {
                openChatScreen();
            }

            @Override
            public void onError(int code, String error) {
                Log.e("======", "login fail,code:" + code + ",error:" + error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(KFLoginActivity.this, "连接客服失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(int i, String s) {
            }

        });
    }

    /**
     * Builds the chat intent for agent id "admin" with visitor details and the source bundle. It
     * then finishes so Back does not return to this screen.
     */
    private void openChatScreen() {
        startActivity(new IntentBuilder(this)
                .setTargetClass(CcwKfActivity.class)
                .setServiceIMNumber("admin")
                .setShowUserNick(true)
                .setVisitorInfo(buildVisitorInfo())
                .setBundle(buildChatArguments())
                .build());
        finish();
    }

    private Bundle buildChatArguments() {
        Bundle bundle = new Bundle();
        // The raw source name is translated by ChopKfMessageHelper before CcwKfActivity reads it
        // under the same key.
        bundle.putString("INTENT_FROM", ChopKfMessageHelper.mapSourceUi(intentFrom));
        bundle.putParcelable("INTENT_TYPE_PAR", typeParcelable);
        return bundle;
    }

    /**
     * Needs a logged-in user in session, since getCurrentUser's result is dereferenced directly.
     */
    private VisitorInfo buildVisitorInfo() {
        return ChopKfMessageHelper.visitorInfo(UserSession.getCurrentUserId(session),
                UserSession.getCurrentUser(session).getUsername());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the visible activity, including on the
        // paths that call finish().
        if (loginHelper != null) {
            loginHelper.dismiss();
        }
    }
}
