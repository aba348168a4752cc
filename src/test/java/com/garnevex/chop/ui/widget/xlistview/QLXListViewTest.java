/*
 * Robolectric test that drives QLXListView's scroll callbacks by hand, with no layout, to see when
 * it calls onLoadMore. A call needs a scroll state set by the user (touch or fling), the last row
 * in view, pull load enabled, the footer shown and no load already running; stopLoadMore ends a
 * load so the next scroll can ask again. The field asked counts the calls.
 */
package com.garnevex.chop.ui.widget.xlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The load-more footer of the paged lists (home, messages, my publish, orders). */
@RunWith(RobolectricTestRunner.class)
public class QLXListViewTest {

    /**
     * Number of onLoadMore calls so far.
     */
    private int asked;

    @Test
    public void scrollingToTheFooterAsksOnceForTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QLXListView list = new QLXListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        list.setXListViewListener(new QLXListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked++;
            }
        });
        // The count the list reports after setAdapter; each onScroll below passes first row 0 with
        // total rows visible, meaning the end of the list is in view.
        int total = list.getCount();

        // The user scrolls and the footer comes into view: one request, then none while it runs.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 0, total, total);
        // The first load is still running, so the same scroll asks nothing more.
        list.onScroll(list, 0, total, total);
        assertEquals(1, asked);
        assertTrue(list.isLoadingMore());

        // Once the page is in, the footer asks again; scrolling short of it asks for nothing.
        list.stopLoadMore();
        // No new scroll state is set, yet the earlier touch scroll still counts, so this scroll
        // asks for the next page.
        list.onScroll(list, 0, total, total);
        assertEquals(2, asked);
        list.stopLoadMore();
        // A fling counts as a user scroll too, but with total - 1 rows visible the last one is out
        // of view, so nothing is asked.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        list.onScroll(list, 0, total - 1, total);
        assertEquals(2, asked);

        // The answer "no more pages" ends the load and stops further requests.
        list.setPullLoadEnable(false);
        // Turning pull load off also ends the load that was running.
        assertFalse(list.isLoadingMore());
        list.onScroll(list, 0, total, total);
        assertEquals(2, asked);

        // A hidden footer (less than one page) asks for nothing either.
        list.setPullLoadEnable(true);
        // Pull load is on again and no load is running, so only the hidden footer keeps this
        // scroll from asking.
        list.showFooter(false);
        list.onScroll(list, 0, total, total);
        assertEquals(2, asked);
        list.showFooter(true);
        list.onScroll(list, 0, total, total);
        // With the footer shown, the fling state from before still counts, so the same scroll
        // asks.
        assertEquals(3, asked);

        // A layout pass with the footer in view, with no scroll by the user, asks for nothing, so
        // a failed page is not asked for over and over.
        list.stopLoadMore();
        // After a load ends, an idle state stands in for a layout pass that the user did not
        // cause.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScroll(list, 0, total, total);
        assertEquals(3, asked);
    }
}
