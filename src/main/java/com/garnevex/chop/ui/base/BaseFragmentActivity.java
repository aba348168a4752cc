/*
 * FragmentActivity version of the app's activity base. It keeps BaseActivity's title-bar removal,
 * page and MobclickAgent reporting around resume and pause, critical-memory cache clearing,
 * stop-time update check and typed view lookups, but has no status bar tinting. Its self-reference
 * is a plain Activity assigned after super.onCreate, so it is null while the framework's own
 * creation work runs.
 */
package com.garnevex.chop.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import app.util2.ToastUtil;
import app.chop.helper.UpdateScheduler;
import app.util.AppUtils;

/**
 * activity基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private final String className = BaseFragmentActivity.class.getSimpleName();
    /**
     * activity实例
     */
    public Activity activity;


    /**
     * 内存过低回收
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // Only the critical running level clears caches; lower levels are ignored apart from
            // the framework call.
            AppUtils.clearCaches(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, which subclasses call after this method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        this.activity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatHelper.onPageStart(this);
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs after every stop of any subclass, after the framework's own stop work.
        if(ToastUtil.isLauncherActivityOnTop(getApplicationContext())){
            UpdateScheduler.updateCarDb(getApplicationContext());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        PageStatHelper.onPageEnd(this);

        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * 查找布局
     *
     * @param id id
     * @param <T> View
     */
    public <T extends View> T findView(int id) {
        // Unchecked cast: the declared type must match the real view or the assignment throws
        // ClassCastException; a missing id returns null.
        return (T) findViewById(id);
    }

    /**
     * 查找布局并设置点击事件
     *
     * @param <T> view
     */
    public <T extends View> T findViewAndSetListener(int id, View.OnClickListener listener) {
        T view = findView(id);
        // A missing id makes this throw NullPointerException.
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
        // Searches only within parent's subtree.
        return (T) parent.findViewById(id);
    }

    /**
     * 查找子view并设置点击事件
     *
     * @param parent parent
     * @param id     id
     */
    public <T extends View> T findChildViewAndSetListener(View parent, int id, View.OnClickListener listener) {
        T view = findChildView(parent, id);
        view.setOnClickListener(listener);
        return view;
    }
}
