/*
 * A Robolectric test that gives one RadioLayout three item lists in turn and checks that only the
 * last list counts: the row is visible, holds one child per item of that list, and keeps no
 * earlier selection.
 */
package com.garnevex.chop.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The filter rows' option boxes follow the latest items that a panel gives them. */
@RunWith(RobolectricTestRunner.class)
public class RadioLayoutTest {

    @Test
    public void newItemsReplaceTheOldBoxesAndShowTheRowAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RadioLayout layout = new RadioLayout(activity);
        // An empty list comes first, so the final visibility check covers a layout that was first
        // given nothing.
        layout.setItems(new String[0]);
        layout.setItems(new String[] {"a", "b"}, "b");
        layout.setItems(new String[] {"c", "d", "e"});
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(3, layout.getChildCount());
        // "b" was selected in the second list, so null shows that the selection did not carry over
        // to the new boxes.
        assertNull(layout.getSelectText());
    }
}
