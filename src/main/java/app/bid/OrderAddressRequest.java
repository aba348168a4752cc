/*
 * Defines the action for the order address step. It pairs one of three type strings with an
 * OrderAddressRequestBuilder holding a list of order ids, a note, a product count and a user
 * address. OrderAddressSender fills the ids for REFRESH_TYPE and the address for
 * UPDATE_ADDRESS_TYPE, and build wraps the builder in a new OrderAddressRequest.
 */
package app.bid;

import app.action.Action;
import app.action.ActionBuilder;
import com.garnevex.chop.model.UserAddress;

import java.util.ArrayList;

public class OrderAddressRequest extends Action {

    /**
     * These three strings equal the matching constants in OrderRequest, so handlers receiving both
     * actions need the action class to separate them.
     */
    public static final String REFRESH_TYPE = "TYPE_REFRESH";
    public static final String SAVE_ORDER_TYPE = "TYPE_SAVE_ORDER";
    public static final String UPDATE_ADDRESS_TYPE = "TYPE_UPDATE_ADDRESS";


    public OrderAddressRequest(String type, ActionBuilder builder) {
        super(type, builder);
    }

    public static class OrderAddressRequestBuilder implements ActionBuilder {
        /**
         * setIds keeps the caller's list itself rather than a copy.
         */
        private ArrayList<Integer> ids;
        private String note;
        private int productNum;
        private UserAddress address;


        public ArrayList<Integer> getIds() {
            return ids;
        }

        public OrderAddressRequestBuilder setIds(ArrayList<Integer> ids) {
            this.ids = ids;
            return this;
        }

        public String getNote() {
            return note;
        }

        public OrderAddressRequestBuilder setNote(String note) {
            this.note = note;
            return this;
        }

        public int getProductNum() {
            return productNum;
        }

        public OrderAddressRequestBuilder setProductNum(int productNum) {
            this.productNum = productNum;
            return this;
        }

        @Override
        public Action build(String type) {
            return new OrderAddressRequest(type, this);
        }

        public UserAddress getAddress() {
            return address;
        }

        public OrderAddressRequestBuilder setAddress(UserAddress address) {
            this.address = address;
            return this;
        }
    }
}
