/*
 * Hashes the text with the JDK's MessageDigest and hex-encodes the 16 digest bytes by hand, two
 * characters per byte.
 */
package app.util2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the UTF-8 text as 32 lower-case hex digits: the login password is sent in this form, and
 * HttpCache uses it as a file-safe key.
 */
public final class HashTool {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashTool() {
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask drops the sign bits a negative byte keeps after the shift. Byte 0xAB
                // (-85) >> 4 is -6, which masks to 10 and gives 'a'. The low nibble 0xB then gives
                // 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
