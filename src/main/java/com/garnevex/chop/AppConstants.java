/*
 * Fixed build and service settings read throughout the app; the server addresses can be overridden
 * at start-up through a system property.
 */
package com.garnevex.chop;

public final class AppConstants {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.garnevex.chop";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "wandoujia";
    public static final int VERSION_CODE = 210;
    public static final String VERSION_NAME = "2.1.0";

    public static final boolean ENABLED_FLAG = true;
    public static final String APP_KEY = "YOUR_STAT_APP_ID";

    public static final boolean ENABLE_ANALYTICS = true;

    /**
     * The same property "chop.server" overrides all three addresses, so when it is set, the image,
     * website and API settings share one value.
     */
    public static final String IMAGE_URL = System.getProperty("chop.server", "http://img.shop.example");
    public static final String WEBSITE_URL = System.getProperty("chop.server", "http://www.shop.example");

    public static final String API_HOST = System.getProperty("chop.server", "http://api.shop.example").replaceFirst(".*//", "");
}
