/*
 * Base for the app's plain activities. It removes the title bar before creation, keeps a typed
 * self-reference, and reports page start and end to PageStatHelper and MobclickAgent around resume
 * and pause. It clears caches under critical memory pressure and, on every stop, calls
 * UpdateScheduler.updateCarDb when ToastUtil.isLauncherActivityOnTop reports true. A subclass that
 * enables tinting gets the status bar painted with mine_title on start and reset to main_title_bg
 * on stop, on Lollipop and later only. It also supplies view lookups that cast to the caller's
 * expected type.
 */
package com.garnevex.chop.ui.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.util2.ToastUtil;
import app.chop.helper.UpdateScheduler;
import app.util.AppUtils;

import com.garnevex.chop.R;

/**
 * activity基类
 */
public abstract class BaseActivity extends Activity {

    private final String className = BaseActivity.class.getSimpleName();
    /**
     * 状态栏是否需要着色
     */
    private boolean statusBarTinted;
    /**
     * Read on every start and stop, so call it before onStart, for example in onCreate, to take
     * effect on that start. Turning it off between start and stop skips the colour reset.
     */
    public void setStatusBarTinted(boolean tinted){
        statusBarTinted = tinted;
    }
    /**
     * activity实例
     */
    protected BaseActivity activity;

    /**
     * 内存过低回收
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level clears caches; every other level is just passed to the
        // framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            AppUtils.clearCaches(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which subclasses call after
        // super.onCreate, so it goes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatHelper.onPageStart(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (statusBarTinted){
            // setStatusBarColor exists only from API 21, so older devices keep the default colour.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.mine_title));
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if (statusBarTinted){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setStatusBarColor(getResources().getColor(R.color.main_title_bg));
            }
        }
        if(ToastUtil.isLauncherActivityOnTop(getApplicationContext())){
            UpdateScheduler.updateCarDb(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatHelper.onPageEnd(this);

        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 查找布局
     *
     * @param id id
     * @param <T> View
     */
    public <T extends View> T findView(int id) {
        // Unchecked cast: a mismatch between the declared type and the real view throws
        // ClassCastException where the result is assigned, and a missing id returns null.
        return (T) findViewById(id);
    }

    /**
     * 查找布局并设置点击事件
     *
     * @param id id
     * @param listener listener
     * @param <T> view
     */
    public <T extends View> T findViewAndSetListener(int id, View.OnClickListener listener) {
        // A missing id makes setOnClickListener throw NullPointerException.
        T view = findView(id);
        view.setOnClickListener(listener);
        return view;
    }


    /**
     * 查找子view
     *
     * @param parent parent
     * @param id     id
     */
    public <T extends View> T findChildView(View parent, int id) {
        // Searches only inside parent's subtree, not the whole window.
        return (T) parent.findViewById(id);
    }

    /**
     * 查找子view并设置点击事件
     *
     * @param parent parent
     * @param id     id
     * @param listener     listener
     */
    public <T extends View> T findChildViewAndSetListener(View parent, int id, View.OnClickListener listener) {
        T view = findChildView(parent, id);
        view.setOnClickListener(listener);
        return view;
    }
}
