/*
 * Static wrappers over the shared Gson. fromJson takes the class first, the reverse of Gson's own
 * argument order.
 */
package app.util2;

import app.util.JsonHelper;

/**
 * Objects to JSON text and back, through Gson.
 */
public final class JsonCodec {

    private JsonCodec() {
    }

    public static String toJson(Object object) {
        return JsonHelper.getInstance().toJson(object);
    }

    public static <T> T fromJson(Class<T> type, String json) {
        return JsonHelper.getInstance().fromJson(json, type);
    }
}
