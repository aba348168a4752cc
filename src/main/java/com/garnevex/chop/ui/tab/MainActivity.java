/*
 * Hosts the four main tabs and handles launch intents. onCreate starts ShareSDK, tints the status
 * bar on Android 5.0 and later, and opens WebActivity when a "BUNDLE" extra is present. The
 * session, MainTabManager, push toggle, guide and update check are set up only when the package
 * name or signature check passes; otherwise the activity finishes. onNewIntent either opens
 * WebActivity or selects the tab from "INTENT_TYPE". UserInfoTask loads the user's page info off
 * the main thread, saves a changed icon and passes the info to listeners through the tab manager,
 * while UpdateCheckTask fetches the latest version and prompts.
 */
package com.garnevex.chop.ui.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.sharesdk.framework.ShareSDK;

import com.garnevex.chop.R;
import com.garnevex.chop.model.UpdateInfo;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.UserPageInfo;
import com.garnevex.chop.service.MiPushHelper;
import com.garnevex.chop.ui.GuideActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import android.support.v4.app.FragmentTabHost;

import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.GuideHelper;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.update.UpdateChecker;
import app.util.AppInfoUtils;
import app.util2.ToastUtil;
import http2.RequestResult;

public class MainActivity extends BaseFragmentActivity {
    private final String TAG = MainActivity.class.getSimpleName();

    private MainTabManager tabManager;
    private PreferenceStore userStore;
    /**
     * Tab index last read from the "INTENT_TYPE" extra; it is 0 (TAB_HOME) when the extra is
     * absent.
     */
    private int intentType;
    private Bundle intentBundle;

    public MainTabManager getTabManager() {
        return tabManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化Share SDK
        ShareSDK.initSDK(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上修改状态栏
            getWindow().setStatusBarColor(this.getResources().getColor(
                    R.color.main_title_bg));
        }
        setContentView(R.layout.activity_main);

        // A web bundle opens WebActivity on top before the checks below, whether or not they pass.
        intentBundle = getIntent().getBundleExtra("BUNDLE");
        if (intentBundle != null) {
            WebActivity.startWithBundle(this, intentBundle);
        }

        // 程序签名校验
        if (getPackageName().equals("com.garnevex.chop")
                || AppInfoUtils.verifySignature(this)) {

            // The activity field comes from the base class; here the session, tab manager and
            // update check are all set up only in this branch.
            MiPushHelper.togglePush(activity);

            userStore = SessionResolver.getSession(this);

            if (GuideHelper.needShowGuide(activity)) {
                Intent intent = new Intent(activity, GuideActivity.class);
                startActivity(intent);
            }

            tabManager = new MainTabManager(this);
            tabManager.setup((FragmentTabHost) findViewById(android.R.id.tabhost), savedInstanceState);

            // 自动检测更新
            if (savedInstanceState == null && ToastUtil.isNetworkAvailable(this)
                    && ToastUtil.getNetworkType(this) == 1) {
                new UpdateCheckTask().execute();
            }

            // 选择指定tab
            intentType = getIntent().getIntExtra("INTENT_TYPE", 0);
            tabManager.selectTab(intentType);

        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the launching intent, and the extras
        // read below would be stale.
        setIntent(intent);

        // A bundle takes precedence: the tab is switched only when no bundle came with the intent.
        intentBundle = getIntent().getBundleExtra("BUNDLE");
        if (intentBundle != null) {
            WebActivity.startWithBundle(this, intentBundle);
        } else {
            intentType = getIntent().getIntExtra("INTENT_TYPE", 0);
            tabManager.selectTab(intentType);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The guide counts as shown once the activity stops after needing it.
        if (GuideHelper.needShowGuide(activity)) {
            GuideHelper.markGuideShown(activity);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 停止shareSDK
        ShareSDK.stopSDK(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // With no logged-in user, listeners receive null through updateUserInfo.
        final User currentUser = UserSession.getCurrentUser(userStore);
        if (currentUser == null) {
            tabManager.updateUserInfo(null);
        }

        MiPushHelper.togglePush(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current tab's fragment gets the key first; the default Activity handling runs only
        // when the fragment declines it.
        if (tabManager.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back keeps the task alive in the background instead of finishing this activity.
        moveTaskToBack(true);
    }

    public void selectStoreTab() {
        tabManager.selectTab(MainTabManager.TAB_STORE);
    }

    // 更新用户信息
    public void refreshUserInfo() {
        new UserInfoTask().execute();
    }

    // 刷新用户信息
    private class UserInfoTask extends AsyncTask<Void, Integer, RequestResult> {
        public UserInfoTask() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            // No user id yields null, which onPostExecute ignores.
            String userId = UserSession.getCurrentUserId(userStore);
            if (userId == null) {
                return null;
            } else {
                RequestResult result = UserApi.getMyPageInfo(MainActivity.this,
                        userId);

                if (result != null && result.isSuccess()) {
                    UserPageInfo userInfo = (UserPageInfo) result.getData();
                    User user = UserSession.getCurrentUser(userStore);
                    // Only a changed icon URL triggers saving; the updated user is stored through
                    // UserSession.login.
                    if (user != null && !user.getIconUrl().equals(userInfo.getIconUrl())) {
                        user.setIconUrl(userInfo.getIconUrl());
                        user.setSmallIconUrl(userInfo.getSmallIconUrl());
                        // 保存更新后的用户信息
                        UserSession.login(MainActivity.this, userStore, user);
                    }
                }
                // Returned whenever the call was made, so listeners get the info on any success
                // even when nothing was saved.
                return result;
            }
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                UserPageInfo userInfo = (UserPageInfo) result.getData();

                // onPostExecute runs on the main thread, so listeners may update views.
                tabManager.updateUserInfo(userInfo);
            }
        }
    }

    // 更新检测
    private class UpdateCheckTask extends
            AsyncTask<Void, Integer, RequestResult> {
        @Override
        protected RequestResult doInBackground(Void... params) {
            return UserApi.getLatestVersion(MainActivity.this);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);

            if (result != null && result.isSuccess()) {
                UpdateInfo updateInfo = (UpdateInfo) result.getData();
                // 显示更新信息
                UpdateChecker checker = new UpdateChecker(
                        MainActivity.this, updateInfo, true);
                checker.promptUpdate();
            }
        }
    }
}
