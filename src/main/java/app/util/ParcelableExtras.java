/*
 * Reads the Parcelable stored under "INTENT_TYPE_PAR" by ActivityIntents' parcelable starters; the
 * intent must be non-null, and a missing extra gives null.
 */
package app.util;

import android.content.Intent;
import android.os.Parcelable;

/**
 * Parcelable转换
 */
public class ParcelableExtras {

    /**
     * 获取Parcelable
     */
    public static Parcelable getParcelable(Intent intent) {
        return intent.getParcelableExtra("INTENT_TYPE_PAR");
    }

}
