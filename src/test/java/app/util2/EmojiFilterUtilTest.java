/*
 * Checks under Robolectric that removeInvalidChars returns an empty string for input made only of
 * two surrogate pairs.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiFilterUtilTest {

    @Test
    public void textOfOnlyEmojiIsFilteredToNothing() {
        assertEquals("", EmojiFilterUtil.removeInvalidChars("\uD83D\uDE00\uD83D\uDE01"));
    }
}
