/*
 * Translates screen events into DeliveryRequest actions and sends each straight to the
 * RequestDispatcher held by Controller as bus. Each method creates a new builder, writes its
 * arguments into the slots that type uses and dispatches immediately, so nothing is kept between
 * calls. Several methods share one type string and differ only in which slots they fill, so
 * handlers tell them apart by which slots are zero or null.
 */
package app.bid;

import app.action.Controller;
import app.bid.DeliveryRequest.DeliveryRequestBuilder;
import app.loadmore.ListPagedDelegate.ListPageLoad;
import com.garnevex.chop.model.DeliverCar;
import com.garnevex.chop.model.Region;
import session2.RequestDispatcher;
import ui.loading.PagingLoader.PageInfo;

public class DeliverySender extends Controller {

    public DeliverySender(RequestDispatcher bus) {
        super(bus);
    }

    /**
     * Sends a bare DATA_REFRESH_TYPE with every slot at its default.
     */
    public void refreshData() {
        bus.dispatch(new DeliveryRequestBuilder()
                .build(DeliveryRequest.DATA_REFRESH_TYPE));
    }

    public void sendMailUpdate(ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .build(DeliveryRequest.MAIL_UPDATE_TYPE));
    }

    /**
     * The id goes into count, which is where a SORT_TYPE handler must look for it.
     */
    public void requestSort(int id) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setCount(id)
                .build(DeliveryRequest.SORT_TYPE));
    }

    public void notifyChopCompanyUpdate(ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .build(DeliveryRequest.CHOP_COMPANY_UPDATE_TYPE));
    }

    /**
     * The query text travels in query next to the loader in target; updateMyBid below uses the
     * same layout with MYBID_UPDATE_TYPE.
     */
    public void updateCarBid(ListPageLoad listPageLoad, String queryText) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .setQuery(queryText)
                .build(DeliveryRequest.CARBID_UPDATE_TYPE));
    }

    public void updateMyBid(ListPageLoad listPageLoad, String queryText) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .setQuery(queryText)
                .build(DeliveryRequest.MYBID_UPDATE_TYPE));
    }

    public void updateComponentsOrders(ListPageLoad item) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(item)
                .build(DeliveryRequest.COMPONENTS_ORDERS_UPDATE_TYPE));
    }

    /**
     * This method and updateWasteOrders pass a PageInfo rather than a ListPageLoad as the target.
     */
    public void updateComponentsCompanys(PageInfo pageInfo) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(pageInfo)
                .build(DeliveryRequest.COMPONENTS_COMPANYS_UPDATE_TYPE));
    }

    public void updateWasteCompanys(ListPageLoad item) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(item)
                .build(DeliveryRequest.WASTE_COMPANYS_UPDATE_TYPE));
    }

    public void updateWasteOrders(PageInfo pageInfo) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(pageInfo)
                .build(DeliveryRequest.WASTE_ORDERS_UPDATE_TYPE));
    }

    public void searchWantBuy(ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .build(DeliveryRequest.SEARCH_WANT_BUY_TYPE));
    }

    /**
     * Dispatches exactly the same action as searchWantBuy and searchWantBuyBatch, so receivers
     * cannot tell which of the three was called.
     */
    public void searchWantBuyRetry(ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .build(DeliveryRequest.SEARCH_WANT_BUY_TYPE));
    }

    public void searchWantBuyBatch(ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .build(DeliveryRequest.SEARCH_WANT_BUY_TYPE));
    }

    /**
     * The ids arrive as one string in query; this method does no splitting or format checking.
     */
    public void searchRecheck(String ids) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setQuery(ids)
                .build(DeliveryRequest.SEARCH_RECHECK_TYPE));
    }

    public void updateStoreDetail(ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .build(DeliveryRequest.STOREDETAIL_UPDATE_TYPE));
    }

    public void updateClassify(ClassifyFilter topClassify) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(topClassify)
                .build(DeliveryRequest.UPDATE_CLASSIFY_TYPE));
    }

    public void addToShoppingCar(ClassifyFilter classifyFilter) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(classifyFilter)
                .build(DeliveryRequest.ADDSHOPPINGCAR_TYPE));
    }

    /**
     * Sends SUCCESS_TYPE with value in timestamp and times in query; count stays 0.
     */
    public void notifySuccess(long value, String times) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTimestamp(value)
                .setQuery(times)
                .build(DeliveryRequest.SUCCESS_TYPE));
    }

    /**
     * Same type as checkPermissionFor but with count and timestamp left at 0, which a handler
     * reads as position 0 and id 0.
     */
    public void checkPermission() {
        bus.dispatch(new DeliveryRequestBuilder()
                .build(DeliveryRequest.CHECK_PERMISSION_TYPE));
    }

    /**
     * Position goes into count and id into timestamp, whereas endRequest and its siblings put the
     * position in sortOrder instead.
     */
    public void checkPermissionFor(int position, long id) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setCount(position)
                .setTimestamp(id)
                .build(DeliveryRequest.CHECK_PERMISSION_TYPE));
    }

    /**
     * endRequest, payNumber and receiptStatus share one layout, with the position in sortOrder and
     * the id in timestamp; they differ only in the type string.
     */
    public void endRequest(int pos, long id) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setSortOrder(pos)
                .setTimestamp(id)
                .build(DeliveryRequest.END_TYPE));
    }

    public void payNumber(int pos, long id) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setSortOrder(pos)
                .setTimestamp(id)
                .build(DeliveryRequest.PAY_NUMBER_TYPE));
    }

    public void receiptStatus(int pos, long id) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setSortOrder(pos)
                .setTimestamp(id)
                .build(DeliveryRequest.IS_RECEIPT_TYPE));
    }

    /**
     * The id lands in state and the action code in quantity; no other slot is set.
     */
    public void receiptMoney(int id, int action) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setState(id)
                .setQuantity(action)
                .build(DeliveryRequest.RECEIPT_MONEY_TYPE));
    }

    /**
     * carWay, carCancel and predictTime carry only their type string.
     */
    public void carWay() {
        bus.dispatch(new DeliveryRequestBuilder().build(DeliveryRequest.CAR_WAY_TYPE));
    }

    public void carCancel() {
        bus.dispatch(new DeliveryRequestBuilder().build(DeliveryRequest.CAR_CANCEL_TYPE));
    }

    public void predictTime() {
        bus.dispatch(new DeliveryRequestBuilder().build(DeliveryRequest.PREDICT_TIME_TYPE));
    }


    /**
     * Sends SEND_BIDINFO_TYPE with the bid id; sendBidInfoNow sends the same type with timestamp
     * 0.
     */
    public void sendBidInfo(long id) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTimestamp(id)
                .build(DeliveryRequest.SEND_BIDINFO_TYPE));
    }

    public void updateStore(ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(listPageLoad)
                .build(DeliveryRequest.UPDATE_STORE_TYPE));
    }

    public void cancelStore() {
        bus.dispatch(new DeliveryRequestBuilder()
                .build(DeliveryRequest.CANCEL_STORE_TYPE));
    }

    /**
     * Reuses UPDATE_STORE_TYPE with the int in count and target left null, so a handler for this
     * type must cope with a null target.
     */
    public void updateStoreById(int type) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setCount(type)
                .build(DeliveryRequest.UPDATE_STORE_TYPE));
    }

    /**
     * Picks the type from isChecked, sending STORE_TYPE when true and CANCEL_STORE_TYPE when
     * false, each with the id in timestamp.
     */
    public void toggleStore(boolean isChecked, long id) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTimestamp(id)
                .build(isChecked ? DeliveryRequest.STORE_TYPE : DeliveryRequest.CANCEL_STORE_TYPE));
    }

    public void makeOrder(ClassifyFilter classifyFilter) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTarget(classifyFilter)
                .build(DeliveryRequest.MAKE_ORDER_TYPE));
    }

    public void hint() {
        bus.dispatch(new DeliveryRequestBuilder()
                .build(DeliveryRequest.HINT_TYPE));
    }

    public void sendBidInfoNow() {
        bus.dispatch(new DeliveryRequestBuilder()
                .build(DeliveryRequest.SEND_BIDINFO_TYPE));
    }

    public void signUp(long timestamp) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTimestamp(timestamp)
                .build(DeliveryRequest.SIGN_UP_TYPE));
    }

    public void wholePrice() {
        bus.dispatch(new DeliveryRequestBuilder()
                .build(DeliveryRequest.WHOLE_PRICE_TYPE));
    }

    /**
     * The user type id is carried in count beside the loader; searchMyProduct adds the search text
     * in query.
     */
    public void updateMyProductManage(ListPageLoad listPageLoad, int userTypeId) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setCount(userTypeId)
                .setTarget(listPageLoad)
                .build(DeliveryRequest.UPDATE_MY_PRODUCT_MANAGE_TYPE));
    }

    public void searchMyProduct(ListPageLoad listPageLoad, int userTypeId, String searchText) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setCount(userTypeId)
                .setQuery(searchText)
                .setTarget(listPageLoad)
                .build(DeliveryRequest.SEARCH_MY_PRODUCT_TYPE));
    }


    /**
     * The price stays text and travels in remark, with no parsing here.
     */
    public void editOrderPrice(String price) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setRemark(price)
                .build(DeliveryRequest.EDIT_ORDER_PRICE_TYPE));
    }

    public void deliverGoods(DeliverCar car) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setCar(car)
                .build(DeliveryRequest.DELIVER_GOODS_TYPE));
    }

    /**
     * The title goes into query and the id into count.
     */
    public void accessCount(int id, String title) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setQuery(title)
                .setCount(id)
                .build(DeliveryRequest.ACCESS_COUNT_TYPE));
    }


    public void componentBidDetails(long bidId) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTimestamp(bidId)
                .build(DeliveryRequest.COMPONENT_BID_DETAILS_TYPE));
    }

    /**
     * The waste value is carried in count next to the region.
     */
    public void recommendChopCompany(Region region, int waste) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setRegion(region)
                .setCount(waste)
                .build(DeliveryRequest.RECOMMEND_CHOP_COMPANY_TYPE));
    }

    public void componentBidList(long time, ListPageLoad listPageLoad) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTimestamp(time)
                .setTarget(listPageLoad)
                .build(DeliveryRequest.COMPONENT_BID_LIST_TYPE));
    }

    /**
     * The long argument goes into timestamp, the slot most id-carrying types also use.
     */
    public void pcomUpdate(long type) {
        bus.dispatch(new DeliveryRequestBuilder()
                .setTimestamp(type)
                .build(DeliveryRequest.PCOM_UPDATE_TYPE));
    }
}
