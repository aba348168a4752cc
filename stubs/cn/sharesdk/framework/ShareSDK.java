/*
 * Stand-in for ShareSDK's entry class (served by no registry): starts and stops the SDK and hands
 * out one Platform per name (Wechat, SinaWeibo). No platform service is rebuilt; sign-ins and
 * shares answer "cancelled" unless a test sets an answer here.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static volatile boolean started;
    private static volatile String[] testSignIn;
    private static volatile String testShareResult;

    public static void initSDK(Context context) {
        // This only sets a flag that nothing here reads, whereas ShareSDK's initSDK sets the SDK
        // up for the app.
        started = true;
    }

    public static void stopSDK(Context context) {
        started = false;
    }

    /** The platform of that name, or null for a name that is not here. */
    public static Platform getPlatform(String name) {
        synchronized (platforms) {
            Platform platform = platforms.get(name);
            if (platform == null) {
                if (Wechat.NAME.equals(name)) {
                    platform = new Wechat();
                } else if (SinaWeibo.NAME.equals(name)) {
                    platform = new SinaWeibo();
                } else {
                    return null;
                }
                platforms.put(name, platform);
            }
            return platform;
        }
    }

    /**
     * Used only by tests: the account that the next sign-ins complete with (a null userId: they
     * are cancelled again).
     */
    public static void setTestSignIn(String userId, String token, String userName, String userIcon) {
        testSignIn = userId == null ? null : new String[]{userId, token, userName, userIcon};
    }

    /**
     * Used only by tests: the platform name on which the next shares complete (null: they are
     * cancelled again).
     */
    public static void setTestShareResult(String platformName) {
        testShareResult = platformName;
    }

    static String[] testSignIn() {
        return testSignIn;
    }

    static String testShareResult() {
        return testShareResult;
    }
}
