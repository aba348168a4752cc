/*
 * Times how long each page is shown, keyed by activity class name. onPageStart stores the current
 * millisecond clock in a shared map, and onPageEnd removes that entry and logs the elapsed time.
 * Both methods are synchronized on the class, so the map is only touched under one lock.
 */
package cc.velroro.stat;

import android.app.Activity;

import hk.taldazo.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Page statistics: onPageStart(activity) marks the start of a page view, onPageEnd(activity) its
 * end and logs how long the page was shown.
 */
public final class PageStats {

    private static final String TAG = "PageStat";

    private static final Map<String, Long> started = new HashMap<String, Long>();

    private PageStats() {
    }

    public static synchronized void onPageStart(Activity activity) {
        // A second start for the same class before its end overwrites the earlier time, so two
        // open instances of one activity share a single entry.
        started.put(activity.getClass().getName(), System.currentTimeMillis());
    }

    /**
     * An end without a start is ignored.
     */
    public static synchronized void onPageEnd(Activity activity) {
        String page = activity.getClass().getName();
        Long start = started.remove(page);
        if (start != null) {
            Logger.debug(TAG, page + " shown " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
