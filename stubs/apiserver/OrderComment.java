/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "orderComment" paths. The buyer of a done order rates it once: a row of "order_comments"
 * (comment_id, order_id, store_id, uid, score, content, dateline), and the order counts as
 * commented.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class OrderComment {

    private final Store store;

    OrderComment(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/orderComment/saveOrderComment.do", this::saveOrderComment);
    }

    JsonElement saveOrderComment(ApiRequest request) throws ApiServer.Failure {
        JsonObject order = new MallUserOrder(store).order(request, true);
        int score = Integer.parseInt(request.required("score"));
        synchronized (store) {
            if (order.get("status").getAsInt() != 10 || order.get("commented").getAsBoolean()) {
                throw new ApiServer.Failure(ApiServer.ERR_BAD_REQUEST, "This order cannot be rated now");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", store.newId());
            comment.add("order_id", order.get("order_id"));
            comment.add("store_id", order.get("store_id"));
            comment.add("uid", order.get("buyer_uid"));
            comment.addProperty("score", score);
            comment.addProperty("content", request.str("content") == null ? "" : request.str("content"));
            comment.addProperty("dateline", ProductManage.now());
            store.table("order_comments").add(comment);
            order.addProperty("commented", true);
        }
        request.replyText = "Thank you for your rating";
        return null;
    }
}
