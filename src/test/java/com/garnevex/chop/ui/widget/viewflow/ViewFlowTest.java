/*
 * Two Robolectric tests of ViewFlow with a CircleFlowIndicator. The first moves the paused main
 * looper's clock by hand to check that auto scroll advances one page per time span, goes from the
 * last page back to the first, tells the switch listener and the indicator each time, and halts
 * after stopAutoScroll. The second checks that an adapter with an endless count starts at the
 * selection given before setAdapter, with the indicator on that position modulo the three real
 * pages.
 */
package com.garnevex.chop.ui.widget.viewflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The auto-scrolling banner of the home and detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ViewFlowTest {

    @Test
    public void theBannerCyclesThroughItsPagesUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewFlow flow = new ViewFlow(activity);
        CircleFlowIndicator indicator = new CircleFlowIndicator(activity);
        final List<Integer> switched = new ArrayList<Integer>();
        // The side buffer matches the three pages of the adapter below.
        flow.setmSideBuffer(3);
        flow.setFlowIndicator(indicator);
        flow.setOnViewSwitchListener(new ViewFlow.OnViewSwitchListener() {
            @Override
            public void onViewSwitched(View view, int position) {
                switched.add(position);
            }
        });
        flow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"1", "2", "3"}));
        flow.setTimeSpan(5000L);
        // The scroll is timed on the main looper, so the pages only change as idleFor advances the
        // clock.
        flow.startAutoScroll();

        // 4000 ms is short of the 5000 ms span, so the flow is still on page 0; the next 1000 ms
        // completes the span and moves it to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, flow.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, flow.getCurrentItem());
        assertEquals(1, indicator.getCurrent());
        // 10000 ms more is two spans, going from page 1 to 2 and then back to 0; with the first
        // switch, the listener has seen three switches in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals("after the last page comes the first", 0, flow.getCurrentItem());
        assertEquals(0, indicator.getCurrent());
        assertEquals(3, switched.size());

        flow.stopAutoScroll();
        // Four full spans pass after stopAutoScroll with no page change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20000));
        assertEquals(0, flow.getCurrentItem());
    }

    @Test
    public void anEndlessBannerStartsWhereItWasToldAndDotsTheRealPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewFlow flow = new ViewFlow(activity);
        CircleFlowIndicator indicator = new CircleFlowIndicator(activity);
        // The selection is set before the adapter, and the assertions below show it still holds
        // once setAdapter runs.
        flow.setSelection(5000);
        flow.setmSideBuffer(3);
        flow.setFlowIndicator(indicator);
        flow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"1", "2", "3"}) {
            @Override
            public int getCount() {
                // A count of Integer.MAX_VALUE, with getView folding each position onto the three
                // real views, makes the banner endless; 5000 % 3 is 2, the dot the indicator must
                // show.
                return Integer.MAX_VALUE;
            }

            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                return super.getView(position % 3, convertView, parent);
            }
        });
        assertEquals(5000, flow.getCurrentItem());
        assertEquals(5000 % 3, indicator.getCurrent());
    }
}
