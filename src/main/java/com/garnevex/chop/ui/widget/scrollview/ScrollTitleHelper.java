/*
 * Finds the title bar as the parent of iv_back, puts a title TextView right after the back button
 * with layout params that suit the bar's layout type, and gives the bar a white ColorDrawable
 * background. As the watched ObservableScrollView scrolls, onScrollChanged turns the offset into a
 * fraction of fadeDistance and sets both the background alpha and the title alpha from it. It
 * needs the activity's content view to be set already, or iv_back is not found.
 */
package com.garnevex.chop.ui.widget.scrollview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;

/**
 * The title bar of a detail screen (the bar that holds iv_back) starts clear over the photos and
 * fades in, with its title, as the page scrolls down; it is fully shown after 200 dp.
 */
public class ScrollTitleHelper implements ObservableScrollView.OnScrollChangedListener {

    private static final int FADE_DISTANCE_DP = 200;

    private final ViewGroup titleBar;
    private final TextView titleView;
    private final ColorDrawable background = new ColorDrawable(Color.WHITE);
    /**
     * 200 dp in pixels for this screen, so the fade spans the same physical distance at every
     * density.
     */
    private final float fadeDistance;

    public ScrollTitleHelper(Activity activity, ObservableScrollView scrollView) {
        fadeDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FADE_DISTANCE_DP,
                activity.getResources().getDisplayMetrics());
        View back = activity.findViewById(R.id.iv_back);
        // With no iv_back, or with a parent that is not a ViewGroup, titleBar is null: the title
        // is built but never added, and no bar background is changed.
        titleBar = back != null && back.getParent() instanceof ViewGroup
                ? (ViewGroup) back.getParent() : null;
        titleView = new TextView(activity);
        titleView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        if (titleBar != null) {
            // Right after the back button, so in a row of buttons it takes the room between them.
            titleBar.addView(titleView, titleBar.indexOfChild(back) + 1, centeredParams(titleBar));
            titleBar.setBackground(background);
        }
        if (scrollView != null) {
            scrollView.setOnScrollChangedListener(this);
        }
        // Starts fully clear, even when there is no scroll view to watch.
        onScrollChanged(scrollView, 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int scrollY) {
        // Example: with fadeDistance 400 px (200 dp at density 2), a scroll of 100 px gives 0.25,
        // so background alpha 63 and title alpha 0.25. 400 px or more stays at 1, and overscroll
        // below 0 stays at 0.
        float shown = Math.max(0f, Math.min(1f, scrollY / fadeDistance));
        background.setAlpha((int) (shown * 255));
        titleView.setAlpha(shown);
    }

    private static ViewGroup.LayoutParams centeredParams(ViewGroup bar) {
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        if (bar instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(wrap, match);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            return params;
        }
        if (bar instanceof LinearLayout) {
            // In a LinearLayout the title takes all the leftover width with weight 1, so it fills
            // the room between the buttons, and its gravity centres the text.
            return new LinearLayout.LayoutParams(0, match, 1f);
        }
        // Any other bar gets FrameLayout params that centre the title.
        return new FrameLayout.LayoutParams(wrap, match, Gravity.CENTER);
    }
}
