/*
 * Part of the replacement of the app's API server, for running and testing here: the
 * "ccwMessageControl" paths. The trade ticker lists the rows of the "trades" table (made when a
 * deal is done: product_type, content, time, amount in yuan), newest first; the trade amount is
 * the sum of the amounts.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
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
        routes.put("/CCW/ccwMessageControl/getUserMessageList.do", this::getUserMessageList);
        routes.put("/CCW/ccwMessageControl/getTraderMessageListV2.do", this::getTraderMessageList);
        routes.put("/CCW/ccwMessageControl/getTradeAmount.do", this::getTradeAmount);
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

    /** The amount of all trades (TotalAmountUnit): in yuan, or in wan (unit 1) or yi (unit 2) from 10^4 and 10^8. */
    JsonElement getTradeAmount(ApiRequest request) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject trade : new ArrayList<JsonObject>(store.table("trades"))) {
            total = total.add(ProductManage.number(trade, "amount"));
        }
        int unit = total.compareTo(new BigDecimal("100000000")) >= 0 ? 2 : total.compareTo(new BigDecimal("10000")) >= 0 ? 1 : 0;
        JsonObject data = new JsonObject();
        data.addProperty("total_amount", total.movePointLeft(unit * 4).setScale(unit == 0 ? 0 : 2, RoundingMode.DOWN)
                .stripTrailingZeros().toPlainString());
        data.addProperty("unit", unit);
        return data;
    }

    /**
     * The logged-in user's messages ("messages": uid of the receiver, sender_id, is_read, message,
     * product_id, product_type, time, ...), newest first; with a "product_id" those about that
     * product that the user received or sent.
     */
    JsonElement getUserMessageList(ApiRequest request) throws ApiServer.Failure {
        String uid = store.loggedInUser(request).get("uid").getAsString();
        String productId = request.str("product_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : new ArrayList<JsonObject>(store.table("messages"))) {
            boolean mine = uid.equals(ProductManage.text(row, "uid"));
            if (productId == null ? mine : productId.equals(ProductManage.text(row, "product_id"))
                    && (mine || uid.equals(ProductManage.text(row, "sender_id")))) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        return ProductManage.page(rows, request);
    }
}
