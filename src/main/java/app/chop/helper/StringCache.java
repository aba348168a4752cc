package app.chop.helper;

import android.text.TextUtils;
import android.util.SparseArray;

import app.util.NumberUtils;

/**
 * Static cache of strings keyed by numeric strings, stored in a SparseArray under the parsed int.
 * Keys must be non-empty and pass NumberUtils.isPositiveInteger; other keys always read as null
 * and are never stored. Reads and writes lock on the array, and put and update behave the same.
 */
public class StringCache {

    private static final SparseArray cache = new SparseArray();

    public static String get(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (NumberUtils.isPositiveInteger(key)) {
            String s = null;
            synchronized (cache) {
                try {
                    // A numeric key past the int range, such as "3000000000", makes parseInt
                    // throw; the exception is printed and null is returned.
                    s = (String) cache.get(Integer.parseInt(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return s;
        } else {
            return null;
        }
    }

    public static void put(String key, String value) {
        // Empty keys and empty values are ignored, so an empty string is never stored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (NumberUtils.isPositiveInteger(key)) {
            synchronized (cache) {
                try {
                    cache.put(Integer.parseInt(key), value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void update(String key, String value) {
        // Same effect as put: SparseArray.put replaces any entry already held for the key.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (NumberUtils.isPositiveInteger(key)) {
            synchronized (cache) {
                try {
                    cache.put(Integer.parseInt(key), value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clear() {
        if (null != cache) {
            cache.clear();
        }
    }
}
