/*
 * Part of the replacement of the app's API server, for running and testing here: the "ccwBalance"
 * paths. The deposit of a car auction: what the car asks ("bond"), what has been received from
 * the applicant ("bond_paid" of its "auction_applicants" row) and the payment number made for the
 * rest ("peerpay_no"). Money comes in only through a payment service's notice, which no stand-in
 * sends here, so a deposit stays unpaid. Also the payout account that a new store takes over.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

class CcwBalance {

    private final Store store;
    private final ProductManage products;

    CcwBalance(Store store) {
        this.store = store;
        this.products = new ProductManage(store);
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/ccwBalance/payment/getToPayBalance.do", this::getToPayBalance);
        routes.put("/CCW/ccwBalance/payment/payBalance.do", this::payBalance);
        routes.put("/CCW/ccwBalance/getBalanceByUid.do", this::getBalanceByUid);
    }

    /** The logged-in user's sign-up for the car in the request. */
    private JsonObject applicant(ApiRequest request, JsonObject car) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject applicant = ProductBidManage.applicant(store, ProductManage.text(car, "product_id"), uid);
        if (applicant == null) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Please sign up for this auction first");
        }
        return applicant;
    }

    private static BigDecimal owed(JsonObject car, JsonObject applicant) {
        return ProductManage.number(car, "bond").subtract(ProductManage.number(applicant, "bond_paid")).max(BigDecimal.ZERO);
    }

    /**
     * The deposit as the app's Bond reads it: "total" asked, "surplus" still owed, and once a
     * payment number has been made for it, "peerpay_no" with its amount "price".
     */
    JsonElement getToPayBalance(ApiRequest request) throws ApiServer.Failure {
        JsonObject car = products.product(request.required("product_id"));
        JsonObject applicant = applicant(request, car);
        BigDecimal owed = owed(car, applicant);
        JsonObject bond = new JsonObject();
        bond.addProperty("total", ProductManage.number(car, "bond").toPlainString());
        bond.addProperty("surplus", owed.toPlainString());
        if (owed.signum() > 0 && applicant.has("peerpay_no")) {
            bond.add("peerpay_no", applicant.get("peerpay_no"));
            bond.addProperty("price", owed.toPlainString());
        }
        return bond;
    }

    /** Makes the payment number for what is still owed of the deposit. */
    JsonElement payBalance(ApiRequest request) throws ApiServer.Failure {
        JsonObject car = products.product(request.required("product_id"));
        JsonObject applicant = applicant(request, car);
        BigDecimal owed = owed(car, applicant);
        if (owed.signum() <= 0) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "The deposit has been paid");
        }
        String number = "BOND" + store.newId();
        applicant.addProperty("peerpay_no", number);
        request.replyText = "Payment number " + number + " has been made for the deposit of " + owed.toPlainString()
                + ", open this page again to pay it";
        return null;
    }

    /**
     * The logged-in user's payout account last used ("payment_accounts", which the wallet keeps),
     * for a new store to take: empty fields and pay_type 0 when there is none.
     */
    JsonElement getBalanceByUid(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        if (!uid.equals(request.required("uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        List<JsonObject> accounts = store.filter("payment_accounts", "uid", uid);
        JsonObject data = new JsonObject();
        JsonObject last = accounts.isEmpty() ? new JsonObject() : accounts.get(accounts.size() - 1);
        for (String key : new String[] {"bank_card_user", "bank_card", "bank_card_phone", "opening_bank"}) {
            data.addProperty(key, ProductManage.text(last, key));
        }
        data.addProperty("pay_type", ProductManage.number(last, "pay_type").intValue());
        return data;
    }
}
