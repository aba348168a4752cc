/*
 * Builds and caches the eight home-screen entries for the component category from the component
 * text and drawable resource arrays. Each entry is paired by index with an activity class, and
 * slot 7 reuses the chop one-key activity. The single instance is made lazily in getInstance and
 * reused after that.
 */
package app.home.selection;

import android.content.Context;
import android.content.res.TypedArray;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.home.chop.OneKeyChopActivity;
import com.garnevex.chop.ui.home.component.ComponentCompanyActivity;
import com.garnevex.chop.ui.home.component.ComponentOrderActivity;

public class ComponentSelectionProvider implements SelectionSource {
    private static ComponentSelectionProvider instance;

    /**
     * Targets in slot order matching the resource arrays; slots 2, 4 and 7 have activities, and
     * the rest are null.
     */
    private Class<?>[] activityClasses = new Class<?>[]{
            null,
            null,
            ComponentOrderActivity.class,
            null,
            ComponentCompanyActivity.class,
            null,
            null,
            OneKeyChopActivity.class
    };
    private SelectionItem[] items = new SelectionItem[8];

    public ComponentSelectionProvider(Context context) {
        // Reads from the component string array and the home_compoents_selection_drawable array;
        // both are indexed zero to seven, and the string array must hold at least eight entries.
        String[] texts = context.getResources().getStringArray(R.array.home_component_selection_text);
        TypedArray drawables = context.getResources().obtainTypedArray(R.array.home_compoents_selection_drawable);
        for (int i = 0; i < items.length; i++) {
            SelectionItem item = new SelectionItem();
            item.setText(texts[i]);
            // Falls back to id 0 where the drawable entry is not a resource.
            item.setResId(drawables.getResourceId(i, 0));
            item.setActivityClass(activityClasses[i]);
            items[i] = item;
        }
    }

    /**
     * The first context given builds the instance, which is then returned for every later call
     * whatever context is passed.
     */
    public static ComponentSelectionProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ComponentSelectionProvider(context);
        }
        return instance;
    }

    @Override
    public SelectionItem[] getSelections() {
        // Callers share this one array, not a copy.
        return items;
    }
}
