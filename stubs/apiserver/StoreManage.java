/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "storeManage" paths. Stores are the rows of the "stores" table (store_id, uid of the owner, name,
 * type (or shop_type): 1 car dismantling, 2 components, 3 waste; status: 1 open; province, city and county codes;
 * sort; and what the store lists show: logo, intro, tel, rate, sales_count, comment_sum,
 * is_chop_car, is_personal).
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class StoreManage {

    private final Store store;

    StoreManage(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/storeManage/searchStoreList.do", this::searchStoreList);
    }

    /**
     * The open stores of a type whose name holds the keyword, that pass the request's "city"
     * (any area code that holds the store), "is_chop_car" and "category_id" (when the store has
     * them); sorted by "order_rate" or "order_sales" (descending), else by "sort"; as the app
     * reads them, logos on this server.
     */
    static List<JsonObject> search(Store store, String type, String keyword, ApiRequest request) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : new ArrayList<JsonObject>(store.table("stores"))) {
            boolean keep = type.equals(ProductManage.text(row, row.has("shop_type") ? "shop_type" : "type")) && "1".equals(ProductManage.text(row, "status"))
                    && ProductManage.matches(keyword, ProductManage.text(row, "name"))
                    && ProductManage.inArea(row, request.str("city"));
            for (String key : new String[] {"is_chop_car", "category_id"}) {
                keep &= request.str(key) == null || !row.has(key) || request.str(key).equals(ProductManage.text(row, key));
            }
            if (keep) {
                rows.add(row);
            }
        }
        final String field = request.str("order_rate") != null ? "rate"
                : request.str("order_sales") != null ? "sales_count" : null;
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return field != null ? ProductManage.number(b, field).compareTo(ProductManage.number(a, field))
                        : ProductManage.number(a, "sort").compareTo(ProductManage.number(b, "sort"));
            }
        });
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            JsonObject view = row.deepCopy();
            view.addProperty("logo", store.absolute(ProductManage.text(row, "logo")));
            views.add(view);
        }
        return views;
    }

    /**
     * The store lists: stores of "shop_type" named like "shop_name", paged, or the first
     * "search_count" of them (the home list).
     */
    JsonElement searchStoreList(ApiRequest request) throws ApiServer.Failure {
        List<JsonObject> rows = search(store, request.required("shop_type"), request.str("shop_name"), request);
        if (request.str("search_count") != null) {
            rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(request.str("search_count"))));
        }
        return ProductManage.page(rows, request);
    }
}
