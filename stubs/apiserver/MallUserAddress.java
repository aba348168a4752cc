/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "MallUserAddress" paths. The logged-in user's delivery addresses live in the "addresses" table
 * (address_id, uid, name, tel, province, city, area (area codes), address, is_default); at most
 * one of a user's addresses is the default, and each change answers the user's list.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class MallUserAddress {

    private static final String[] FIELDS = {"name", "tel", "province", "city", "area", "address"};

    private final Store store;

    MallUserAddress(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/MallUserAddress/getUserAddressList.do", this::getUserAddressList);
        routes.put("/CCW/MallUserAddress/saveUserAddress.do", this::saveUserAddress);
        routes.put("/CCW/MallUserAddress/updateUserAddress.do", this::updateUserAddress);
        routes.put("/CCW/MallUserAddress/delUserAddress.do", this::delUserAddress);
    }

    /** The uid of the logged-in user, when the request's "uid" (if any) is that user's. */
    private String owner(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String asked = request.str("uid");
        if (asked != null && !asked.isEmpty() && !uid.equals(asked)) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This is not your account");
        }
        return uid;
    }

    /** The user's address with the request's "address_id". */
    private JsonObject address(ApiRequest request, String uid) throws ApiServer.Failure {
        JsonObject row = store.find("addresses", "address_id", request.required("address_id"));
        if (row == null || !uid.equals(row.get("uid").getAsString())) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "No such address");
        }
        return row;
    }

    /** Sets the fields given; a default address makes the user's others not default. */
    private void fill(JsonObject row, ApiRequest request, String uid) {
        for (String field : FIELDS) {
            if (request.str(field) != null) {
                row.addProperty(field, request.str(field).trim());
            }
        }
        if (request.str("is_default") != null) {
            boolean isDefault = "1".equals(request.str("is_default"));
            if (isDefault) {
                for (JsonObject other : store.filter("addresses", "uid", uid)) {
                    other.addProperty("is_default", 0);
                }
            }
            row.addProperty("is_default", isDefault ? 1 : 0);
        }
    }

    /** The user's addresses, the default first, then in the order they were made. */
    private JsonArray list(String uid) {
        JsonArray list = new JsonArray();
        for (int pass = 1; pass >= 0; pass--) {
            for (JsonObject row : store.filter("addresses", "uid", uid)) {
                if (row.get("is_default").getAsInt() == pass) {
                    JsonObject item = row.deepCopy();
                    item.remove("uid");
                    list.add(item);
                }
            }
        }
        return list;
    }

    JsonElement getUserAddressList(ApiRequest request) throws ApiServer.Failure {
        return list(owner(request));
    }

    JsonElement saveUserAddress(ApiRequest request) throws ApiServer.Failure {
        String uid = owner(request);
        for (String field : new String[] {"name", "tel", "area", "address"}) {
            request.required(field);
        }
        JsonObject row = new JsonObject();
        row.addProperty("address_id", String.valueOf(store.newId()));
        row.addProperty("uid", uid);
        row.addProperty("is_default", 0);
        fill(row, request, uid);
        store.table("addresses").add(row);
        return list(uid);
    }

    JsonElement updateUserAddress(ApiRequest request) throws ApiServer.Failure {
        String uid = owner(request);
        fill(address(request, uid), request, uid);
        return list(uid);
    }

    JsonElement delUserAddress(ApiRequest request) throws ApiServer.Failure {
        String uid = owner(request);
        store.table("addresses").remove(address(request, uid));
        return list(uid);
    }
}
