/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "mallUserOrder" paths. An order is a row of "orders", one per seller's store: order_id,
 * order_no, buyer_uid, sell_uid, store_id, store_type (the product type: 1 car, 2 part, 3 waste),
 * seller, product_list, sub_total, postage, total, status (as MallOrder.OrderStatus: 1 unpaid,
 * 2 paid and not shipped, 3 shipped, 5 closed, 10 done), commented, is_suspend (0 normal, 1 in
 * appeal, 2 cancel asked, 3 refund asked), the address, the shipment and its "traces". A payment
 * is a row of "payments" (peerpay_no, uid, order_ids, price, channel); money comes in only through
 * a payment service's notice, which no stand-in sends here, so an order paid online stays unpaid.
 * An order is paid when its seller confirms the money arrived ("pay_type" 2: paid outside the
 * app) or, for a waste lot, from the buyer's "balance".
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

class MallUserOrder {

    private final Store store;

    MallUserOrder(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/mallUserOrder/saveMallOrderBy.do", this::saveMallOrderBy);
        routes.put("/CCW/mallUserOrder/saveImmediatelyBuying.do", this::saveImmediatelyBuying);
        routes.put("/CCW/mallUserOrder/getMallOrderList.do", this::getMallOrderList);
        routes.put("/CCW/mallUserOrder/getMallOrderDetailBy.do", this::getMallOrderDetailBy);
        routes.put("/CCW/mallUserOrder/getOrderPeerpayNo.do", this::getOrderPeerpayNo);
        routes.put("/CCW/mallUserOrder/cancelOrder.do", this::cancelOrder);
        routes.put("/CCW/mallUserOrder/confirmDelivery.do", this::confirmDelivery);
        routes.put("/CCW/mallUserOrder/mallReceiptPayment.do", this::mallReceiptPayment);
        routes.put("/CCW/mallUserOrder/confirmPayingWasteOrder.do", this::confirmPayingWasteOrder);
        routes.put("/CCW/mallUserOrder/defaultedAppeal.do", this::defaultedAppeal);
        routes.put("/CCW/mallUserOrder/uploadAppealPhoto.do", this::uploadAppealPhoto);
        routes.put("/CCW/mallUserOrder/refundAppeal.do", this::refundAppeal);
        routes.put("/CCW/mallUserOrder/editOrderInfo.do", this::editOrderInfo);
        routes.put("/CCW/mallUserOrder/sendOutProducts.do", this::sendOutProducts);
        routes.put("/CCW/mallUserOrder/receiveCarReceipt.do", this::receiveCarReceipt);
        routes.put("/CCW/mallUserOrder/traceExpressInfo.do", this::traceExpressInfo);
        routes.put("/CCW/mallUserOrder/offlinePayment.do", this::offlinePayment);
        routes.put("/CCW/mallUserOrder/payment/wxPrePay.do", this::wxPrePay);
        routes.put("/CCW/mallUserOrder/unionPay.do", this::unionPay);
        routes.put("/CCW/mallUserOrder/unionPayValidateSign.do", this::unionPayValidateSign);
    }

