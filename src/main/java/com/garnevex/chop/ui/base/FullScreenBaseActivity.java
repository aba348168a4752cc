/*
 * Base activity that switches the window to full screen as it is created, for photo viewing
 * screens, and gives subclasses a shortcut for wiring click listeners.
 */
package com.garnevex.chop.ui.base;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * An activity that covers the status bar, for viewing photos.
 */
public abstract class FullScreenBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclass calls setContentView, so the content is laid out full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Finds the view with this id and hands its clicks to the listener.
     */
    public View setViewClickListener(int id, View.OnClickListener listener) {
        // Delegates to BaseActivity's findViewAndSetListener and returns the view it yields.
        return findViewAndSetListener(id, listener);
    }
}
