/*
 * Creates one default-configured Gson once and hands the same instance to every caller.
 */
package app.util;

import com.google.gson.Gson;

/**
 * The one Gson instance the app stores objects with.
 */
public final class JsonHelper {

    private static final Gson GSON = new Gson();

    private JsonHelper() {
    }

    public static Gson getInstance() {
        return GSON;
    }
}
