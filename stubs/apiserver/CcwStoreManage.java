/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "ccwStoreManage" paths. Stores are the rows of the "stores" table (store_id, uid of the owner,
 * name, type: 1 car dismantling, status: 1 open, province, city and county codes, sort). The owner
 * reads the dashboard of an own store (its orders' income) and the address of its web page.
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
        routes.put("/CCW/ccwStoreManage/getUserStoreDetail.do", this::getUserStoreDetail);
        routes.put("/CCW/ccwStoreManage/getUserStoreWebURL.do", this::getUserStoreWebUrl);
        routes.put("/CCW/ccwStoreManage/getCarStoreInfo.do", this::getCarStoreInfo);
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
     * The share in percent of the store's comments in the table that are good (score 5, as the
     * app's rating sends 好评), as the store pages read "rate"; 0 without comments.
     */
    static int goodRate(Store store, String table, String id) {
        List<JsonObject> comments = store.filter(table, "store_id", id);
        int good = 0;
        for (JsonObject comment : comments) {
            good += ProductManage.number(comment, "score").intValue() == 5 ? 1 : 0;
        }
        return comments.isEmpty() ? 0 : good * 100 / comments.size();
    }

    /**
     * A waste store as the app's WasteStoreDetails reads it: its row, how many of its lots are on
     * sale ("on_sale_sum") and in all ("supply_sum"), its owner's open purchase requests ("buy_sum"),
     * its comments ("comment_sum" and "rate" of the "store_comments"), whether the reader keeps it
     * among the collected stores, and the share texts. Each read is a visit to the store's page ("uv").
     */
    JsonElement getWasteStoreInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject shop = store.find("stores", "store_id", request.required("store_id"));
        if (shop == null || !"3".equals(ProductManage.text(shop, shop.has("shop_type") ? "shop_type" : "type"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This store does not exist");
        }
        shop.addProperty("uv", ProductManage.number(shop, "uv").longValue() + 1);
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
        out.addProperty("comment_sum", store.filter("store_comments", "store_id", id).size());
        out.addProperty("rate", goodRate(store, "store_comments", id));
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

    /** The logged-in user's open store of the "type" asked (any type when none is). */
    private JsonObject ownStore(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        if (!uid.equals(request.required("uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        for (JsonObject shop : store.filter("stores", "uid", uid)) {
            String type = ProductManage.text(shop, shop.has("shop_type") ? "shop_type" : "type");
            if ((request.str("type") == null || type.equals(request.str("type"))) && "1".equals(ProductManage.text(shop, "status"))) {
                return shop;
            }
        }
        throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You have no open store of this kind");
    }

    /**
     * The owner's dashboard of the store: its row, the income of today and of this month and this
     * month's orders (paid "orders" of the store by "add_time"), visits to its page ("uv"), products on sale.
     */
    JsonElement getUserStoreDetail(ApiRequest request) throws ApiServer.Failure {
        JsonObject shop = ownStore(request);
        String id = ProductManage.text(shop, "store_id");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        long today = day.getTimeInMillis() / 1000L;
        day.set(java.util.Calendar.DAY_OF_MONTH, 1);
        long month = day.getTimeInMillis() / 1000L;
        java.math.BigDecimal incomeToday = java.math.BigDecimal.ZERO, incomeMonth = java.math.BigDecimal.ZERO;
        int orders = 0, onSale = 0;
        for (JsonObject order : store.filter("orders", "store_id", id)) {
            int status = ProductManage.number(order, "status").intValue();
            long time = ProductManage.number(order, "add_time").longValue();
            if ((status == 2 || status == 3 || status == 10) && time >= month) {
                orders++;
                incomeMonth = incomeMonth.add(ProductManage.number(order, "total"));
                incomeToday = time >= today ? incomeToday.add(ProductManage.number(order, "total")) : incomeToday;
            }
        }
        for (JsonObject row : store.filter("products", "store_id", id)) {
            onSale += ProductManage.partStatus(row) == 1 ? 1 : 0;
        }
        JsonObject out = shop.deepCopy();
        out.addProperty("type", ProductManage.text(shop, shop.has("shop_type") ? "shop_type" : "type"));
        out.addProperty("logo", store.absolute(ProductManage.text(shop, "logo")));
        out.addProperty("income_today", incomeToday.toPlainString());
        out.addProperty("income_month", incomeMonth.toPlainString());
        out.addProperty("orders_month", orders);
        out.addProperty("uv", ProductManage.number(shop, "uv").longValue());
        out.addProperty("on_sale_sum", onSale);
        out.addProperty("share_title", ProductManage.text(shop, "name"));
        out.addProperty("share_info", ProductManage.text(shop, "intro"));
        out.addProperty("share_url", store.absolute("/index.php?c=share&a=store&id=" + id));
        return out;
    }

    /** The address of the owner's web page of the store ("type" picks the page). */
    JsonElement getUserStoreWebUrl(ApiRequest request) throws ApiServer.Failure {
        JsonObject shop = store.find("stores", "store_id", request.required("store_id"));
        String uid = store.loggedInUser(request).get("uid").getAsString();
        if (shop == null || !uid.equals(ProductManage.text(shop, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your store");
        }
        JsonObject data = new JsonObject();
        data.addProperty("web_url", store.absolute("/index.php?c=store&a=web&id=" + ProductManage.text(shop, "store_id")
                + "&type=" + request.required("type")));
        return data;
    }

    /**
     * An open store as its page reads it: its row, logo on this server, its products on sale
     * ("on_sale_sum"), its comments ("comment_sum" and "rate" of the table), whether the reader keeps
     * it among the collected stores, its web page and the share texts. Each read is a visit ("uv").
     */
    static JsonObject storePage(Store store, ApiRequest request, String comments) throws ApiServer.Failure {
        JsonObject shop = store.find("stores", "store_id", request.required("store_id"));
        if (shop == null || !"1".equals(ProductManage.text(shop, "status"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This store does not exist");
        }
        String id = ProductManage.text(shop, "store_id");
        shop.addProperty("uv", ProductManage.number(shop, "uv").longValue() + 1);
        JsonObject out = shop.deepCopy();
        int onSale = 0;
        for (JsonObject row : store.filter("parts", "store_id", id)) {
            onSale += ProductManage.partStatus(row) == 1 ? 1 : 0;
        }
        for (JsonObject row : store.filter("products", "store_id", id)) {
            onSale += "1".equals(ProductManage.text(row, "status")) ? 1 : 0;
        }
        out.addProperty("on_sale_sum", onSale);
        out.addProperty("comment_sum", store.filter(comments, "store_id", id).size());
        out.addProperty("rate", goodRate(store, comments, id));
        out.addProperty("logo", store.absolute(ProductManage.text(shop, "logo")));
        String reader = new ProductManage(store).readerUid(request);
        boolean collected = false;
        for (JsonObject c : reader == null ? new ArrayList<JsonObject>() : store.filter("store_collections", "uid", reader)) {
            collected |= id.equals(ProductManage.text(c, "store_id"));
        }
        out.addProperty("is_collected", collected ? 1 : 0);
        out.addProperty("web_url", store.absolute("/index.php?c=store&a=web&id=" + id));
        out.addProperty("share_title", ProductManage.text(shop, "name"));
        out.addProperty("share_info", ProductManage.text(shop, "intro"));
        out.addProperty("share_url", store.absolute("/index.php?c=share&a=store&id=" + id));
        return out;
    }

    /** A car dismantling store's page; its comments are the "store_comments". */
    JsonElement getCarStoreInfo(ApiRequest request) throws ApiServer.Failure {
        return storePage(store, request, "store_comments");
    }

    /** A page of the comments of a store in the table, newest first, with each writer's nickname and phone. */
    static JsonElement comments(Store store, ApiRequest request, String table) throws ApiServer.Failure {
        List<JsonObject> rows = new ArrayList<JsonObject>(store.filter(table, "store_id", request.required("store_id")));
        Collections.reverse(rows);
        JsonArray list = new JsonArray();
        for (JsonElement e : ProductManage.page(rows, request)) {
            JsonObject comment = e.getAsJsonObject().deepCopy();
            JsonObject writer = store.find("users", "uid", ProductManage.text(comment, "uid"));
            comment.addProperty("nickname", writer == null ? "" : ProductManage.text(writer, "nickname"));
            comment.addProperty("phone", writer == null ? "" : ProductManage.text(writer, "telnumber"));
            list.add(comment);
        }
        return list;
    }
}
