/*
 * Forwards an activity's page start and end to PageStats; both activity bases call these from
 * onResume and onPause respectively.
 */
package com.garnevex.chop.ui.base;

import android.app.Activity;

/**
 * 页面统计辅助类
 */
public class PageStatHelper {

    public static void onPageStart(Activity activity){
        cc.velroro.stat.PageStats.onPageStart(activity);
    }

    public static void onPageEnd(Activity activity){
        cc.velroro.stat.PageStats.onPageEnd(activity);
    }

}
