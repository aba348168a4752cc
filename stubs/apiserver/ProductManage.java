/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "productManage" paths. Cars live in the "products" table under the keys that the app's
 * ChopDetatils parser reads (product_id, uid of the seller, title, status, sale_way, area codes,
 * brand_id, model_id, product_images, dead_line, ...). A car of an auction activity also holds its
 * "activity_key", the deposit it asks ("bond") and its lowest price ("start_price"); its bids and
 * sign-ups are kept by ProductBidManage, and what a reader sees of them is worked out per user.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ProductManage {

    /** Keys of a car row that only the server reads. */
    private static final String[] INTERNAL = {"activity_key", "bond", "start_price", "start_time"};

    private final Store store;

    ProductManage(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/productManage/getActivityProduct.do", this::getActivityProduct);
        routes.put("/CCW/productManage/getProductCarInfo.do", this::getProductCarInfo);
        routes.put("/CCW/productManage/saveProductCarInfo.do", this::saveProductCarInfo);
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static BigDecimal number(JsonObject row, String key) {
        String value = text(row, key);
        return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
    }

    /** The uid of the user whose session the request carries, or null for a reader not logged in. */
    String readerUid(ApiRequest request) {
        try {
            JsonObject user = store.loggedInUser(request);
            return user == null ? null : user.get("uid").getAsString();
        } catch (ApiServer.Failure notLoggedIn) {
            return null;
        }
    }

    JsonObject product(String productId) throws ApiServer.Failure {
        JsonObject row = store.find("products", "product_id", productId);
        if (row == null) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This car does not exist");
        }
        return row;
    }

    /** One page (page_number from 1, page_size) of the rows. */
    static JsonArray page(List<JsonObject> rows, ApiRequest request) {
        int size = request.str("page_size") == null ? 20 : Integer.parseInt(request.str("page_size"));
        int page = request.str("page_number") == null ? 1 : Math.max(1, Integer.parseInt(request.str("page_number")));
        JsonArray out = new JsonArray();
        int from = size <= 0 ? 0 : (page - 1) * size;
        int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
        for (int i = from; i < to; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /**
     * The car as the reader sees it: image paths made absolute; for an auction car the highest
     * bid as "price" (none before the first bid), the reader's own highest bid and whether it leads
     * ("my_auction_price", "is_highest") and the reader's step ("auction_status", see
     * ProductBidManage.auctionStatus); "is_collected" when the reader keeps it in "collections".
     */
    JsonObject view(JsonObject row, String uid) {
        JsonObject out = row.deepCopy();
        for (String key : INTERNAL) {
            out.remove(key);
        }
        if (out.has("image")) {
            out.addProperty("image", store.absolute(text(row, "image")));
        }
        if (out.has("product_images")) {
            for (JsonElement e : out.getAsJsonArray("product_images")) {
                JsonObject image = e.getAsJsonObject();
                for (String key : new String[] {"image_url", "small_url"}) {
                    if (image.has(key)) {
                        image.addProperty(key, store.absolute(text(image, key)));
                    }
                }
            }
        }
        String productId = text(row, "product_id");
        if (row.has("activity_key")) {
            JsonObject highest = ProductBidManage.highestBid(store, productId, null);
            out.remove("price");
            if (highest != null) {
                out.add("price", highest.get("price"));
            }
            out.addProperty("is_auctioning_car", 1);
            out.addProperty("auction_status", ProductBidManage.auctionStatus(store, row, uid));
            JsonObject mine = uid == null ? null : ProductBidManage.highestBid(store, productId, uid);
            if (mine != null) {
                out.add("my_auction_price", mine.get("price"));
                out.addProperty("is_highest", mine == highest ? 1 : 0);
            }
        }
        if (uid != null) {
            boolean collected = false;
            for (JsonObject c : store.filter("collections", "uid", uid)) {
                collected |= productId.equals(text(c, "product_id"));
            }
            out.addProperty("is_collected", collected ? 1 : 0);
        }
        return out;
    }

    /**
     * The cars of an auction activity ("activity_key"), newest first; with "uid" (the reader's own)
     * only the ones the reader signed up for.
     */
    JsonElement getActivityProduct(ApiRequest request) throws ApiServer.Failure {
        String key = request.required("activity_key");
        String uid = readerUid(request);
        boolean mine = request.str("uid") != null && !request.str("uid").isEmpty();
        if (mine && !request.str("uid").equals(uid)) {
            throw new ApiServer.Failure(ApiServer.ERR_NOT_LOGGED_IN, "Please log in first");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.filter("products", "activity_key", key)) {
            if (!mine || ProductBidManage.applicant(store, text(row, "product_id"), uid) != null) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("date_added").getAsLong(), a.get("date_added").getAsLong());
            }
        });
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            views.add(view(row, uid));
        }
        return page(views, request);
    }

    JsonElement getProductCarInfo(ApiRequest request) throws ApiServer.Failure {
        return view(product(request.required("product_id")), readerUid(request));
    }

    /**
     * Saves a car. A one-key request ("is_quick_post" 1) needs the SMS code last sent to its
     * contact phone and is waiting for the recommended company ("quick_post_status" 0); a normal
     * post is the logged-in seller's, and a "product_id" updates that seller's car. Answers the id.
     */
    JsonElement saveProductCarInfo(ApiRequest request) throws ApiServer.Failure {
        boolean quick = "1".equals(request.str("is_quick_post"));
        String uid = readerUid(request);
        String tel = request.required("contact_tel");
        request.required("contact_user");
        request.required("title");
        JsonObject row;
        if (quick) {
            if (!store.useSmsCode(tel, request.str("authcode"))) {
                throw new ApiServer.Failure(ApiServer.ERR_WRONG_CODE, "Wrong verification code");
            }
            row = new JsonObject();
        } else if (uid == null) {
            throw new ApiServer.Failure(ApiServer.ERR_NOT_LOGGED_IN, "Please log in first");
        } else if (request.str("product_id") != null) {
            row = product(request.str("product_id"));
            if (!uid.equals(text(row, "uid"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your car");
            }
        } else {
            row = new JsonObject();
        }
        if (!row.has("product_id")) {
            row.addProperty("product_id", store.newId());
            row.addProperty("code", "C" + row.get("product_id").getAsString());
            row.addProperty("date_added", now());
            row.addProperty("status", 1);
            row.addProperty("bid_status", 1);
            row.addProperty("sale_way", quick ? "1" : "0");
            row.addProperty("soldout", 0);
            row.addProperty("quick_post_status", 0);
            if (uid != null) {
                row.addProperty("uid", Integer.parseInt(uid));
            }
            store.table("products").add(row);
        }
        row.addProperty("service_tel", tel);
        row.addProperty("linkman", request.str("contact_user"));
        for (String key : new String[] {"title", "province", "city", "county", "license_plate_province",
                "license_plate_city", "license_plate_county", "info", "recommend_store_id"}) {
            if (request.str(key) != null) {
                row.addProperty(key, request.str(key));
            }
        }
        for (String key : new String[] {"quantity", "is_quick_post", "car_type", "type_id", "brand_id",
                "model_id", "is_accident", "is_cancel"}) {
            if (request.str(key) != null) {
                row.addProperty(key, Integer.parseInt(request.str(key)));
            }
        }
        if (request.str("price") != null) {
            row.addProperty("price", new BigDecimal(request.str("price")));
        }
        if (request.params.has("del_image_ids") && row.has("product_images")) {
            JsonArray kept = new JsonArray();
            for (JsonElement image : row.getAsJsonArray("product_images")) {
                if (!request.params.getAsJsonArray("del_image_ids").contains(image.getAsJsonObject().get("image_id"))) {
                    kept.add(image);
                }
            }
            row.add("product_images", kept);
        }
        JsonObject data = new JsonObject();
        data.addProperty("product_id", row.get("product_id").getAsString());
        return data;
    }
}
