/*
 * Builds and caches the eight home-screen entries for the waste category from the waste text and
 * drawable resource arrays. Each entry is paired by index with an activity class, and slot 7
 * reuses the chop one-key activity. The instance is created on the first getInstance call and
 * reused after that.
 */
package app.home.selection;

import android.content.Context;
import android.content.res.TypedArray;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.home.chop.OneKeyChopActivity;
import com.garnevex.chop.ui.home.waste.WasteBidActivity;
import com.garnevex.chop.ui.home.waste.WasteCompanyActivity;
import com.garnevex.chop.ui.home.waste.WasteOrderActivity;

public class WasteSelectionProvider implements SelectionSource {

    private static WasteSelectionProvider instance;

    /**
     * Targets in slot order matching the resource arrays; slots 1, 2, 4 and 7 have activities, and
     * the rest are null.
     */
    private Class<?>[] activityClasses = new Class<?>[]{
            null,
            WasteOrderActivity.class,
            WasteBidActivity.class,
            null,
            WasteCompanyActivity.class,
            null,
            null,
            OneKeyChopActivity.class
    };
    private SelectionItem[] items = new SelectionItem[8];

    public WasteSelectionProvider(Context context) {
        // The waste string array must hold at least eight entries, because every slot reads
        // texts[i].
        String[] texts = context.getResources().getStringArray(R.array.home_waste_selection_text);
        TypedArray drawables = context.getResources().obtainTypedArray(R.array.home_waste_selection_drawable);
        for (int i = 0; i < items.length; i++) {
            SelectionItem item = new SelectionItem();
            item.setText(texts[i]);
            // An entry that is not a resource yields id 0.
            item.setResId(drawables.getResourceId(i, 0));
            item.setActivityClass(activityClasses[i]);
            items[i] = item;
        }
    }

    /**
     * The instance keeps the context from the first call; later arguments have no effect.
     */
    public static WasteSelectionProvider getInstance(Context context) {
        if (instance == null) {
            instance = new WasteSelectionProvider(context);
        }
        return instance;
    }

    @Override
    public SelectionItem[] getSelections() {
        // This is the shared cached array, so edits by one caller affect all of them.
        return items;
    }
}
