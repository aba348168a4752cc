/*
 * Builds the counter inside a started activity and reads back the number it shows by joining the
 * text of its child views, the decimal point included.
 */
package com.chaichewang.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The trade-amount counter of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MultiScrollNumberTest {

    @Test
    public void digitsRollToTheNewNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiScrollNumber number = new MultiScrollNumber(activity);
        number.setNumber("9999");
        // The first number shows at once, without running the looper.
        assertEquals("9999", shown(number));

        number.setNumber("12.58");
        // Later numbers roll, so the main looper runs through two seconds of its clock before the
        // reading. A shorter number must also leave no old child behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("12.58", shown(number));

        number.setNumber("7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("7", shown(number));
    }

    private static String shown(MultiScrollNumber number) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < number.getChildCount(); i++) {
            text.append(((TextView) number.getChildAt(i)).getText());
        }
        return text.toString();
    }
}
