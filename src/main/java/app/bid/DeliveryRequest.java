/*
 * Defines the broadest action type, covering bidding, store, order and delivery events. Each
 * action is a type string from the constants at the bottom plus a DeliveryRequestBuilder with ten
 * generic payload slots. Senders such as DeliverySender and StockSender fill only the slots a type
 * needs, then call build, which wraps the builder in a new DeliveryRequest. A slot's meaning
 * depends on the type string, so a handler must read the slot the sender wrote for that type.
 */
package app.bid;

import app.action.Action;
import app.action.ActionBuilder;
import com.garnevex.chop.model.DeliverCar;
import com.garnevex.chop.model.Region;

public class DeliveryRequest extends Action<DeliveryRequest.DeliveryRequestBuilder> {

    public DeliveryRequest(String type, DeliveryRequestBuilder builder) {
        super(type, builder);
    }

    /**
     * Every slot starts at null or 0, so a handler cannot tell an unset int or long slot from an
     * explicit zero.
     */
    public static class DeliveryRequestBuilder implements ActionBuilder {
        private Region region;
        /**
         * DeliverySender fills this with ids and other longs, not only times. It holds the bid id
         * for COMPONENT_BID_DETAILS_TYPE and SEND_BIDINFO_TYPE and the id for END_TYPE,
         * PAY_NUMBER_TYPE, IS_RECEIPT_TYPE, CHECK_PERMISSION_TYPE, STORE_TYPE and
         * CANCEL_STORE_TYPE. It holds a plain long for PCOM_UPDATE_TYPE and SUCCESS_TYPE.
         */
        private long timestamp;
        /**
         * Holds small ints whose meaning varies by type. These are a sort id for SORT_TYPE, a list
         * position for CHECK_PERMISSION_TYPE, a user type id for the my-product types, and the int
         * passed to recommendChopCompany, accessCount and updateStoreById.
         */
        private int count;
        /**
         * DeliverySender passes ListPageLoad and PageInfo objects here as well as ClassifyFilter
         * values, depending on the type.
         */
        private ClassifyFilter target;
        /**
         * Free text: search words, a title, or the string forms of ids or times that searchRecheck
         * and notifySuccess pass.
         */
        private String query;
        /**
         * Carries the list position for END_TYPE, PAY_NUMBER_TYPE and IS_RECEIPT_TYPE rather than
         * a sort setting.
         */
        private int sortOrder;
        /**
         * editOrderPrice uses this to carry the new price as text.
         */
        private String remark;
        private DeliverCar car;
        /**
         * receiptMoney stores its id here and its action code in quantity.
         */
        private int state;
        private int quantity;

        public ClassifyFilter getTarget() {
            return target;
        }

        public DeliveryRequestBuilder setTarget(ClassifyFilter target) {
            this.target = target;
            return this;
        }

        public String getQuery() {
            return query;
        }

        public DeliveryRequestBuilder setQuery(String query) {
            this.query = query;
            return this;
        }

        public int getCount() {
            return count;
        }

        public DeliveryRequestBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public DeliveryRequestBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public DeliveryRequestBuilder setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        @Override
        public Action build(String type) {
            return new DeliveryRequest(type, this);
        }

        public String getRemark() {
            return remark;
        }

        public DeliveryRequestBuilder setRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public DeliverCar getCar() {
            return car;
        }

        public DeliveryRequestBuilder setCar(DeliverCar car) {
            this.car = car;
            return this;
        }

        public int getState() {
            return state;
        }

        public DeliveryRequestBuilder setState(int state) {
            this.state = state;
            return this;
        }

        public int getQuantity() {
            return quantity;
        }

        public DeliveryRequestBuilder setQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }


        public Region getRegion() {
            return region;
        }

