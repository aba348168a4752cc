/*
 * Builds JSON request bodies for the waste-material endpoints and sends them through ApiClient,
 * handing back the RequestResult it returns. Each method that builds its own request follows the
 * same path: it resolves a path constant with ApiClient.toApiUrl, fills a JSONObject, wraps it in
 * RequestParams via setJson, then calls requestObject, requestList or requestCached with a parser
 * from the model classes. The other methods delegate straight to ChopApi, ChopApi2 or MallApi,
 * most of them with the constant 3, the same value the searches send as product_type. The class
 * keeps no mutable state, and where a method catches an exception it prints the stack trace and
 * returns null instead of a result.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.bid.ClassifyFilter;
import app.chop.helper.SessionResolver;
import app.json.parsers.ProductFieldParsers;
import app.session.UserSession;
import app.util.NumberUtils;
import app.util2.DateTimeUtil;

import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.SearchInfo;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.classify.WasteClassifyInfo;
import com.garnevex.chop.model.home.SaleCategory;

import http2.RequestParams;
import http2.RequestResult;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 废料模块API
 */
public class WasteRequests {
    /**
     * Path constants are resolved per call through ApiClient.toApiUrl, never stored as full URLs.
     */
    private static final String SAVE_WASTE_INFO_PATH = "/CCW/productManage/saveProductWasteInfo.do";//发布废料信息
    /**
     * Public, unlike most paths here, so code outside this class can reference the supplying
     * search path.
     */
    public static final String SEARCH_SUPPLYING_PATH = "/CCW/productManage/searchWasteSupplying.do";//搜索废料供应信息
    private static final String GET_BUYING_INFO_PATH = "/CCW/productManage/getWasteBuyingInfo.do";//获取回收求购信息详情
    private static final String GET_SUPPLY_DETAIL_PATH = "/CCW/productManage/getWasteSupplyDetail.do";//获取废料供应信息详情
    private static final String SEARCH_BUYING_PATH = "/CCW/productManage/searchWasteBuying.do";//搜索求购信息
    /**
     * Public, and loadMailWasteList uses this same path for its requests.
     */
    public static final String SEARCH_BY_CONDITION_PATH = "/CCW/productManage/searchByCondition.do";//搜索信息
    /**
     * Holds the same string as SEARCH_BY_CONDITION_PATH, so searchWasteByClassify posts to the
     * same endpoint as searchWasteList and searchWasteByInfo.
     */
    private static final String SEARCH_BY_CONDITION_ALT_PATH = "/CCW/productManage/searchByCondition.do";//搜索信息
    private static final String GET_WASTE_INDEX_LIST_PATH = "/CCW/productManage/getWasteIndexList.do";//首页废料信息
    private static final String SAVE_PRODUCT_BID_PATH = "/CCW/productBidManage/saveProductBidById.do";//保存报价信息
    private static final String GET_BID_LIST_PATH = "/CCW/productBidManage/getWasteBidListByPid.do";//获取某条废料信息下报价列表
    private static final String GET_WASTE_STORE_INFO_PATH = "/CCW/ccwStoreManage/getWasteStoreInfo.do";//获取废料某店铺商铺信息
    private static final String SAVE_IMMEDIATELY_BUYING_PATH = "/CCW/mallUserOrder/saveImmediatelyBuying.do";//立即购买
    private static final String SAVE_BIDDING_INFO_PATH = "/CCW/activityControl/saveProductBiddingInfo.do";//发起专区竞价

    /**
     * 加载首页的废料供应信息列表
     */
    public static RequestResult loadSupplyingList(Context context) {
        // Pure delegation with the constant 3; no exception handling here, so anything the callee
        // throws reaches the caller.
        return ChopApi2.loadStoreDetails(context, 3);
    }

