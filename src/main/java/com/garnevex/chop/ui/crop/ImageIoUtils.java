/*
 * Works out how far a picture must be sampled down so that it fits the screen before it is decoded
 * for cropping. calculateSampleSize reads only the picture's bounds through the content resolver,
 * then doubles a factor until the longer side fits the screen's longer side; closeQuietly closes
 * the stream whatever the decode did.
 */
package com.garnevex.chop.ui.crop;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading pictures for cropping without running out of memory.
 */
public final class ImageIoUtils {

    private ImageIoUtils() {
    }

    /**
     * The power of two to sample the picture down by, so that its longer side is no longer than
     * the longer side of the screen.
     */
    public static int calculateSampleSize(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixels are allocated; outWidth and outHeight are what
        // the loop below reads.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int limit = Math.max(metrics.widthPixels, metrics.heightPixels);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Example: a 4000 px side on a 1920 px screen gives 1, then 2, then 4, because 4000 / 2 =
        // 2000 is still above 1920 and 4000 / 4 = 1000 is not. A longer side of zero or below, or
        // a limit of 0, leaves 1.
        while (limit > 0 && longer / sampleSize > limit) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that does not close
            }
        }
    }
}
