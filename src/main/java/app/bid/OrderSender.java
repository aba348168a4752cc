/*
 * Sends OrderRequest actions through the inherited bus, using one fresh builder per call with at
 * most one slot set. It sets the order for REFRESH_TYPE, the count for CHANGE_PRODUCTNUM_TYPE and
 * the address for UPDATE_ADDRESS_TYPE, while saveOrder sends only its type.
 */
package app.bid;

import app.action.Controller;
import app.bid.OrderRequest.OrderRequestBuilder;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.UserAddress;
import session2.RequestDispatcher;

public class OrderSender extends Controller {
    public OrderSender(RequestDispatcher bus) {
        super(bus);
    }

    public void saveOrder() {
        bus.dispatch(new OrderRequestBuilder()
                .build(OrderRequest.SAVE_ORDER_TYPE));
    }

    public void refreshOrder(MakeOrder order) {
        bus.dispatch(new OrderRequestBuilder()
                .setOrder(order)
                .build(OrderRequest.REFRESH_TYPE));
    }

    /**
     * The count is passed as given, with no check for zero or negative values.
     */
    public void changeProductNum(int productNum) {
        bus.dispatch(new OrderRequestBuilder()
                .setProductNum(productNum)
                .build(OrderRequest.CHANGE_PRODUCTNUM_TYPE));
    }

    public void updateAddress(UserAddress userAddress) {
        bus.dispatch(new OrderRequestBuilder()
                .setAddress(userAddress)
                .build(OrderRequest.UPDATE_ADDRESS_TYPE));
    }
}
