/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "storeManage" paths. Stores are the rows of the "stores" table (store_id, uid of the owner, name,
 * type (or shop_type): 1 car dismantling, 2 components, 3 waste; status: 1 open; province, city and county codes;
 * sort; and what the store lists show: logo, intro, tel, rate, sales_count, comment_sum,
 * is_chop_car, is_personal). A user opens a store (waiting for review, status 0) after checking
 * its name, uploads its photos ("store_photos") and lists the own stores.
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

class StoreManage {

    private final Store store;

    StoreManage(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/storeManage/searchStoreList.do", this::searchStoreList);
        routes.put("/CCW/storeManage/checkStoreName.do", this::checkStoreName);
        routes.put("/CCW/storeManage/saveStoreInfo.do", this::saveStoreInfo);
        routes.put("/CCW/storeManage/uploadAlbumPhoto.do", this::uploadAlbumPhoto);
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
        if (request.str("shop_type") == null && request.str("uid") != null) {
            return myStores(request);
        }
        List<JsonObject> rows = search(store, request.required("shop_type"), request.str("shop_name"), request);
        if (request.str("search_count") != null) {
            rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(request.str("search_count"))));
        }
        return ProductManage.page(rows, request);
    }

    /** The logged-in user's own stores, of any status, in the order they were opened (the "my stores" list). */
    private JsonElement myStores(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        if (!uid.equals(request.str("uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        JsonArray list = new JsonArray();
        for (JsonObject row : store.filter("stores", "uid", uid)) {
            JsonObject view = row.deepCopy();
            view.addProperty("logo", store.absolute(ProductManage.text(row, "logo")));
            view.addProperty("type", ProductManage.text(row, row.has("shop_type") ? "shop_type" : "type"));
            list.add(view);
        }
        return list;
    }

    /** {"is_exist": 1} when a store already has the name (letter case aside), else 0. */
    JsonElement checkStoreName(ApiRequest request) throws ApiServer.Failure {
        JsonObject data = new JsonObject();
        data.addProperty("is_exist", nameTaken(request.required("store_name")) ? 1 : 0);
        return data;
    }

    private boolean nameTaken(String name) {
        for (JsonObject row : new ArrayList<JsonObject>(store.table("stores"))) {
            if (name.trim().equalsIgnoreCase(ProductManage.text(row, "name").trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a store for the logged-in user from the wizard's fields, waiting for review (status 0):
     * a taken name, or a second store of a type the user has, is refused. Answers the new store.
     */
    JsonElement saveStoreInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = store.loggedInUser(request);
        String uid = user.get("uid").getAsString();
        String type = request.required("type");
        if (nameTaken(request.required("name"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "A store of this name already exists");
        }
        for (JsonObject own : store.filter("stores", "uid", uid)) {
            if (type.equals(ProductManage.text(own, own.has("shop_type") ? "shop_type" : "type"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You already have a store of this type");
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("store_id", store.newId());
        row.addProperty("uid", Integer.parseInt(uid));
        row.addProperty("type", Integer.parseInt(type));
        row.addProperty("status", 0);
        for (String key : new String[] {"name", "province", "city", "county", "address", "intro", "linkman", "pay_type",
                "bank_card_user", "bank_card_phone", "bank_card", "opening_bank", "contact", "contact_phone"}) {
            row.addProperty(key, ProductManage.text(request.params, key));
        }
        row.addProperty("tel", ProductManage.text(request.params, "contact_phone"));
        row.addProperty("logo", "");
        row.addProperty("sort", 999);
        store.table("stores").add(row);
        user.addProperty("store_total", ProductManage.number(user, "store_total").intValue() + 1);
        if (ProductManage.number(user, "store_id").intValue() == 0) {
            user.add("store_id", row.get("store_id"));
            user.add("store_type", row.get("type"));
        }
        return row.deepCopy();
    }

    /** Keeps a photo ("icon" file) of the user's store ("store_photos": store_id, type, sort_num, photo_url). */
    JsonElement uploadAlbumPhoto(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject shop = store.find("stores", "store_id", request.required("store_id"));
        byte[] photo = request.files.get("icon");
        if (shop == null || !uid.equals(ProductManage.text(shop, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your store");
        }
        if (photo == null || photo.length == 0) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "icon is missing");
        }
        JsonObject row = new JsonObject();
        row.addProperty("photo_id", store.newId());
        row.add("store_id", shop.get("store_id"));
        row.addProperty("type", ProductManage.text(request.params, "type"));
        row.addProperty("sort_num", ProductManage.text(request.params, "sort_num"));
        row.addProperty("create_time", System.currentTimeMillis() / 1000L);
        String path = store.saveImage(photo, photo[0] == (byte) 0x89 ? "png" : "jpg");
        row.addProperty("photo_url", path);
        store.table("store_photos").add(row);
        JsonObject out = row.deepCopy();
        out.addProperty("photo_url", store.absolute(path));
        out.addProperty("small_photo_url", store.absolute(path));
        return out;
    }
}
