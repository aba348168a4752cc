/*
 * Builds JSON request bodies for the backend's store, mall product, product part, bid and comment
 * endpoints, sends them through ApiClient and returns each call as a RequestResult. Most methods
 * follow one path: turn a relative path constant into a full URL with ApiClient.toApiUrl, fill a
 * JSONObject, attach it with RequestParams.setJsonBody, then call an ApiClient execute method with
 * the parser that turns the response into model objects. Many requests read the current user id
 * from UserSession through SessionResolver, and most optional numeric filters use -1 or 0 to mean
 * "leave this field out". Three searches save their response under a string key that a matching
 * loader reads back with requestDataRaw, so each pair must keep the same path and key. Most
 * methods catch and print exceptions and return null when a request could not be built or sent.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentList;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.ComponentSupplyInfo;
import com.garnevex.chop.model.PublishCompomentDetails;
import com.garnevex.chop.model.SearchInfo;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.classify.ComponentClassifyInfo;
import com.garnevex.chop.model.home.ProductCategory;
import com.garnevex.chop.ui.Comment;

import app.area.AreaDao;
import app.bid.ClassifyFilter;
import app.chop.helper.SessionResolver;
import app.json.parsers.ProductFieldParsers;
import app.session.UserSession;
import app.util.NumberUtils;
import app.util2.DateTimeUtil;
import http2.ItemParser;
import http2.JsonParser;
import http2.RequestParams;
import http2.RequestResult;
import http2.ResultItem;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods. Its only static state is the path constants and the shared
 * ITEM_PARSER, which nothing mutates, so any method can be called from any caller without setup
 * beyond a Context that SessionResolver can read a session from.
 */
public class ChopApi2 {
	/**
	 * Relative endpoint paths. Each is turned into a full URL by ApiClient.toApiUrl just before
	 * the request is built. This one is public, while the others stay private to this class.
	 */
	public static final String SEARCH_MALL_PRODUCTS_PATH = "/CCW/productManage/searchMallProducts.do";
    private static final String DATA_DICTIONARY_PATH= "/CCW/dataDctionary/getDataListByType.do";
    /**
     * Shared by loadHomeComponents and loadCachedHomeComponents. The second reads back what the
     * first stored, so both must resolve to the same URL.
     */
    private static final String MALL_PRODUCT_LIST_PATH="/CCW/productManage/getMallProductList.do";
    /**
     * Used by publishProductParts. The product id is read back from the response with
     * ProductFieldParsers.productIdSecondParser.
     */
    private static final String SAVE_PRODUCT_PARTS_PATH="/CCW/productManage/saveProductPartsInfo.do";
    /**
     * Shared by most part searches and by loadFlashSaleCache. They differ only in body fields such
     * as store_id, status, the_way, uid and the ordering keys.
     */
    private static final String SEARCH_PRODUCT_PARTS_PATH="/CCW/productManage/searchProductParts.do";
    private static final String PRODUCT_PART_INFO_PATH="/CCW/productManage/getProductPartInfo.do";
    private static final String BID_LIST_PATH="/CCW/productBidManage/getBidListByPid.do";
    private static final String SAVE_PRODUCT_BID_PATH="/CCW/productBidManage/saveProductBidById.do";
    private static final String SEARCH_STORE_LIST_PATH="/CCW/storeManage/searchStoreList.do";
    private static final String MALL_PRODUCT_DETAIL_PATH="/CCW/productManage/getMallProductDetail.do";
    private static final String STORE_INFO_PATH = "/CCW/mallStoreManage/getStoreInfo.do";
    /**
     * Shared by loadStoreDetails, which sends a type and picks a fixed parser, and by
     * loadUserStore, which sends no type and lets ITEM_PARSER choose per object.
     */
    private static final String USER_STORE_DETAIL_PATH="/CCW/ccwStoreManage/getUserStoreDetail.do";
    private static final String MALL_COMMENT_LIST_PATH="/CCW/mallStoreManage/getMallCommentList.do";

    private static final String SAVE_MALL_PRODUCT_PATH="/CCW/productManage/saveMallProduct.do";
    private static final String UPDATE_MALL_PRODUCT_STATUS_PATH="/CCW/productManage/updateMallProductStatus.do";
    /**
     * Shared by searchProductsByCondition and loadChopList. The cached result is keyed on this URL
     * together with "mail_chop_list".
     */
    private static final String SEARCH_BY_CONDITION_PATH="/CCW/productManage/searchByCondition.do";
    private static final String TERMINATE_PRODUCT_BUYING_PATH="/CCW/productManage/terminateProductBuying.do";
    private static final String SAVE_PRODUCT_PART_SUPPLYING_PATH="/CCW/productManage/saveProductPartSupplying.do";
    private static final String SAVE_TIME_LIMIT_BUYING_PATH="/CCW/productManage/saveProductPratTimeLimitBuying.do";

