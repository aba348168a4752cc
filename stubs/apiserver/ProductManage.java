/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "productManage" paths. Cars live in the "products" table under the keys that the app's
 * ChopDetatils parser reads (product_id, uid of the seller, title, status, sale_way, area codes,
 * brand_id, model_id, product_images, dead_line, ...). A car of an auction activity also holds its
 * "activity_key", the deposit it asks ("bond") and its lowest price ("start_price"); its bids and
 * sign-ups are kept by ProductBidManage, and what a reader sees of them is worked out per user.
 * Parts live in the "parts" table: purchase requests ("the_way" 1), flash sales (7) and supplies
 * or store parts (8), with the offers on them in ProductBidManage's "bids". Waste is in "products"
 * too ("product_type" 3): lots on sale ("the_way" 1) and purchase requests (2). A seller lists the
 * own mall products on sale or not, and puts them on or off sale or deletes them.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
        routes.put("/CCW/productManage/uploadAlbumPhoto.do", this::uploadAlbumPhoto);
        routes.put("/CCW/productManage/getMallProductDetail.do", this::getMallProductDetail);
        routes.put("/CCW/productManage/saveMallProduct.do", this::saveMallProduct);
        routes.put("/CCW/productManage/searchProductParts.do", this::searchProductParts);
        routes.put("/CCW/productManage/getProductPartInfo.do", this::getProductPartInfo);
        routes.put("/CCW/productManage/saveProductPartsInfo.do", this::saveProductPartsInfo);
        routes.put("/CCW/productManage/saveProductPartSupplying.do", this::saveProductPartSupplying);
        routes.put("/CCW/productManage/saveProductPratTimeLimitBuying.do", this::saveProductPratTimeLimitBuying);
        routes.put("/CCW/productManage/terminateProductBuying.do", this::terminateProductBuying);
        routes.put("/CCW/productManage/getActivityProduct.do", this::getActivityProduct);
        routes.put("/CCW/productManage/getProductCarInfo.do", this::getProductCarInfo);
        routes.put("/CCW/productManage/saveProductCarInfo.do", this::saveProductCarInfo);
        routes.put("/CCW/productManage/getProductCarIndex.do", this::getProductCarIndex);
        routes.put("/CCW/productManage/getMallProductList.do", this::getMallProductList);
        routes.put("/CCW/productManage/getWasteIndexList.do", this::getWasteIndexList);
        routes.put("/CCW/productManage/getWasteBuyingInfo.do", this::getWasteBuyingInfo);
        routes.put("/CCW/productManage/getWasteSupplyDetail.do", this::getWasteSupplyDetail);
        routes.put("/CCW/productManage/saveProductWasteInfo.do", this::saveProductWasteInfo);
        routes.put("/CCW/productManage/searchWasteBuying.do", this::searchWasteBuying);
        routes.put("/CCW/productManage/searchWasteSupplying.do", this::searchWasteSupplying);
        routes.put("/CCW/productManage/getProductListByBid.do", this::getProductListByBid);
        routes.put("/CCW/productManage/searchByCondition.do", this::searchByCondition);
        routes.put("/CCW/productManage/getSearchHintByType.do", this::getSearchHintByType);
        routes.put("/CCW/productManage/bookingCar.do", this::bookingCar);
        routes.put("/CCW/productManage/searchMallProducts.do", this::searchMallProducts);
        routes.put("/CCW/productManage/getProductCarList.do", this::getProductCarList);
        routes.put("/CCW/productManage/updateMallProductStatus.do", this::updateMallProductStatus);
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
        if (row.has("activity_key") && "1".equals(productType(row))) {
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
     * post is the logged-in seller's, and a "product_id" updates that seller's unsold car and puts
     * it on sale again ("bid_status" 1). Answers the id.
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
            if ("1".equals(text(row, "soldout"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This car has already been sold");
            }
            row.addProperty("bid_status", 1);
        } else {
            row = new JsonObject();
        }
        if (!row.has("product_id")) {
            row.addProperty("product_id", store.newId());
            row.addProperty("code", "C" + row.get("product_id").getAsString());
            row.addProperty("date_added", now());
            row.addProperty("status", 1);
            row.addProperty("bid_status", 1);
            row.addProperty("sale_way", "0");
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

    /* ---- Parts (components): purchase requests ("the_way" 1), flash sales (7) and supplies (8) ---- */

    /**
     * Parts live in the "parts" table under the keys that the app's ComponentDetails parser reads
     * (product_id, uid of the owner, the_way, title, info, quantity, dead_line, status 1 open / 3
     * stopped, area codes, category_id, product_images, date_added, ...). A purchase request whose
     * dead_line has passed reads as status 0 (expired) until it is published again.
     */
    JsonObject part(String productId) throws ApiServer.Failure {
        JsonObject row = store.find("parts", "product_id", productId);
        if (row == null) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This part does not exist");
        }
        return row;
    }

    static int partStatus(JsonObject row) {
        int status = row.get("status").getAsInt();
        boolean expired = row.has("dead_line") && row.get("dead_line").getAsLong() > 0
                && row.get("dead_line").getAsLong() < now();
        return status == 1 && expired ? 0 : status;
    }

    /** The part as the reader sees it: its owner's contact, its offers, the share texts, collected or not. */
    JsonObject partView(JsonObject row, String uid) {
        JsonObject plain = row.deepCopy();
        plain.remove("activity_key");
        JsonObject out = view(plain, uid);
        out.addProperty("status", partStatus(row));
        out.addProperty("messages", store.filter("bids", "product_id", text(row, "product_id")).size());
        JsonObject owner = store.find("users", "uid", text(row, "uid"));
        if (owner != null) {
            out.addProperty("avatar", store.absolute(text(owner, "small_icon_url")));
            out.addProperty("phone", text(owner, "telnumber"));
            if (!out.has("contact_user")) {
                out.addProperty("contact_user", text(owner, "nickname"));
            }
        }
        if (!out.has("service_tel")) {
            out.addProperty("service_tel", text(row, "contact_tel"));
        }
        out.addProperty("has_store", uid != null && hasStore(uid, 2) ? 1 : 0);
        out.addProperty("share_title", text(row, "title"));
        out.addProperty("share_info", text(row, "info").isEmpty() ? text(row, "title") : text(row, "info"));
        out.addProperty("share_url", store.absolute("/index.php?c=share&a=part&id=" + text(row, "product_id")));
        return out;
    }

    /** Whether the user runs an open store of the type (1 cars, 2 parts, 3 waste). */
    boolean hasStore(String uid, int type) {
        for (JsonObject shop : store.filter("stores", "uid", uid)) {
            if (text(shop, shop.has("shop_type") ? "shop_type" : "type").equals(String.valueOf(type)) && "1".equals(text(shop, "status"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parts of one kind ("the_way", purchase requests when none is sent), filtered by owner "uid",
     * "status", "store_id", "key_value" (in the title or info), area ("city", any level) and
     * "category_id" (or its parent); newest first, or most wanted first ("order_quantity").
     */
    JsonElement searchProductParts(ApiRequest request) throws ApiServer.Failure {
        String uid = readerUid(request);
        String way = request.str("the_way") == null ? "1" : request.str("the_way");
        String key = request.str("key_value") == null ? null : request.str("key_value").toLowerCase();
        final boolean byQuantity = "desc".equals(request.str("order_quantity"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.filter("parts", "the_way", way)) {
            if ((request.str("uid") != null && !request.str("uid").equals(text(row, "uid")))
                    || (request.str("status") != null && !request.str("status").equals(String.valueOf(partStatus(row))))
                    || (request.str("store_id") != null && !request.str("store_id").equals(text(row, "store_id")))
                    || (key != null && !(text(row, "title") + " " + text(row, "info")).toLowerCase().contains(key))) {
                continue;
            }
            String area = request.str("city");
            if (area != null && !area.equals(text(row, "province")) && !area.equals(text(row, "city"))
                    && !area.equals(text(row, "county"))) {
                continue;
            }
            String category = request.str("category_id");
            if (category != null && !category.equals(text(row, "category_id")) && !category.equals(text(row, "category_fid"))) {
                continue;
            }
            rows.add(row);
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = byQuantity ? Integer.compare(b.get("quantity").getAsInt(), a.get("quantity").getAsInt()) : 0;
                return c != 0 ? c : Long.compare(b.get("date_added").getAsLong(), a.get("date_added").getAsLong());
            }
        });
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            views.add(partView(row, uid));
        }
        return page(views, request);
    }

    JsonElement getProductPartInfo(ApiRequest request) throws ApiServer.Failure {
        return partView(part(request.required("product_id")), readerUid(request));
    }

    /** The logged-in user's part to change (with "product_id"), or a new one of the kind. */
    private JsonObject ownPart(ApiRequest request, String uid, int way) throws ApiServer.Failure {
        if (request.str("product_id") != null) {
            JsonObject row = part(request.str("product_id"));
            if (!uid.equals(text(row, "uid"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your publication");
            }
            return row;
        }
        request.required("title");
        JsonObject row = new JsonObject();
        row.addProperty("product_id", store.newId());
        row.addProperty("uid", Integer.parseInt(uid));
        row.addProperty("the_way", way);
        row.addProperty("code", "P" + row.get("product_id").getAsString());
        row.addProperty("quantity", 1);
        row.addProperty("date_added", now());
        store.table("parts").add(row);
        return row;
    }

    /** Copies the given text and number fields, drops the images named in "del_image_ids" and opens the part. */
    private JsonObject savePart(ApiRequest request, JsonObject row, String[] texts, String[] numbers) {
        for (String key : texts) {
            if (request.str(key) != null) {
                row.addProperty(key, request.str(key));
            }
        }
        for (String key : numbers) {
            if (request.str(key) != null) {
                row.addProperty(key, Long.parseLong(request.str(key)));
            }
        }
        if (request.params.has("del_image_ids") && row.has("product_images")) {
            JsonArray kept = new JsonArray();
            for (JsonElement image : row.getAsJsonArray("product_images")) {
                String id = text(image.getAsJsonObject(), "image_id");
                boolean deleted = false;
                for (JsonElement d : request.params.getAsJsonArray("del_image_ids")) {
                    deleted |= id.equals(d.getAsString());
                }
                if (!deleted) {
                    kept.add(image);
                }
            }
            row.add("product_images", kept);
        }
        row.addProperty("status", 1);
        row.addProperty("last_edit_time", now());
        JsonObject data = new JsonObject();
        data.addProperty("product_id", row.get("product_id").getAsString());
        return data;
    }

    /**
     * Publishes or edits a purchase request. A request saved again without a "dead_line" (a
     * republish) is open for another seven days; the answer tells the new dead_line.
     */
    JsonElement saveProductPartsInfo(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject row = ownPart(request, uid, 1);
        if (request.str("dead_line") == null) {
            row.addProperty("dead_line", now() + 7 * 24 * 3600L);
        } else if (Long.parseLong(request.str("dead_line")) <= now()) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "The deadline must be in the future");
        }
        JsonObject data = savePart(request, row, new String[] {"title", "info", "province", "city", "county", "contact_tel"},
                new String[] {"category_id", "brand_id", "model_id", "quantity", "dead_line"});
        JsonObject category = dictionaryEntry("4", "cat_id", text(row, "category_id"));
        if (category != null) {
            row.add("category_name", category.get("cat_name"));
            row.add("category_fid", category.get("cat_fid"));
        }
        data.add("dead_line", row.get("dead_line"));
        return data;
    }

    /** The entry of a seed dictionary whose field has the value, or null. */
    JsonObject dictionaryEntry(String type, String field, String value) {
        for (JsonElement e : store.seedObject("dictionaries").has(type)
                ? store.seedObject("dictionaries").getAsJsonArray(type) : new JsonArray()) {
            if (text(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A part on sale in the mall with its store's name and contact (and the order it was bought in, when "order_id" is sent). */
    JsonElement getMallProductDetail(ApiRequest request) throws ApiServer.Failure {
        JsonObject row = part(request.required("product_id"));
        JsonObject out = partView(row, readerUid(request));
        JsonObject shop = store.find("stores", "store_id", text(row, "store_id"));
        if (shop != null) {
            out.add("store_name", shop.get("name"));
            if (!out.has("service_tel")) {
                out.add("service_tel", shop.get("tel"));
            }
        }
        out.addProperty("pro_detail_url", store.absolute("/index.php?c=product&a=detail&id=" + text(row, "product_id")));
        return out;
    }

    /**
     * Puts a part on sale in (or edits it in) the logged-in user's own component store, with the names of its
     * category and brand (a part brand of the app's car database, "part_brands" in the seed) for the edit form.
     */
    JsonElement saveMallProduct(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject shop = store.find("stores", "store_id", request.required("store_id"));
        if (shop == null || !uid.equals(text(shop, "uid")) || !hasStore(uid, 2)) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Please open a component store first");
        }
        request.required("price");
        JsonObject row = ownPart(request, uid, 8);
        row.add("store_id", shop.get("store_id"));
        row.add("store_name", shop.get("name"));
        row.addProperty("product_type", 2);
        if (request.str("price") != null) {
            row.addProperty("price", new BigDecimal(request.str("price")));
        }
        JsonObject data = savePart(request, row, new String[] {"title", "info", "oem_code"},
                new String[] {"category_id", "category_fid", "brand_id", "quantity", "if_pending", "pro_original"});
        JsonObject category = dictionaryEntry("4", "cat_id", text(row, "category_id"));
        if (category != null) {
            row.add("category_name", category.get("cat_name"));
        }
        for (JsonElement brand : store.seedList("part_brands")) {
            if (text(brand.getAsJsonObject(), "id").equals(text(row, "brand_id"))) {
                row.add("brand_name", brand.getAsJsonObject().get("name"));
            }
        }
        return data;
    }

    /**
     * A photo ("icon") of the logged-in user's publication: a part ("product_type" ljw) or else a
     * car; added to its product_images in "sort_num" order, the first being its cover ("image").
     */
    JsonElement uploadAlbumPhoto(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String productId = request.required("product_id");
        JsonObject row = "ljw".equals(request.str("product_type")) ? part(productId) : product(productId);
        byte[] icon = request.files.get("icon");
        if (icon == null || icon.length == 0) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "icon is missing");
        }
        if (!uid.equals(text(row, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your publication");
        }
        String path = store.saveImage(icon, icon[0] == (byte) 0x89 ? "png" : icon[0] == 'G' ? "gif" : "jpg");
        JsonObject image = new JsonObject();
        image.addProperty("image_id", store.newId());
        image.addProperty("image_url", path);
        image.addProperty("small_url", path);
        image.addProperty("sort_num", request.str("sort_num") == null ? 1 : Integer.parseInt(request.str("sort_num")));
        synchronized (row) {
            JsonArray images = row.has("product_images") ? row.getAsJsonArray("product_images") : new JsonArray();
            int at = 0;
            while (at < images.size() && number(images.get(at).getAsJsonObject(), "sort_num").intValue()
                    <= image.get("sort_num").getAsInt()) {
                at++;
            }
            JsonArray sorted = new JsonArray();
            for (int i = 0; i < images.size(); i++) {
                if (i == at) {
                    sorted.add(image);
                }
                sorted.add(images.get(i));
            }
            if (at == images.size()) {
                sorted.add(image);
            }
            row.add("product_images", sorted);
            row.add("image", sorted.get(0).getAsJsonObject().get("image_url"));
        }
        return new JsonArray();
    }

    /** Publishes or edits a supply offer of the logged-in user. */
    JsonElement saveProductPartSupplying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        request.required("info");
        return savePart(request, ownPart(request, uid, 8), new String[] {"title", "info"}, new String[0]);
    }

    /** Publishes or edits a flash-sale part of the logged-in user, on sale for seven days; it needs a contact phone. */
    JsonElement saveProductPratTimeLimitBuying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        request.required("contact_tel");
        JsonObject row = ownPart(request, uid, 7);
        row.addProperty("dead_line", now() + 7 * 24 * 3600L);
        JsonObject data = savePart(request, row, new String[] {"title", "info", "address", "province",
                "city", "county", "contact_tel", "contact_user"}, new String[0]);
        data.add("dead_line", row.get("dead_line"));
        return data;
    }

    /**
     * Stops the logged-in user's open part or waste purchase request (status 3), or takes the
     * own car off sale ("bid_status" 3); a stopped one opens again when saved.
     */
    JsonElement terminateProductBuying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String id = request.required("product_id");
        JsonObject car = store.find("parts", "product_id", id) == null ? store.find("products", "product_id", id) : null;
        car = car != null && "1".equals(productType(car)) ? car : null;
        JsonObject row = car != null ? car : store.find("parts", "product_id", id) != null ? part(id) : waste(id, "2");
        if (!uid.equals(text(row, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your publication");
        }
        if (row == car) {
            if (!"1".equals(text(car, "bid_status")) || "1".equals(text(car, "soldout"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This publication has already ended");
            }
            car.addProperty("bid_status", 3);
            return null;
        }
        if (partStatus(row) != 1) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This publication has already ended");
        }
        row.addProperty("status", 3);
        return null;
    }

    // ---- Lists, home sections, search hints and booking (products of every section) ----
    // Product types: 1 cars and 3 waste are rows of "products" ("product_type", 1 when absent);
    // 2 components are the rows of "parts" (the mall lists leave out purchase requests unless
    // "the_way" asks for them; the home lists leave out waste purchase requests, "the_way" 2).
    // Components and waste are grouped by the dictionary category of their "category_fid"
    // (dictionaries 4 and 5).

    /** Request keys that keep the rows whose field of the same name holds the value (when it has one; "pro_original" 0 is any source). */
    private static final String[] FILTERS = {"status", "soldout", "sale_way", "the_way", "is_quick_post",
            "is_accident", "is_cancel", "car_type", "type_id", "brand_id", "model_id", "category_id",
            "category_fid", "flw_category_tid", "pro_original", "store_id", "uid"};
    /** Sort keys of the app and the row field each sorts by. */
    private static final String[][] ORDERS = {{"order_add_date", "date_added"}, {"order_price", "price"},
            {"order_sales_num", "sales_num"}, {"order_sales", "sales_num"}, {"order_good_rate", "good_rate"},
            {"order_rate", "good_rate"}, {"order_quantity", "quantity"}};

    static String productType(JsonObject row) {
        return row.has("product_type") ? text(row, "product_type") : "1";
    }

    /** True when the text holds the keyword (any case), or no keyword is given. */
    static boolean matches(String keyword, String... texts) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        for (String t : texts) {
            if (t != null && t.toLowerCase().contains(keyword.trim().toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** True when the area code (province, city or county) is the row's own or one that holds it. */
    static boolean inArea(JsonObject row, String code) {
        return code == null || code.isEmpty() || code.equals(text(row, "province"))
                || code.equals(text(row, "city")) || code.equals(text(row, "county"));
    }

    /** Sorts by the first sort key the request gives ("asc" or "desc"), else newest first. */
    static void sort(List<JsonObject> rows, ApiRequest request) {
        String field = "date_added";
        boolean asc = false;
        for (String[] order : ORDERS) {
            if (request.str(order[0]) != null && !request.str(order[0]).isEmpty()) {
                field = order[1];
                asc = "asc".equalsIgnoreCase(request.str(order[0]));
                break;
            }
        }
        final String key = field;
        final int sign = asc ? 1 : -1;
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return sign * number(a, key).compareTo(number(b, key));
            }
        });
    }

    /** The rows of a product type (see above). */
    private List<JsonObject> rowsOf(String type, ApiRequest request) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : new ArrayList<JsonObject>(store.table("2".equals(type) ? "parts" : "products"))) {
            if ("2".equals(type) ? request.str("the_way") != null || !"1".equals(text(row, "the_way"))
                    : type.equals(productType(row))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The products of a type that pass the request's filters, area and keyword, sorted. */
    List<JsonObject> search(String type, ApiRequest request) {
        String keyword = request.str("kw") != null ? request.str("kw")
                : request.str("key_value") != null ? request.str("key_value") : request.str("title_key");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : rowsOf(type, request)) {
            boolean keep = inArea(row, request.str("province"))
                    && inArea(row, request.str("city")) && inArea(row, request.str("county"))
                    && matches(keyword, text(row, "title"), text(row, "info"), text(row, "brand_name"),
                    text(row, "model_name"), text(row, "category_name"));
            for (String key : FILTERS) {
                String value = request.str(key);
                keep &= value == null || !row.has(key) || "pro_original".equals(key) && "0".equals(value) || value.equals("status".equals(key) && !"1".equals(type)
                        ? String.valueOf(partStatus(row)) : text(row, key));
            }
            if (keep) {
                rows.add(row);
            }
        }
        sort(rows, request);
        return rows;
    }

    List<JsonObject> views(List<JsonObject> rows, String uid, String type) {
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            views.add("2".equals(type) ? partView(row, uid) : "3".equals(type) ? wasteView(row, uid) : view(row, uid));
        }
        return views;
    }

    /** What a home list shows: products on sale, newest first, of one type. */
    private List<JsonObject> onSale(String type, ApiRequest request, String area) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : rowsOf(type, request)) {
            if (("2".equals(type) ? partStatus(row) == 1 : "1".equals(text(row, "status")) && !"2".equals(text(row, "the_way")))
                    && !"1".equals(text(row, "soldout")) && inArea(row, area)) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return number(b, "date_added").compareTo(number(a, "date_added"));
            }
        });
        return rows;
    }

    /**
     * Home groups: one per dictionary category of the type (top level, in dictionary order)
     * holding up to "search_count" of its products on sale; groups without products are left out.
     * A part's title goes as its "name" too (ProductCategory reads that), and a lot without a bid
     * yet has the price "0.00", which WasteAdapter2 shows as no price yet.
     */
    private JsonArray categoryGroups(String type, String dictionary, ApiRequest request, boolean saleWays) {
        int count = request.str("search_count") == null ? 4 : Integer.parseInt(request.str("search_count"));
        List<JsonObject> rows = onSale(type, request, null);
        JsonArray groups = new JsonArray();
        JsonElement entries = store.seedObject("dictionaries").get(dictionary);
        for (JsonElement e : entries == null ? new JsonArray() : entries.getAsJsonArray()) {
            JsonObject category = e.getAsJsonObject();
            if (!"0".equals(text(category, "cat_fid"))) {
                continue;
            }
            JsonArray products = new JsonArray();
            JsonArray ways = new JsonArray();
            for (JsonObject row : rows) {
                if (text(category, "cat_id").equals(text(row, "category_fid"))) {
                    if (products.size() < count) {
                        JsonObject product = views(Collections.singletonList(row), readerUid(request), type).get(0);
                        if ("2".equals(type)) {
                            product.add("name", row.get("title"));
                        } else if (!product.has("price")) {
                            product.addProperty("price", "0.00");
                        }
                        products.add(product);
                    }
                    if (row.has("sale_way") && !ways.contains(new JsonPrimitive(row.get("sale_way").getAsInt()))) {
                        ways.add(new JsonPrimitive(row.get("sale_way").getAsInt()));
                    }
                }
            }
            if (products.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("category_id", category.get("cat_id"));
                group.add("category_name", category.get("cat_name"));
                if (saleWays) {
                    group.add("sale_ways", ways);
                }
                group.add("product_list", products);
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Cars on sale for the home page in the groups of the seed's "car_index_groups" (a name and
     * the field values its cars have; a field a car lacks counts as 0), up to "search_count" each;
     * with "area" only the cars of that area.
     */
    JsonElement getProductCarIndex(ApiRequest request) {
        int count = request.str("search_count") == null ? 4 : Integer.parseInt(request.str("search_count"));
        JsonArray groups = new JsonArray();
        for (JsonElement e : store.seedList("car_index_groups")) {
            JsonArray products = new JsonArray();
            for (JsonObject row : onSale("1", request, request.str("area"))) {
                boolean match = true;
                for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().getAsJsonObject("match").entrySet()) {
                    match &= field.getValue().getAsString().equals(text(row, field.getKey()).isEmpty() ? "0" : text(row, field.getKey()));
                }
                if (match && products.size() < count) {
                    products.add(view(row, readerUid(request)));
                }
            }
            if (products.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("car_type", e.getAsJsonObject().get("name"));
                group.add("product_list", products);
                groups.add(group);
            }
        }
        return groups;
    }

    /** Components on sale for the home page, by top category. */
    JsonElement getMallProductList(ApiRequest request) {
        return categoryGroups("2", "4", request, false);
    }

    /** Waste on sale for the home page, by top category, with the sale ways found in each. */
    JsonElement getWasteIndexList(ApiRequest request) {
        return categoryGroups("3", "5", request, true);
    }

    /**
     * The mall and keyword search: "search_type" 2 lists the stores of the "product_type" (see
     * StoreManage), any other the products of it. For parts "the_way" 3 asks for the open purchase
     * requests (the_way 1, status 1), as the search's requests tab sends it.
     */
    JsonElement searchByCondition(ApiRequest request) throws ApiServer.Failure {
        String type = request.required("product_type");
        if ("2".equals(type) && "3".equals(request.str("the_way"))) {
            request.params.addProperty("the_way", 1);
            request.params.addProperty("status", 1);
        }
        if ("2".equals(request.str("search_type"))) {
            return page(StoreManage.search(store, type, request.str("kw"), request), request);
        }
        return page(views(search(type, request), readerUid(request), type), request);
    }

    /**
     * Hints for a keyword: with "search_type" 2 the names of the stores of type "shop_type" that
     * hold it, else the titles of its products that hold it; each with how many there are.
     */
    JsonElement getSearchHintByType(ApiRequest request) throws ApiServer.Failure {
        String type = request.required("shop_type");
        String kw = request.str("kw");
        Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
        if ("2".equals(request.str("search_type"))) {
            for (JsonObject shop : StoreManage.search(store, type, kw, request)) {
                String name = text(shop, "name");
                counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
            }
        } else {
            for (JsonObject row : search(type, request)) {
                String title = text(row, "title");
                counts.put(title, counts.containsKey(title) ? counts.get(title) + 1 : 1);
            }
        }
        JsonArray hints = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject hint = new JsonObject();
            hint.addProperty("key", e.getKey());
            hint.addProperty("amount", e.getValue());
            hints.add(hint);
        }
        return hints;
    }

    /**
     * Books a one-key car ("is_quick_post" 1) that waits for a dismantler ("quick_post_status" 0)
     * for the logged-in user: the car is then booked (status 1, "booked_uid") and a row of
     * "bookings" (uid, product_id, date_added) keeps it. A booked car, or one's own, is refused.
     */
    JsonElement bookingCar(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = store.loggedInUser(request);
        String uid = text(user, "uid");
        if (request.str("uid") != null && !uid.equals(request.str("uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        JsonObject car = product(request.required("product_id"));
        synchronized (car) {
            if (!"1".equals(productType(car)) || !"1".equals(text(car, "is_quick_post")) || !"1".equals(text(car, "status"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This car cannot be booked");
            }
            if (uid.equals(text(car, "uid"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You cannot book your own car");
            }
            if (!"0".equals(text(car, "quick_post_status"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This car is already booked");
            }
            car.addProperty("quick_post_status", 1);
            car.addProperty("booked_uid", Integer.parseInt(uid));
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("uid", Integer.parseInt(uid));
        booking.add("product_id", car.get("product_id"));
        booking.addProperty("date_added", now());
        store.table("bookings").add(booking);
        request.replyText = "Booked: the owner will be told";
        return null;
    }

    // ---- Waste: lots on sale ("the_way" 1) and purchase requests ("the_way" 2) ----
    // Both are rows of "products" with "product_type" 3, grouped by dictionary 5. A lot is sold at
    // its price ("sale_way" 0) or by bidding (2, see ProductBidManage.saveWasteBid); a purchase
    // request gets quotes ("bids") until its dead_line, until its owner stops it (status 3) or
    // publishes it again.

    /** The waste row of the kind ("1" lots, "2" purchase requests). */
    JsonObject waste(String productId, String way) throws ApiServer.Failure {
        JsonObject row = store.find("products", "product_id", productId);
        if (row == null || !"3".equals(productType(row)) || !way.equals(text(row, "the_way"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST,
                    "2".equals(way) ? "This purchase request does not exist" : "This waste lot does not exist");
        }
        return row;
    }

    /**
     * A waste row as the reader sees it. A purchase request tells its state as the app's detail
     * reads it ("auction_status": 1 open, 0 expired, 3 stopped) and its quotes ("unread_messages").
     * A lot tells what is on sale ("amount"), whether it still is ("bid_status" 1), the reader's
     * "balance" that a deposit is paid from, and when bid on, the highest bid as its "price" (none
     * before the first), the reader's own bid and deposit so far and the server's time; a lot of an
     * activity without times of its own runs from the activity's "date_start" to its "date_end".
     */
    JsonObject wasteView(JsonObject row, String uid) {
        JsonObject plain = row.deepCopy();
        plain.remove("activity_key");
        JsonObject out = view(plain, uid);
        String id = text(row, "product_id");
        if (!out.has("service_tel")) {
            out.addProperty("service_tel", text(row, "contact_tel"));
        }
        out.addProperty("share_title", text(row, "title"));
        out.addProperty("share_info", text(row, "info").isEmpty() ? text(row, "title") : text(row, "info"));
        out.addProperty("share_url", store.absolute("/index.php?c=share&a=waste&id=" + id));
        if ("2".equals(text(row, "the_way"))) {
            out.addProperty("auction_status", partStatus(row));
            out.addProperty("unread_messages", store.filter("bids", "product_id", id).size());
            return out;
        }
        out.add("amount", row.get("quantity"));
        out.addProperty("bid_status", "1".equals(text(row, "status")) && !"1".equals(text(row, "soldout")) ? 1 : 0);
        out.addProperty("cur_timestamp", now());
        JsonObject activity = store.find("activities", "activity_key", text(row, "activity_key"));
        if (activity != null && !row.has("date_end")) {
            out.add("date_start", activity.get("date_start"));
            out.add("date_end", activity.get("date_end"));
        }
        if (!row.has("is_trading_day")) {
            out.addProperty("is_trading_day", 1);
        }
        JsonObject reader = uid == null ? null : store.find("users", "uid", uid);
        out.addProperty("balance", reader == null ? "0" : number(reader, "balance").toPlainString());
        if ("2".equals(text(row, "sale_way"))) {
            JsonObject highest = ProductBidManage.highestWasteBid(store, id, null);
            JsonObject mine = uid == null ? null : ProductBidManage.highestWasteBid(store, id, uid);
            out.remove("price");
            if (highest != null) {
                out.add("price", highest.get("price"));
            }
            if (mine != null) {
                out.add("my_bidding_price", mine.get("price"));
                out.addProperty("is_highest", mine == highest ? 1 : 0);
            }
            out.addProperty("my_bidding_bail", ProductBidManage.wasteBail(store, id, uid));
        }
        return out;
    }

    /** A purchase request, for everyone to read. */
    JsonElement getWasteBuyingInfo(ApiRequest request) throws ApiServer.Failure {
        return wasteView(waste(request.required("product_id"), "2"), readerUid(request));
    }

    /** A lot on sale, for everyone to read. */
    JsonElement getWasteSupplyDetail(ApiRequest request) throws ApiServer.Failure {
        return wasteView(waste(request.required("product_id"), "1"), readerUid(request));
    }

    /**
     * Publishes a purchase request of the logged-in user, or with "product_id" changes and opens
     * again one of the user's own; it needs a title, a category and a deadline to come. Answers
     * the id.
     */
    JsonElement saveProductWasteInfo(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject row;
        if (request.str("product_id") != null) {
            row = waste(request.str("product_id"), "2");
            if (!uid.equals(text(row, "uid"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your publication");
            }
        } else {
            request.required("title");
            request.required("category_id");
            row = new JsonObject();
        }
        String deadLine = request.required("dead_line");
        if (Long.parseLong(deadLine) <= now()) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "The deadline must be in the future");
        }
        if (!row.has("product_id")) {
            row.addProperty("product_id", store.newId());
            row.addProperty("product_type", 3);
            row.addProperty("the_way", 2);
            row.addProperty("uid", Integer.parseInt(uid));
            row.addProperty("code", "WB" + row.get("product_id").getAsString());
            row.addProperty("quantity", 0);
            row.addProperty("date_added", now());
            store.table("products").add(row);
        }
        JsonObject data = savePart(request, row, new String[] {"title", "info", "province", "city", "county",
                "contact_tel", "measuring_unit"}, new String[] {"category_id", "quantity", "dead_line"});
        JsonObject category = dictionaryEntry("5", "cat_id", text(row, "category_id"));
        if (category != null) {
            row.add("category_name", category.get("cat_name"));
            row.add("category_fid", category.get("cat_fid"));
            row.add("flw_category_tid", category.get("cat_fid"));
        }
        return data;
    }

    /** The logged-in user's purchase requests ("uid"), newest first. */
    JsonElement searchWasteBuying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        return page(wasteRows(uid, "2", request.str("status")), request);
    }

    /** The logged-in user's lots, of one "status" when it is given, newest first. */
    JsonElement searchWasteSupplying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        return page(wasteRows(uid, "1", request.str("status")), request);
    }

    private List<JsonObject> wasteRows(String uid, String way, String status) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.filter("products", "uid", uid)) {
            if ("3".equals(productType(row)) && way.equals(text(row, "the_way"))
                    && (status == null || status.equals(String.valueOf(partStatus(row))))) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return number(b, "date_added").compareTo(number(a, "date_added"));
            }
        });
        List<JsonObject> views = new ArrayList<JsonObject>();
        for (JsonObject row : rows) {
            views.add(wasteView(row, uid));
        }
        return views;
    }

    /**
     * What the logged-in user has bid on, the latest bid first: cars of the auctions ("product_type"
     * 0, see ProductBidManage) or waste lots (1).
     */
    JsonElement getProductListByBid(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String type = request.required("product_type");
        if (!"0".equals(type) && !"1".equals(type)) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Unknown product type");
        }
        List<JsonObject> bids = store.filter("1".equals(type) ? "waste_bids" : "auction_bids", "uid", uid);
        Collections.sort(bids, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("bid_id").getAsLong(), a.get("bid_id").getAsLong());
            }
        });
        List<JsonObject> views = new ArrayList<JsonObject>();
        List<String> seen = new ArrayList<String>();
        for (JsonObject bid : bids) {
            String id = text(bid, "product_id");
            if (!seen.contains(id)) {
                seen.add(id);
                views.add("1".equals(type) ? wasteView(waste(id, "1"), uid) : view(product(id), uid));
            }
        }
        return page(views, request);
    }

    /** On sale: published, not expired and not sold out. */
    private static boolean onSale(JsonObject row) {
        return partStatus(row) == 1 && !"1".equals(text(row, "soldout"));
    }

    /**
     * The seller's own mall products ("parts" of product_type 2 of the "uid", in "store_id" when
     * given): on sale ("status" 1) or not (0), holding "key_value", newest edit first, paged, with
     * how many are on sale ("selling") and not ("storage").
     */
    JsonElement searchMallProducts(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        if (!uid.equals(request.required("uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        int selling = 0, storage = 0;
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.filter("parts", "uid", uid)) {
            if (!"2".equals(text(row, "product_type")) || (request.str("store_id") != null && !request.str("store_id").equals(text(row, "store_id")))) {
                continue;
            }
            selling += onSale(row) ? 1 : 0;
            storage += onSale(row) ? 0 : 1;
            if ((request.str("status") == null || request.str("status").equals(onSale(row) ? "1" : "0"))
                    && matches(request.str("key_value"), text(row, "title"))) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(number(b, "last_edit_time").longValue(), number(a, "last_edit_time").longValue());
            }
        });
        JsonArray views = new JsonArray();
        for (JsonElement row : page(rows, request)) {
            views.add(partView(row.getAsJsonObject(), uid));
        }
        JsonObject data = new JsonObject();
        data.addProperty("selling", selling);
        data.addProperty("storage", storage);
        data.add("data", views);
        return data;
    }

    /** The seller puts an own mall product on sale ("status" 1, published anew), off sale (0) or deletes it (2). */
    JsonElement updateMallProductStatus(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject row = part(request.required("product_id"));
        String status = request.required("status");
        if (!uid.equals(text(row, "uid")) || !"2".equals(text(row, "product_type"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your product");
        }
        if ("2".equals(status)) {
            store.table("parts").remove(row);
            request.replyText = "The product has been deleted";
            return null;
        }
        if (!"0".equals(status) && !"1".equals(status)) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Unknown status");
        }
        row.addProperty("status", Integer.parseInt(status));
        if ("1".equals(status)) {
            row.addProperty("soldout", 0);
            row.addProperty("dead_line", 0);
            row.addProperty("last_edit_time", now());
        }
        request.replyText = "1".equals(status) ? "The product is on sale" : "The product is off sale";
        return null;
    }

    /** Cars of a "uid" (my publications, of any status) or of a "sale_way" and "status", paged. */
    JsonElement getProductCarList(ApiRequest request) {
        return page(views(search("1", request), readerUid(request), "1"), request);
    }
}
