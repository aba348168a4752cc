/*
 * Cart actions: a type string from the constants below plus a builder holding whichever cart
 * fields that type uses. Callers chain the builder's setters and then call build with a type.
 * build wraps the builder itself as the action's data, so handlers read the fields back through
 * its getters.
 */
package app.bid;

import app.action.Action;
import app.action.ActionBuilder;

public class CartAction extends Action<CartAction.CartActionBuilder> {

    /**
     * These are the type strings passed to build; an action created through CartController has one
     * of them as its getType value.
     */
    public static final String REFRESH = "TYPE_REFRESH";
    public static final String CHANGE_MODEL = "TYPE_CHANGE_MODEL";
    public static final String CHANGE_INDEX = "TYPE_CHANGE_INDEX";
    public static final String UPDATE = "TYPE_UPDATE";
    public static final String SELECT_ALL = "TYPE_SELECT_ALL";
    public static final String DELETE = "TYPE_DELETE";
    public static final String CHANGE_PRODUCT_NUM = "TYPE_CHANGE_PRODUCTNUM";
    public static final String GO_ORDER_PAY = "TYPE_GO_ORDERPAY";

    public CartAction(String type, CartActionBuilder data) {
        super(type, data);
    }

    public static class CartActionBuilder implements ActionBuilder {

        /**
         * Fields left unset keep Java defaults (0, false or null), so an action's data means
         * something only in the fields its caller sets.
         */
        private int index;
        private boolean selectAll;
        private String model;
        private int itemId;
        private int productNum;
        private String key;

        public int getIndex() {
            return index;
        }

        public CartActionBuilder setIndex(int index) {
            this.index = index;
            return this;
        }

        public boolean isSelectAll() {
            return selectAll;
        }

        public CartActionBuilder setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
            return this;
        }

        public String getModel() {
            return model;
        }

        public CartActionBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        @Override
        public Action build(String type) {
            // The action holds this builder, not a snapshot, so calling setters after build also
            // changes the built action's data.
            return new CartAction(type, this);
        }

        public int getItemId() {
            return itemId;
        }

        public CartActionBuilder setItemId(int itemId) {
            this.itemId = itemId;
            return this;
        }

        public int getProductNum() {
            return productNum;
        }

        public CartActionBuilder setProductNum(int productNum) {
            this.productNum = productNum;
            return this;
        }

        public String getKey() {
            return key;
        }

        public CartActionBuilder setKey(String key) {
            this.key = key;
            return this;
        }
    }
}
