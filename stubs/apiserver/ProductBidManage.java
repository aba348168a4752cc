/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "productBidManage" paths of the car auctions. A sign-up is a row of "auction_applicants"
 * (product_id, uid, bond_paid: the deposit received so far, peerpay_no: the payment number made
 * for the rest, see CcwBalance); a bid is a row of "auction_bids" (bid_id, product_id, uid, price,
 * time). The highest bid stands; a bid must beat it (and be at least the car's start_price), come
 * before the car's dead_line, and come from a user who signed up and whose deposit is settled.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

class ProductBidManage {

    private final Store store;
    private final ProductManage products;

    ProductBidManage(Store store) {
        this.store = store;
        this.products = new ProductManage(store);
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/productBidManage/auctionCarApplying.do", this::auctionCarApplying);
        routes.put("/CCW/productBidManage/saveAllCarAuctioningBid.do", this::saveAllCarAuctioningBid);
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
        if (!car.has("activity_key")) {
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
}