    /**
     * 检查废料供应等操作权限
     *
     * @param productType 废料供应类型
     */
    public static RequestResult loadSupplyingPage(Context context, int productType) {
        // Passes productType through with the fixed values 5 and -1L; this method builds no JSON
        // of its own.
        return MallApi.checkUserOperaAuth(context, productType, 5, -1L);
    }

    /**
     * 加载首页的废料信息
     */
    public static RequestResult loadHomeWasteList(Context context) {
        // Stays null if any step throws, so callers must treat a null result as a failed request.
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(GET_WASTE_INDEX_LIST_PATH);
            final JSONObject obj = new JSONObject();
            obj.put("search_count", 3);
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // Stores under the key "home_waste"; loadHomeWasteListCached reads with the same URL
            // and key, so changing either string in only one place breaks the pairing.
            rr = ApiClient.requestCached(context, params, SaleCategory.JSON_PARSER2, "home_waste", true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 加载首页的废料信息（缓存）
     */
    public static RequestResult loadHomeWasteListCached(Context context) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(GET_WASTE_INDEX_LIST_PATH);
            // Sends no JSON body, only the URL, the parser and the "home_waste" key that
            // loadHomeWasteList writes with.
            rr = ApiClient.loadCached(context, url, SaleCategory.JSON_PARSER2, "home_waste");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 立即购买
     */
    public static RequestResult buyImmediately(Context context, MakeOrder wasteInfo) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(SAVE_IMMEDIATELY_BUYING_PATH);
            final JSONObject obj = new JSONObject();
            // The buyer id comes from the current session on every call, not from the MakeOrder.
            obj.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
            obj.put("sell_uid", wasteInfo.getSellUid());
            obj.put("sell_store_id", wasteInfo.getSellStoreId());
            obj.put("product_id", wasteInfo.getProductId());
            obj.put("product_type", wasteInfo.getProductType());
            obj.put("pro_price", wasteInfo.getProPrice());
            obj.put("pro_num", wasteInfo.getProNum());
            // Total price, address fields and postage are always sent as empty strings; only the
            // seller, product, price and quantity fields come from wasteInfo.
            obj.put("total_price", "");
            obj.put("address", "");
            obj.put("address_user", "");
            obj.put("address_tel", "");
            obj.put("postage", "");
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // A null wasteInfo throws inside the try, which is caught, so the method returns null
            // rather than propagating.
            rr = ApiClient.requestObject(context, params, PayInfo.BUILDER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 加载报价列表
     *
     * @param productId
     */
    public static RequestResult loadBidList(Context context, long productId) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(GET_BID_LIST_PATH);
            final JSONObject obj = new JSONObject();
            obj.put("product_id", productId);
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // Only product_id is sent; the response is parsed as a list of WastePrice entries.
            rr = ApiClient.requestList(context, params, WastePrice.JSON_PARSER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 保存报价信息
     *
     * @param orderType 为1时提交报价明细，否则只提交留言
     */
    public static RequestResult saveBid(Context context, WastePrice price, int orderType) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(SAVE_PRODUCT_BID_PATH);
            final JSONObject obj = new JSONObject();
            // The orderType argument is sent as product_type and also picks which fields follow.
            obj.put("product_type", orderType);
            obj.put("product_id", price.getProductId());
            obj.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
            // With orderType 1 the full pricing block goes out (price, amount, quantity, bail and
            // tax fields, fee rate); any other value sends only a message field in addition to the
            // common three.
            if (orderType == 1) {
                obj.put("price", price.getPrice());
                obj.put("amount", price.getAmount());
                obj.put("quantity", price.getQuantity());
                obj.put("bail_rate", price.getBailRate());
                obj.put("bail_tax_type", price.getBailTaxType());
                obj.put("operate_tax_type", price.getOperateTaxType());
                obj.put("produre_fee_rate", price.getProcedureFeeRate());
                obj.put("bail_amount", price.getBailAmount());
            } else {
                obj.put("message", price.getPrice());
            }
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // The response is read with bidIdParser, unlike the bidding activity call, which
            // passes no parser.
            rr = ApiClient.requestObject(context, params, ProductFieldParsers.bidIdParser);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 发起专区竞价
     */
    public static RequestResult saveBiddingActivity(Context context, WastePrice price, int orderType, ActivitiesListInfo info) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(SAVE_BIDDING_INFO_PATH);
            final JSONObject obj = new JSONObject();
            // An activity id of -1 means no activity, so the key is left out of the request
            // entirely rather than sent as -1.
            if (info.getActivityId() != -1) {
                obj.put("activity_id", info.getActivityId());
            }
            obj.put("product_type", orderType);
            obj.put("product_id", price.getProductId());
            obj.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
            obj.put("price", price.getPrice());
            obj.put("sdeposit_type", price.getDepositType());
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // Passes null as the parser, so the result carries no parsed model from this class's
            // side.
            rr = ApiClient.requestObject(context, params, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 保存废料信息
     */
    public static RequestResult saveWasteInfo(Context context, WasteDetails info) {
        // Unlike most methods here, this one returns directly from the try and catches only
        // JSONException and IOException; other runtime exceptions thrown inside propagate to the
        // caller.
        String url;
        try {
            url = ApiClient.toApiUrl(SAVE_WASTE_INFO_PATH);
            final JSONObject obj = new JSONObject();
            obj.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
            obj.put("title", info.getPublishTitle());
            obj.put("category_name", info.getCategoryName());
            // A product id of 0 is treated as a new record, so product_id is only sent for an
            // existing one; category_id and quantity use the same zero-means-absent rule.
            if (info.getProductId() != 0) {
                obj.put("product_id", info.getProductId());
            }
            // Location, unit, description and phone are each skipped when null or empty, so the
            // server never receives empty strings for them.
            if (!TextUtils.isEmpty(info.getCity())) {
                obj.put("city", info.getCity());
            }
            if (!TextUtils.isEmpty(info.getProvince())) {
                obj.put("province", info.getProvince());
            }
            if (!TextUtils.isEmpty(info.getCounty())) {
                obj.put("county", info.getCounty());
            }
            if (info.getCategoryId() != 0) {
                obj.put("category_id", info.getCategoryId());
            }
            if (!TextUtils.isEmpty(info.getMeasuringUnit())) {
                obj.put("measuring_unit", info.getMeasuringUnit());
            }
            if (info.getAmount() != 0) {
                obj.put("quantity", info.getAmount());
            }
            // Worked example: if the parsed date is 1,000,000,000,000 ms, adding 86,399,000 ms (23
            // h 59 min 59 s) gives 1,000,086,399,000 ms, and integer division by 1000 sends
            // 1,000,086,399 seconds.
            if (!TextUtils.isEmpty(info.getPublishDeadLine())) {
                // 截止日期当天的最后一秒，单位秒
                long timeSecond = NumberUtils.add(DateTimeUtil.parseDateMillis(info.getPublishDeadLine()), 86399000L) / 1000L;
                obj.put("dead_line", timeSecond);
            }
            if (!TextUtils.isEmpty(info.getInfo())) {
                obj.put("info", info.getInfo());
            }
            // The image id list is sent as a JSON array of ints under del_image_ids; a null or
            // empty list omits the key.
            if (info.getImageIdList() != null && info.getImageIdList().size() > 0) {
                JSONArray imageArray = new JSONArray();
                for (int i = 0; i < info.getImageIdList().size(); i++) {
                    // Each list entry is converted with Integer.valueOf before going into the
                    // array, so the server gets numbers, not strings.
                    int imageId = Integer.valueOf(info.getImageIdList().get(i));
                    imageArray.put(imageId);
                }
                obj.put("del_image_ids", imageArray);
            }
            if (!TextUtils.isEmpty(info.getContactTel())) {
                obj.put("contact_tel", info.getContactTel());
            }
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // The response is parsed with productIdParser.
            return ApiClient.requestObject(context, params, ProductFieldParsers.productIdParser);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two caught exception types.
        return null;
    }

    /**
     * 搜索废料供应信息列表
     *
     * @param pageNumber 搜索的页码
     * @param status     废料信息的状态，为-1时不传
     */
    public static RequestResult searchWasteList(Context context, String productType, int pageNumber, int pageSize, int saleWay, int status) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(SEARCH_BY_CONDITION_PATH);
            final JSONObject obj = new JSONObject();
            obj.put("page_number", pageNumber);
            obj.put("page_size", pageSize);
            // Status -1 means no status filter; any other value, including 0, is sent.
            if (status != -1) {
                obj.put("status", status);
            }
            // search_type, product_type and the_way are fixed here, and results are always ordered
            // by add date descending.
            obj.put("search_type", 1);
            obj.put("product_type", 3);
            obj.put("the_way", 2);
            obj.put("order_add_date", "desc");
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // Parsed as a list of WasteDetails, the same model the other list searches use.
            rr = ApiClient.requestList(context, params, WasteDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 搜索废料信息列表
     *
     * @param classifyFilter 分类信息
     */
    public static RequestResult searchWasteByClassify(Context context, ClassifyFilter classifyFilter, int searchType, int pageNumber, int pageSize, int theWay, int status) {
        RequestResult rr = null;
        String url;
        try {
            // Same endpoint as searchWasteList, but the sort order depends on searchType instead
            // of being fixed.
            url = ApiClient.toApiUrl(SEARCH_BY_CONDITION_ALT_PATH);
            final JSONObject obj = new JSONObject();
            obj.put("page_number", pageNumber);
            obj.put("page_size", pageSize);
            if (status != -1) {
                obj.put("status", status);
            }
            obj.put("search_type", 1);
            obj.put("product_type", 3);
            obj.put("the_way", 2);
            // The instanceof test already rejects null; any filter that is not a WasteClassifyInfo
            // adds no location or category fields.
            if (classifyFilter != null && classifyFilter instanceof WasteClassifyInfo) {
                WasteClassifyInfo wasteClassifyInfo = (WasteClassifyInfo) classifyFilter;
                // A location of -1 means none; otherwise the numeric location is sent as a string
                // under city.
                if (wasteClassifyInfo.getLocation() != -1) {
                    obj.put("city", String.valueOf(wasteClassifyInfo.getLocation()));
                }
                if (wasteClassifyInfo.getItemInfos() != null && wasteClassifyInfo.getItemInfos().size() > 0) {

                    List<ClassifyItemInfo> itemList = wasteClassifyInfo.getItemInfos();
                    if (itemList != null && itemList.size() > 0) {
                        // The depth of the selected category path picks the key: one item sends
                        // flw_category_tid from the first, two items send the second item's id as
                        // category_id if its level is 2 or as category_fid otherwise, three items
                        // send the third item's id as category_id; longer lists add no category
                        // key.
                        if (itemList.size() == 1) {
                            obj.put("flw_category_tid", itemList.get(0).getId());
                        } else if (itemList.size() == 2) {
                            if (itemList.get(1).getLevel() == 2) {
                                obj.put("category_id", itemList.get(1).getId());
                            } else {
                                obj.put("category_fid", itemList.get(1).getId());
                            }
                        } else if (itemList.size() == 3) {
                            obj.put("category_id", itemList.get(2).getId());
                        }
                    }
                }
            }


            // searchType 0 sorts by add date and 1 by quantity, both descending; -1 or any other
            // value sends no sort key.
            if (searchType != -1) {
                if (searchType == 0) {
                    obj.put("order_add_date", "desc");
                } else if (searchType == 1) {
                    obj.put("order_quantity", "desc");
                }
            }
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // Same list parser as the other waste searches, so results from both search methods
            // share one model.
            rr = ApiClient.requestList(context, params, WasteDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 搜索用户的废料求购信息列表
     *
     * @param uid
     * @param pageNumber
     */
    public static RequestResult searchUserWasteBuying(Context context, String uid, int pageNumber, int pageSize) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(SEARCH_BUYING_PATH);
            final JSONObject obj = new JSONObject();
            // The uid is the argument passed in, not the session user, so this lists another
            // user's buying posts as well as one's own.
            obj.put("uid", uid);
            obj.put("page_number", pageNumber);
            obj.put("page_size", pageSize);
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            rr = ApiClient.requestList(context, params, WasteDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 加载废料详情
     *
     * @param productId  废料商品的Id
     * @param orderType  废料订单类型，1求购，其他为供应
     * @param publishUid 供应详情请求中的order_id，为0时不传
     */
    public static RequestResult loadWasteDetail(Context context, long productId, int orderType, long publishUid) {
        RequestResult rr = null;
        String url;
        try {
            final JSONObject obj = new JSONObject();

            // The JSON object is built before the URL is chosen so the supply branch can add
            // order_id; orderType 1 goes to the buying endpoint, every other value to the supply
            // one.
            if (orderType == 1) {
                url = ApiClient.toApiUrl(GET_BUYING_INFO_PATH);
            } else {
                url = ApiClient.toApiUrl(GET_SUPPLY_DETAIL_PATH);
                // order_id is sent only for supply details and only when publishUid is nonzero.
                if (publishUid != 0) {
                    obj.put("order_id", publishUid);
                }
            }
            // The session user id is sent in both branches alongside the product id.
            obj.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
            obj.put("product_id", productId);
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            // Both endpoints are parsed with the same WasteDetails builder.
            rr = ApiClient.requestObject(context, params, WasteDetails.BUILDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 搜索废料店铺信息列表
     *
     * @param info
     */
    public static RequestResult searchWasteStores(Context context, SearchInfo info) {
        // Delegates with the constant 3 and the store parser; no exception handling here.
        return ChopApi2.searchStoreList(context, info, 3, WasteStoreDetails.JSON_PARSER);
    }

    /**
     * 加载废料店铺信息
     *
     * @param storeId
     */
    public static RequestResult loadStoreInfo(Context context, int storeId) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(GET_WASTE_STORE_INFO_PATH);
            final JSONObject obj = new JSONObject();
            // Sends the current session user's id together with the store id.
            obj.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
            obj.put("store_id", storeId);
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            rr = ApiClient.requestObject(context, params, WasteStoreDetails.JSON_PARSER);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 加载用户的废料供应列表
     *
     * @param pageNumber
     * @param pageSize
     */
    public static RequestResult loadWasteListByType(Context context, int pageNumber, int pageSize) {
        // Delegates with the constant 1 and the WasteDetails builder.
        return ChopApi.getProductListByBid(context, 1, pageNumber, pageSize, WasteDetails.BUILDER);
    }

    /**
     * 加载用户的废料供应列表
     *
     * @param pageNumber
     * @param pageSize   为0时不传
     */
    public static RequestResult loadSupplyingListByStatus(Context context, int pageNumber, int pageSize) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(SEARCH_SUPPLYING_PATH);

            JSONObject obj = new JSONObject();
            // Status is sent as the string "1", not a number, and is fixed for every call.
            obj.put("status", "1");
            obj.put("page_number", pageNumber);
            // A pageSize of 0 omits page_size from the request; page_number is always sent.
            if (pageSize != 0) {
                obj.put("page_size", pageSize);
            }
            RequestParams params = new RequestParams(url);
            params.setJson(obj);
            rr = ApiClient.requestList(context, params, WasteDetails.BUILDER);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 搜索废料信息
     *
     * @param info
     */
    public static RequestResult searchWasteByInfo(Context context, SearchInfo info) {
        RequestResult rr = null;
        String url;
        try {
            // A null info skips the request, so the method returns null without calling the
            // server.
            if (info != null) {
                url = ApiClient.toApiUrl(SEARCH_BY_CONDITION_PATH);
                JSONObject obj = new JSONObject();
                obj.put("search_type", 1);
                obj.put("product_type", 3);
                obj.put("the_way", 1);
                if (!TextUtils.isEmpty(info.getKeyword())) {
                    obj.put("kw", info.getKeyword());
                }
                if (!TextUtils.isEmpty(info.getProvince())) {
                    obj.put("province", info.getProvince());
                }
                if (!TextUtils.isEmpty(info.getCity())) {
                    obj.put("city", info.getCity());
                }
                if (!TextUtils.isEmpty(info.getStatus())) {
                    obj.put("status", info.getStatus());
                }
                if (!TextUtils.isEmpty(info.getOrderAddDate())) {
                    obj.put("order_add_date", info.getOrderAddDate());
                }
                if (!TextUtils.isEmpty(info.getOrderPrice())) {
                    obj.put("order_price", info.getOrderPrice());
                }
                if (!TextUtils.isEmpty(info.getOrderQuantity())) {
                    obj.put("order_quantity", info.getOrderQuantity());
                }
                if (!TextUtils.isEmpty(info.getOrderGoodRate())) {
                    obj.put("order_good_rate", info.getOrderGoodRate());
                }
                // -1 means no sale-way filter, while the category fields below use 0 as their
                // absent value.
                if (info.getSaleWay() != -1) {
                    obj.put("sale_way", info.getSaleWay());
                }
                if (info.getCategoryId() != 0) {
                    obj.put("category_id", info.getCategoryId());
                }
                if (info.getCategoryFid() != 0) {
                    obj.put("category_fid", info.getCategoryFid());
                }
                if (info.getFlwCategoryTid() != 0) {
                    obj.put("flw_category_tid", info.getFlwCategoryTid());
                }
                // A store id of either -1 or 0 is treated as absent.
                if (info.getStoreId() != -1 && info.getStoreId() != 0) {
                    obj.put("store_id", info.getStoreId());
                }
                // page_number is always sent; page_size only when nonzero.
                obj.put("page_number", info.getPageNumber());
                if (info.getPageSize() != 0) {
                    obj.put("page_size", info.getPageSize());
                }
                RequestParams params = new RequestParams(url);
                params.setJson(obj);
                // Stores under the key "mail_waste_list", which loadMailWasteList reads back with
                // the same URL.
                rr = ApiClient.requestCached(context, params, WasteDetails.BUILDER, "mail_waste_list", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 加载废料信息（缓存）
     */
    public static RequestResult loadMailWasteList(Context context) {
        RequestResult rr = null;
        String url;
        try {
            url = ApiClient.toApiUrl(SEARCH_BY_CONDITION_PATH);
            // Sends no body; reads with the SEARCH_BY_CONDITION_PATH URL and the "mail_waste_list"
            // key that searchWasteByInfo writes with.
            rr = ApiClient.loadCached(context, url, WasteDetails.BUILDER, "mail_waste_list");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rr;
    }

    /**
     * 加载废料店铺信息
     */
    public static RequestResult loadStoreWasteList(Context context, int pageNumber, int pageSize) {
        // Delegates with the constant 3, a null argument, the store parser and the trailing flag
        // 1.
        return ChopApi.searchStores(context, 3, null, pageNumber, pageSize,
                WasteStoreDetails.JSON_PARSER, 1);
    }

    /**
     * 按分类获取废料店铺信息
     *
     * @param classifyFilter 分类搜索的条件
     * @param pageNumber     页码
     */
    public static RequestResult searchWasteStoresByClassify(Context context, ClassifyFilter classifyFilter,
                                                            int uid, int pageNumber, int pageSize) {
        // Passes the filter and uid through unchanged with the same constant 3 and trailing 1 as
        // loadStoreWasteList.
        return ChopApi.searchStoresByClassify(context, 3, classifyFilter, uid, pageNumber,
                pageSize, WasteStoreDetails.JSON_PARSER, 1);
    }
}
