/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "productBidManage" paths of the car auctions. A sign-up is a row of "auction_applicants"
 * (product_id, uid, bond_paid: the deposit received so far, peerpay_no: the payment number made
 * for the rest, see CcwBalance); a bid is a row of "auction_bids" (bid_id, product_id, uid, price,
 * time). The highest bid stands; a bid must beat it (and be at least the car's start_price), come
 * before the car's dead_line, and come from a user who signed up and whose deposit is settled.
 * Offers and quotes on parts and waste purchase requests are rows of "bids"; bids on waste lots,
 * whose deposits come from the bidder's "balance", are rows of "waste_bids"; checkUserOperaAuth
 * tells whether a user may buy, bid, quote or publish.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ProductBidManage {

    private final Store store;
    private final ProductManage products;

    ProductBidManage(Store store) {
        this.store = store;
        this.products = new ProductManage(store);
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/productBidManage/saveProductBidById.do", this::saveProductBidById);
        routes.put("/CCW/productBidManage/getBidListByPid.do", this::getBidListByPid);
        routes.put("/CCW/productBidManage/acceptLimitTimeBuying.do", this::acceptLimitTimeBuying);
        routes.put("/CCW/productBidManage/auctionCarApplying.do", this::auctionCarApplying);
        routes.put("/CCW/productBidManage/saveAllCarAuctioningBid.do", this::saveAllCarAuctioningBid);
        routes.put("/CCW/productBidManage/getWasteBidListByPid.do", this::getWasteBidListByPid);
        routes.put("/CCW/productBidManage/acceptUserOffer.do", this::acceptUserOffer);
        routes.put("/CCW/productBidManage/checkUserOperaAuth.do", this::checkUserOperaAuth);
    }

    /** The user's sign-up for the car, or null. */
    static JsonObject applicant(Store store, String productId, String uid) {
        for (JsonObject row : store.filter("auction_applicants", "product_id", productId)) {
            if (uid != null && uid.equals(ProductManage.text(row, "uid"))) {
                return row;
            }
        }
        return null;
    }

    /** The highest bid on the car (of one user when uid is given; the earliest among equals), or null. */
    static JsonObject highestBid(Store store, String productId, String uid) {
        JsonObject best = null;
        for (JsonObject bid : store.filter("auction_bids", "product_id", productId)) {
            if ((uid == null || uid.equals(ProductManage.text(bid, "uid")))
                    && (best == null || ProductManage.number(bid, "price").compareTo(ProductManage.number(best, "price")) > 0)) {
                best = bid;
            }
        }
        return best;
    }

    /** Whether the deposit that the car asks has been received from the applicant in full. */
    static boolean bondSettled(JsonObject car, JsonObject applicant) {
        return ProductManage.number(applicant, "bond_paid").compareTo(ProductManage.number(car, "bond")) >= 0;
    }

    /**
     * The reader's step in the car's auction, as the app's detail screen numbers it: 1 may sign
     * up, 4 signed up (bidding not started), 5 deposit to pay, 6 may bid; after the dead_line 3
     * ended, 7 won, 8 lost.
     */
    static int auctionStatus(Store store, JsonObject car, String uid) {
        String productId = ProductManage.text(car, "product_id");
        JsonObject applicant = applicant(store, productId, uid);
        if (ProductManage.now() >= car.get("dead_line").getAsLong()) {
            JsonObject mine = uid == null ? null : highestBid(store, productId, uid);
            return mine == null ? 3 : mine == highestBid(store, productId, null) ? 7 : 8;
        }
        if (applicant == null) {
            return 1;
        }
        if (!bondSettled(car, applicant)) {
            return 5;
        }
        JsonElement start = car.get("start_time");
        return start != null && ProductManage.now() < start.getAsLong() ? 4 : 6;
    }

    private JsonObject auctionCar(String productId, String uid) throws ApiServer.Failure {
        JsonObject car = products.product(productId);
        if (!car.has("activity_key") || !"1".equals(ProductManage.productType(car))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This car is not in an auction");
        }
        if (uid.equals(ProductManage.text(car, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You cannot take part in the auction of your own car");
        }
        if (ProductManage.now() >= car.get("dead_line").getAsLong()) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This auction has ended");
        }
        return car;
    }

    /** Signs the logged-in user up for the auction of a car. */
    JsonElement auctionCarApplying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String productId = request.required("product_id");
        auctionCar(productId, uid);
        synchronized (store) {
            if (applicant(store, productId, uid) != null) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You have already signed up for this auction");
            }
            JsonObject row = new JsonObject();
            row.addProperty("product_id", Long.parseLong(productId));
            row.addProperty("uid", Integer.parseInt(uid));
            row.addProperty("bond_paid", 0);
            row.addProperty("time", ProductManage.now());
            store.table("auction_applicants").add(row);
        }
        request.replyText = "You have signed up for this auction";
        return null;
    }

    /** A bid of the logged-in user; it must beat the highest bid, which it then becomes. */
    JsonElement saveAllCarAuctioningBid(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String productId = request.required("product_id");
        BigDecimal price;
        try {
            price = new BigDecimal(request.required("price"));
        } catch (NumberFormatException e) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "The price is not a number");
        }
        JsonObject car = auctionCar(productId, uid);
        JsonObject applicant = applicant(store, productId, uid);
        if (applicant == null) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Please sign up for this auction first");
        }
        if (!bondSettled(car, applicant)) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Please pay the deposit first");
        }
        if (auctionStatus(store, car, uid) == 4) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Bidding has not started yet");
        }
        synchronized (store) {
            JsonObject highest = highestBid(store, productId, null);
            if (highest != null && price.compareTo(ProductManage.number(highest, "price")) <= 0) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST,
                        "Your bid must be higher than the highest bid of " + ProductManage.text(highest, "price"));
            }
            if (price.compareTo(ProductManage.number(car, "start_price")) < 0) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST,
                        "Your bid must be at least the starting price of " + ProductManage.text(car, "start_price"));
            }
            JsonObject bid = new JsonObject();
            bid.addProperty("bid_id", store.newId());
            bid.addProperty("product_id", Long.parseLong(productId));
            bid.addProperty("uid", Integer.parseInt(uid));
            bid.addProperty("price", price);
            bid.addProperty("time", ProductManage.now());
            store.table("auction_bids").add(bid);
        }
        return null;
    }

    /* ---- Offers and quotes on parts and waste purchase requests: rows of "bids" (bid_id, product_id, product_type, uid, message, contact_user, contact_phone, add_time, status 1 accepted) ---- */

    /**
     * An offer or a quote of the logged-in user on someone else's open product (a company's bid on
     * a car needs no message, and none on a sold car). The owner of a part or a car also gets it
     * as a message ("messages": uid of the receiver, sender_id, is_read, the offer as the "content"
     * that the message centre shows, ...; "message_type" 40 for a quote on a purchase request, which
     * opens the request; 12 for a bid on a car, which with its "product_type" 0 opens the car's bids).
     */
    JsonElement saveProductBidById(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = store.loggedInUser(request);
        String uid = user.get("uid").getAsString();
        String productId = request.required("product_id");
        JsonObject waste = store.find("products", "product_id", productId);
        if (waste != null && "3".equals(ProductManage.productType(waste)) && "1".equals(ProductManage.text(waste, "the_way"))) {
            return saveWasteBid(request, user, waste);
        }
        JsonObject part = store.find("parts", "product_id", productId);
        if (part == null && waste != null && "3".equals(ProductManage.productType(waste))) {
            part = waste;
        }
        String message = part != null ? request.required("message") : request.str("message");
        if (part == null && waste != null && (uid.equals(ProductManage.text(waste, "uid")) || "1".equals(ProductManage.text(waste, "soldout")))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You cannot bid on this car");
        }
        if (part != null) {
            if (uid.equals(ProductManage.text(part, "uid"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You cannot make an offer on your own publication");
            }
            if (ProductManage.partStatus(part) != 1) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This publication has ended");
            }
        }
        JsonObject bid = new JsonObject();
        for (Map.Entry<String, JsonElement> e : request.params.entrySet()) {
            bid.add(e.getKey(), e.getValue());
        }
        bid.addProperty("bid_id", store.newId());
        bid.addProperty("uid", Integer.parseInt(uid));
        bid.addProperty("add_time", ProductManage.now());
        bid.addProperty("status", 0);
        if (!bid.has("contact_user")) {
            bid.addProperty("contact_user", ProductManage.text(user, "nickname"));
        }
        if (!bid.has("contact_phone")) {
            bid.addProperty("contact_phone", ProductManage.text(user, "telnumber"));
        }
        store.table("bids").add(bid);
        JsonObject car = part == null && waste != null && "1".equals(ProductManage.productType(waste)) ? waste : null;
        if (part != null || car != null) {
            JsonObject note = new JsonObject();
            note.addProperty("message_id", store.newId());
            note.add("uid", (car == null ? part : car).get("uid"));
            note.addProperty("sender_id", uid);
            note.addProperty("name", ProductManage.text(user, "nickname"));
            note.addProperty("avatar", store.absolute(ProductManage.text(user, "small_icon_url")));
            note.addProperty("number", ProductManage.text(bid, "contact_phone"));
            note.addProperty("message", message);
            note.addProperty("content", car == null ? message
                    : "A bid of " + request.str("price") + " on " + ProductManage.text(car, "title"));
            note.addProperty("product_id", Long.parseLong(productId));
            note.add("product_type", bid.get("product_type"));
            note.addProperty("message_type", car != null ? 12 : "1".equals(ProductManage.text(part, "the_way")) ? 40 : 0);
            note.addProperty("time", ProductManage.now());
            note.addProperty("is_read", 0);
            store.table("messages").add(note);
        }
        request.replyText = "Your offer has been sent";
        JsonObject data = new JsonObject();
        data.add("bid_id", bid.get("bid_id"));
        return data;
    }

    /** The offers on a product, newest first. */
    JsonElement getBidListByPid(ApiRequest request) throws ApiServer.Failure {
        List<JsonObject> bids = store.filter("bids", "product_id", request.required("product_id"));
        Collections.sort(bids, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("bid_id").getAsLong(), a.get("bid_id").getAsLong());
            }
        });
        return ProductManage.page(bids, request);
    }

    /** The owner of a flash-sale part takes one offer: the offer is accepted and the part sold. */
    JsonElement acceptLimitTimeBuying(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject bid = store.find("bids", "bid_id", request.required("bid_id"));
        JsonObject part = bid == null ? null : store.find("parts", "product_id", ProductManage.text(bid, "product_id"));
        if (part == null || !uid.equals(ProductManage.text(part, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This offer is not on your publication");
        }
        synchronized (store) {
            if (ProductManage.partStatus(part) != 1) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This publication has ended");
            }
            bid.addProperty("status", 1);
            part.addProperty("status", 2);
            part.addProperty("soldout", 1);
        }
        return null;
    }

    /* ---- Waste: bids on lots sold by bidding, rows of "waste_bids" (bid_id, product_id, uid, price,
       quantity, amount, bail: the deposit taken with it, add_time, status 0 open / 1 accepted / 2 not) ---- */

    /** The highest bid on a lot (of one user when uid is given; the earliest among equals), or null. */
    static JsonObject highestWasteBid(Store store, String productId, String uid) {
        JsonObject best = null;
        for (JsonObject bid : store.filter("waste_bids", "product_id", productId)) {
            if ((uid == null || uid.equals(ProductManage.text(bid, "uid")))
                    && (best == null || ProductManage.number(bid, "price").compareTo(ProductManage.number(best, "price")) > 0)) {
                best = bid;
            }
        }
        return best;
    }

    /** The deposit that the user has paid so far for bids on the lot. */
    static BigDecimal wasteBail(Store store, String productId, String uid) {
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonObject bid : store.filter("waste_bids", "product_id", productId)) {
            if (uid != null && uid.equals(ProductManage.text(bid, "uid"))) {
                paid = paid.add(ProductManage.number(bid, "bail"));
            }
        }
        return paid;
    }

    /**
     * A bid of the logged-in user on someone else's lot while its bidding runs. It must reach the
     * lot's reserve price when that is shown ("is_open_price", "reference_price") and beat the
     * user's own last bid by "min_increase". It takes the deposit from the user's balance: a fixed
     * "bail_amount" with the first bid ("bail_tax_type" 1), or "bail_rate" percent of price times
     * quantity less what was paid before (2); a balance too small refuses the bid.
     */
    JsonElement saveWasteBid(ApiRequest request, JsonObject user, JsonObject lot) throws ApiServer.Failure {
        String uid = ProductManage.text(user, "uid");
        String productId = ProductManage.text(lot, "product_id");
        if (uid.equals(ProductManage.text(lot, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "You cannot bid on your own lot");
        }
        if (!"2".equals(ProductManage.text(lot, "sale_way"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This lot is not sold by bidding");
        }
        if (!"1".equals(ProductManage.text(lot, "status")) || "1".equals(ProductManage.text(lot, "soldout"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This lot is no longer on sale");
        }
        long now = ProductManage.now();
        if (ProductManage.number(lot, "date_start").longValue() > now) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Bidding has not started yet");
        }
        if (lot.has("date_end") && ProductManage.number(lot, "date_end").longValue() <= now) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Bidding has ended");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(request.required("price"));
        } catch (NumberFormatException e) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "The price is not a number");
        }
        BigDecimal quantity = ProductManage.number(lot, "quantity");
        synchronized (store) {
            JsonObject mine = highestWasteBid(store, productId, uid);
            if ("1".equals(ProductManage.text(lot, "is_open_price"))
                    && price.compareTo(ProductManage.number(lot, "reference_price")) < 0) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST,
                        "Your bid must be at least the reserve price of " + ProductManage.text(lot, "reference_price"));
            }
            if (price.signum() <= 0 || (mine != null && price.compareTo(
                    ProductManage.number(mine, "price").add(ProductManage.number(lot, "min_increase"))) < 0)) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Your bid must be at least "
                        + ProductManage.number(mine == null ? lot : mine, "price").add(ProductManage.number(lot, "min_increase"))
                        .toPlainString());
            }
            BigDecimal deposit = "1".equals(ProductManage.text(lot, "bail_tax_type"))
                    ? (mine == null ? ProductManage.number(lot, "bail_amount") : BigDecimal.ZERO)
                    : price.multiply(quantity).multiply(ProductManage.number(lot, "bail_rate")).movePointLeft(2)
                    .subtract(wasteBail(store, productId, uid)).max(BigDecimal.ZERO);
            deposit = deposit.setScale(2, RoundingMode.HALF_UP);
            BigDecimal balance = ProductManage.number(user, "balance");
            if (balance.compareTo(deposit) < 0) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Your balance of " + balance.toPlainString()
                        + " is not enough for the deposit of " + deposit.toPlainString());
            }
            user.addProperty("balance", balance.subtract(deposit));
            JsonObject bid = new JsonObject();
            bid.addProperty("bid_id", store.newId());
            bid.addProperty("product_id", Long.parseLong(productId));
            bid.addProperty("uid", Integer.parseInt(uid));
            bid.addProperty("price", price);
            bid.addProperty("quantity", quantity);
            bid.addProperty("amount", price.multiply(quantity));
            bid.addProperty("bail", deposit);
            bid.addProperty("add_time", now);
            bid.addProperty("status", 0);
            store.table("waste_bids").add(bid);
            JsonObject data = new JsonObject();
            data.add("bid_id", bid.get("bid_id"));
            return data;
        }
    }

    /**
     * The bids on a lot, highest first, as the app's WastePrice reads them: with the lot's highest
     * bid ("pro_price") and "pro_status" "1" while none of them has been accepted.
     */
    JsonElement getWasteBidListByPid(ApiRequest request) throws ApiServer.Failure {
        String productId = request.required("product_id");
        List<JsonObject> bids = store.filter("waste_bids", "product_id", productId);
        Collections.sort(bids, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = ProductManage.number(b, "price").compareTo(ProductManage.number(a, "price"));
                return c != 0 ? c : Long.compare(a.get("bid_id").getAsLong(), b.get("bid_id").getAsLong());
            }
        });
        boolean open = true;
        for (JsonObject bid : bids) {
            open &= !"1".equals(ProductManage.text(bid, "status"));
        }
        List<JsonObject> out = new java.util.ArrayList<JsonObject>();
        for (JsonObject bid : bids) {
            JsonObject view = bid.deepCopy();
            view.remove("bail");
            view.add("pro_price", bids.get(0).get("price"));
            view.addProperty("pro_status", open ? "1" : "0");
            out.add(view);
        }
        return ProductManage.page(out, request);
    }

    /**
     * The owner of a lot accepts one bid on it: the bid is accepted, the others are not and get
     * their deposits back, and the lot is sold. The bidder gets an unpaid order of it from the bid
     * ("is_bid_order" 1), with the deposit taken ("bail") and the rest to pay ("balance_due").
     */
    JsonElement acceptUserOffer(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject bid = store.find("waste_bids", "bid_id", request.required("bid_id"));
        if (bid == null && store.find("bids", "bid_id", request.str("bid_id")) != null) {
            return acceptCarOffer(request, uid, store.find("bids", "bid_id", request.str("bid_id")));
        }
        JsonObject lot = bid == null ? null : store.find("products", "product_id", ProductManage.text(bid, "product_id"));
        if (lot == null || !uid.equals(ProductManage.text(lot, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This bid is not on your lot");
        }
        synchronized (store) {
            if ("1".equals(ProductManage.text(lot, "soldout"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This lot has already been sold");
            }
            for (JsonObject other : store.filter("waste_bids", "product_id", ProductManage.text(lot, "product_id"))) {
                other.addProperty("status", other == bid ? 1 : 2);
                JsonObject bidder = store.find("users", "uid", ProductManage.text(other, "uid"));
                if (other != bid && bidder != null) {
                    bidder.addProperty("balance", ProductManage.number(bidder, "balance").add(ProductManage.number(other, "bail")));
                }
            }
            lot.addProperty("soldout", 1);
            lot.addProperty("sales_num", ProductManage.number(lot, "sales_num").intValue() + 1);
            JsonObject order = new MallUserOrder(store).wasteOrder(store.find("users", "uid", ProductManage.text(bid, "uid")),
                    lot, ProductManage.number(bid, "quantity"), ProductManage.number(bid, "price"));
            order.addProperty("is_bid_order", 1);
            order.add("bail", bid.get("bail"));
            order.addProperty("bail_rate", "1".equals(ProductManage.text(lot, "bail_tax_type")) ? -1 : ProductManage.number(lot, "bail_rate").intValue());
            order.addProperty("balance_due", ProductManage.number(bid, "amount").subtract(ProductManage.number(bid, "bail")).toPlainString());
        }
        request.replyText = "The bid has been accepted";
        return null;
    }

    /**
     * The owner of a car accepts one of the companies' bids ("bids"): it is accepted, the others
     * are not, and the car is sold at its price to that bidder ("buyer_uid"), paid through the
     * platform ("pay_type" 1), waiting to be handed over (status 2).
     */
    private JsonElement acceptCarOffer(ApiRequest request, String uid, JsonObject bid) throws ApiServer.Failure {
        JsonObject car = store.find("products", "product_id", ProductManage.text(bid, "product_id"));
        if (car == null || !"1".equals(ProductManage.productType(car)) || !uid.equals(ProductManage.text(car, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This bid is not on your car");
        }
        synchronized (store) {
            if ("1".equals(ProductManage.text(car, "soldout"))) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This car has already been sold");
            }
            for (JsonObject other : store.filter("bids", "product_id", ProductManage.text(car, "product_id"))) {
                other.addProperty("status", other == bid ? 1 : 2);
            }
            car.addProperty("soldout", 1);
            car.addProperty("status", 2);
            car.add("price", bid.get("price"));
            car.add("buyer_uid", bid.get("uid"));
            car.addProperty("pay_type", "1");
        }
        request.replyText = "The bid has been accepted";
        return null;
    }

    /**
     * Whether the logged-in user may do an operation ("product_type") on a product ("product_id"):
     * 1 buy or bid on a waste lot, 2 quote on a waste purchase request, 3 buy a car (the product must
     * be someone else's and open); 5 publish a waste purchase request (any logged-in user).
     */
    JsonElement checkUserOperaAuth(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String type = request.required("product_type");
        if ("5".equals(type)) {
            return null;
        }
        String way = "1".equals(type) ? "1" : "2".equals(type) ? "2" : null;
        JsonObject row = way != null ? products.waste(request.required("product_id"), way)
                : products.product(request.required("product_id"));
        if (uid.equals(ProductManage.text(row, "uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is your own publication");
        }
        if (ProductManage.partStatus(row) != 1 || "1".equals(ProductManage.text(row, "soldout"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This publication has ended");
        }
        return null;
    }
}
