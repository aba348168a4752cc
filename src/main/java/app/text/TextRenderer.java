/*
 * Rasterizes text into a reusable ARGB bitmap and returns its pixels as an int array, and also
 * measures per-character widths. renderText, retainTypeface and releaseTypeface are synchronized
 * on the class because they share static state: one Paint, Canvas, power-of-two Bitmap and pixel
 * buffer reused across calls, plus a reference-counted typeface cache keyed by integer id. A
 * caller registers a typeface with retainTypeface, passes its id to renderText and releases it
 * when done. Backslash characters split the text into lines.
 */
package app.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

public class TextRenderer {
    private static final String TAG = TextRenderer.class.getSimpleName();

    public TextRenderer() {
    }

    /**
     * Shared drawing state kept between calls, so the bitmap and buffer are reallocated only when
     * a dimension has to change.
     */
    static public Paint paint = null;
    static public int bitmapWidth = 0;
    static public int bitmapHeight = 0;
    /**
     * Set when the next render must create a new bitmap and pixel array; renderText clears it
     * after copying the pixels.
     */
    static public boolean needsRealloc = false;
    static public Bitmap bitmap = null;	
    static public Canvas canvas = null;
    static public int[] pixels = null;
    static public SparseArray<TypefaceEntry> typefaceCache = null;
    
    /**
     * Drops one reference to the typeface registered under the id and removes it once unused.
     */
    static synchronized public void releaseTypeface(int nTypefaceId) {
        // Unknown ids are ignored. The entry is removed when its count reaches zero, so each
        // retain needs one matching release.
        TypefaceEntry entry = typefaceCache.get(nTypefaceId);
        if(entry != null) {
            entry.refCount--;
            if(entry.refCount == 0) {
                typefaceCache.remove(nTypefaceId);
            }
        }
    }

    /**
     * Registers the typeface under the id, or adds a reference if it is already registered.
     */
    static synchronized public void retainTypeface(int nTypefaceId, Typeface tf) {
        // Id 0 and a null typeface are skipped, so renderText treats id 0, like any unregistered
        // id, as the default typeface.
        if(nTypefaceId != 0 && tf != null) {
            if (typefaceCache == null) {
                typefaceCache = new SparseArray<TypefaceEntry>();
            }

            TypefaceEntry entry = typefaceCache.get(nTypefaceId);
            if(entry == null) {
                entry = new TypefaceEntry();
                entry.typeface = tf;
                entry.refCount++;
                typefaceCache.put(nTypefaceId, entry);
            } else {
                // An existing entry keeps its first typeface: tf is not stored again and only the
                // count rises.
                entry.refCount++;
            }
        }
    }
    
