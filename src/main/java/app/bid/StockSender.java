/*
 * Sends stock actions through the inherited bus. It sets the id for stop types, the Parcelable for
 * republish types, and both id and position for the permission check. endRequest instead builds a
 * DeliveryRequest END_TYPE, with position in sortOrder and id in timestamp, matching
 * DeliverySender.endRequest.
 */
package app.bid;

import android.os.Parcelable;

import app.action.Controller;
import app.bid.StockRequest.StockRequestBuilder;
import session2.RequestDispatcher;

public class StockSender extends Controller {
    public StockSender(RequestDispatcher bus) {
        super(bus);
    }

    public void stopSupply(long id) {
        bus.dispatch(new StockRequestBuilder()
                .setStockId(id)
                .build(StockRequest.STOP_SUPPLY_TYPE));
    }

    public void stopSale(long id) {
        bus.dispatch(new StockRequestBuilder()
                .setStockId(id)
                .build(StockRequest.STOP_SALE_TYPE));
    }

    public void republishSale(Parcelable data) {
        bus.dispatch(new StockRequestBuilder()
                .setPayload(data)
                .build(StockRequest.REPUBLISH_SALE_TYPE));
    }

    public void republishSupply(Parcelable data) {
        bus.dispatch(new StockRequestBuilder()
                .setPayload(data)
                .build(StockRequest.REPUBLISH_SUPPLY_TYPE));
    }

    /**
     * Arguments come as id then position, the reverse of DeliverySender.checkPermissionFor; the id
     * goes into stockId and the position into count.
     */
    public void checkPermission(long id, int position) {
        bus.dispatch(new StockRequestBuilder()
                .setStockId(id)
                .setCount(position)
                .build(StockRequest.CHECK_PERMISSION_TYPE));
    }

    public void endRequest(int position, long id) {
        bus.dispatch(new DeliveryRequest.DeliveryRequestBuilder()
                .setSortOrder(position)
                .setTimestamp(id)
                .build(DeliveryRequest.END_TYPE));
    }
}
