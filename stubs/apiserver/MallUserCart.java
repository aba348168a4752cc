/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "mallUserCart" paths. A cart line is a row of "carts" (cart_id, uid, product_id, product_type,
 * store_id, pro_num, pro_price); the same product added again adds to its line, within the
 * quantity on sale. The cart answers in three groups by product type (1 car, 2 part, 3 waste), each
 * by seller's store; checking out and buying now answer the lines with the user's default address.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MallUserCart {

    private final Store store;

    MallUserCart(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/mallUserCart/addUserCartById.do", this::addUserCartById);
        routes.put("/CCW/mallUserCart/getUserCartList.do", this::getUserCartList);
        routes.put("/CCW/mallUserCart/editProductNumById.do", this::editProductNumById);
        routes.put("/CCW/mallUserCart/batchDelUserCartBy.do", this::batchDelUserCartBy);
        routes.put("/CCW/mallUserCart/confirmOrder.do", this::confirmOrder);
        routes.put("/CCW/mallUserCart/immediatelyBuying.do", this::immediatelyBuying);
    }

    /** Adds "pro_num" of a product on sale (a part, or else a car or waste lot) to the logged-in user's cart. */
    JsonElement addUserCartById(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String productId = request.required("product_id");
        int number = MallUserOrder.count(request);
        JsonObject product = store.find("parts", "product_id", productId);
        if (product == null) {
            product = store.find("products", "product_id", productId);
        }
        if (product == null || !"1".equals(ProductManage.text(product, "status"))
                || "1".equals(ProductManage.text(product, "soldout"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This product is not on sale");
        }
        if (uid.equals(ProductManage.text(product, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You cannot buy your own product");
        }
        synchronized (store) {
            JsonObject line = null;
            for (JsonObject row : store.filter("carts", "uid", uid)) {
                line = productId.equals(ProductManage.text(row, "product_id")) ? row : line;
            }
            int total = number + (line == null ? 0 : line.get("pro_num").getAsInt());
            if (number < 1 || total > product.get("quantity").getAsInt()) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Not enough in stock");
            }
            if (line == null) {
                line = new JsonObject();
                line.addProperty("cart_id", store.newId());
                line.addProperty("uid", Integer.parseInt(uid));
                line.add("product_id", product.get("product_id"));
                line.addProperty("product_type", request.str("product_type"));
                line.add("store_id", product.get("store_id"));
                line.add("pro_price", product.get("price"));
                store.table("carts").add(line);
            }
            line.addProperty("pro_num", total);
        }
        request.replyText = "Added to the cart";
        return null;
    }

    /** The cart lines grouped by seller's store, as the app's cart and check-out read them. */
    private JsonArray byStore(List<JsonObject> lines, boolean withStock) {
        MallUserOrder orders = new MallUserOrder(store);
        Map<String, JsonObject> stores = new LinkedHashMap<String, JsonObject>();
        for (JsonObject cart : lines) {
            JsonObject product = orders.product(ProductManage.text(cart, "product_id"));
            if (product == null) {
                continue;
            }
            String key = ProductManage.text(product, "uid") + "/" + ProductManage.text(product, "store_id");
            JsonObject group = stores.get(key);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("product_type", ProductManage.productType(product));
                group.addProperty("store_id", ProductManage.text(product, "store_id").isEmpty() ? "0" : ProductManage.text(product, "store_id"));
                group.add("sell_uid", product.get("uid"));
                group.addProperty("store_name", orders.storeName(product));
                group.addProperty("store_type", ProductManage.productType(product));
                group.addProperty("postage", "0");
                group.addProperty("pay_amount", "0");
                group.add("product_list", new JsonArray());
                stores.put(key, group);
            }
            JsonObject line = orders.line(product, cart.get("pro_num").getAsInt(), ProductManage.number(product, "price"));
            line.addProperty("mall_cart_id", cart.get("cart_id").getAsInt());
            line.addProperty("pro_price", ProductManage.text(line, "price"));
            line.addProperty("image", store.absolute(ProductManage.text(line, "image")));
            if (withStock) {
                boolean onSale = "1".equals(ProductManage.text(product, "status")) && !"1".equals(ProductManage.text(product, "soldout"));
                line.addProperty("quantity", onSale ? product.get("quantity").getAsInt() : 0);
                line.addProperty("dead_line", ProductManage.text(product, "dead_line").isEmpty() ? 0 : product.get("dead_line").getAsLong());
            }
            group.getAsJsonArray("product_list").add(line);
            group.addProperty("pay_amount", ProductManage.number(group, "pay_amount")
                    .add(ProductManage.number(line, "price").multiply(new BigDecimal(cart.get("pro_num").getAsInt()))).toPlainString());
        }
        JsonArray out = new JsonArray();
        for (JsonObject group : stores.values()) {
            out.add(group);
        }
        return out;
    }

    /** The user's cart in its three groups: product_type and its store_list. */
    private JsonArray cart(String uid) {
        JsonArray out = new JsonArray();
        for (String type : new String[] {"1", "2", "3"}) {
            List<JsonObject> lines = new ArrayList<JsonObject>();
            for (JsonObject row : store.filter("carts", "uid", uid)) {
                JsonObject product = new MallUserOrder(store).product(ProductManage.text(row, "product_id"));
                if (product != null && type.equals(ProductManage.productType(product))) {
                    lines.add(row);
                }
            }
            JsonObject group = new JsonObject();
            group.addProperty("product_type", Integer.parseInt(type));
            group.add("store_list", byStore(lines, true));
            out.add(group);
        }
        return out;
    }

    JsonElement getUserCartList(ApiRequest request) throws ApiServer.Failure {
        return cart(store.loggedInUser(request).get("uid").getAsString());
    }

    /** The user's cart line of that id. */
    private JsonObject line(String uid, String cartId) throws ApiServer.Failure {
        JsonObject line = store.find("carts", "cart_id", cartId);
        if (line == null || !uid.equals(ProductManage.text(line, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This item is no longer in your cart");
        }
        return line;
    }

    /** Sets the number of a cart line, within the quantity on sale; answers it with that quantity. */
    JsonElement editProductNumById(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject line = line(uid, request.required("mall_cart_id"));
        int number = MallUserOrder.count(request);
        JsonObject product = new MallUserOrder(store).product(ProductManage.text(line, "product_id"));
        int stock = product == null ? 0 : product.get("quantity").getAsInt();
        if (number < 1 || number > stock) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Not enough in stock");
        }
        line.addProperty("pro_num", number);
        JsonObject out = new JsonObject();
        out.addProperty("pro_num", number);
        out.addProperty("quantity", stock);
        return out;
    }

    /** Removes the user's lines "mall_ids" ([{mall_id}]) and answers the cart. */
    JsonElement batchDelUserCartBy(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonElement ids = request.params.get("mall_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Please choose a product");
        }
        List<JsonObject> lines = new ArrayList<JsonObject>();
        for (JsonElement id : ids.getAsJsonArray()) {
            lines.add(line(uid, id.getAsJsonObject().get("mall_id").getAsString()));
        }
        store.table("carts").removeAll(lines);
        return cart(uid);
    }

    /** Adds the user's default address (address_user, address_tel, address) to an answer. */
    private void defaultAddress(String uid, JsonObject out) {
        for (JsonObject address : store.filter("addresses", "uid", uid)) {
            if (address.get("is_default").getAsInt() == 1 || !out.has("address")) {
                out.add("address_user", address.get("name"));
                out.add("address_tel", address.get("tel"));
                out.add("address", address.get("address"));
            }
        }
    }

    /** The check-out of the chosen lines ("mall_cart_ids"): by store, with the default address. */
    JsonElement confirmOrder(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonElement ids = request.params.get("mall_cart_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Please choose a product");
        }
        List<JsonObject> lines = new ArrayList<JsonObject>();
        for (JsonElement id : ids.getAsJsonArray()) {
            lines.add(line(uid, id.getAsString()));
        }
        JsonObject out = new JsonObject();
        defaultAddress(uid, out);
        out.add("store_list", byStore(lines, false));
        return out;
    }

    /** Buy-now of "pro_num" of a product: what the order would be, with the default address. */
    JsonElement immediatelyBuying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        MallUserOrder orders = new MallUserOrder(store);
        int number = MallUserOrder.count(request);
        JsonObject product = orders.onSale(request.required("product_id"), number, uid);
        JsonObject out = new JsonObject();
        out.add("product_id", product.get("product_id"));
        out.addProperty("product_type", Integer.parseInt(ProductManage.productType(product)));
        out.addProperty("name", ProductManage.text(product, "title"));
        out.addProperty("image", store.absolute(ProductManage.text(product, "image")));
        out.addProperty("store_id", ProductManage.text(product, "store_id"));
        out.addProperty("store_name", orders.storeName(product));
        out.addProperty("sell_uid", ProductManage.text(product, "uid"));
        out.addProperty("pro_num", number);
        out.addProperty("pro_price", ProductManage.text(product, "price"));
        out.add("quantity", product.get("quantity"));
        out.addProperty("postage", "0");
        out.addProperty("total_price", ProductManage.number(product, "price").multiply(new BigDecimal(number)).toPlainString());
        out.addProperty("logistics_mode", "2".equals(ProductManage.productType(product)) ? 2 : 1);
        defaultAddress(uid, out);
        return out;
    }
}
