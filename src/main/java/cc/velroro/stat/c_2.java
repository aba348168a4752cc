package cc.velroro.stat;

import android.app.Activity;

import hk.taldazo.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Page statistics: a(activity) marks the start of a page view, b(activity) its end and logs how
 * long the page was shown.
 */
public final class c_2 {

    private static final String TAG = "PageStat";

    private static final Map<String, Long> started = new HashMap<String, Long>();

    private c_2() {
    }

    public static synchronized void a(Activity activity) {
        started.put(activity.getClass().getName(), System.currentTimeMillis());
    }

    /**
     * An end without a start is ignored.
     */
    public static synchronized void b(Activity activity) {
        String page = activity.getClass().getName();
        Long start = started.remove(page);
        if (start != null) {
            Logger.debug(TAG, page + " shown " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
