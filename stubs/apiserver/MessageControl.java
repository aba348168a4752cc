/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "ccwMessageControl" paths. The trade ticker lists the rows of the "trades" table (made when a
 * deal is done: product_type, content, time), newest first.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class MessageControl {

    private final Store store;

    MessageControl(Store store) {
        this.store = store;
    }

    void register(Map<String, ApiServer.Endpoint> routes) {
        routes.put("/CCW/ccwMessageControl/getTraderMessageListV2.do", this::getTraderMessageList);
    }

    /** The trades of one product type (TradeContentInfo reads "content"). */
    JsonElement getTraderMessageList(ApiRequest request) throws ApiServer.Failure {
        List<JsonObject> trades = store.filter("trades", "product_type", request.required("product_type"));
        Collections.sort(trades, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject trade : trades) {
            JsonObject item = new JsonObject();
            item.add("content", trade.get("content"));
            list.add(item);
        }
        return list;
    }
}
