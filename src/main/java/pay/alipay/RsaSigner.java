/*
 * Produces an RSA signature of a UTF-8 string using a Base64 PKCS#8 private key and returns the
 * signature Base64-encoded, or null when any step throws.
 */
package pay.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {
    private static final String ALGORITHM_RSA = "RSA";
    private static final String SIGNATURE_ALGORITHM = "";
    private static final String CHARSET_UTF8 = "UTF-8";

    public static String sign(String content, String privateKey) {
        String signedString = null;
        try {
            // The key text is Base64-decoded first, and Base64.decode skips spaces, tabs and line
            // breaks in it.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec( Base64.decode( privateKey));
            KeyFactory keyf = KeyFactory.getInstance(ALGORITHM_RSA);
            PrivateKey priKey = keyf.generatePrivate( priPKCS8);

            Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);

            signature.initSign(priKey);
            signature.update( content.getBytes(CHARSET_UTF8));

            byte[] signed = signature.sign();

            signedString = Base64.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signedString;
    }
}
