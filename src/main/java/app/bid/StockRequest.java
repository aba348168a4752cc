/*
 * Defines the action for stock listings: a type string plus a StockRequestBuilder with a stock id,
 * a Parcelable payload and an int count. StockSender uses the id for stop and permission types,
 * the payload for republish types and count for a list position. build wraps the builder in a new
 * StockRequest.
 */
package app.bid;

import android.os.Parcelable;

import app.action.Action;
import app.action.ActionBuilder;

public class StockRequest extends Action {

    /**
     * REFRESH_TYPE and CHECK_PERMISSION_TYPE share their strings with constants in other request
     * classes, so handlers that serve several action classes must also check the class.
     */
    public static final String REFRESH_TYPE = "TYPE_REFRESH";
    public static final String STOP_SUPPLY_TYPE = "TYPE_STOP_SUPPLY";
    public static final String STOP_SALE_TYPE = "TYPE_STOP_SALE";
    public static final String REPUBLISH_SALE_TYPE = "TYPE_REPUBLISH_SALE";
    public static final String REPUBLISH_SUPPLY_TYPE = "TYPE_REPUBLISH_SUPPLY";
    public static final String PUBLISH_SUPPLY_TYPE = "TYPE_PUBLISH_SUPPLY";
    public static final String CHECK_PERMISSION_TYPE = "TYPE_CHECK_PERMISSION";


    public StockRequest(String type, ActionBuilder builder) {
        super(type, builder);
    }

    public static class StockRequestBuilder implements ActionBuilder {

        private long stockId;
        private Parcelable payload;
        private int count;

        public long getStockId() {
            return stockId;
        }

        public StockRequestBuilder setStockId(long stockId) {
            this.stockId = stockId;
            return this;
        }

        public StockRequestBuilder setPayload(Parcelable payload) {
            this.payload = payload;
            return this;
        }

        public Parcelable getPayload() {
            return payload;
        }

        public int getCount() {
            return count;
        }

        public StockRequestBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        @Override
        public Action build(String type) {
            return new StockRequest(type, this);
        }
    }
}
