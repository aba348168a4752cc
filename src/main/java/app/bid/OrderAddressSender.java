/*
 * Sends OrderAddressRequest actions through the inherited bus. refreshOrderIds passes the id list
 * and updateAddress the chosen address, while saveOrder sends only the type, leaving ids and
 * address null and productNum 0.
 */
package app.bid;

import app.action.Controller;
import app.bid.OrderAddressRequest.OrderAddressRequestBuilder;
import com.garnevex.chop.model.UserAddress;
import session2.RequestDispatcher;

import java.util.ArrayList;

public class OrderAddressSender extends Controller {
    public OrderAddressSender(RequestDispatcher bus) {
        super(bus);
    }

    /**
     * The list reference is passed on unchanged, and null is not checked here.
     */
    public void refreshOrderIds(ArrayList<Integer> ids) {
        bus.dispatch(new OrderAddressRequestBuilder()
                .setIds(ids)
                .build(OrderAddressRequest.REFRESH_TYPE));
    }

    public void saveOrder() {
        bus.dispatch(new OrderAddressRequestBuilder()
                .build(OrderAddressRequest.SAVE_ORDER_TYPE));
    }

    public void updateAddress(UserAddress userAddress) {
        bus.dispatch(new OrderAddressRequestBuilder()
                .setAddress(userAddress)
                .build(OrderAddressRequest.UPDATE_ADDRESS_TYPE));
    }
}
