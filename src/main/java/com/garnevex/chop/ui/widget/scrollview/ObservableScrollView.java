/*
 * Passes every new vertical scroll offset from onScrollChanged to one listener, which
 * ScrollTitleHelper uses to fade its title bar.
 */
package com.garnevex.chop.ui.widget.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener where it has scrolled to.
 */
public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ObservableScrollView view, int scrollY);
    }

    /**
     * Only one listener; setting another replaces it, and null stops the calls.
     */
    private OnScrollChangedListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Only the new vertical offset t is passed on; the horizontal and old values are
            // dropped.
            listener.onScrollChanged(this, t);
        }
    }
}
