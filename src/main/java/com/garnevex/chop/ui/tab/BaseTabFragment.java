/*
 * Holds the view references and the host activity that the tab subclasses share. Each subclass
 * names its position among its siblings through getPageType. onKeyDown returns false unless
 * overridden, so a tab that does not override it leaves every key to its host.
 */
package com.garnevex.chop.ui.tab;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.garnevex.chop.ui.base.BaseFluxFragment;

/**
 * Base of the main tabs and of the list fragments: the store binding of BaseFluxFragment
 * (getStore / onStoreChanged), the host set on attach, and the key events that MainTabManager
 * hands to the tab on screen.
 */
public abstract class BaseTabFragment extends BaseFluxFragment {

    /** Inflated once and kept across view recreation by the subclasses. */
    protected View rootView;
    /** The pull-to-refresh frame that the subclass binds its list helper to. */
    protected View refreshView;
    /** The host activity, set in onAttach so that onCreate can already use it. */
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as an Activity, unlike the Context parameter, which need not be one; it is set
        // before the subclass's onCreate runs.
        this.activity = getActivity();
    }

    /**
     * The index of this page among its siblings (the tab index for the main tabs).
     */
    protected abstract int getPageType();

    /**
     * A key press while this tab is shown; true when the tab consumed it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
