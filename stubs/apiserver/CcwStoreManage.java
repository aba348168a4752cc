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
        routes.put("/CCW/ccwStoreManage/getWasteStoreInfo.do", this::getWasteStoreInfo);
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

    /**
     * A waste store as the app's WasteStoreDetails reads it: its row, how many of its lots are on
     * sale ("on_sale_sum") and in all ("supply_sum"), its owner's open purchase requests ("buy_sum"),
     * whether the reader keeps it among the collected stores, and the share texts.
     */
    JsonElement getWasteStoreInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject shop = store.find("stores", "store_id", request.required("store_id"));
        if (shop == null || !"3".equals(ProductManage.text(shop, shop.has("shop_type") ? "shop_type" : "type"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This store does not exist");
        }
        JsonObject out = shop.deepCopy();
        String id = ProductManage.text(shop, "store_id");
        int onSale = 0, supply = 0, buying = 0;
        for (JsonObject row : new ArrayList<JsonObject>(store.table("products"))) {
            boolean waste = "3".equals(ProductManage.productType(row));
            boolean open = ProductManage.partStatus(row) == 1 && !"1".equals(ProductManage.text(row, "soldout"));
            if (waste && "1".equals(ProductManage.text(row, "the_way")) && id.equals(ProductManage.text(row, "store_id"))) {
                supply++;
                onSale += open ? 1 : 0;
            } else if (waste && open && "2".equals(ProductManage.text(row, "the_way"))
                    && ProductManage.text(shop, "uid").equals(ProductManage.text(row, "uid"))) {
                buying++;
            }
        }
        out.addProperty("on_sale_sum", onSale);
        out.addProperty("supply_sum", supply);
        out.addProperty("buy_sum", buying);
        out.addProperty("logo", store.absolute(ProductManage.text(shop, "logo")));
        String reader = new ProductManage(store).readerUid(request);
        boolean collected = false;
        for (JsonObject c : reader == null ? new ArrayList<JsonObject>() : store.filter("store_collections", "uid", reader)) {
            collected |= id.equals(ProductManage.text(c, "store_id"));
        }
        out.addProperty("is_collected", collected ? 1 : 0);
        out.addProperty("share_title", ProductManage.text(shop, "name"));
        out.addProperty("share_info", ProductManage.text(shop, "intro"));
        out.addProperty("share_url", store.absolute("/index.php?c=share&a=store&id=" + id));
        return out;
    }
}
