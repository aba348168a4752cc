/*
 * Releases the pixel memory of a picture shown in an ImageView once its screen is done with it.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees the pixels of a picture a screen no longer shows.
 */
public final class BitmapRecycler {

    private BitmapRecycler() {
    }

    /**
     * Takes the drawable off the view, then recycles its bitmap.
     */
    public static void recycleDrawable(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        // The drawable is detached first so the view never draws a recycled bitmap. Recycling is
        // skipped for drawables that are not bitmaps and for bitmaps that are already recycled.
        view.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
