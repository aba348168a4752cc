/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "ccwStoreManage" paths. Stores are the rows of the "stores" table (store_id, uid of the owner,
 * name, type: 1 car dismantling, status: 1 open, province, city and county codes, sort).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class CcwStoreManage {

    private final Store store;

    CcwStoreManage(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/ccwStoreManage/getRecommedStoresBy.do", this::getRecommendedStores);
    }

    /** How near the store is to the area: 3 same county, 2 same city, 1 same province, else 0. */
    private static int nearness(JsonObject shop, ApiRequest request) {
        String[] levels = {"province", "city", "county"};
        int near = 0;
        while (near < levels.length && request.str(levels[near]) != null
                && request.str(levels[near]).equals(ProductManage.text(shop, levels[near]))) {
            near++;
        }
        return near;
    }

    /**
     * The stores of the "type" and "status" asked, within the province of the area, nearest first
     * (then by "sort"): the app's list reads "store_id" and "name".
     */
    JsonElement getRecommendedStores(ApiRequest request) throws ApiServer.Failure {
        request.required("province");
        final Map<JsonObject, Integer> near = new IdentityHashMap<JsonObject, Integer>();
        List<JsonObject> shops = new ArrayList<JsonObject>();
        for (JsonObject shop : store.filter("stores", "type", request.required("type"))) {
            if (ProductManage.text(shop, "status").equals(request.required("status")) && nearness(shop, request) > 0) {
                near.put(shop, nearness(shop, request));
                shops.add(shop);
            }
        }
        Collections.sort(shops, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byNear = near.get(b) - near.get(a);
                return byNear != 0 ? byNear : Long.compare(ProductManage.number(a, "sort").longValue(),
                        ProductManage.number(b, "sort").longValue());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject shop : shops) {
            JsonObject item = new JsonObject();
            item.add("store_id", shop.get("store_id"));
            item.add("name", shop.get("name"));
            list.add(item);
        }
        return list;
    }
}
