/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "storeComment" paths. A user rates the store that sells a product: a row of "store_comments"
 * (comment_id, store_id, product_id, uid, score, content, dateline). The owner's word on a dismantled
 * car marks the car as commented on ("is_comment").
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class StoreComment {

    private final Store store;

    StoreComment(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/storeComment/saveCarStoComment.do", this::saveCarStoComment);
    }

    JsonElement saveCarStoComment(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        JsonObject product = new MallUserOrder(store).product(request.required("product_id"));
        if (product == null) {
            throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This product does not exist");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("comment_id", store.newId());
        comment.addProperty("store_id", ProductManage.text(product, "store_id"));
        comment.add("product_id", product.get("product_id"));
        comment.addProperty("uid", uid);
        comment.addProperty("score", Integer.parseInt(request.required("score")));
        comment.addProperty("content", request.str("content") == null ? "" : request.str("content"));
        comment.addProperty("dateline", ProductManage.now());
        store.table("store_comments").add(comment);
        if (uid.equals(ProductManage.text(product, "uid"))) {
            product.addProperty("is_comment", 1);
        }
        return null;
    }
}
