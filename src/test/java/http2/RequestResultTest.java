/*
 * Checks, under Robolectric, that RequestResult treats an answer as a success only when its
 * "result" is "success", and that a refusal's "text" and "errno" can be read back.
 */
package http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The answer envelope that every job reads from the API server. */
@RunWith(RobolectricTestRunner.class)
public class RequestResultTest {

    @Test
    public void successAndFailureAreReadFromTheEnvelope() throws Exception {
        RequestResult ok = new RequestResult(new JSONObject("{\"result\":\"success\",\"text\":\"\",\"errno\":0}"));
        assertTrue(ok.isSuccess());

        // A refused answer keeps the server's text as given and its numeric errno, and getText and
        // getErrorNo return both unchanged.
        RequestResult refused = new RequestResult(new JSONObject("{\"result\":\"failed\",\"text\":\"密码错误\",\"errno\":3}"));
        assertFalse(refused.isSuccess());
        assertEquals("密码错误", refused.getText());
        assertEquals(3, refused.getErrorNo());

        assertFalse("an answer without result is no success", new RequestResult(new JSONObject("{}")).isSuccess());
    }
}
