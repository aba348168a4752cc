/*
 * Part of the replacement of the app's API server, for running and testing here: the "malluser"
 * paths. Users live in the "users" table with the password hash that the app sends (HashTool's
 * MD5 hex); a log-in compares it and opens a session whose token the app then sends as its
 * "authtoken" header. Registration and a password reset need the SMS code last made for the
 * number.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class MallUser {

    private final Store store;

    MallUser(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/malluser/userLogin.do", this::userLogin);
        routes.put("/CCW/malluser/getSMSCode.do", this::getSmsCode);
        routes.put("/CCW/malluser/checkUsername.do", this::checkUsername);
        routes.put("/CCW/malluser/setPasswd.do", this::setPasswd);
        routes.put("/CCW/malluser/getUserInfoById.do", this::getUserInfoById);
        routes.put("/CCW/malluser/getMyPageInfo.do", this::getMyPageInfo);
    }

    /** The user with this phone number or user name, or null. */
    private JsonObject byLogin(String login) {
        JsonObject user = store.find("users", "telnumber", login);
        return user != null ? user : store.find("users", "username", login);
    }

    private static boolean given(String value) {
        return value != null && !value.isEmpty();
    }

    /** The user as the app's User reads it: no password or openid, with a token when one is given. */
    private JsonObject view(JsonObject user, String token) {
        JsonObject out = user.deepCopy();
        out.remove("pwd");
        out.remove("openid");
        out.addProperty("icon_url", store.absolute(user.get("icon_url").getAsString()));
        out.addProperty("small_icon_url", store.absolute(user.get("small_icon_url").getAsString()));
        if (token != null) {
            out.addProperty("auth_token", token);
        }
        return out;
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
}