        public DeliveryRequestBuilder setRegion(Region region) {
            this.region = region;
            return this;
        }
    }

    /**
     * Handlers match on these string values while callers use the constant names, so changing a
     * string affects every handler that compares against it.
     */
    public static final String PWASTE_UPDATE_TYPE = "TYPE_PWASTE_UPATE";
    public static final String WASTE_DETAILS_TYPE = "TYPE_WASTE_DETAILS";
    public static final String COMPONENT_DETAILS_TYPE = "TYPE_COMPONENT_DETAILS";
    public static final String COMPONENT_BID_DETAILS_TYPE = "TYPE_COMPONENT_BID_DETAILS";
    public static final String COMPONENT_BID_LIST_TYPE = "TYPE_COMPONENT_BID_LIST";
    public static final String TIME_UPDATE_TYPE = "TYPE_TIME_UPDATE";
    public static final String TIME_UPDATES_TYPE = "TYPE_TIME_UPDATES";
    public static final String STOREDETAIL_UPDATE_TYPE = "TYPE_STOREDETAIL_UPDATE";
    public static final String ADDSHOPPINGCAR_TYPE = "TYPE_ADDSHOPPINGCAR";
    public static final String CAR_WAY_TYPE = "TYPE_CAR_WAY";
    public static final String CAR_CANCEL_TYPE = "TYPE_CAR_CANCEL";
    public static final String PREDICT_TIME_TYPE = "TYPE_PREDICT_TIME";
    /**
     * Sent both with a bid id in timestamp and, by sendBidInfoNow, with no payload at all.
     */
    public static final String SEND_BIDINFO_TYPE = "TYPE_SEND_BIDIFO";
    public static final String STORE_TYPE = "TYPE_STORE";
    /**
     * cancelStore sends this with timestamp 0, while toggleStore sends it with an id.
     */
    public static final String CANCEL_STORE_TYPE = "TYPE_CANCEL_STORE";
    /**
     * Arrives either with a target from updateStore or with an int in count and a null target from
     * updateStoreById.
     */
    public static final String UPDATE_STORE_TYPE = "TYPE_UPDATE_STORE";
    public static final String MAKE_ORDER_TYPE = "TYPE_MAKE_ORDER";
    public static final String HINT_TYPE = "TYPE_HINT";
    public static final String WHOLE_PRICE_TYPE = "TYPE_WHOLE_PRICE";
    public static final String UPDATE_MY_PRODUCT_MANAGE_TYPE = "TYPE_UPDATE_MY_PRODUCT_MANAGE";
    public static final String SEARCH_MY_PRODUCT_TYPE = "TYPE_SEARCH_MY_PRODUCT";
    public static final String EDIT_ORDER_PRICE_TYPE = "TYPE_EDIT_ORDER_PRICE";
    public static final String DELIVER_GOODS_TYPE = "TYPE_DELIVER_GOODS";
    public static final String ACCESS_COUNT_TYPE = "TYPE_ACCESS_COUNT";
    public static final String VERIFI_SUCCESS_TYPE = "TYPE_VERIFI_SUCCESS";
    public static final String VERIFI_FAILED_TYPE = "TYPE_VERIFI_FAILED";
    public static final String SUCCESS_TYPE = "TYPE_SUCCESS";
    public static final String RECOMMEND_CHOP_COMPANY_TYPE = "TYPE_RECOMMEND_CHOP_COMPANY";
    public static final String UPDATE_RECOMMEND_COMPANY_TYPE = "TYPE_UPDATE_RECOMMEND_COMPANY";
    public static final String FAILED_TYPE = "TYPE_FAILED";
    /**
     * StockSender.endRequest also dispatches this type, using the same position and id slots as
     * DeliverySender.endRequest.
     */
    public static final String END_TYPE = "TYPE_END";
    public static final String PAY_NUMBER_TYPE = "TYPE_PAY_NUMBER";
    public static final String IS_RECEIPT_TYPE = "TYPE_ISRECEIPT";
    public static final String RECEIPT_MONEY_TYPE = "TYPE_RECEIPT_MONEY";
    public static final String SIGN_UP_TYPE = "TYPE_SIGN_UP";
    public static final String UPDATE_CLASSIFY_TYPE = "TYPE_UPDATE_CLASSIFY";
    public static final String DATA_REFRESH_TYPE = "TYPE_DATA_REFRESH";
    /**
     * Same string as MailRequest.MAIL_UPDATE_TYPE, so a handler comparing only type strings sees
     * both as one event.
     */
    public static final String MAIL_UPDATE_TYPE = "TYPE_MAIL_UPDATE";
    public static final String SORT_TYPE = "TYPE_SORET";
    /**
     * Same string as StockRequest.CHECK_PERMISSION_TYPE, so a handler comparing only type strings
     * sees both as one event.
     */
    public static final String CHECK_PERMISSION_TYPE = "TYPE_CHECK_PERMISSION";
    public static final String CHOP_COMPANY_UPDATE_TYPE = "TYPE_CHOP_COMPANY_UPDATE";
    public static final String COMPONENTS_ORDERS_UPDATE_TYPE = "TYPE_COMPONENTS_ORDERS_UPDATE";
    public static final String WASTE_ORDERS_UPDATE_TYPE = "TYPE_WASTE_ORDERS_UPDATE";
    public static final String COMPONENTS_COMPANYS_UPDATE_TYPE = "TYPE_COMPONENTS_COMPANYS_UPDATE";
    public static final String WASTE_COMPANYS_UPDATE_TYPE = "TYPE_WASTE_COMPANYS_UPDATE";
    public static final String CITY_UPDATE_TYPE = "TYPE_CITY_UPDATE";
    public static final String SEARCH_WANT_BUY_TYPE = "TYPE_SEARCH_WANT_BUY";
    public static final String SEARCH_COMPLETE_TYPE = "TYPE_SEARCH_COMPLETE";
    public static final String UPDATE_LOGISTIC_TYPE = "TYPE_UPDATE_LOGISTIC";
    public static final String SEARCH_RECHECK_TYPE = "TYPE_SEARCH_RECHECK";
    public static final String CARBID_UPDATE_TYPE = "TYPE_CARBID_UPDATE";
    public static final String MYBID_UPDATE_TYPE = "TYPE_MYBID_UPDATE";
    public static final String CHOP_DETAILS_UPDATE_TYPE = "TYPE_CHOP_DRTAILS_UPDATE";
    public static final String PCOM_UPDATE_TYPE = "TYPE_PCOM_UPATE";




}
