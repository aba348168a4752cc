/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "dataDictionary" paths. The dictionaries (2 = car series, 4 = component categories, 5 = waste
 * categories) and the car database's version are what the operator entered in the seed.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class DataDictionary {

    private final Store store;

    DataDictionary(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/dataDictionary/getDataListByType.do", this::getDataListByType);
        routes.put("/CCW/dataDictionary/getCarDataLastVersion.do", this::getCarDataLastVersion);
    }

    /** The entries of one dictionary type, their pictures on this server. */
    JsonElement getDataListByType(ApiRequest request) throws ApiServer.Failure {
        JsonElement entries = store.seedObject("dictionaries").get(request.required("type"));
        if (entries == null) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "No dictionary of type " + request.str("type"));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : entries.getAsJsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String key : new String[] {"cat_pic", "image_url"}) {
                if (item.has(key)) {
                    item.addProperty(key, store.absolute(item.get(key).getAsString()));
                }
            }
            list.add(item);
        }
        return list;
    }

    /**
     * The car database's version (UpdateInfo); when the seed names its file (held under
     * "/images/"), the download address and the expected size in bytes go with it.
     */
    JsonElement getCarDataLastVersion(ApiRequest request) {
        JsonObject carData = store.seedObject("car_data");
        JsonObject info = new JsonObject();
        info.add("version", carData.get("version"));
        String file = carData.has("file") ? carData.get("file").getAsString() : "";
        byte[] data = store.image(file);
        if (data != null) {
            info.addProperty("download_url", store.absolute(file));
            info.addProperty("expected_size", String.valueOf(data.length));
        }
        return info;
    }
}