    /**
     * Chooses the store model for each JSON object from its integer "type" field: 1 gives
     * ChopStoreDetatils, 2 gives ComponentStoreDetails, 3 gives WasteStoreDetails. Used where the
     * request does not fix a store type in advance.
     */
    private static final ItemParser ITEM_PARSER = new ItemParser() {
        /**解析 店铺的*/
        @Override
        public Object parse(JSONObject json) throws JSONException {
            // Delegates to parseItem so the type dispatch lives in one place.
            return parseItem(json);
        }

        public Object parseItem(JSONObject json) throws JSONException {
            // Checking has first means an object with no "type" key yields null instead of a
            // JSONException. A "type" value that cannot be read as an int still throws from
            // getInt, and that exception reaches the caller of parse.
            if (json.has("type")) {
                int type=json.getInt("type");
                if (type == 1){
                    return  ChopStoreDetatils.jsonParser.parse(json);
                }else if (type == 2){
                    return  ComponentStoreDetails.jsonParser.parse(json);
                }else if (type == 3){
                    return  WasteStoreDetails.JSON_PARSER.parse(json);
                }

            }
            // Reached for a missing type and for any type other than 1, 2 or 3, for example type
            // 4. The caller gets a null item, not an exception.
            return null;
        }
    };
    /**
     * Fixes the store type at 2, so loadStoreDetails sends type 2 and parses the reply with
     * ComponentStoreDetails.jsonParser.
     */
    public static RequestResult loadComponentStore(Context c) {
        return  loadStoreDetails(c,2);
    }

