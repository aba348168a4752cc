/*
 * Part of the replacement of the app's API server, for running and testing here: the "malluser"
 * paths. Users live in the "users" table with the password hash that the app sends (HashTool's
 * MD5 hex); a log-in compares it and opens a session whose token the app then sends as its
 * "authtoken" header. Registration and a password reset need the SMS code last made for the
 * number, and so does binding a new number. Profile changes, the password check and the avatar
 * act on the logged-in user; a log-out ends its session. The wallet: the user's "balance", payout
 * accounts, withdrawals (never more than the balance) and the records they leave.
 * Collections of products and stores (listed, paged, deleted in a batch by "collect_id") and
 * each user's help-desk chat account.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class MallUser {

    private final Store store;

    MallUser(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/malluser/collectProduct.do", this::collectProduct);
        routes.put("/CCW/malluser/collectStore.do", this::collectStore);
        routes.put("/CCW/malluser/getCollectedProducts.do", this::getCollectedProducts);
        routes.put("/CCW/malluser/getCollectedStores.do", this::getCollectedStores);
        routes.put("/CCW/malluser/batchDelCollectedItems.do", this::batchDelCollectedItems);
        routes.put("/CCW/malluser/createNewIMUserSingle.do", this::createNewImUserSingle);
        routes.put("/CCW/malluser/saveSharedRecord.do", this::saveSharedRecord);
        routes.put("/CCW/malluser/userLogin.do", this::userLogin);
        routes.put("/CCW/malluser/getSMSCode.do", this::getSmsCode);
        routes.put("/CCW/malluser/checkUsername.do", this::checkUsername);
        routes.put("/CCW/malluser/setPasswd.do", this::setPasswd);
        routes.put("/CCW/malluser/getUserInfoById.do", this::getUserInfoById);
        routes.put("/CCW/malluser/getMyPageInfo.do", this::getMyPageInfo);
        routes.put("/CCW/malluser/userLogout.do", this::userLogout);
        routes.put("/CCW/malluser/uploadUserInfo.do", this::uploadUserInfo);
        routes.put("/CCW/malluser/updateUserInfo.do", this::updateUserInfo);
        routes.put("/CCW/malluser/checkPassword.do", this::checkPassword);
        routes.put("/CCW/malluser/setUserIcon.do", this::setUserIcon);
        routes.put("/CCW/malluser/getAccountBalance.do", this::getAccountBalance);
        routes.put("/CCW/malluser/savePaymentAccount.do", this::savePaymentAccount);
        routes.put("/CCW/malluser/withdrawalBalance.do", this::withdrawalBalance);
        routes.put("/CCW/malluser/getDetailedBalances.do", this::getDetailedBalances);
    }

    /** The user with this phone number or user name, or null. */
    private JsonObject byLogin(String login) {
        JsonObject user = store.find("users", "telnumber", login);
        return user != null ? user : store.find("users", "username", login);
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * The user as the app's User reads it: no password or openid, with a token when one is given.
     * "user_types" lists the types a user can choose (the operator's, highest key first).
     */
    private JsonObject view(JsonObject user, String token) {
        JsonObject out = user.deepCopy();
        out.remove("pwd");
        out.remove("openid");
        out.addProperty("icon_url", store.absolute(user.get("icon_url").getAsString()));
        out.addProperty("small_icon_url", store.absolute(user.get("small_icon_url").getAsString()));
        if (token != null) {
            out.addProperty("auth_token", token);
        }
        out.add("user_types", store.seedList("user_types").deepCopy());
        return out;
    }

    /** The logged-in user, when the request's "uid" (if any) is that user's. */
    private JsonObject own(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = store.loggedInUser(request);
        if (given(request.str("uid")) && !user.get("uid").getAsString().equals(request.str("uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        return user;
    }

    /** Sets the nickname and the user name (which no other account may have) that are given. */
    private void saveNames(JsonObject user, ApiRequest request) throws ApiServer.Failure {
        String username = request.str("username");
        if (given(username)) {
            JsonObject other = byLogin(username);
            if (other != null && other != user) {
                throw new ApiServer.Failure(ApiServer.ERR_ACCOUNT_EXISTS, "This user name is taken");
            }
            user.addProperty("username", username);
        }
        if (given(request.str("nickname"))) {
            user.addProperty("nickname", request.str("nickname"));
        }
    }

    /** Log-in by phone number or user name and password (linking a WeChat openid when given), or by openid alone. */
    JsonElement userLogin(ApiRequest request) throws ApiServer.Failure {
        String login = request.str("telnumber");
        String openid = request.str("openid");
        JsonObject user;
        if (given(login)) {
            user = byLogin(login);
            if (user == null) {
                throw new ApiServer.Failure(ApiServer.ERR_NO_ACCOUNT, "This account is not registered");
            }
            if (!user.get("pwd").getAsString().equalsIgnoreCase(String.valueOf(request.str("pwd")))) {
                throw new ApiServer.Failure(ApiServer.ERR_WRONG_PASSWORD, "Wrong user name or password");
            }
            if (given(openid)) {
                user.addProperty("openid", openid);
            }
        } else if (given(openid)) {
            user = store.find("users", "openid", openid);
            if (user == null) {
                throw new ApiServer.Failure(ApiServer.ERR_NO_ACCOUNT, "No account is linked to this WeChat user");
            }
        } else {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "telnumber is missing");
        }
        return view(user, store.openSession(user.get("uid").getAsString()));
    }

    /**
     * Makes a code for the number. "register" and "updatetel" need a number with no account, and
     * "renew" one with an account.
     */
    JsonElement getSmsCode(ApiRequest request) throws ApiServer.Failure {
        String tel = request.required("telnumber");
        String reason = request.str("reason");
        boolean registered = store.find("users", "telnumber", tel) != null;
        if (registered && ("register".equals(reason) || "updatetel".equals(reason))) {
            throw new ApiServer.Failure(ApiServer.ERR_ACCOUNT_EXISTS, "This number is already registered");
        }
        if (!registered && "renew".equals(reason)) {
            throw new ApiServer.Failure(ApiServer.ERR_NO_ACCOUNT, "This number is not registered");
        }
        store.newSmsCode(tel);
        return null;
    }

    /** Whether a user name or phone number is taken: {"is_exist": 1} or 0. */
    JsonElement checkUsername(ApiRequest request) throws ApiServer.Failure {
        JsonObject data = new JsonObject();
        data.addProperty("is_exist", byLogin(request.required("username")) != null ? 1 : 0);
        return data;
    }

    /**
     * With the SMS code: "register" makes a new user, "renew" sets a new password; both log the
     * user in. A WeChat openid that comes along is linked to the account.
     */
    JsonElement setPasswd(ApiRequest request) throws ApiServer.Failure {
        String tel = request.required("telnumber");
        String pwd = request.required("pwd");
        String username = request.str("username");
        JsonObject user = store.find("users", "telnumber", tel);
        if ("register".equals(request.str("reason"))) {
            if (user != null || (given(username) && byLogin(username) != null)) {
                throw new ApiServer.Failure(ApiServer.ERR_ACCOUNT_EXISTS, "This account is already registered");
            }
        } else if (user == null) {
            throw new ApiServer.Failure(ApiServer.ERR_NO_ACCOUNT, "This number is not registered");
        }
        if (!store.useSmsCode(tel, request.str("authcode"))) {
            throw new ApiServer.Failure(ApiServer.ERR_WRONG_CODE, "Wrong verification code");
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("uid", store.newId());
            user.addProperty("telnumber", tel);
            user.addProperty("username", given(username) ? username : tel);
            user.addProperty("nickname", given(username) ? username : tel);
            user.addProperty("original_nickname", "");
            user.addProperty("ID_card", "");
            user.addProperty("icon_url", "");
            user.addProperty("small_icon_url", "");
            user.addProperty("store_type", 0);
            user.addProperty("store_id", 0);
            user.addProperty("store_total", 0);
            user.add("user_types", new JsonArray());
            store.table("users").add(user);
        }
        user.addProperty("pwd", pwd);
        if (given(request.str("openid"))) {
            user.addProperty("openid", request.str("openid"));
        }
        return view(user, store.openSession(user.get("uid").getAsString()));
    }

    JsonElement getUserInfoById(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = store.find("users", "uid", request.required("uid"));
        if (user == null) {
            throw new ApiServer.Failure(ApiServer.ERR_NO_ACCOUNT, "No such user");
        }
        return view(user, null);
    }

    /**
     * The logged-in user's page: avatar, nickname, store status and the counts of unread messages
     * ("messages": uid, is_read) and of orders by status ("orders": buyer_uid, status, commented).
     */
    JsonElement getMyPageInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = store.loggedInUser(request);
        String uid = user.get("uid").getAsString();
        if (given(request.str("uid")) && !uid.equals(request.str("uid"))) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        JsonObject page = new JsonObject();
        JsonObject view = view(user, null);
        for (String key : new String[] {"icon_url", "small_icon_url", "nickname", "original_nickname"}) {
            page.add(key, view.get(key));
        }
        JsonObject shop = store.find("stores", "uid", uid);
        page.addProperty("store_status", shop != null ? shop.get("status").getAsInt() : 0);
        int unread = 0;
        for (JsonObject message : store.filter("messages", "uid", uid)) {
            unread += message.get("is_read").getAsInt() == 0 ? 1 : 0;
        }
        page.addProperty("message_count", unread);
        int[] byStatus = new int[11];
        int noComment = 0;
        for (JsonObject order : store.filter("orders", "buyer_uid", uid)) {
            int status = order.get("status").getAsInt();
            byStatus[status]++;
            noComment += status == 10 && !order.get("commented").getAsBoolean() ? 1 : 0;
        }
        page.addProperty("no_paid_count", byStatus[1]);
        page.addProperty("no_shipped_count", byStatus[2]);
        page.addProperty("shipped_count", byStatus[3]);
        page.addProperty("no_comment_count", noComment);
        return page;
    }

    /** Ends the session that the request's token opened. */
    JsonElement userLogout(ApiRequest request) {
        store.closeSession(request.header("authtoken"));
        return null;
    }

    /** Saves the fields given: nickname, user name, ID card and the chosen user types ("types"). */
    JsonElement uploadUserInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = own(request);
        saveNames(user, request);
        if (given(request.str("ID_card"))) {
            user.addProperty("ID_card", request.str("ID_card"));
        }
        JsonElement types = request.params.get("types");
        if (types != null && types.isJsonArray()) {
            user.add("types", types.deepCopy());
        }
        return null;
    }

    /**
     * Saves the nickname and user name given, and binds a new phone number (one with no account)
     * with the code last sent to it.
     */
    JsonElement updateUserInfo(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = own(request);
        String tel = request.str("telnumber");
        if (given(tel)) {
            JsonObject other = store.find("users", "telnumber", tel);
            if (other != null && other != user) {
                throw new ApiServer.Failure(ApiServer.ERR_ACCOUNT_EXISTS, "This number is already registered");
            }
            if (!store.useSmsCode(tel, request.str("authcode"))) {
                throw new ApiServer.Failure(ApiServer.ERR_WRONG_CODE, "Wrong verification code");
            }
        }
        saveNames(user, request);
        if (given(tel)) {
            user.addProperty("telnumber", tel);
        }
        return null;
    }

    /** {"is_exist": 1} when the password is the user's; a wrong one is refused. */
    JsonElement checkPassword(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = own(request);
        if (!user.get("pwd").getAsString().equalsIgnoreCase(String.valueOf(request.str("pwd")))) {
            throw new ApiServer.Failure(ApiServer.ERR_WRONG_PASSWORD, "Wrong password");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_exist", 1);
        return data;
    }

    /** Keeps the uploaded "icon" image as the user's avatar and answers its addresses. */
    JsonElement setUserIcon(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = own(request);
        byte[] icon = request.files.get("icon");
        if (icon == null || icon.length == 0) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "icon is missing");
        }
        String path = store.saveImage(icon, icon[0] == (byte) 0x89 ? "png" : icon[0] == 'G' ? "gif" : "jpg");
        user.addProperty("icon_url", path);
        user.addProperty("small_icon_url", path);
        JsonObject data = new JsonObject();
        data.addProperty("image_id", store.newId());
        data.addProperty("icon_url", store.absolute(path));
        data.addProperty("small_icon_url", store.absolute(path));
        return data;
    }

    /**
     * Keeps ("is_collection" 1) or drops (0) a product among the logged-in user's collections
     * ("collections": uid, product_id, product_type, time).
     */
    JsonElement collectProduct(ApiRequest request) throws ApiServer.Failure {
        return collect(request, "collections", "product_id", "product_type");
    }

    /** Keeps or drops a store among the logged-in user's collected stores ("store_collections"). */
    JsonElement collectStore(ApiRequest request) throws ApiServer.Failure {
        return collect(request, "store_collections", "store_id", null);
    }

    private JsonElement collect(ApiRequest request, String table, String idKey, String typeKey) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String id = request.required(idKey);
        boolean keep = "1".equals(request.required("is_collection"));
        JsonObject found = null;
        for (JsonObject row : store.filter(table, "uid", uid)) {
            found = id.equals(row.get(idKey).getAsString()) ? row : found;
        }
        if (keep && found == null) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", Integer.parseInt(uid));
            row.addProperty(idKey, Long.parseLong(id));
            row.addProperty("collect_id", store.newId());
            if (typeKey != null && given(request.str(typeKey))) {
                row.addProperty(typeKey, Integer.parseInt(request.str(typeKey)));
            }
            row.addProperty("time", System.currentTimeMillis() / 1000L);
            store.table(table).add(row);
        } else if (!keep && found != null) {
            store.table(table).remove(found);
        }
        request.replyText = keep ? "Collected" : "Collection cancelled";
        return null;
    }

    /** Records a share ("shares": uid when logged in, target, platform_type, content_type, data_id, link, share_result). */
    JsonElement saveSharedRecord(ApiRequest request) throws ApiServer.Failure {
        request.required("data_id");
        store.table("shares").add(request.params.deepCopy());
        return null;
    }

    /** The user's payout accounts ("payment_accounts": uid, pay_type 2 Alipay or 1 bank card, bank_card, ...), last used last. */
    private JsonArray accounts(String uid) {
        JsonArray list = new JsonArray();
        for (JsonObject row : store.filter("payment_accounts", "uid", uid)) {
            JsonObject account = row.deepCopy();
            account.remove("uid");
            list.add(account);
        }
        return list;
    }

    /**
     * The wallet as the app's MyBalanceBean reads it: the user's "balance", the store it belongs to,
     * the payout account last used (pay_type 0: none yet) and all of them ("ext_account").
     */
    JsonElement getAccountBalance(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = own(request);
        JsonArray accounts = accounts(user.get("uid").getAsString());
        JsonObject data = accounts.size() > 0 ? accounts.get(accounts.size() - 1).getAsJsonObject().deepCopy() : new JsonObject();
        data.addProperty("balance", ProductManage.number(user, "balance").setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
        data.addProperty("store_id", ProductManage.number(user, "store_id").intValue());
        if (!data.has("pay_type")) {
            data.addProperty("pay_type", 0);
        }
        data.add("ext_account", accounts);
        return data;
    }

    /** Keeps a payout account (the same account again becomes the last used) and answers them all. */
    JsonElement savePaymentAccount(ApiRequest request) throws ApiServer.Failure {
        String uid = own(request).get("uid").getAsString();
        String payType = request.required("pay_type");
        if (!"1".equals(payType) && !"2".equals(payType)) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Choose Alipay or a bank card");
        }
        JsonObject account = new JsonObject();
        account.addProperty("uid", Integer.parseInt(uid));
        account.addProperty("pay_type", Integer.parseInt(payType));
        for (String key : new String[] {"bank_card", "bank_card_user", "bank_card_phone"}) {
            account.addProperty(key, request.required(key));
        }
        account.addProperty("opening_bank", "1".equals(payType) ? request.required("opening_bank") : "");
        account.addProperty("bank_card_type", "1".equals(payType) ? "" : "Alipay");
        for (JsonObject old : store.filter("payment_accounts", "uid", uid)) {
            if (old.get("pay_type").equals(account.get("pay_type")) && old.get("bank_card").equals(account.get("bank_card"))) {
                store.table("payment_accounts").remove(old);
            }
        }
        store.table("payment_accounts").add(account);
        request.replyText = "The payout account has been saved";
        JsonObject data = new JsonObject();
        data.add("ext_account", accounts(uid));
        return data;
    }

    /** Takes the amount off the user's balance to the payout account given; more than the balance is refused. */
    JsonElement withdrawalBalance(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = own(request);
        BigDecimal amount;
        try {
            amount = new BigDecimal(request.required("amount"));
        } catch (NumberFormatException e) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Enter the amount to withdraw");
        }
        request.required("bank_card");
        request.required("withdrawal_type");
        synchronized (user) {
            BigDecimal balance = ProductManage.number(user, "balance");
            if (amount.signum() <= 0 || amount.compareTo(balance) > 0) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "The amount is more than your balance of " + balance.toPlainString());
            }
            balance = balance.subtract(amount);
            user.addProperty("balance", balance.toPlainString());
            JsonObject record = new JsonObject();
            record.add("uid", user.get("uid"));
            record.addProperty("bak", ("1".equals(request.str("withdrawal_type")) ? "Withdrawal to bank card " : "Withdrawal to Alipay ")
                    + request.str("bank_card"));
            record.addProperty("income", amount.negate());
            record.addProperty("balance", balance);
            record.addProperty("add_time", System.currentTimeMillis() / 1000L);
            store.table("balance_records").add(0, record);
        }
        request.replyText = "Your withdrawal of " + amount.toPlainString() + " has been applied for";
        return null;
    }

    /** The user's balance records ("balance_records": uid, bak, income, balance after, add_time), newest first, paged. */
    JsonElement getDetailedBalances(ApiRequest request) throws ApiServer.Failure {
        return ProductManage.page(store.filter("balance_records", "uid", own(request).get("uid").getAsString()), request);
    }

    /**
     * The logged-in user's collected products, newest first, as CollectionResult reads them (with
     * "collect_id" and an empty "message"); with none, the products on sale, newest first, under the
     * message that the user has none.
     */
    JsonElement getCollectedProducts(ApiRequest request) throws ApiServer.Failure {
        return collected(request, "collections", "product_list", "暂无收藏的商品");
    }

    /** The logged-in user's collected stores, or with none the open stores (see above). */
    JsonElement getCollectedStores(ApiRequest request) throws ApiServer.Failure {
        return collected(request, "store_collections", "store_list", "暂无收藏的店铺");
    }

    private JsonElement collected(ApiRequest request, String table, String listKey, String none) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.filter(table, "uid", uid)) {
            JsonObject item = "product_list".equals(listKey)
                    ? store.find("2".equals(ProductManage.text(row, "product_type")) ? "parts" : "products", "product_id", ProductManage.text(row, "product_id"))
                    : store.find("stores", "store_id", ProductManage.text(row, "store_id"));
            if (item != null) {
                JsonObject out = item.deepCopy();
                out.add("collect_id", row.get("collect_id"));
                out.add("time", row.get("time"));
                rows.add(out);
            }
        }
        Collections.reverse(rows);
        String message = "";
        if (rows.isEmpty()) {
            message = none;
            for (JsonObject item : store.filter("product_list".equals(listKey) ? "products" : "stores", "status", "1")) {
                rows.add(item.deepCopy());
            }
            ProductManage.sort(rows, request);
        }
        JsonArray list = ProductManage.page(rows, request);
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("image", store.absolute(ProductManage.text(item, "image")));
            item.addProperty("image_small", store.absolute(ProductManage.text(item, "image")));
            item.addProperty("logo", store.absolute(ProductManage.text(item, "logo")));
            if (!"product_list".equals(listKey)) {
                item.add("store_type", item.get("type"));
            }
            item.remove("product_images");
        }
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        data.add(listKey, list);
        return data;
    }

    /** Drops the logged-in user's collections (products and stores) whose "collect_ids" are given. */
    JsonElement batchDelCollectedItems(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonElement ids = request.params.get("collect_ids");
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "Choose the collections to delete");
        }
        for (String table : new String[] {"collections", "store_collections"}) {
            for (JsonObject row : store.filter(table, "uid", uid)) {
                for (JsonElement id : ids.getAsJsonArray()) {
                    if (id.getAsString().equals(ProductManage.text(row, "collect_id"))) {
                        store.table(table).remove(row);
                    }
                }
            }
        }
        request.replyText = "Deleted";
        return null;
    }

    /**
     * The help-desk account of the logged-in user ("im_users": uid, username, password), made on
     * the first call and the same afterwards (KFLoginActivity logs the chat in with it).
     */
    JsonElement createNewImUserSingle(ApiRequest request) throws ApiServer.Failure {
        JsonObject user = own(request);
        JsonObject account = store.find("im_users", "uid", user.get("uid").getAsString());
        if (account == null) {
            account = new JsonObject();
            account.add("uid", user.get("uid"));
            account.addProperty("username", "kf" + user.get("uid").getAsString());
            account.addProperty("password", java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 12));
            store.table("im_users").add(account);
        }
        JsonObject data = new JsonObject();
        data.add("username", account.get("username"));
        data.add("password", account.get("password"));
        data.add("nickname", user.get("nickname"));
        return data;
    }
}
