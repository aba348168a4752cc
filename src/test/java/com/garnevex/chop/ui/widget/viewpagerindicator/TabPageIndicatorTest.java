/*
 * Robolectric test of TabPageIndicator over a three-page ViewPager, whose page titles become the
 * tab labels. After setViewPager, the indicator's first child holds one tab per page. Selection
 * then moves both ways: clicking a tab moves the pager and reaches the page-change listener given
 * to the indicator, and setCurrentItem on the indicator moves the pager. In both cases the
 * selected state passes to the matching tab and leaves the old one.
 */
package com.garnevex.chop.ui.widget.viewpagerindicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order tabs over the order pages. */
@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

    /**
     * -1 until the listener reports a page.
     */
    private int selected = -1;

    @Test
    public void tabsAndPagesFollowEachOther() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] titles = {"全部", "待付款", "待发货"};
        ViewPager pager = new ViewPager(activity);
        // Each page is a bare TextView matched by identity; only the count and titles matter to
        // the tabs.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new TextView(activity);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        TabPageIndicator indicator = new TabPageIndicator(activity);
        indicator.setViewPager(pager);
        // The listener is given to the indicator, not the pager, and the tab click below must
        // still reach it with position 2.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected = position;
            }
        });
        // The tabs sit in the indicator's first child; tab 0 starts selected because the pager
        // starts on page 0.
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("待付款", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // A tab click moves the pager to 2 and reports 2 to the listener, and the selected state
        // moves from tab 0 to tab 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // Selecting from code moves the pager and the tab highlight together.
        indicator.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
    }
}
