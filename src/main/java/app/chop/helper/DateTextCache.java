/*
 * Caches formatted date strings keyed by an int count of seconds since the epoch, so each
 * timestamp is formatted only once. Reads and writes lock on the shared static SparseArray.
 */
package app.chop.helper;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Date;

import app.util2.DateTimeUtil;

public class DateTextCache {

    private static final SparseArray cache = new SparseArray();

    public static String formatDate(int date) {
        String s = "";
        // Zero returns an empty string and never touches the cache.
        if (date != 0) {
            synchronized (cache) {
                s = (String) cache.get(date);
            }
            if (TextUtils.isEmpty(s)) {
                // Widening to long before multiplying avoids int overflow: 3,000,000 seconds times
                // 1000 is already past the int range.
                s = DateTimeUtil.formatDatePattern(new Date(date * 1000L));
                putCache(date, s);
            }
        }
        return s;
    }

    private static void putCache(int date, String s) {
        synchronized (cache) {
            cache.put(date, s);
        }
    }

    public static void clear() {
        if (null != cache) {
            cache.clear();
        }
    }
}
