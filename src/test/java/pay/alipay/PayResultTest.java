/*
 * Checks that PayResult.parse takes the status code from inside the braces of the SDK's
 * "resultStatus={...}" field.
 */
package pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Alipay answer decides between paid, being confirmed and failed. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void statusIsTakenFromTheSdkAnswer() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"1\"&success=\"true\"}");
        paid.parse();
        assertEquals("9000", paid.getResultStatus());

        // An empty answer has no resultStatus field, so after parse the status stays null, not an
        // empty string.
        PayResult empty = new PayResult("");
        empty.parse();
        assertNull(empty.getResultStatus());
    }
}
