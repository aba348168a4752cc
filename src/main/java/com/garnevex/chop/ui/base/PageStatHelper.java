package com.garnevex.chop.ui.base;

import android.app.Activity;

/**
 * 页面统计辅助类
 */
public class PageStatHelper {

    /**
     * Must be paired with onPageEnd. The base activities call this in onResume and onPageEnd in
     * onPause.
     */
    public static void onPageStart(Activity pageStart){
        cc.velroro.stat.c_2.a(pageStart);
    }

    public static void onPageEnd(Activity pageStart){
        cc.velroro.stat.c_2.b(pageStart);
    }

}
