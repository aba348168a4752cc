/*
 * Builds and caches the eight home-screen entries for the chop category. Each entry pairs a label
 * from a string array and an icon from a drawable array, by index, with an activity to open. One
 * instance is created on the first getInstance call and reused after that.
 */
package app.home.selection;

import android.content.Context;
import android.content.res.TypedArray;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.home.wholecar.WholeChopBidActivity;
import com.garnevex.chop.ui.home.chop.OneKeyChopActivity;
import com.garnevex.chop.ui.home.chop.PublishChopActivity;

public class ChopSelectionProvider implements SelectionSource {

    private static ChopSelectionProvider instance;

    /**
     * One target per slot, in the same order as the resource arrays; null marks a slot that has no
     * activity.
     */
    private Class<?>[] activityClasses = new Class<?>[]{
            OneKeyChopActivity.class,
            PublishChopActivity.class,
            null,
            null,
            WholeChopBidActivity.class,
            null,
            null,
            null
    };
    private SelectionItem[] items = new SelectionItem[8];


    public ChopSelectionProvider(Context context) {
        // The string array needs at least eight entries, or texts[i] throws.
        String[] texts = context.getResources().getStringArray(R.array.home_chop_selection_text);
        TypedArray drawables = context.getResources().obtainTypedArray(R.array.home_chop_selection_drawable);
        for (int i = 0; i < items.length; i++) {
            SelectionItem item = new SelectionItem();
            item.setText(texts[i]);
            // A slot whose drawable entry is not a resource gets id 0.
            item.setResId(drawables.getResourceId(i, 0));
            item.setActivityClass(activityClasses[i]);
            items[i] = item;
        }
    }

    /**
     * The instance is built from the first context passed; later calls ignore their argument.
     */
    public static ChopSelectionProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ChopSelectionProvider(context);
        }
        return instance;
    }


    @Override
    public SelectionItem[] getSelections() {
        // Returns the cached array itself, so any change a caller makes is seen by every later
        // caller.
        return items;
    }
}
