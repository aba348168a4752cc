/*
 * Pins HashTool.hash to a fixed 32-character lower-case hex digest, the form the API server
 * compares; any change of case or encoding fails the test.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The password is sent as this hash, and the API server compares the same one. */
@RunWith(RobolectricTestRunner.class)
public class HashToolTest {

    @Test
    public void passwordIsSentAsLowerCaseMd5Hex() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", HashTool.hash("123456"));
    }
}