    private static ApiServer.Failure refused(String text) {
        return new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, text);
    }

    /** The whole number of items asked ("pro_num"; the app may send it as 2.0). */
    static int count(ApiRequest request) throws ApiServer.Failure {
        return new BigDecimal(request.required("pro_num")).intValue();
    }

    private String uid(ApiRequest request) throws ApiServer.Failure {
        return store.loggedInUser(request).get("uid").getAsString();
    }

    private static int status(JsonObject order) {
        return order.get("status").getAsInt();
    }

    /** A product on sale: a part, or else a car or waste lot. */
    JsonObject product(String productId) {
        JsonObject product = store.find("parts", "product_id", productId);
        return product != null ? product : store.find("products", "product_id", productId);
    }

    /** The seller's store name (the product's, else its store's, else the seller's nickname). */
    String storeName(JsonObject product) {
        if (product.has("store_name")) {
            return ProductManage.text(product, "store_name");
        }
        JsonObject shop = store.find("stores", "store_id", ProductManage.text(product, "store_id"));
        if (shop != null) {
            return ProductManage.text(shop, "name");
        }
        JsonObject seller = store.find("users", "uid", ProductManage.text(product, "uid"));
        return seller != null ? ProductManage.text(seller, "nickname") : "";
    }

    /** A line of an order or a cart: the product's title, image, type and way of sale. */
    JsonObject line(JsonObject product, int number, BigDecimal price) {
        JsonObject line = new JsonObject();
        line.add("product_id", product.get("product_id"));
        line.addProperty("title", ProductManage.text(product, "title"));
        line.addProperty("image", ProductManage.text(product, "image"));
        line.addProperty("product_type", ProductManage.productType(product));
        line.addProperty("sale_way", ProductManage.text(product, "sale_way").isEmpty() ? "0" : ProductManage.text(product, "sale_way"));
        line.addProperty("price", price.toPlainString());
        line.addProperty("pro_num", number);
        return line;
    }

    /** The product if the user may buy that many of it now. */
    JsonObject onSale(String productId, int number, String uid) throws ApiServer.Failure {
        JsonObject product = product(productId);
        if (product == null || !"1".equals(ProductManage.text(product, "status"))
                || "1".equals(ProductManage.text(product, "soldout"))) {
            throw refused("This product is not on sale");
        }
        if (uid.equals(ProductManage.text(product, "uid"))) {
            throw refused("You cannot buy your own product");
        }
        if (number < 1 || number > product.get("quantity").getAsInt()) {
            throw refused("Not enough in stock");
        }
        return product;
    }

    /** Makes an unpaid order of the lines, from the buyer to the seller of the first product. */
    JsonObject newOrder(JsonObject buyer, JsonObject product, JsonArray lines, BigDecimal postage,
                        ApiRequest request, String comment) throws ApiServer.Failure {
        String address = request.str("address");
        if (address == null || address.isEmpty() || request.str("address_user") == null || request.str("address_tel") == null) {
            throw refused("Please choose a delivery address");
        }
        BigDecimal subTotal = BigDecimal.ZERO;
        for (JsonElement line : lines) {
            JsonObject l = line.getAsJsonObject();
            subTotal = subTotal.add(ProductManage.number(l, "price").multiply(new BigDecimal(l.get("pro_num").getAsInt())));
        }
        JsonObject order = order(buyer, product, lines, subTotal, postage);
        order.addProperty("address", address);
        order.addProperty("address_user", request.str("address_user"));
        order.addProperty("address_tel", request.str("address_tel"));
        order.addProperty("comment", comment == null ? "" : comment);
        for (JsonObject car : cars(order)) {
            car.addProperty("soldout", 1);
            car.add("order_id", order.get("order_id"));
            car.addProperty("pay_type", "1");
        }
        return order;
    }

    /** The cars that the order sells: each is sold to it ("order_id"), paid as it is ("pay_type"), and handed over once paid. */
    List<JsonObject> cars(JsonObject order) {
        List<JsonObject> cars = new ArrayList<JsonObject>();
        for (JsonElement line : order.getAsJsonArray("product_list")) {
            if ("1".equals(ProductManage.text(line.getAsJsonObject(), "product_type"))) {
                cars.add(store.find("products", "product_id", ProductManage.text(line.getAsJsonObject(), "product_id")));
            }
        }
        return cars;
    }

    /** A payment number for unpaid orders, as the app's PayInfo reads it (order_id, peerpay_no, price). */
    JsonObject payment(String uid, List<JsonObject> orders) {
        JsonObject payment = new JsonObject();
        JsonArray ids = new JsonArray();
        BigDecimal price = BigDecimal.ZERO;
        for (JsonObject order : orders) {
            ids.add(order.get("order_id"));
            price = price.add(ProductManage.number(order, "total"));
        }
        payment.addProperty("peerpay_no", "P" + ProductManage.now() + store.newId());
        payment.addProperty("uid", uid);
        payment.add("order_ids", ids);
        payment.addProperty("price", price.toPlainString());
        store.table("payments").add(payment);
        JsonObject info = new JsonObject();
        info.add("order_id", orders.get(0).get("order_id"));
        info.add("peerpay_no", payment.get("peerpay_no"));
        info.add("price", payment.get("price"));
        return info;
    }

    /**
     * Cart check-out: per store of "order_list", its cart lines ("mall_Ids") become one unpaid order
     * (with the store's "postage" and "comment") and leave the cart. One payment covers them all.
     */
    JsonElement saveMallOrderBy(ApiRequest request) throws ApiServer.Failure {
        JsonObject buyer = store.loggedInUser(request);
        String uid = buyer.get("uid").getAsString();
        JsonElement list = request.params.get("order_list");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0) {
            throw refused("order_list is missing");
        }
        synchronized (store) {
            List<JsonObject> orders = new ArrayList<JsonObject>();
            List<JsonObject> used = new ArrayList<JsonObject>();
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject group = e.getAsJsonObject();
                JsonArray lines = new JsonArray();
                JsonObject first = null;
                for (JsonElement idElement : group.getAsJsonArray("mall_Ids")) {
                    String cartId = idElement.getAsJsonObject().get("mall_cart_id").getAsString();
                    JsonObject cart = store.find("carts", "cart_id", cartId);
                    if (cart == null || !uid.equals(ProductManage.text(cart, "uid"))) {
                        throw refused("This item is no longer in your cart");
                    }
                    JsonObject product = onSale(ProductManage.text(cart, "product_id"), cart.get("pro_num").getAsInt(), uid);
                    first = first == null ? product : first;
                    lines.add(line(product, cart.get("pro_num").getAsInt(), ProductManage.number(product, "price")));
                    used.add(cart);
                }
                if (first == null) {
                    throw refused("Please choose a product");
                }
                String postage = group.has("postage") ? group.get("postage").getAsString() : "0";
                String comment = group.has("comment") ? group.get("comment").getAsString() : "";
                orders.add(newOrder(buyer, first, lines, new BigDecimal(postage.isEmpty() ? "0" : postage), request, comment));
            }
            store.table("carts").removeAll(used);
            return payment(uid, orders);
        }
    }

    /** Buy-now: an unpaid order of "pro_num" of one product at its price on sale. */
    JsonElement saveImmediatelyBuying(ApiRequest request) throws ApiServer.Failure {
        JsonObject buyer = store.loggedInUser(request);
        if ("3".equals(request.str("product_type"))) {
            return saveWasteBuying(request, buyer);
        }
        String uid = buyer.get("uid").getAsString();
        int number = MallUserOrder.count(request);
        synchronized (store) {
            JsonObject product = onSale(request.required("product_id"), number, uid);
            JsonArray lines = new JsonArray();
            lines.add(line(product, number, ProductManage.number(product, "price")));
            String postage = request.str("postage");
            JsonObject order = newOrder(buyer, product, lines,
                    new BigDecimal(postage == null || postage.isEmpty() ? "0" : postage), request, request.str("comment"));
            return payment(uid, Collections.singletonList(order));
        }
    }

    /**
     * Buy-now of a waste lot ("product_type" 3): "pro_num" tonnes (a decimal, at least the lot's
     * "buyer_quota" and at most what is left of it) at its price. The buyer collects the lot, so no
     * address is asked; what is left on sale goes down by the amount bought.
     */
    JsonElement saveWasteBuying(ApiRequest request, JsonObject buyer) throws ApiServer.Failure {
        String uid = buyer.get("uid").getAsString();
        BigDecimal amount = new BigDecimal(request.required("pro_num"));
        synchronized (store) {
            JsonObject lot = product(request.required("product_id"));
            if (lot == null || !"3".equals(ProductManage.productType(lot)) || !"0".equals(ProductManage.text(lot, "sale_way"))
                    || !"1".equals(ProductManage.text(lot, "status")) || "1".equals(ProductManage.text(lot, "soldout"))) {
                throw refused("This product is not on sale");
            }
            if (uid.equals(ProductManage.text(lot, "uid"))) {
                throw refused("You cannot buy your own product");
            }
            BigDecimal left = ProductManage.number(lot, "quantity");
            if (amount.signum() <= 0 || amount.compareTo(left) > 0 || amount.compareTo(ProductManage.number(lot, "buyer_quota")) < 0) {
                throw refused("Not enough in stock");
            }
            JsonObject order = wasteOrder(buyer, lot, amount, ProductManage.number(lot, "price"));
            lot.addProperty("quantity", left.subtract(amount));
            if (left.compareTo(amount) == 0) {
                lot.addProperty("soldout", 1);
            }
            return payment(uid, Collections.singletonList(order));
        }
    }

    /** An unpaid order of an amount of a waste lot at a price; the buyer collects the lot, so it has no address. */
    JsonObject wasteOrder(JsonObject buyer, JsonObject lot, BigDecimal amount, BigDecimal price) {
        JsonObject line = line(lot, 1, price);
        line.addProperty("pro_num", amount);
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject order = order(buyer, lot, lines, amount.multiply(price), BigDecimal.ZERO);
        for (String key : new String[] {"address", "address_user", "address_tel", "comment"}) {
            order.addProperty(key, "");
        }
        return order;
    }

    /** An unpaid order of the lines from the buyer to the seller of the product, kept in "orders". */
    private JsonObject order(JsonObject buyer, JsonObject product, JsonArray lines, BigDecimal subTotal, BigDecimal postage) {
        JsonObject order = new JsonObject();
        int id = store.newId();
        order.addProperty("order_id", id);
        order.addProperty("order_no", "D" + ProductManage.now() + id);
        order.add("buyer_uid", buyer.get("uid"));
        order.addProperty("buyer", ProductManage.text(buyer, "nickname"));
        order.addProperty("buyer_phone", ProductManage.text(buyer, "telnumber"));
        order.add("sell_uid", product.get("uid"));
        order.addProperty("store_id", ProductManage.text(product, "store_id").isEmpty() ? "0" : ProductManage.text(product, "store_id"));
        order.addProperty("store_type", ProductManage.productType(product));
        order.addProperty("seller", storeName(product));
        order.addProperty("seller_phone", ProductManage.text(product, "service_tel"));
        order.add("product_list", lines);
        order.addProperty("sub_total", subTotal.toPlainString());
        order.addProperty("postage", postage.toPlainString());
        order.addProperty("total", subTotal.add(postage).toPlainString());
        order.addProperty("order_pro_num", lines.size());
        order.addProperty("status", 1);
        order.addProperty("commented", false);
        order.addProperty("is_suspend", 0);
        order.addProperty("add_time", ProductManage.now());
        order.addProperty("express_way", 0);
        order.addProperty("pay_type", "1");
        order.addProperty("is_offline_receipt", 0);
        order.add("traces", new JsonArray());
        store.table("orders").add(order);
        return order;
    }

    /** An order as the app's MallOrder reads it, with the buyer's "balance" that a waste lot is paid from. */
    JsonObject view(JsonObject order) {
        JsonObject out = order.deepCopy();
        JsonObject buyer = store.find("users", "uid", ProductManage.text(order, "buyer_uid"));
        out.addProperty("balance", buyer == null ? "0" : ProductManage.number(buyer, "balance").toPlainString());
        int day = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        out.addProperty("is_trading_day", day == java.util.Calendar.SATURDAY || day == java.util.Calendar.SUNDAY ? 0 : 1);
        out.remove("traces");
        out.remove("commented");
        out.add("uid", order.get("buyer_uid"));
        out.addProperty("is_comment", order.get("commented").getAsBoolean() ? 1 : 0);
        for (JsonElement line : out.getAsJsonArray("product_list")) {
            JsonObject l = line.getAsJsonObject();
            l.addProperty("image", store.absolute(ProductManage.text(l, "image")));
        }
        return out;
    }

    /** The order, when the logged-in user is its buyer (buyerSide), its seller (!buyerSide), or either (null). */
    JsonObject order(ApiRequest request, Boolean buyerSide) throws ApiServer.Failure {
        String uid = uid(request);
        JsonObject order = store.find("orders", "order_id", request.required("order_id"));
        if (order == null) {
            // Screens that hold an order already ask again by its number (MallOrderPresenter).
            order = store.find("orders", "order_no", request.str("order_id"));
        }
        if (order == null) {
            throw refused("This order does not exist");
        }
        boolean buyer = uid.equals(ProductManage.text(order, "buyer_uid"));
        boolean seller = uid.equals(ProductManage.text(order, "sell_uid"));
        if (buyerSide == null ? !buyer && !seller : buyerSide ? !buyer : !seller) {
            throw refused("This is not your order");
        }
        return order;
    }

    /**
     * The user's orders as buyer ("user_type" 0) or as seller (1, of the store type "type"), by
     * "status"; "condition" 0 with status 10 keeps those not yet rated, 3 leaves out closed ones.
     * Newest first, one page.
     */
    JsonElement getMallOrderList(ApiRequest request) throws ApiServer.Failure {
        String uid = uid(request);
        boolean seller = "1".equals(request.str("user_type"));
        List<JsonObject> rows = store.filter("orders", seller ? "sell_uid" : "buyer_uid", uid);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject order : rows) {
            if (seller && request.str("type") != null && !request.str("type").equals(ProductManage.text(order, "store_type"))
                    || request.str("status") != null && !request.str("status").equals(ProductManage.text(order, "status"))
                    || "0".equals(request.str("condition")) && order.get("commented").getAsBoolean()
                    || "3".equals(request.str("condition")) && order.has("is_canceled")) {
                continue;
            }
            out.add(view(order));
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("add_time").getAsLong(), a.get("add_time").getAsLong());
            }
        });
        return ProductManage.page(out, request);
    }

    /** The order (buyer's or seller's) as a one-row list. */
    JsonElement getMallOrderDetailBy(ApiRequest request) throws ApiServer.Failure {
        JsonArray list = new JsonArray();
        list.add(view(order(request, null)));
        return list;
    }

    /** A payment number for the buyer's unpaid order. */
    JsonElement getOrderPeerpayNo(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, true);
        if (status(order) != 1 || order.get("is_suspend").getAsInt() != 0) {
            throw refused("This order cannot be paid now");
        }
        return payment(uid(request), Collections.singletonList(order));
    }

    private void close(JsonObject order) {
        order.addProperty("status", 5);
        order.addProperty("is_canceled", 1);
        order.addProperty("is_suspend", 0);
    }

    /**
     * The buyer cancels an unpaid order (it closes) or asks to cancel a paid, unshipped one (the
     * seller is asked); the seller answers such a request with "is_agree" 1 (it closes) or 0.
     */
    JsonElement cancelOrder(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, request.str("is_agree") == null);
        synchronized (store) {
            if (request.str("is_agree") != null) {
                if (order.get("is_suspend").getAsInt() != 2) {
                    throw refused("No cancellation has been asked for this order");
                }
                if ("1".equals(request.str("is_agree"))) {
                    close(order);
                } else {
                    order.addProperty("is_suspend", 0);
                }
            } else if (status(order) == 1) {
                close(order);
            } else if (status(order) == 2 && order.get("is_suspend").getAsInt() == 0) {
                order.addProperty("is_suspend", 2);
                askSeller(order);
                request.replyText = "The seller has been asked to cancel the order";
            } else {
                throw refused("This order cannot be cancelled now");
            }
        }
        return null;
    }

    /** The buyer confirms that a shipped order arrived: it is done. */
    JsonElement confirmDelivery(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, true);
        synchronized (store) {
            if (status(order) != 3) {
                throw refused("This order has not been shipped");
            }
            order.addProperty("status", 10);
            trace(order, "Received by " + ProductManage.text(order, "address_user"));
        }
        return null;
    }

    /** The seller confirms that the buyer's money arrived (paid outside the app): the order is paid, its cars to be handed over. */
    JsonElement mallReceiptPayment(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, false);
        synchronized (store) {
            if (status(order) != 1) {
                throw refused("This order is not waiting for payment");
            }
            order.addProperty("status", 2);
            order.addProperty("paid_time", ProductManage.now());
            order.addProperty("is_offline_receipt", 1);
            for (JsonObject car : cars(order)) {
                car.addProperty("status", 2);
            }
        }
        return null;
    }

    /**
     * The buyer pays a waste lot's order from the account balance (-415: not enough): the whole
     * total, or for an order from a won bid what is left after its deposit ("balance_due").
     */
    JsonElement confirmPayingWasteOrder(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, true);
        JsonObject buyer = store.loggedInUser(request);
        synchronized (store) {
            if (status(order) != 1 || !"3".equals(ProductManage.text(order, "store_type"))) {
                throw refused("This order is not waiting for payment from the balance");
            }
            BigDecimal balance = ProductManage.number(buyer, "balance");
            BigDecimal due = ProductManage.number(order, order.has("balance_due") ? "balance_due" : "total");
            if (balance.compareTo(due) < 0) {
                throw new ApiServer.Failure(-415, "Your balance is not enough for this order, please contact customer service");
            }
            buyer.addProperty("balance", balance.subtract(due).toPlainString());
            order.addProperty("status", 2);
            order.addProperty("paid_time", ProductManage.now());
            order.addProperty("pay_type", "3");
        }
        return null;
    }

    /** The buyer files an appeal ("is_appeal" 1) or asks for a refund (0); answers its "rights_id". */
    JsonElement defaultedAppeal(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, true);
        boolean refund = "0".equals(request.str("is_appeal"));
        if (status(order) == 5 || order.get("is_suspend").getAsInt() != 0) {
            throw refused("This order is already being handled");
        }
        JsonObject appeal = new JsonObject();
        appeal.addProperty("rights_id", store.newId());
        appeal.add("order_id", order.get("order_id"));
        appeal.add("uid", order.get("buyer_uid"));
        appeal.addProperty("is_appeal", refund ? 1 : 0);
        appeal.addProperty("content", request.str("content") == null ? "" : request.str("content"));
        appeal.add("photos", new JsonArray());
        store.table("appeals").add(appeal);
        order.addProperty(refund ? "is_refund_appealed" : "is_appealed", 1);
        order.addProperty("is_suspend", refund ? 3 : 1);
        JsonObject out = new JsonObject();
        out.add("rights_id", appeal.get("rights_id"));
        return out;
    }

    /** A photo ("icon") for the buyer's appeal; answers the appeal's photos. */
    JsonElement uploadAppealPhoto(ApiRequest request) throws ApiServer.Failure {
        String uid = uid(request);
        JsonObject appeal = store.find("appeals", "rights_id", request.required("rights_id"));
        byte[] photo = request.files.get("icon");
        if (appeal == null || !uid.equals(ProductManage.text(appeal, "uid"))) {
            throw refused("This appeal does not exist");
        }
        if (photo == null || photo.length == 0) {
            throw refused("icon is missing");
        }
        JsonObject row = new JsonObject();
        row.addProperty("content", store.absolute(store.saveImage(photo, "jpg")));
        appeal.getAsJsonArray("photos").add(row);
        return appeal.getAsJsonArray("photos");
    }

    /**
     * After the seller refused a refund ("is_refund_failed"), the buyer appeals that to the
     * platform ("is_appeal" 1: the order is in appeal) or gives it up (0); either is done once.
     */
    JsonElement refundAppeal(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, true);
        synchronized (store) {
            if (!order.has("is_refund_failed") || order.has("is_refund_appealed") || status(order) == 5) {
                throw refused("There is no refused refund to appeal on this order");
            }
            order.addProperty("is_refund_appealed", 1);
            if ("1".equals(request.str("is_appeal"))) {
                order.addProperty("is_appealed", 1);
                order.addProperty("is_suspend", 1);
            }
        }
        return null;
    }

    /** Tells the seller that the buyer asks to cancel: a message the seller answers (handle_type 4). */
    private void askSeller(JsonObject order) {
        JsonObject note = new JsonObject();
        note.addProperty("message_id", store.newId());
        note.add("uid", order.get("sell_uid"));
        note.add("sender_id", order.get("buyer_uid"));
        note.add("name", order.get("buyer"));
        note.add("number", order.get("buyer_phone"));
        note.addProperty("message", "The buyer asks to cancel order " + ProductManage.text(order, "order_no"));
        note.addProperty("content", ProductManage.text(order.getAsJsonArray("product_list").get(0).getAsJsonObject(), "title"));
        note.addProperty("message_type", 14);
        note.addProperty("handle_type", 4);
        note.add("order_id", order.get("order_id"));
        note.add("order_type", order.get("store_type"));
        note.addProperty("time", ProductManage.now());
        note.addProperty("is_read", 0);
        store.table("messages").add(note);
    }

    /** The seller changes the total ("to_total") of an unpaid order. */
    JsonElement editOrderInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, false);
        BigDecimal total;
        try {
            total = new BigDecimal(request.required("to_total"));
        } catch (NumberFormatException e) {
            throw refused("Please enter a valid price");
        }
        synchronized (store) {
            if (status(order) != 1) {
                throw refused("Only the price of an unpaid order can be changed");
            }
            if (total.signum() <= 0) {
                throw refused("Please enter a valid price");
            }
            if (!order.has("original_price")) {
                order.add("original_price", order.get("total"));
            }
            order.addProperty("total", total.toPlainString());
            order.addProperty("price_change_count", (order.has("price_change_count") ? order.get("price_change_count").getAsInt() : 0) + 1);
        }
        return null;
    }

    private void trace(JsonObject order, String station) {
        JsonObject row = new JsonObject();
        row.addProperty("AcceptStation", station);
        row.addProperty("AcceptTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        row.addProperty("Remark", "");
        order.getAsJsonArray("traces").add(row);
    }

    /**
     * The seller ships a paid order with an express company and its tracking number; or, with
     * "product_id" (product_type 1), the owner hands over a car sold to a company (status 2),
     * giving the bank card that its price is paid to (none when paid outside the app, "pay_type"
     * 2): the car then waits for the buyer (3).
     */
    JsonElement sendOutProducts(ApiRequest request) throws ApiServer.Failure {
        if (request.str("order_id") == null && "1".equals(request.str("product_type"))) {
            JsonObject car = ownCar(request, 2, "This car cannot be handed over now");
            if (!"2".equals(ProductManage.text(car, "pay_type"))) {
                car.addProperty("bank_card", request.required("bank_card"));
                car.addProperty("bank_card_user", request.required("bank_card_user"));
            }
            car.addProperty("status", 3);
            return null;
        }
        JsonObject order = order(request, false);
        String company = request.str("express_company");
        String number = request.str("express_no");
        if (company == null || company.isEmpty() || number == null || number.isEmpty()) {
            throw refused("Please choose the express company and enter the tracking number");
        }
        synchronized (store) {
            if (status(order) != 2 || order.get("is_suspend").getAsInt() != 0) {
                throw refused("This order cannot be shipped now");
            }
            order.addProperty("status", 3);
            order.addProperty("express_way", 1);
            order.addProperty("express_code", request.str("express_code"));
            order.addProperty("express_company", company);
            order.addProperty("express_no", number);
            order.addProperty("sent_time", ProductManage.now());
            trace(order, "Handed to " + company + ", tracking number " + number);
        }
        return null;
    }

    /** The logged-in user's own car ("product_id") in the status, else the refusal. */
    private JsonObject ownCar(ApiRequest request, int status, String refusal) throws ApiServer.Failure {
        String uid = uid(request);
        JsonObject car = store.find("products", "product_id", request.required("product_id"));
        if (car == null || !uid.equals(ProductManage.text(car, "uid"))) {
            throw refused("This is not your car");
        }
        if (!String.valueOf(status).equals(ProductManage.text(car, "status"))) {
            throw refused(refusal);
        }
        return car;
    }

    /** The owner confirms that the scrapping receipt of the car (status 7) arrived: done (10), to be commented on. */
    JsonElement receiveCarReceipt(ApiRequest request) throws ApiServer.Failure {
        JsonObject car = ownCar(request, 7, "The receipt has not been sent yet");
        car.addProperty("status", 10);
        car.addProperty("is_comment", 0);
        return null;
    }

    /** The shipment of the order and what has happened to it. */
    JsonElement traceExpressInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = order(request, null);
        JsonObject out = new JsonObject();
        out.addProperty("express_company", ProductManage.text(order, "express_company"));
        out.addProperty("express_no", ProductManage.text(order, "express_no"));
        out.add("traces", order.get("traces").deepCopy());
        return out;
    }

    /** The logged-in user's payment of that number. */
    JsonObject ownPayment(ApiRequest request) throws ApiServer.Failure {
        String uid = uid(request);
        JsonObject payment = store.find("payments", "peerpay_no", request.required("peerpay_no"));
        if (payment == null || !uid.equals(ProductManage.text(payment, "uid"))) {
            throw refused("This payment does not exist");
        }
        return payment;
    }

    /**
     * The buyer will pay the orders of the payment outside the app: they wait for the seller's word;
     * or a deposit's number (kept on its "auction_applicants" row): it waits for the platform's.
     */
    JsonElement offlinePayment(ApiRequest request) throws ApiServer.Failure {
        JsonObject deposit = store.find("auction_applicants", "peerpay_no", request.required("peerpay_no"));
        if (deposit != null && uid(request).equals(ProductManage.text(deposit, "uid"))) {
            deposit.addProperty("channel", "offline");
            request.replyText = "Please pay the deposit to the platform; it counts once the platform confirms it";
            return null;
        }
        JsonObject payment = ownPayment(request);
        payment.addProperty("channel", "offline");
        for (JsonElement id : payment.getAsJsonArray("order_ids")) {
            JsonObject order = store.find("orders", "order_id", id.getAsString());
            order.addProperty("pay_type", "2");
            order.addProperty("is_offline_receipt", 0);
            for (JsonObject car : cars(order)) {
                car.addProperty("pay_type", "2");
            }
        }
        request.replyText = "Please pay the seller; the order is paid once the seller confirms it";
        return null;
    }

    /**
     * A WeChat prepay order for a payment (of orders, or with "pay_type" 1 of a deposit), as
     * WxPayApi reads it. The app then hands it to WeChat; no notice of payment comes back here.
     */
    JsonElement wxPrePay(ApiRequest request) throws ApiServer.Failure {
        JsonObject payment = "1".equals(request.str("pay_type"))
                ? store.find("auction_applicants", "peerpay_no", request.required("peerpay_no")) : ownPayment(request);
        if (payment == null) {
            throw refused("This payment does not exist");
        }
        payment.addProperty("channel", "wxpay");
        JsonObject prepay = new JsonObject();
        prepay.addProperty("appid", "wx-stand-in");
        prepay.addProperty("partnerid", "stand-in");
        prepay.addProperty("prepayid", "wx" + store.newId());
        prepay.addProperty("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        prepay.addProperty("timestamp", String.valueOf(ProductManage.now()));
        prepay.addProperty("package", "Sign=WXPay");
        // The "appid", "partnerid" and "prepayid" are made up here, and "sign" is only the hex
        // hash code of the other fields. It is not the signature that WeChat Pay works out with
        // the merchant's key. So WeChat would refuse this prepay order, which fits the file's own
        // note that no payment comes back.
        prepay.addProperty("sign", Integer.toHexString(prepay.toString().hashCode()));
        return prepay;
    }

    /** A UnionPay trade number ("tn") for the payment. */
    JsonElement unionPay(ApiRequest request) throws ApiServer.Failure {
        JsonObject payment = ownPayment(request);
        payment.addProperty("channel", "unionpay");
        payment.addProperty("tn", "TN" + ProductManage.now() + store.newId());
        JsonObject out = new JsonObject();
        out.add("tn", payment.get("tn"));
        return out;
    }

    /** A bank's signed answer would confirm the payment; none reaches this server, so it is refused. */
    JsonElement unionPayValidateSign(ApiRequest request) throws ApiServer.Failure {
        ownPayment(request);
        throw refused("The bank has not confirmed this payment");
    }
}
