package app.util2;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密及十六进制转换工具类
 */
public class AesHexCrypto {
    /**
     * AES Algorithm
     */
    private static final String ALGORITHM = "AES";

    /**
     * 加密
     *
     * @param seed 生成密钥的种子
     * @param data 待加密的数据
     * @return 加密结果，失败时为 null
     */
    public static byte[] encryptBySeed(String seed, byte[] data) {
        byte[] result = null;
        try {
            // Derive the key from the seed
            byte[] rawKey = generateAesKey(seed.getBytes());
            result = encryptAes(rawKey, data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 解密
     *
     * @param seed 生成密钥的种子
     * @param encrypted 待解密的数据
     * @return 解密结果，失败时为 null
     */
    public static byte[] decryptBySeed(String seed, byte[] encrypted) {
        byte[] result = null;
        try {
            // Derive the key from the seed
            byte[] rawKey = generateAesKey(seed.getBytes());
            result = decryptAes(rawKey, encrypted);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    private static byte[] generateAesKey(byte[] seed) {
        // A 128-bit key from the seed's digest, the same on every platform and run
        byte[] key = null;
        try {
            key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * AES encrypt.
     *
     * @param skeyBytes An AES key.
     * @param src       Data to encrypt.
     * @return the encrypted data.
     */
    private static byte[] encryptAes(byte[] skeyBytes, byte[] src) {
        byte[] result = null;
        try {
            // Create the key
            SecretKeySpec spec = new SecretKeySpec(skeyBytes, ALGORITHM);
            // Instantiate the cipher
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, spec);
            result = cipher.doFinal(src);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * AES decrypt.
     *
     * @param skeyBytes An AES key.
     * @param ciphered  Data to decrypt.
     * @return the decrypted data.
     */
    private static byte[] decryptAes(byte[] skeyBytes, byte[] ciphered) {
        byte[] result = null;
        try {
            SecretKeySpec ks = new SecretKeySpec(skeyBytes, ALGORITHM);
            Cipher c = Cipher.getInstance(ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, ks);
            result = c.doFinal(ciphered);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * 字符串转换成十六进制字符串
     *
     * @param s
     * @return
     */
    public static String encryptToHex(String s) {
        return bytesToHex(s.getBytes());
    }

    /**
     * 十六进制的字符串转换成byte[]，再转换成字符串
     * @param s
     * @return
     */
    public static String hexToString(String s) {
        return new String(hexToBytes(s));
    }

    /**
     * Convert a string of hexadecimal characters to an array of bytes.  The
     * hex string must be an even number of chars (0, 2, 4, ...)
     *
     * @param hexString Hex string to convert to a byte array.
     * @return resulting byte array
     */
    public static byte[] hexToBytes(String hexString) {
        int size = hexString.length();
        byte[] buffer = new byte[size / 2];
        for (int i = 0; i < buffer.length; i++) {
            int k = i * 2;
            String character = hexString.substring(k, k + 2);
            buffer[i] = Integer.valueOf(character, 16).byteValue();
        }
        return buffer;
    }

    public static String bytesToHex(byte[] buf) {

        if (buf == null) {
            return "";
        }

        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private final static String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    public static String encryptToHexWithKey(String key, String input) {
        try {
            byte[] secret = encryptBySeed(key, input.getBytes());
            if (secret != null) {
                return toUpperHex(secret);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public static String decryptHexWithKey(String key, String inputHex) {
        byte[] inputb = parseHexKey(inputHex);
        if (inputb != null) {
            try {
                byte[] decryptText = decryptBySeed(key, inputb);
                if (decryptText != null) {
                    return new String(decryptText);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }


    public static String toUpperHex(byte arrB[]) {
        int iLen = arrB.length;
        // 每个byte用两个字节表示，所以表示的字符串长度是原来的两倍
        String result = "";
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            // 把负数转换为正数
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // 小于0F的数需要在前面补0
            String tmp = Integer.toHexString(intTmp);
            if (tmp.length() == 1) {
                result += "0" + tmp;
            } else {
                result += tmp;
            }
        }
        return result.toUpperCase();
    }

    public static byte[] parseHexKey(String key) {
        byte[] key_byte = null;
        if (!TextUtils.isEmpty(key)) {
            key_byte = new byte[key.length() / 2];
            for (int i = 0; i < key_byte.length; i++) {
                String str = "" + key.charAt(2 * i);
                key_byte[i] = (byte) Integer.parseInt(str + key.charAt(2 * i + 1), 16);
            }
        }
        return key_byte;
    }

    public static String encryptWithDefaultKey(String input) {
        if (!TextUtils.isEmpty(input)) {
            return encryptToHexWithKey(getDefaultKey(), input);
        }
        return input;
    }

    public static String decryptWithDefaultKey(String stored) {
        if (!TextUtils.isEmpty(stored)) {
            return decryptHexWithKey(getDefaultKey(), stored);
        }
        return stored;
    }

    public static String getDefaultKey() {
        return "" + 2 + 3 + 4 + 0 + "" + 9 + ' ' + 2 + 'h' + 'h' + 61 + "" + 8;
    }

}
