/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "dataDictionary" paths. The dictionaries (2 = car series, 4 = component categories, 5 = waste
 * categories), the car types ("car_types": type_key as the cars' car_type, type_name), the car
 * database's version and the express companies ("express_data": its version
 * and list) are what the operator entered in the seed.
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
        routes.put("/CCW/dataDictionary/getCarTypesData.do", this::getCarTypesData);
        routes.put("/CCW/dataDictionary/getCarDataLastVersion.do", this::getCarDataLastVersion);
        routes.put("/CCW/dataDictionary/getLastExpressDataVersion.do", this::getLastExpressDataVersion);
        routes.put("/CCW/dataDictionary/getExpressData.do", this::getExpressData);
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

    /** The car types that a car is published and filtered under. */
    JsonElement getCarTypesData(ApiRequest request) {
        JsonObject out = new JsonObject();
        out.add("car_types", store.seedList("car_types").deepCopy());
        return out;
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

    /** The version of the express company list. */
    JsonElement getLastExpressDataVersion(ApiRequest request) {
        JsonObject info = new JsonObject();
        info.add("version", store.seedObject("express_data").get("version"));
        return info;
    }

    /** The express companies (id, code, name, sort) by their sort, each with the list's version. */
    JsonElement getExpressData(ApiRequest request) {
        JsonObject data = store.seedObject("express_data");
        java.util.List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : data.has("list") ? data.getAsJsonArray("list") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.add("version", data.get("version"));
            rows.add(item);
        }
        rows.sort(java.util.Comparator.comparingInt(r -> r.get("sort").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject row : rows) {
            list.add(row);
        }
        return list;
    }
}
