/*
 * Supplies the application secret and mixes it with a device identifier to build the string key
 * used for encryption. getAppSecret fills a shared cache once with double-checked locking, so
 * later calls return the same instance without locking, and buildKey always goes through it.
 */
package app.util2;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

public class AppSecretUtil {
	private static final String TAG = "EncryptUtil";
    private static final AtomicReference<String> secretCache = new AtomicReference<String>();

    public static String getAppSecret(Context context) {
        String secret = secretCache.get();
        if (secret == null) {
            synchronized (secretCache) {
                secret = secretCache.get();
                if (secret == null) {
                    secret = "<app-secret-placeholder>";
                    secretCache.set(secret);
                }
            }
        }
        return secret;
    }

    /**
     * 获取最终需要使用的加解密密钥
     */
    public static String buildKey(Context context, String device_uuid) {
        // The secret must have at least 10 characters, since its first 10 start the key.
        String appsecret = getAppSecret(context);
        int len = device_uuid.length();

        int applen = appsecret.length();
        String key = appsecret.substring(0, 10) + device_uuid;

        // The key ends up exactly as long as the secret: with a 32-char secret, a 36-char id gives
        // 46 chars cut to 32, while a 12-char id gives 22 chars topped up with secret characters
        // from index 22.
        int keylen = key.length();
        if (keylen != applen) {
            if(keylen > applen) {
                key = key.substring(0, applen);
            } else {
                key += appsecret.substring(key.length());
            }

        }
        return key;
    }
}