    /**
     * Type 2 loads a component store, 3 a waste store, anything else a chop store.
     */
    public static RequestResult loadStoreDetails(Context c,int type){
        // Stays null when the session user id is zero or when any exception is thrown before the
        // request finishes.
        RequestResult result = null;
        try {
            String uid = UserSession.getCurrentUserId(SessionResolver
                    .getSession(c));

            // Integer.parseInt throws NumberFormatException for a null or non-numeric id. The
            // catch below absorbs it, so the method returns null without sending anything. An id
            // of exactly 0 also skips the request.
            int uidInt = Integer.parseInt(uid);
            if (uidInt != 0) {
                String url = ApiClient
                        .toApiUrl(USER_STORE_DETAIL_PATH);
                JSONObject json = new JSONObject();
                json.put("uid", uidInt);
                // The same type value both goes into the body and selects the parser below.
                // Changing one without the other would parse the reply into the wrong model.
                json.put("type", type);
                RequestParams params = new RequestParams(url);
                params.setJsonBody(json);
                // Type 2 maps to ComponentStoreDetails and 3 to WasteStoreDetails. Every other
                // value, including 1 and 0, falls to ChopStoreDetatils.
                if (2 == type){
                    result = ApiClient.executeRequest(c, params,
                            ComponentStoreDetails.jsonParser);
                }else if( 3 == type){
                    result = ApiClient.executeRequest(c, params,
                            WasteStoreDetails.JSON_PARSER);
                }else{
                    result = ApiClient.executeRequest(c, params,
                            ChopStoreDetatils.jsonParser);
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the store of a given user rather than the session user; the uid is sent as the
     * string passed in. The body carries no type, so ITEM_PARSER builds each returned object from
     * its own "type" field and returns null for unknown types.
     */
    public static RequestResult loadUserStore(Context c, String uid) {
        RequestResult result = null;
        try {
            String url = ApiClient
                    .toApiUrl(USER_STORE_DETAIL_PATH);
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(c, params,
                    ITEM_PARSER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Sends the fields of a mall product to the save endpoint and reads the product id from the
     * reply with productIdSecondParser. The user id comes from the current session.
     */
    public static RequestResult saveMallProduct(Context context ,ComponentDetails details) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(SAVE_MALL_PRODUCT_PATH);
            JSONObject json = new JSONObject();
            json.put("uid",
                    UserSession.getCurrentUserId(SessionResolver
                            .getSession(context)));
            // Each id is added only when nonzero, so a product id of 0 leaves product_id out of
            // the body entirely. The same holds for category_id, category_fid and brand_id below,
            // and oem_code is skipped when null or empty.
            if (details.getProductId() != 0) {
                json.put("product_id", details.getProductId());
            }
            if (details.getCategoryId()!=0){
                json.put("category_id",details.getCategoryId());
            }
            if (details.getCategoryFid()!=0){
                json.put("category_fid",details.getCategoryFid());
            }
            if (!TextUtils.isEmpty(details.getOemCode())){
                json.put("oem_code",details.getOemCode());
            }
            if (details.getBrandId()!=0) {
                json.put("brand_id",details.getBrandId());
            }
            // These fields are always sent, even when empty or zero. If a getter returns null,
            // org.json's put removes the key instead of writing a JSON null.
            json.put("if_pending", details.getPendingStatus());
            json.put("pro_original", details.getProductOriginal());
            json.put("title", details.getTitle());
            json.put("price", details.getPrice());
            json.put("quantity", details.getQuantity());
            json.put("info", details.getInfo());
            json.put("store_id", Integer.valueOf(details.getStoreId()));
            // The delete list holds string ids. Each one is parsed with Integer.valueOf, so the
            // ids go out as JSON numbers; saveTimeLimitBuying sends the same kind of list as
            // strings. A non-numeric id throws NumberFormatException, which the catch absorbs, so
            // nothing is sent and null is returned. An empty or null list omits del_image_ids.
            if (details.getDeleteImageId()!=null&&details.getDeleteImageId().size()>0){
                JSONArray deleteImages = new JSONArray();
                for (int i=0;i<details.getDeleteImageId().size();i++){
                    deleteImages.put(Integer.valueOf(details.getDeleteImageId().get(i)));
                }
                json.put("del_image_ids", deleteImages);
            }
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(context, params,
                    ProductFieldParsers.productIdSecondParser);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads one product as ComponentDetails for the session user. order_id is added only when
     * nonzero, so passing 0 requests the product without any order context.
     */
    public static RequestResult loadMallProductDetail(Context context, long productId,long orderId) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(MALL_PRODUCT_DETAIL_PATH);
            JSONObject json = new JSONObject();
            json.put("uid",
                    UserSession.getCurrentUserId(SessionResolver
                            .getSession(context)));
            json.put("product_id", productId);
            if (orderId != 0){
                json.put("order_id",orderId);
            }
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(context, params,
                    ComponentDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts a bid message using the uid the caller passes, not the session user. product_type is
     * fixed at 3 here, while sendProductBidWithContact takes it as a parameter. No response parser
     * is supplied.
     */
    public static RequestResult sendProductBid( Context context,int uid, long productId,
                                               String message) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl( SAVE_PRODUCT_BID_PATH);
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("product_type", 3);
            json.put("product_id", productId);
            json.put("message", message);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(context, params,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same endpoint as sendProductBid, but with a caller-chosen product_type and optional contact
     * details.
     */
    public static RequestResult sendProductBidWithContact(
            Context context, int uid, long productId, int productType, String message, String phone,String name) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl( SAVE_PRODUCT_BID_PATH);
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("product_type", productType);
            json.put("product_id", productId);
            json.put("message", message);
            // TextUtils.isEmpty is true for both null and "", so either value leaves contact_phone
            // out; the same rule applies to contact_user below.
            if (!TextUtils.isEmpty(phone)) {
                json.put("contact_phone", phone);
            }
            if (!TextUtils.isEmpty(name)) {
                json.put("contact_user", name);
            }
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(context, params, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Sends a part listing with the session user id and reads the product id from the reply.
     * Category, brand and model ids are sent only when positive, so 0 and negative values are left
     * out, while product_id is sent for any nonzero value, including negatives.
     */
    public static RequestResult publishProductParts(Context context,PublishCompomentDetails publishCompomentDetails){
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(SAVE_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();
            json.put("uid",
                    UserSession.getCurrentUserId(SessionResolver
                            .getSession(context)));
            json.put("title",publishCompomentDetails.getTitle());
            if (publishCompomentDetails.getCategoryId()>0){
                json.put("category_id",publishCompomentDetails.getCategoryId());
            }
            if (publishCompomentDetails.getBrandId()>0){
                json.put("brand_id",publishCompomentDetails.getBrandId());
            }
            if (publishCompomentDetails.getModelId()>0){
                json.put("model_id",publishCompomentDetails.getModelId());
            }
            if (publishCompomentDetails.getProductId() != 0) {
                json.put("product_id", publishCompomentDetails.getProductId());
            }
            // Each location part is sent only when non-empty. A listing can therefore carry a
            // province without a city, or no location at all.
            if (!TextUtils.isEmpty(publishCompomentDetails.getCity())){
                json.put("city",publishCompomentDetails.getCity());
            }
            if (!TextUtils.isEmpty(publishCompomentDetails.getProvince())){
                json.put("province",publishCompomentDetails.getProvince());
            }
            if (!TextUtils.isEmpty(publishCompomentDetails.getCounty())){
                json.put("county",publishCompomentDetails.getCounty());
            }
            // The image id list goes out under the same del_image_ids key saveMallProduct uses.
            // Each entry passes through Integer.valueOf, so entries go out as JSON numbers.
            if (publishCompomentDetails.getImageIdList()!=null&&publishCompomentDetails.getImageIdList().size()>0){
                JSONArray deleteImages = new JSONArray();
                for (int i=0;i<publishCompomentDetails.getImageIdList().size();i++){
                    deleteImages.put(Integer.valueOf(publishCompomentDetails.getImageIdList().get(i)));
                }
                json.put("del_image_ids", deleteImages);
            }
            // quantity is left out when zero or negative, so the server never receives a
            // non-positive quantity from this method.
            if (publishCompomentDetails.getQuantity()>0){
                json.put("quantity",publishCompomentDetails.getQuantity());
            }
            // Adds 86,399,000 ms (23 h 59 min 59 s) to the parsed deadline, then divides by
            // 1000, so dead_line is in seconds. For example, a day starting at 1,000,000,000,000
            // ms is sent as 1,000,086,399 s.
            json.put("dead_line", NumberUtils.add(DateTimeUtil.parseDateMillis(publishCompomentDetails.getPublishDeadLine()),86399000L)/1000L);
            // info and contact_tel are optional and are left out when null or empty.
            if (!TextUtils.isEmpty(publishCompomentDetails.getInfo()))
            {
                json.put("info",publishCompomentDetails.getInfo());
            }
            if (!TextUtils.isEmpty(publishCompomentDetails.getContactTel())) {

                json.put("contact_tel",publishCompomentDetails.getContactTel());
            }
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(context, params,
                    ProductFieldParsers.productIdSecondParser);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Searches component stores only, by fixing the shop type at 2 and parsing each result as
     * ComponentStoreDetails.
     */
    public static RequestResult searchStores(Context context ,SearchInfo searchInfo){
        return searchStoreList(context, searchInfo,2, ComponentStoreDetails.jsonParser);
    }
    /**
     * Returns null without a request when searchInfo is null. The caller chooses both the
     * shop_type value and the parser, so the two have to match the same kind of store.
     */
    public static RequestResult searchStoreList(Context context,SearchInfo searchInfo,int type,JsonParser<?> jsonParser){
        RequestResult result = null;
        if (searchInfo != null) {
            try {
                String url = ApiClient
                        .toApiUrl(SEARCH_STORE_LIST_PATH);
                JSONObject json = new JSONObject();
                // shop_name is always written. A null keyword makes org.json's put drop the key,
                // so the search then runs without a name filter.
                json.put("shop_name", searchInfo.getKeyValue());
                if (!TextUtils.isEmpty(searchInfo.getCity())) {
                    json.put("city", searchInfo.getCity());
                }
                if (!TextUtils.isEmpty(searchInfo.getOrderSales())) {
                    json.put("order_sales", searchInfo.getOrderSales());
                }
                if (!TextUtils.isEmpty(searchInfo.getOrderRate())) {
                    json.put("order_rate", searchInfo.getOrderRate());
                }
                // search_type uses -1 for "not set", and page_size uses 0 for the same.
                // page_number is always sent.
                if (searchInfo.getSearchType() != -1){
                    json.put("search_type", searchInfo.getSearchType());
                }
                json.put("shop_type",type);
                json.put("page_number", searchInfo.getPageNumber());
                if (searchInfo.getPageSize() != 0) {
                    json.put("page_size", searchInfo.getPageSize());
                }
                RequestParams params = new RequestParams(url);
                params.setJsonBody(json);

                result = ApiClient.executeRequestDefault(context, params,
                        jsonParser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Loads one store's details as ComponentStoreDetails for the session user. Only JSONException
     * and IOException are caught, so a runtime exception such as NullPointerException reaches the
     * caller instead of becoming a null result.
     */
    public static RequestResult loadStoreInfo(Context context, int storeId) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(STORE_INFO_PATH);
            JSONObject json = new JSONObject();
            json.put("uid",
                    UserSession.getCurrentUserId(SessionResolver
                            .getSession(context)));
            json.put("store_id", storeId);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(context, params,
                    ComponentStoreDetails.jsonParser);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Delegates to ChopApi.searchStores with store type 2, no search filter and the
     * component-store parser. It adds no handling of its own.
     */
    public static RequestResult loadStoreList(Context context, int pageNumber,
                                              int pageSize) {
        return  ChopApi.searchStores(context, 2, null, pageNumber,
                pageSize, ComponentStoreDetails.jsonParser, 1);
    }
    /**
     * Delegates to ChopApi.searchStoresByClassify with store type 2 and the component-store
     * parser. The caller's classify filter and sort type pass straight through.
     */
    public static RequestResult loadStoreListByClassify(Context context,ClassifyFilter classifyFilter,
                                                        int type, int pageNumber, int pageSize) {
        return ChopApi.searchStoresByClassify(context,2, classifyFilter,type, pageNumber,
                pageSize, ComponentStoreDetails.jsonParser, 1);
    }
    /**
     * Searches products with the full filter set and stores the reply under "mail_chop_list" for
     * loadChopList to read back. It returns null without a request when info is null. search_type,
     * product_type, page_number and page_size are always sent; string filters are skipped when
     * empty and id filters when 0.
     */
    public static RequestResult searchProductsByCondition(Context context,SearchInfo info){
        RequestResult result = null;
        if (info != null) {
            try {
                String url = ApiClient
                        .toApiUrl(SEARCH_BY_CONDITION_PATH);
                JSONObject json = new JSONObject();
                json.put("search_type",info.getSearchType());
                json.put("product_type",info.getProductType());
                if (!TextUtils.isEmpty(info.getKeyValue())){
                    json.put("key_value",info.getKeyValue());
                }
                if (!TextUtils.isEmpty(info.getProvince())) {
                    json.put("province", info.getProvince());
                }
                if (!TextUtils.isEmpty(info.getCity())) {
                    json.put("city", info.getCity());
                }
                if (!TextUtils.isEmpty(info.getCounty())) {
                    json.put("county", info.getCounty());
                }
                if (!TextUtils.isEmpty(info.getStatus())){
                    json.put("status",info.getStatus());
                }
                if (!TextUtils.isEmpty(info.getOrderAddDate())){
                    json.put("order_add_date",info.getOrderAddDate());
                }
                if (!TextUtils.isEmpty(info.getOrderPrice())){
                    json.put("order_price",info.getOrderPrice());
                }
                // The same SearchInfo fields go out under order_sales_num and order_good_rate
                // here, but under order_sales and order_rate in searchMallProducts.
                if (!TextUtils.isEmpty(info.getOrderSales())){
                    json.put("order_sales_num",info.getOrderSales());
                }
                if (!TextUtils.isEmpty(info.getOrderRate())){
                    json.put("order_good_rate",info.getOrderRate());
                }
                if (info.getProOriginal()!=-1){
                    json.put("pro_original",info.getProOriginal());
                }
                // Both -1 and 2 leave soldout out of the body. Only other values, such as 0 or 1,
                // are sent.
                if (info.getSoldout()!=-1){
                    if (info.getSoldout()!=2){
                        json.put("soldout",info.getSoldout());
                    }
                }
                if (info.getBrandId()!=0){
                    json.put("brand_id",info.getBrandId());
                }
                if (info.getModelId()!=0){
                    json.put("model_id",info.getModelId());
                }
                if (info.getCategoryId()!=0){
                    json.put("category_id",info.getCategoryId());
                }
                if (info.getCategoryFid()!=0){
                    json.put("category_fid",info.getCategoryFid());
                }
                if (!TextUtils.isEmpty(info.getKw())) {

                    json.put("kw",info.getKw());
                }
                // -1 and 0 both omit the field, for store_id here and uid below. For example,
                // storeId 12 is sent, while 0 searches across all stores.
                if(info.getStoreId()!=-1){
                    if (info.getStoreId()!=0){
                        json.put("store_id", info.getStoreId());
                    }

                }
                if(info.getUid()!=-1){
                    if (info.getUid()!=0){
                        json.put("uid", info.getUid());
                    }

                }
                json.put("page_number", info.getPageNumber());
                json.put("page_size",info.getPageSize());
                RequestParams params = new RequestParams(url);

                params.setJsonBody(json);
                // The "mail_chop_list" key and this URL must match the ones loadChopList passes to
                // requestDataRaw; otherwise the cached list would no longer be found.
                result = ApiClient.executeRequestDefaultFlag(context, params,
                        ComponentDetails.BUILDER,"mail_chop_list",true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Sends no body. It asks requestDataRaw for data under the same URL and "mail_chop_list" key
     * that searchProductsByCondition stores, parsed with ComponentDetails.BUILDER.
     */
    public static RequestResult loadChopList(Context context) {
        RequestResult result=null;
        try {
            String url = ApiClient.toApiUrl(SEARCH_BY_CONDITION_PATH);
            result = ApiClient.requestDataRaw(context, url, ComponentDetails.BUILDER, "mail_chop_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Searches mall products with a smaller filter set than searchProductsByCondition: it has no
     * kw, category_fid, search_type or product_type. Results are parsed with ComponentList.parser
     * and are not cached under a key. Null info returns null without a request.
     */
    public static RequestResult searchMallProducts(Context context ,SearchInfo info){
        RequestResult result = null;
        if (info != null) {
            try {
                String url = ApiClient
                        .toApiUrl(SEARCH_MALL_PRODUCTS_PATH);
                JSONObject json = new JSONObject();
                if (!TextUtils.isEmpty(info.getKeyValue())){
                    json.put("key_value",info.getKeyValue());
                }
                if (!TextUtils.isEmpty(info.getProvince())) {
                    json.put("province", info.getProvince());
                }
                if (!TextUtils.isEmpty(info.getCity())) {
                    json.put("city", info.getCity());
                }
                if (!TextUtils.isEmpty(info.getCounty())) {
                    json.put("county", info.getCounty());
                }
                if (!TextUtils.isEmpty(info.getStatus())){
                    json.put("status",info.getStatus());
                }
                if (!TextUtils.isEmpty(info.getOrderAddDate())){
                    json.put("order_add_date",info.getOrderAddDate());
                }
                if (!TextUtils.isEmpty(info.getOrderPrice())){
                    json.put("order_price",info.getOrderPrice());
                }
                // The sort keys here are order_sales and order_rate; see searchProductsByCondition
                // for the different names that endpoint uses.
                if (!TextUtils.isEmpty(info.getOrderSales())){
                    json.put("order_sales",info.getOrderSales());
                }
                if (!TextUtils.isEmpty(info.getOrderRate())){
                    json.put("order_rate",info.getOrderRate());
                }
                if (info.getProOriginal()!=-1){
                    json.put("pro_original",info.getProOriginal());
                }
                if (info.getSoldout()!=-1){
                    if (info.getSoldout()!=2){
                        json.put("soldout",info.getSoldout());
                    }
                }
                if (info.getBrandId()!=0){
                    json.put("brand_id",info.getBrandId());
                }
                if (info.getModelId()!=0){
                    json.put("model_id",info.getModelId());
                }
                if (info.getCategoryId()!=0){
                    json.put("category_id",info.getCategoryId());
                }
                if(info.getStoreId()!=-1){
                    if (info.getStoreId()!=0){
                        json.put("store_id", info.getStoreId());
                    }

                }
                if(info.getUid()!=-1){
                    if (info.getUid()!=0){
                        json.put("uid", info.getUid());
                    }

                }
                json.put("page_number", info.getPageNumber());
                json.put("page_size",info.getPageSize());
                RequestParams params = new RequestParams(url);

                params.setJsonBody(json);
                result = ApiClient.executeRequest(context, params,
                        ComponentList.parser);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * The number of items requested comes from the home_count integer resource. The reply is
     * parsed into ProductCategory objects and stored under "home_components" for
     * loadCachedHomeComponents.
     */
    public static RequestResult loadHomeComponents(Context context) {
        RequestResult result=null;
        try {
            String url = ApiClient.toApiUrl(MALL_PRODUCT_LIST_PATH);
            JSONObject json = new JSONObject();
            json.put("search_count", context.getResources().getInteger(R.integer.home_count));
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefaultFlag(context, params, ProductCategory.JSON_PARSER,"home_components",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads through requestDataRaw the data stored by loadHomeComponents, using the same URL and
     * "home_components" key, without building a request body.
     */
    public static RequestResult loadCachedHomeComponents(Context context) {
        RequestResult result=null;
        try {
            String url = ApiClient.toApiUrl(MALL_PRODUCT_LIST_PATH);
            result = ApiClient.requestDataRaw(context, url, ProductCategory.JSON_PARSER, "home_components");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Searches parts in every store, because -1 as storeId leaves store_id out.
     */
    public static RequestResult searchProductPartsPage(Context c, String keyword, int page, int pageSize) {
        return searchProductParts(c, keyword, page, pageSize, -1);
    }

    /**
     * Passes -1 as status and otherwise forwards unchanged to searchProductPartsWithStore.
     */
    public static RequestResult searchProductParts(Context c,
                                                String keyword, int page, int pagerSize, int storeId) {

            return searchProductPartsWithStore(c, keyword, page, pagerSize, storeId, -1);

    }

    public static RequestResult searchProductPartsWithStore(Context context, String keyword, int page, int pageSize,
                                                            int storeId, int status) {
        RequestResult result=null;
        try {
            String url = ApiClient
                    .toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();

            // -1 means "any store". Any other value, including 0, is sent as store_id.
            if (storeId != -1){
                json.put("store_id", storeId);
            }
            json.put("status",1);
            // An empty or null keyword searches without a key_value filter. Paging fields are
            // always sent.
            if (!TextUtils.isEmpty(keyword)){
                json.put("key_value",keyword);
            }
            json.put("page_number", page);
            json.put("page_size",pageSize);
            RequestParams params = new RequestParams(url);

            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(context, params,
                    ComponentDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes -1 for both store and status, so neither store_id nor status is sent.
     */
    public static RequestResult searchProductPartsByClassify(Context c, ClassifyFilter filter,
                                                             int type, int pageNumber, int pageSize) {

        return searchProductPartsByClassifyFull(c, filter, type, pageNumber, pageSize, -1, -1);
    }

    /**
     * Builds a part search from a classify filter and a sort type. Store and status are left out
     * when -1, and paging fields are always sent.
     */
    public static RequestResult searchProductPartsByClassifyFull(Context c, ClassifyFilter filter,
                                                                 int type, int pageNumber, int pageSize, int store, int status) {
        RequestResult result=null;
        try {
            String url = ApiClient
                    .toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();
            json.put("page_number", pageNumber);
            json.put("page_size", pageSize);
            if (status != -1){
                json.put("status",status);
            }
            if (store != -1){
                json.put("store_id", store);
            }
            // Only a ComponentClassifyInfo filter adds fields; any other ClassifyFilter type, or
            // null, adds no location or category.
            if (filter != null
                    && filter instanceof ComponentClassifyInfo) {
                ComponentClassifyInfo componentClassifyInfo = (ComponentClassifyInfo) filter;
                // A location of -1 means none. Any other value is converted to a string and sent
                // under "city", for example 310100 becomes "310100".
                if (componentClassifyInfo.getLocation() != -1) {
                    json.put("city", String.valueOf(componentClassifyInfo
                            .getLocation()));
                }
                // Only items at position 0 with an id other than -1 set category_id. If several
                // qualify, each put overwrites the last; for items (position 0, id 5), (position
                // 1, id 9), (position 0, id 7) the body ends with category_id 7.
                if (componentClassifyInfo.getItemInfos() != null && componentClassifyInfo.getItemInfos().size() > 0){
                    for (ClassifyItemInfo itemInfo:componentClassifyInfo.getItemInfos()){
                        if (itemInfo != null
                                && itemInfo.getId() != -1){
                            if (itemInfo.getPosition() == 0){
                                json.put("category_id", itemInfo.getId());
                            }
                        }
                    }
                }
            }
            // Type 0 sorts by newest add date and type 1 by quantity, both descending. Every other
            // value, including -1, sends no sort key.
            if (type != -1) {
                if (type == 0) {
                    json.put("order_add_date", "desc");
                } else if (type == 1) {
                    json.put("order_quantity", "desc");
                }
            }
            RequestParams params = new RequestParams(url);

            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(c, params,
                    ComponentDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists the parts of the given user, whose uid is sent as the string passed in, with no status
     * or sort filter.
     */
    public static RequestResult searchUserProductParts(Context c, String uid, int pageNumber, int pageSize) {
        RequestResult result=null;
        try {
            String url = ApiClient
                    .toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("page_number", pageNumber);
            json.put("page_size", pageSize);
            RequestParams params = new RequestParams(url);

            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(c, params, ComponentDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads one part for the session user. The caller supplies the parser, so the same request can
     * fill different models.
     */
    public static RequestResult loadProductPartInfo(Context c, long productId,
                                                    JsonParser<?> parser) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(PRODUCT_PART_INFO_PATH);
            JSONObject json = new JSONObject();
            json.put("uid",
                    UserSession.getCurrentUserId(SessionResolver
                            .getSession(c)));
            json.put("product_id", productId);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);


            result = ApiClient.executeRequest(c, params, parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through the bids on one product. The caller supplies the parser for the bid items.
     */
    public static RequestResult loadBidList(Context context,long producId,int pageNumber,int pageSize,JsonParser<?> parser) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(BID_LIST_PATH);
            JSONObject json = new JSONObject();
            json.put("product_id",producId);
            json.put("page_number",pageNumber);
            json.put("page_size",pageSize);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(context, params,
                    parser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through comments for one store, parsed with Comment.PARSER. Only JSONException and
     * IOException are caught, so runtime exceptions reach the caller.
     */
    public static RequestResult loadMallComments(Context c, int storeId,
                                                 int pageNumber, int pageSize) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(MALL_COMMENT_LIST_PATH);
            JSONObject json = new JSONObject();
            json.put("store_id", storeId);
            json.put("page_number", pageNumber);
            json.put("page_size", pageSize);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(c, params,
                    Comment.PARSER);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Sets a product's status for the session user. Integer.parseInt throws NumberFormatException
     * for a non-numeric or null id, and since only JSONException and IOException are caught, that
     * exception reaches the caller rather than producing a null result.
     */
    public static RequestResult updateMallProductStatus(Context context, long productId,int status) {
        RequestResult result = null;
        try {
            String url = ApiClient.toApiUrl(UPDATE_MALL_PRODUCT_STATUS_PATH);
            JSONObject json = new JSONObject();
            int uidInt= Integer
                    .parseInt(UserSession.getCurrentUserId(SessionResolver
                            .getSession(context)));
            json.put("uid", uidInt);
            json.put("product_id", productId);
            json.put("status", status);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(context, params,
                    Comment.PARSER);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * the_way, uid and status are each left out when -1; paging is always sent. The reply is
     * stored under "componentFlashSale" for loadFlashSaleCache.
     */
    public static RequestResult searchFlashSaleProductParts(Context context, int uid,
                                                            int status ,int theWay,int pageNumber,int pageSize) {
        RequestResult result=null;
        try {
            String url = ApiClient
                    .toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();
            if (theWay != -1){
                json.put("the_way",theWay);
            }
            if (uid != -1){
                json.put("uid",uid);
            }
            if (status != -1){
                json.put("status",status);
            }
            json.put("page_number", pageNumber);
            json.put("page_size", pageSize);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefaultFlag(context, params,
                    ComponentDetails.BUILDER,"componentFlashSale",true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the data stored by searchFlashSaleProductParts through requestDataRaw. The URL and the
     * "componentFlashSale" key must match that method's.
     */
    public static RequestResult loadFlashSaleCache(Context context) {
        RequestResult result=null;
        try {
            String url = ApiClient.toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            result = ApiClient.requestDataRaw(context, url, ComponentDetails.BUILDER, "componentFlashSale");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Sends the same body as searchFlashSaleProductParts but with executeRequestDefault and no
     * storage key, so loadFlashSaleCache does not read its results.
     */
    public static RequestResult searchProductPartsFiltered(Context context, int uid,
                                                           int status , int theWay,int pageNumber,int pageSize) {
        RequestResult result=null;
        try {
            String url = ApiClient
                    .toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();
            if (theWay != -1){
                json.put("the_way",theWay);
            }
            if (uid != -1){
                json.put("uid",uid);
            }
            if (status != -1){
                json.put("status",status);
            }
            json.put("page_number", pageNumber);
            json.put("page_size", pageSize);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(context, params,
                    ComponentDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * the_way is always sent, even -1, and results are ordered newest first by add date.
     */
    public static RequestResult searchProductPartsByWay(Context context,int theWay,int pageNumber,int pageSize) {
        RequestResult result=null;
        try {
            String url = ApiClient
                    .toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();
            json.put("the_way",theWay);
            json.put("order_add_date", "desc");
            json.put("page_number", pageNumber);
            json.put("page_size", pageSize);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(context, params,
                    ComponentDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Like searchProductPartsByWay, but limited to the given user, whose uid is sent as the string
     * passed in.
     */
    public static RequestResult searchUserProductPartsByWay(Context context,String uid, int theWay,int pageNumber,int pageSize) {
        RequestResult result=null;
        try {
            String url = ApiClient
                    .toApiUrl(SEARCH_PRODUCT_PARTS_PATH);
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            json.put("the_way",theWay);
            json.put("order_add_date", "desc");
            json.put("page_number", pageNumber);
            json.put("page_size", pageSize);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequestDefault(context, params,
                    ComponentDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Ends buying for one product on behalf of the session user. The uid goes out as the session's
     * string, unlike updateMallProductStatus, which parses it to an int. No response parser is
     * given.
     */
    public static RequestResult terminateProductBuying(Context context,long productId){
        RequestResult result=null;
        try {
            String url = ApiClient.toApiUrl( ChopApi2.TERMINATE_PRODUCT_BUYING_PATH);
            String uid = UserSession.getCurrentUserId(SessionResolver.getSession(context));
            JSONObject json = new JSONObject();
            json.put("uid",uid);
            json.put("product_id",productId);
            RequestParams params = new RequestParams(url);
            params.setJsonBody(json);
            result = ApiClient.executeRequest(context, params,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Returns null without a request when the info is null. product_id is sent only when positive,
     * so 0 leaves it out. Delete ids are copied as strings, in list order, and the array is left
     * out when the list is null or empty.
     */
    public static RequestResult saveProductPartSupplying(Context context, ComponentSupplyInfo componentSupplyInfo){
        RequestResult result=null;
       if (componentSupplyInfo == null){
            result = null;
       }else {
           try {
               String url = ApiClient.toApiUrl( ChopApi2.SAVE_PRODUCT_PART_SUPPLYING_PATH);
               String uid = UserSession.getCurrentUserId(SessionResolver.getSession(context));
               JSONObject json = new JSONObject();
               json.put("uid",uid);
               json.put("title",componentSupplyInfo.getTitle());
               json.put("info", componentSupplyInfo.getInfo());
               if (componentSupplyInfo.getProductId()>0){
                   json.put("product_id", componentSupplyInfo.getProductId());
               }
               ArrayList<String> deleteImage = componentSupplyInfo.getDeleteImageIds();
               if (deleteImage != null && deleteImage.size() > 0){
                   JSONArray del_image_ids = new JSONArray();
                   for (String s:deleteImage){
                       del_image_ids.put(s);
                   }
                   json.put("del_image_ids", del_image_ids);
               }
               RequestParams params = new RequestParams(url);
               params.setJsonBody(json);
               result = ApiClient.executeRequest(context,params,null);
           }catch (Exception e){
               e.printStackTrace();
           }

       }
        return  result;
    }
    /**
     * Returns null without a request when the details are null. province, city, county and the
     * contact fields are always written; a null value makes org.json drop that key. product_id is
     * sent only when positive.
     */
    public static RequestResult saveTimeLimitBuying(Context context,ComponentDetails componentDetails){
        RequestResult result=null;
        if (componentDetails == null){
            result = null;
        }else {
            try {
                String url = ApiClient.toApiUrl( ChopApi2.SAVE_TIME_LIMIT_BUYING_PATH);
                String uid= UserSession.getCurrentUserId(SessionResolver.getSession(context));
                JSONObject json = new JSONObject();
                json.put("uid",uid);
                json.put("title",componentDetails.getTitle());
                json.put("info", componentDetails.getInfo());
                // An empty address falls back to the full area name that AreaDao looks up from the
                // county code, so the body always gets an address derived from the county when
                // none was entered.
                if (!TextUtils.isEmpty(componentDetails.getAddress())){
                    json.put("address",componentDetails.getAddress());
                }else {
                    json.put("address", AreaDao.getFullNameByCode(context, componentDetails.getCounty()));
                }
                json.put("province", componentDetails.getProvince());
                json.put("city", componentDetails.getCity());
                json.put("county", componentDetails.getCounty());
                json.put("contact_tel", componentDetails.getContact_tel());
                json.put("contact_user", componentDetails.getContactUser());
                if (componentDetails.getProductId()>0){
                    json.put("product_id",componentDetails.getProductId());
                }
                // Delete ids are sent as strings here, while saveMallProduct parses the same kind
                // of list to numbers. The array is left out when the list is null or empty.
                ArrayList<String> deleteImageId = componentDetails.getDeleteImageId();
                if (deleteImageId != null && deleteImageId.size() > 0){
                    JSONArray jsonArray = new JSONArray();
                    for (String s :deleteImageId){
                        jsonArray.put(s);
                    }
                    json.put("del_image_ids", jsonArray);
                }
                RequestParams params = new RequestParams(url);
                params.setJsonBody(json);
                result = ApiClient.executeRequest(context,params,null);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }
}
