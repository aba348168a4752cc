/*
 * Turns cart UI calls into cart actions on the shared bus: each method starts a fresh builder,
 * sets only the fields its type needs and dispatches the built action at once.
 */
package app.bid;

import app.action.Controller;
import session2.RequestDispatcher;

public class CartController extends Controller {

    public CartController(RequestDispatcher dispatcher) {
        super(dispatcher);
    }

    public void changeModel() {
        bus.dispatch(new CartAction.CartActionBuilder().build(CartAction.CHANGE_MODEL));
    }

    public void changeIndex(int index) {
        bus.dispatch(new CartAction.CartActionBuilder().setIndex(index).build(CartAction.CHANGE_INDEX));
    }

    public void selectAll(boolean selectAll) {
        bus.dispatch(new CartAction.CartActionBuilder().setSelectAll(selectAll).build(CartAction.SELECT_ALL));

    }

    public void refresh() {
        bus.dispatch(new CartAction.CartActionBuilder().build(CartAction.REFRESH));
    }

    public void delete() {
        bus.dispatch(new CartAction.CartActionBuilder().build(CartAction.DELETE));
    }

    /**
     * The model argument goes into the key field, not model, so receivers of this type read it
     * with getKey; index and selectAll stay at their defaults.
     */
    public void changeProductNum(int productNum, int itemId, String model) {
        bus.dispatch(new CartAction.CartActionBuilder().setItemId(itemId).setProductNum(productNum).setKey(model).build(CartAction.CHANGE_PRODUCT_NUM));
    }

    public void goOrderPay(){
        bus.dispatch(new CartAction.CartActionBuilder().build(CartAction.GO_ORDER_PAY));
    }
}
