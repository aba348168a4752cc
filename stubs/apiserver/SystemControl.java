/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "systemControl" paths (home banners, the latest app version, the system's web addresses), read
 * from what the operator entered in the seed.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class SystemControl {

    private final Store store;

    SystemControl(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/systemControl/getIndexImages.do", this::getIndexImages);
        routes.put("/CCW/systemControl/getlatestversion.do", this::getLatestVersion);
        routes.put("/CCW/systemControl/getSystemInfoUrl.do", this::getSystemInfoUrl);
    }

    /** The banners in their "sort" order, as AdvInfo reads them; pictures on this server. */
    JsonElement getIndexImages(ApiRequest request) {
        List<JsonObject> banners = new ArrayList<JsonObject>();
        for (JsonElement e : store.seedList("banners")) {
            banners.add(e.getAsJsonObject());
        }
        Collections.sort(banners, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject banner : banners) {
            JsonObject item = banner.deepCopy();
            item.remove("sort");
            item.addProperty("pic_url", store.absolute(banner.get("pic_url").getAsString()));
            item.addProperty("http_url", store.absolute(banner.get("http_url").getAsString()));
            list.add(item);
        }
        return list;
    }

    /** The version offered to the app (UpdateInfo); its page is on this server. */
    JsonElement getLatestVersion(ApiRequest request) {
        JsonObject version = store.seedObject("app_version").deepCopy();
        version.addProperty("url", store.absolute(version.get("url").getAsString()));
        return version;
    }

    /** The system's web addresses (ServiceUrls). */
    JsonElement getSystemInfoUrl(ApiRequest request) {
        JsonObject urls = new JsonObject();
        for (Map.Entry<String, JsonElement> e : store.seedObject("system_urls").entrySet()) {
            urls.addProperty(e.getKey(), store.absolute(e.getValue().getAsString()));
        }
        return urls;
    }
}
