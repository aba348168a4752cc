/*
 * Base for tab fragments whose tag is the simple class name.
 */
package com.garnevex.chop.ui.base;

import android.support.v4.app.Fragment;

/**
 * A fragment that a tabbed screen swaps in and out of one container. The screens add it under
 * getTabTag(), so each fragment class gets its own tag.
 */
public abstract class TabFragment extends Fragment {

    public String getTabTag() {
        // Two fragment classes with the same simple name in different packages get the same tag.
        return getClass().getSimpleName();
    }
}
