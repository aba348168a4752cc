/*
 * Robolectric test of the letter index: a LetterBarAdapter holding String section headers mixed
 * with Brand rows is checked for letter-to-position lookup, row binding and clicks that reach the
 * listener only for Brand rows. Then a LetterBarView is laid out and given touches at set heights
 * to see which letter it reports. The listeners write into the fields letter and clicked, and the
 * assertions read them.
 */
package com.garnevex.chop.ui.widget.letterbarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The letter index of the city and brand pickers. */
@RunWith(RobolectricTestRunner.class)
public class LetterBarTest {

    /**
     * Smallest LetterBarItem: getAlpha returns the section letter given at construction, and name
     * is what the row shows.
     */
    private static class Brand implements LetterBarItem {
        final String name;
        final String alpha;

        Brand(String name, String alpha) {
            this.name = name;
            this.alpha = alpha;
        }

        @Override
        public String getAlpha() {
            return alpha;
        }
    }

    /**
     * Set by the bar's listener to the last letter it reported.
     */
    private String letter;
    /**
     * Set by the list's click listener; it stays null until a Brand row is clicked.
     */
    private Brand clicked;

    @Test
    public void aLetterJumpsToItsSectionAndRowsNotHeadersAreClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Brand audi = new Brand("奥迪", "A");
        Brand benz = new Brand("奔驰", "B");
        LetterBarAdapter<Brand> adapter = new LetterBarAdapter<Brand>(activity, null) {
            @Override
            public void bindItemView(int position, View itemView, Brand item) {
                ((TextView) ViewHolderUtil.get(itemView, com.garnevex.chop.R.id.tv_content)).setText(item.name);
            }
        };
        // The index is filled by hand to match the list set below, with header "A" at position 0
        // and header "B" at 2; a letter not in the map, such as "C", gives -1.
        adapter.letterIndex.put("A", 0);
        adapter.letterIndex.put("B", 2);
        // Headers are plain Strings and rows are Brand objects, so position 3 is benz, and getView
        // binds it through bindItemView into tv_content.
        adapter.setItems(new ArrayList<Object>(Arrays.asList("A", audi, "B", benz)));
        assertEquals(2, adapter.getPositionForLetter("B"));
        assertEquals(-1, adapter.getPositionForLetter("C"));
        assertEquals("奔驰", ((TextView) adapter.getView(3, null, null)
                .findViewById(com.garnevex.chop.R.id.tv_content)).getText().toString());

        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new LetterBarAdapter.OnItemClickListener<Brand>() {
            @Override
            public void onItemClick(Brand item) {
                clicked = item;
            }
        });
        // Position 0 holds the header "A", so no Brand reaches the listener and clicked stays
        // null.
        list.performItemClick(null, 0, 0);
        assertNull("a header is no row", clicked);
        list.performItemClick(null, 1, 1);
        assertEquals(audi, clicked);

        // Touching the bar at the height of a letter names that letter; "#" is at the top.
        LetterBarView bar = new LetterBarView(activity);
        bar.setOnLetterSelectListener(new LetterBarView.OnLetterSelectListener() {
            @Override
            public void onLetterSelect(String selected) {
                letter = selected;
            }
        });
        // The bar is 270 px tall. The asserted letters fit 27 equal bands of 10 px with "#" first:
        // y 5 falls in band 0 ("#"), y 25 in band 2 ("B") and y 265 in band 26 ("Z").
        bar.layout(0, 0, 30, 270);
        touch(bar, MotionEvent.ACTION_DOWN, 25);
        assertEquals("B", letter);
        touch(bar, MotionEvent.ACTION_MOVE, 5);
        assertEquals("#", letter);
        touch(bar, MotionEvent.ACTION_MOVE, 265);
        assertEquals("Z", letter);
    }

    /**
     * Builds one event whose down time and event time are both now, with x fixed at 10 inside the
     * 30 px wide bar, dispatches it, and recycles it because obtain hands out pooled events.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
