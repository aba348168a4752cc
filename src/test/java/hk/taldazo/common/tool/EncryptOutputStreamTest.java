/*
 * A Robolectric test that writes six bytes through an EncryptOutputStream over an in-memory target
 * and requires an IOException with the target left empty.
 */
package hk.taldazo.common.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without the native cipher (none is here), nothing may go out unencrypted. */
@RunWith(RobolectricTestRunner.class)
public class EncryptOutputStreamTest {

    @Test
    public void aFailedEncryptionWritesNothing() {
        ByteArrayOutputStream target = new ByteArrayOutputStream();
        try {
            new EncryptOutputStream(target).write("secret".getBytes(), 0, 6);
            // Reached only if the write returned normally.
            fail("the plain bytes were written");
        } catch (IOException expected) {
            // Zero bytes shows that no plain text got through before the failure.
            assertEquals(0, target.size());
        }
    }
}
