/*
 * Defines the action for the order confirmation step. It pairs a type string with an
 * OrderRequestBuilder carrying a MakeOrder, a note, a product count and a user address.
 * OrderSender sets one of these per type, and build wraps the builder in a new OrderRequest.
 */
package app.bid;

import app.action.Action;
import app.action.ActionBuilder;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.UserAddress;

public class OrderRequest extends Action {

    /**
     * REFRESH_TYPE, SAVE_ORDER_TYPE and UPDATE_ADDRESS_TYPE hold the same strings as in
     * OrderAddressRequest, and REFRESH_TYPE also matches RefreshSearchRequest and StockRequest.
     */
    public static final String REFRESH_TYPE = "TYPE_REFRESH";
    public static final String SAVE_ORDER_TYPE = "TYPE_SAVE_ORDER";
    public static final String CHANGE_PRODUCTNUM_TYPE = "TYPE_CHANGE_PRODUCTNUM";
    public static final String UPDATE_TYPE = "TYPE_UPDATE";
    public static final String UPDATE_ADDRESS_TYPE = "TYPE_UPDATE_ADDRESS";


    public OrderRequest(String type, ActionBuilder builder) {
        super(type, builder);
    }

    public static class OrderRequestBuilder implements ActionBuilder {
        private MakeOrder order;
        private String note;
        /**
         * Defaults to 0, which is what SAVE_ORDER_TYPE and other types carry when the count is not
         * set.
         */
        private int productNum;
        private UserAddress address;

        public MakeOrder getOrder() {
            return order;
        }

        public OrderRequestBuilder setOrder(MakeOrder order) {
            this.order = order;
            return this;
        }

        public String getNote() {
            return note;
        }

        public OrderRequestBuilder setNote(String note) {
            this.note = note;
            return this;
        }

        public int getProductNum() {
            return productNum;
        }

        public OrderRequestBuilder setProductNum(int productNum) {
            this.productNum = productNum;
            return this;
        }

        @Override
        public Action build(String type) {
            return new OrderRequest(type, this);
        }

        public UserAddress getAddress() {
            return address;
        }

        public OrderRequestBuilder setAddress(UserAddress address) {
            this.address = address;
            return this;
        }
    }
}
