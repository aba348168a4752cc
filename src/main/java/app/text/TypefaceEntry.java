/*
 * Pairs a cached typeface with the number of retains still holding it.
 */
package app.text;

import android.graphics.Typeface;

class TypefaceEntry {
    Typeface typeface = null;
    int refCount = 0;
}
