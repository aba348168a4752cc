/*
 * Robolectric test of ScrollTitleHelper: a bar holding a back view with id iv_back, followed by an
 * ObservableScrollView, is made the activity's content, and then the helper is built on that
 * activity and scroll view. setTitle adds a title view to the bar after the back view. Scroll
 * offsets are fed straight to onScrollChanged, and the test checks that the bar background's alpha
 * and the title's alpha grow from 0 at the top to full once the page is scrolled far enough.
 */
package com.garnevex.chop.ui.widget.scrollview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The title bar of the detail screens, clear over the photos and shown once scrolled. */
@RunWith(RobolectricTestRunner.class)
public class ScrollTitleHelperTest {

    @Test
    public void theTitleBarFadesInAsThePageScrolls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        RelativeLayout bar = new RelativeLayout(activity);
        ImageView back = new ImageView(activity);
        back.setId(R.id.iv_back);
        bar.addView(back);
        content.addView(bar);
        ObservableScrollView scrollView = new ObservableScrollView(activity);
        content.addView(scrollView);
        // The content is set before the helper is built, so the bar and the back view are already
        // part of the activity's views when the helper looks at them.
        activity.setContentView(content);

        ScrollTitleHelper helper = new ScrollTitleHelper(activity, scrollView);
        helper.setTitle("详情");
        // The back view is child 0, so the title the helper adds is child 1.
        TextView title = (TextView) bar.getChildAt(1);
        assertEquals("详情", title.getText().toString());
        assertEquals(0, ((ColorDrawable) bar.getBackground()).getAlpha());
        assertEquals(0f, title.getAlpha(), 0.001f);

        // The fade runs over 200 dp turned into pixels. Half that offset gives a title alpha of
        // about 0.5, with 0.02 of slack for the int cast, while three times it stays capped at
        // full: background 255 and title 1.
        float fadeDistance = 200 * activity.getResources().getDisplayMetrics().density;
        helper.onScrollChanged(scrollView, (int) (fadeDistance / 2));
        assertEquals(0.5f, title.getAlpha(), 0.02f);
        helper.onScrollChanged(scrollView, (int) (fadeDistance * 3));
        assertEquals(255, ((ColorDrawable) bar.getBackground()).getAlpha());
        assertEquals(1f, title.getAlpha(), 0.001f);
    }
}