    static synchronized public int[] renderText(String text, int textSize, int typefaceId, int[] dims, int textColor, int shadowColor, int shadowBackgroundColor, int shadowRadius) {
        // Resetting on reuse stops stroke width, style and colour from the previous call carrying
        // over.
        if (paint == null) {
            paint = new Paint();
        } else {
            paint.reset();
        }
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        if (typefaceId != 0 && typefaceCache != null) {
            TypefaceEntry entry = typefaceCache.get(typefaceId);
            if (entry != null) {
                paint.setTypeface(entry.typeface);
            }
        }
        paint.setTextSize(textSize);

        Paint.FontMetrics fm = null;

        int width = 0;
        int height = 0;
        int lines = 0;
        if (text.indexOf('\\', 0) != -1) { //multi-line text, compute the bounding rect
            // For "ab\cd\ef", "ab" sets the starting width and lines starts at 2, because one
            // separator already means two lines. The loop then measures "cd" (lines becomes 3),
            // and the tail "ef" is measured after it. The width is the widest of the three.
            width = (int) paint.measureText(text.substring(0, text.indexOf('\\', 0)));
            lines = 2;
            int pos0 = text.indexOf('\\', 0) + 1;
            int pos1 = text.indexOf('\\', pos0);
            while (pos1 > 0) {
                lines++;
                int w = (int) paint.measureText(text.substring(pos0, pos1));
                if (w > width) {
                    width = w;
                }
                pos0 = pos1 + 1;
                pos1 = text.indexOf('\\', pos0);
            }
            // A trailing separator leaves pos0 at the end, so nothing is measured for it, although
            // it was counted in lines.
            if (pos0 != text.length()) {
                int w = (int) paint.measureText(text.substring(pos0, text.length()));
                if (w > width) {
                    width = w;
                }
            }
            fm = paint.getFontMetrics();
            // The cast applies to the ceiling before the multiply, so every line gets ceil(descent
            // - ascent). For example, 18.5 becomes 19, and three lines give 57.
            height = (int) Math.ceil(fm.descent - fm.ascent) * lines;
            dims[0] = width;
            dims[1] = height;

            // Rounds up to a power of two. log2(100) is about 6.64 and its ceiling is 7, so a 100
            // by 57 area needs 128 by 64.
            int bw = (int) Math.pow(2.0, (int) Math.ceil(Math.log(dims[0]) / Math.log(2.0)));
            int bh = (int) Math.pow(2.0, (int) Math.ceil(Math.log(dims[1]) / Math.log(2.0)));
            // When either side is too small, both sides take the new sizes, so one side can shrink
            // while the other grows.
            if (bitmapWidth < bw || bitmapHeight < bh) {
                needsRealloc = true;
                bitmapWidth = bw;
                bitmapHeight = bh;
            }
            // Reports the bitmap actually in use, which may be larger than the computed sizes when
            // the old one was big enough.
            dims[2] = bitmapWidth;
            dims[3] = bitmapHeight;
            
            if (needsRealloc) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                if (canvas == null) {
                    canvas = new Canvas();
                }
                canvas.setBitmap(bitmap);
            } else {
                bitmap.eraseColor(0x00000000);
            }
            
            // a fully transparent background is drawn as almost transparent white
            if ((shadowBackgroundColor & 0xFF000000) == 0) {
                canvas.drawColor(0x01FFFFFF);
            } else {
                canvas.drawColor(shadowBackgroundColor);
            }
        
            pos0 = 0;
            pos1 = text.indexOf('\\', pos0);
            int i = 0;
            while (pos1 > 0) {
                String line = text.substring(pos0, pos1);
                int wline = (int) paint.measureText(line);
                pos0 = pos1 + 1;
                // A non-zero radius first strokes the glyphs in shadowColor at that width with
                // round caps and joins. The fill drawn afterwards covers the inner part and leaves
                // an outline around each glyph.
                if(shadowRadius != 0) {
                    paint.setStrokeWidth(shadowRadius);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(shadowColor);
                    // Each line is centred at x = (dims[0] - wline) / 2. Its baseline is the
                    // line's top, i * height / lines, minus the negative ascent. With height 57
                    // over 3 lines, the second line's top is 19.
                    canvas.drawText(line, (dims[0] - wline) / 2, i * height / lines - fm.ascent, paint);            
                }
                
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                canvas.drawText(line, (dims[0] - wline) / 2, i * height / lines - fm.ascent, paint);
                i++;
	            pos1 = text.indexOf('\\', pos0);
            }
            if (pos0 != text.length()) {
                String line = text.substring(pos0, text.length());
                int wline = (int) paint.measureText(line);
                if(shadowRadius != 0) {
                    paint.setStrokeWidth(shadowRadius);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(shadowColor);
                    canvas.drawText(line, (dims[0] - wline) / 2, i * height / lines - fm.ascent, paint);            
                }

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                canvas.drawText(line, (dims[0] - wline) / 2, i * height / lines - fm.ascent, paint);
            }
        } else { //single-line text, use simple method
            fm = paint.getFontMetrics();
            width = (int) paint.measureText(text);
            height = (int) Math.ceil(fm.descent - fm.ascent);
            dims[0] = width;
            dims[1] = height;

            // Math.max handles width 0: log 0 is -Infinity, which casts to Integer.MIN_VALUE, and
            // 2 raised to that is 0, so the width becomes 1.
            int bw = Math.max(1, (int) Math.pow(2.0, (int) Math.ceil(Math.log(dims[0]) / Math.log(2.0))));
            int bh = (int) Math.pow(2.0, (int) Math.ceil(Math.log(dims[1]) / Math.log(2.0)));
            if (bitmapWidth < bw || bitmapHeight < bh) {
                needsRealloc = true;
                bitmapWidth = bw;
                bitmapHeight = bh;
            }
            dims[2] = bitmapWidth;
            dims[3] = bitmapHeight;
            
            if (needsRealloc) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                if (canvas == null) {
                    canvas = new Canvas();
                }
                canvas.setBitmap(bitmap);
            } else {
                bitmap.eraseColor(0);
            }
            
            if ((shadowBackgroundColor & 0xFF000000) == 0) {
                canvas.drawColor(0x01FFFFFF);
            } else {
                canvas.drawColor(shadowBackgroundColor);
            }            

            if(shadowRadius != 0) {
                paint.setStrokeWidth(shadowRadius);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(shadowColor);
                // Drawn at x 0 with baseline -ascent, so the ascent line sits at the bitmap's top
                // edge.
                canvas.drawText(text, 0, 0 - fm.ascent, paint);
            }
            
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            canvas.drawText(text, 0, 0 - fm.ascent, paint);
        }
        
        // The pixel array is replaced together with the bitmap, which keeps its length matched to
        // bitmapWidth * bitmapHeight.
        int nWords = bitmapWidth * bitmapHeight;
        if (needsRealloc) {
            pixels = new int[nWords];
        }
        bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
        needsRealloc = false;
        // The caller receives the shared buffer itself, which the next call overwrites, so it must
        // be consumed or copied first.
        return pixels;
    }

    /**
     * Not synchronized: it uses its own local Paint and none of the shared state. Empty text
     * returns null.
     */
    static public short[] measureCharWidths(String text, int textSize) {
        int textLength = text.length();
        if (textLength == 0) {
            return null;
        }

        Paint paint = new Paint();
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        short[] charWidths = new short[textLength];
        for (int i = 0; i < textLength; i++) {
            // Widths are cumulative. Entry i is the width of the first i + 1 characters, so "ab"
            // gives the width of "a" and then of "ab", truncated to short.
            charWidths[i] = (short) paint.measureText(text.substring(0, i + 1));
        }
        return charWidths;
    }
}
