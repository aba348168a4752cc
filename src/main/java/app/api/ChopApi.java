/*
 * Builds JSON request bodies for the car listing, bidding, order, store search, comment and photo
 * upload endpoints, sends each through ApiClient and returns its RequestResult. Every method is
 * static and the class keeps no state beyond the endpoint path constants. Each request follows the
 * same order: turn a path into a URL with ApiClient.toApiUrl, fill a JSONObject, attach it to a
 * RequestParams, then call one of ApiClient's execute methods with the parser that matches the
 * reply. Many overloads only fill in defaults and delegate, and -1 is the usual value for leaving
 * an optional int field out of the body. Caught failures are printed and returned as null, so
 * callers must check the result for null.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopCart;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopPrice;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.DeliverCar;
import com.garnevex.chop.model.Evaluate;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.classify.ChopClassifyInfo;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.classify.ComponentClassifyInfo;
import com.garnevex.chop.model.classify.WasteClassifyInfo;
import com.garnevex.chop.ui.Comment;

import app.bid.ClassifyFilter;
import app.chop.helper.SessionResolver;
import app.json.parsers.ProductFieldParsers;
import app.session.PreferenceStore;
import app.session.UserSession;
import http2.JsonParser;
import http2.RequestParams;
import http2.RequestResult;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 封装各拆界面请求数据的方法
 */

public class ChopApi {
	
	/**
	 * Relative endpoint paths, each passed to ApiClient.toApiUrl to build the request URL.
	 * searchByConditionPath, productCarListPath, activityProductPath, productCarIndexPath and
	 * searchStoreListPath are each used by more than one method, so a change to one of them
	 * affects all of its callers.
	 */
	private static final String saveProductCarInfoPath = "/CCW/productManage/saveProductCarInfo.do";
	private static final String productCarListPath = "/CCW/productManage/getProductCarList.do";
	private static final String bidListByProductPath = "/CCW/productBidManage/getBidListByPid.do";
	private static final String productCarInfoPath = "/CCW/productManage/getProductCarInfo.do";
	private static final String saveProductBidPath = "/CCW/productBidManage/saveProductBidById.do";
	private static final String searchStoreListPath = "/CCW/storeManage/searchStoreList.do";
	private static final String carStoreInfoPath = "/CCW/ccwStoreManage/getCarStoreInfo.do";
	private static final String productCarIndexPath = "/CCW/productManage/getProductCarIndex.do";
	private static final String productCarPricePath = "/CCW/productManage/getProductCarPrice.do";
	private static final String ccwCommentListPath = "/CCW/ccwComment/getCcwCommentList.do";
	private static final String productListByBidPath = "/CCW/productManage/getProductListByBid.do";
	private static final String acceptUserOfferPath = "/CCW/productBidManage/acceptUserOffer.do";
	private static final String uploadAlbumPhotoPath = "/CCW/productManage/uploadAlbumPhoto.do";
	private static final String sendOutProductsPath = "/CCW/mallUserOrder/sendOutProducts.do";
	private static final String receiveCarReceiptPath = "/CCW/mallUserOrder/receiveCarReceipt.do";
	private static final String saveCarStoCommentPath = "/CCW/storeComment/saveCarStoComment.do";
	private static final String auctionCarApplyingPath = "/CCW/productBidManage/auctionCarApplying.do";
	private static final String saveAllCarAuctioningBidPath = "/CCW/productBidManage/saveAllCarAuctioningBid.do";
	private static final String activityProductPath = "/CCW/productManage/getActivityProduct.do";
	private static final String searchByConditionPath = "/CCW/productManage/searchByCondition.do";
	private static final String bookingCarPath = "/CCW/productManage/bookingCar.do";
	private static final String recommendedStoresPath = "/CCW/ccwStoreManage/getRecommedStoresBy.do";
			
	

	/**
	 * Posts a store review built from the Evaluate's uid, product id, content and score, with no
	 * response parser. Any exception, including the NullPointerException from a null Evaluate, is
	 * caught and printed, and the method returns null.
	 */
	public static RequestResult saveStoreComment(Context context,Evaluate e){
		RequestResult requestResult = null;

		try {
            String uri = ApiClient.toApiUrl(saveCarStoCommentPath);
			JSONObject json = new JSONObject();
			json.put("uid", e.getUid());
			json.put("product_id", e.getProductId());
			json.put("content", e.getContent());
			json.put("score", e.getScore());

			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			requestResult = ApiClient.executeRequest(context, rp, null);

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return requestResult;
	}
	
	
	/**
	 * Sends the ship-out request for one product with the uid, product type, product id and bank
	 * card fields taken from the DeliverCar. No parser is passed.
	 */
	public static RequestResult sendOutProducts(Context context,DeliverCar e){
		RequestResult requestResult = null;

		try {
            String uri = ApiClient.toApiUrl(sendOutProductsPath);
			JSONObject json = new JSONObject();
			json.put("uid", e.getUid());
			json.put("product_type", e.getProductType());
			json.put("product_id", e.getProductId());
			json.put("bank_card", e.getBankCard());
			json.put("bank_card_user", e.getBankCardUser());
			// pay_type is added only when the getter returns non-null, so a missing pay type is
			// left out of the body.
			if(e.getPayType()!=null)
			json.put("pay_type", e.getPayType());
			

			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			requestResult = ApiClient.executeRequest(context, rp, null);

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return requestResult;
	}
	
	
	public static RequestResult receiveCarReceipt(Context context, int uid, long product_id){
		RequestResult requestResult = null;

		try {
            String uri = ApiClient.toApiUrl(receiveCarReceiptPath);
			JSONObject json = new JSONObject();
			json.put("uid", uid);

			// A product_id of -1 leaves the field out, so the body carries only the uid. Any other
			// value, including 0, is sent.
			if (product_id != -1) {
				json.put("product_id", product_id);
			}

			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			requestResult = ApiClient.executeRequest(context, rp, null);

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return requestResult;
	}
	
	
	
	
	/**
	 * Delegates to ChopApi2.loadStoreDetails with the fixed argument 1 and returns its result
	 * unchanged.
	 */
	public static RequestResult getDefaultChopList(Context context) {
		
		return ChopApi2.loadStoreDetails(context,1);

	}
	
	
	public static RequestResult auctionCarApplying(Context context, long product_id){
		RequestResult requestResult = null;
		
		try {
            String uri = ApiClient.toApiUrl(auctionCarApplyingPath);
			JSONObject json = new JSONObject();
			// The uid comes from the logged-in user of the current session. If the session or its
			// login user is null, the chained call throws, and the catch turns that into a null
			// result.
			json.put("uid", SessionResolver.getSession(context).getLoginUser().getUid());
			json.put("product_id", product_id);
			// This fixed activity_key is the same value that getActivityProduct and
			// getActivityProductPage send.
			json.put("activity_key", "zcjpm");
			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			requestResult = ApiClient.executeRequest(context, rp, null);
			
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		return requestResult;
	}
	
	
	/**
	 * Sends a bid price for a product taken from the ChopPrice. As in auctionCarApplying, the uid
	 * comes from the session's login user and not from the ChopPrice.
	 */
	public static RequestResult saveAllCarAuctioningBid(Context context, ChopPrice price){
		RequestResult requestResult = null;
		
		try {
            String uri = ApiClient.toApiUrl(saveAllCarAuctioningBidPath);
			JSONObject json = new JSONObject();
			json.put("uid", SessionResolver.getSession(context).getLoginUser().getUid());
			json.put("product_id", price.getProductId());
			json.put("price", price.getPrice());
			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			requestResult = ApiClient.executeRequest(context, rp, null);
			
		} catch (Exception e2) {
			e2.printStackTrace();
			requestResult = null;
		}
		
		return requestResult;
	}
	

	
	
	/**
	 * 
	 * @Description save a car listing; type 1 is a one-key post, type 0 a normal post
	 */
	public static RequestResult saveProductCarInfo(Context context, String uid,
			ChopDetatils detatils,int type) {
		RequestResult requestResult = null;
		try {
            String uri = ApiClient.toApiUrl(saveProductCarInfoPath);
			JSONObject json = new JSONObject();
			

			// The service phone is sent as contact_tel and the link man as contact_user with no
			// emptiness check, unlike the optional region fields that follow.
			String linkTel=detatils.getServiceTel();
			
			json.put("contact_tel",linkTel);
			
			json.put("contact_user",detatils.getLinkMan());

			// A product id of 0 leaves product_id out of the body. Any nonzero id is sent.
			if (detatils.getProductId() != 0) {
				json.put("product_id", detatils.getProductId());
			}

			// The uid comes from the argument, not from the session, and is skipped when it is
			// null or empty, since TextUtils.isEmpty covers both cases.
			if (!TextUtils.isEmpty(uid))
				json.put("uid", uid);

			json.put("title", detatils.getTitle());

			// Each region and license plate field is added only when non-empty, so blank values
			// are missing from the body rather than sent as empty strings.
			if (!TextUtils.isEmpty(detatils.getProvince()))
				json.put("province", detatils.getProvince());

			if (!TextUtils.isEmpty(detatils.getCity()))
				json.put("city", detatils.getCity());

			if (!TextUtils.isEmpty(detatils.getCounty()))
				json.put("county", detatils.getCounty());

			if (!TextUtils.isEmpty(detatils.getLicensePlateProvince()))
				json.put("license_plate_province",
                        detatils.getLicensePlateProvince());

			if (!TextUtils.isEmpty(detatils.getLicensePlateCity()))
				json.put("license_plate_city", detatils.getLicensePlateCity());

			if (!TextUtils.isEmpty(detatils.getLicensePlateCounty()))
				json.put("license_plate_county",
						detatils.getLicensePlateCounty());
			
			// Quantity is fixed at 1 for every listing saved through this method.
			json.put("quantity", 1);

			// The type argument is sent as is_quick_post and also picks the extra fields. Type 1
			// adds authcode. Type 0 adds is_accident, is_cancel, the optional price and info, and
			// the image deletions. Any other value sends only the common fields.
			json.put("is_quick_post", type);

			json.put("car_type", detatils.getCarType());
			json.put("type_id", detatils.getTypeId());
			json.put("brand_id", detatils.getBrandId());

			json.put("model_id", detatils.getModelId());

			// is one key post
			if (type == 1)
				json.put("authcode", detatils.getCode());

			// if is normal
			if (type == 0) {
				json.put("is_accident", detatils.getIsAccident());
				json.put("is_cancel", detatils.getIsCancel());

				if (!TextUtils.isEmpty(detatils.getPrice()))
					json.put("price", detatils.getPrice());

				if (!TextUtils.isEmpty(detatils.getInfo()))
					json.put("info", detatils.getInfo());

				// if need edit
				if (detatils.getDeletImgList() != null
						&& detatils.getDeletImgList().size() > 0) {
					// This block runs only for a non-null, non-empty delete list. Each entry goes
					// through Integer.valueOf into the array, so entries 12 and 40 become
					// del_image_ids [12,40].
					JSONArray jsonArray = new JSONArray();

					for (int i = 0; i < detatils.getDeletImgList().size(); i++) {
						jsonArray.put(Integer.valueOf(detatils.getDeletImgList()
								.get(i)));
					}
					json.put("del_image_ids", jsonArray);
				}

			}
			
			// recommend_store_id is sent in both modes whenever it is non-null.
			if(detatils.getRecommendStoreId()!=null)
				json.put("recommend_store_id", detatils.getRecommendStoreId());

			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			// The reply is parsed with productIdStringParser, which no other method in this class
			// uses.
			requestResult = ApiClient.executeRequest(context, rp,
					ProductFieldParsers.productIdStringParser);

		} catch (Exception e2) {
			e2.printStackTrace();
			requestResult = null;
		} 

		return requestResult;
	}
	
	
	
	
	
	/**
	 * Posts a single brand_id to the car price endpoint and parses the reply with
	 * priceStringParser. A failure is printed and returns null.
	 */
	public static RequestResult getProductCarPrice(Context context, int brand_id){
		RequestResult requestResult = null;
		try {
			String uri = ApiClient.toApiUrl(productCarPricePath);
			JSONObject json = new JSONObject();
			json.put("brand_id", brand_id);
			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			requestResult = ApiClient.executeRequest(context, rp, ProductFieldParsers.priceStringParser);
			
		} catch (Exception e2) {
			e2.printStackTrace();
			requestResult = null;
		} 
		
		
		return requestResult;
	}
	
	

	/**
	 * @Description 接受拆网卖车竞价
	 * @param uid
	 *            用户id
	 * @param bid_id
	 *            车竞价id
	 */
	
	public static RequestResult acceptUserOffer(Context context, int uid,
			int bid_id, int product_type) {
		RequestResult requestResult = null;
		try {
            String uri = ApiClient.toApiUrl(acceptUserOfferPath);
			JSONObject json = new JSONObject();

			// The uid in the body is the current session user's id from
			// UserSession.getCurrentUserId, and bid_id and product_type come from the arguments.
			json.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
			json.put("bid_id", bid_id);
			json.put("product_type", product_type);

			RequestParams rp = new RequestParams(uri);
			rp.setJsonBody(json);
			requestResult = ApiClient.executeRequest(context, rp, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return requestResult;
	}

	
	/**
	 * @Description get ChopDetatils list by way
	 */
	public static RequestResult getProductCarListByWay(Context context,int page,int page_size){
		// Fixes sale_way to 2 and, through getProductCarListBySale, sends no status filter.
		return getProductCarListBySale(context,2, page, page_size);
	}


	public static RequestResult getProductCarListBySaleWay(Context context,int page,int page_size,int status){
		// Sale way 2 with a status chosen by the caller. Passing -1 as the status gives the same
		// body as getProductCarListByWay.
		return getProductCarList(context,2,page, page_size,status);
	}



	
	public static RequestResult getActivityProduct(Context context,int page,int page_size){
		// Requests a page of activity products without any uid and parses them as ChopDetatils.
		// Only JSONException and IOException are caught here, so an unchecked exception reaches
		// the caller.
		RequestResult rr = null;
		try {
			String path = ApiClient.toApiUrl(activityProductPath);
			JSONObject json = new JSONObject();
			
			json.put("activity_key", "zcjpm");
			json.put("page_number", page);
			json.put("page_size", page_size);
			
			RequestParams requestParams = new RequestParams(path);
			
			requestParams.setJsonBody(json);
			
			rr = ApiClient.executeRequestDefault(context, requestParams, ChopDetatils.BUILDER);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		
		return  rr;
	}
	
	
	/**
	 * @Description get activity product page for the current user
	 */
	public static RequestResult getActivityProductPage(Context context,
			int page, int page_size,JsonParser<?> parser) {
		RequestResult rr = null;
		
		try {
			String path = ApiClient.toApiUrl(activityProductPath);
			
			JSONObject json = new JSONObject();
			// Unlike getActivityProduct, this variant adds the current session uid and lets the
			// caller choose the parser. getActivityProductList supplies ChopDetatils.BUILDER.
			json.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
			json.put("activity_key", "zcjpm");
			json.put("page_number", page);
			json.put("page_size", page_size);
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			rr = ApiClient.executeRequestDefault(context, requestParams,parser);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return rr;
	}
		
	
	public static RequestResult getActivityProductList(Context context,int page,int page_size){
		
		// Same request as getActivityProductPage, with items parsed as ChopDetatils.
		return getActivityProductPage(context, page, page_size, ChopDetatils.BUILDER);
	}
	
	
	public static RequestResult getProductCarListBySale(Context context, int sale_way, int page, int page_size){
		// A status of -1 makes getProductCarList leave status out of the body.
		return getProductCarList(context, sale_way, page, page_size, -1);
	}
	
	
	/**
	 * @Description get ChopDetatils list by sale way
	 */
	public static RequestResult getProductCarList(Context context, int sale_way, int page, int page_size, int status) {
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(productCarListPath);

			JSONObject json = new JSONObject();
			json.put("page_number", page);
			json.put("page_size", page_size);
			json.put("sale_way", sale_way);
			// -1 means no status filter, and every other value, including 0, is sent. For example,
			// getProductCarListByWay(ctx, 1, 20) arrives here with sale_way 2, page_number 1 and
			// page_size 20, and no status field.
			if (status != -1)
				json.put("status", status);
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			rr = ApiClient.executeRequestDefault(context, requestParams, ChopDetatils.BUILDER);
		
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rr;
	}
	
	public static RequestResult searchProductByClassify(Context context,
			ChopClassifyInfo info, int order, int page, int page_size) {
		// Classify search with status -1, so no status field is sent.
		return searchProductByClassify(context, info, order, page, page_size, -1);
	}
	
	
    /*搜索service列表，根据比價，热度，最新排序
     * @see get list by "SearchType">>>searchByCondition
     */
    public static RequestResult searchProductByClassify(Context context,ChopClassifyInfo classifyInfo,int order,int page,int page_size, int status) { 
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(searchByConditionPath);
			
			JSONObject json = new JSONObject();
			json.put("page_number", page);
			json.put("page_size", page_size);
			// search_type 1, product_type 1 and the_way 0 are fixed here, and
			// searchProductByKeyword sends the same three values to this endpoint.
			json.put("search_type", 1);
			json.put("product_type", 1);
			json.put("the_way", 0);
			if (status != -1)
				json.put("status", status);
			
			/////////////classify info
			if (classifyInfo != null) {
				// Accident and scrapped statuses are sent only when they are not -1, so 0 is a
				// real filter value and not a default.
				if (classifyInfo.getAccidentStatus() != -1)
					json.put("is_accident", classifyInfo.getAccidentStatus());
				
				if (classifyInfo.getScrappedStatus() != -1)
					json.put("is_cancel", classifyInfo.getScrappedStatus());
				
				// Any one-key value other than -1 sends is_quick_post 1, not the value itself.
				if (classifyInfo.getOneKeyPost() != -1)
					json.put("is_quick_post", 1);
				
				// Trade status 0 or 2 overwrites is_quick_post with 0, because this put runs after
				// the one-key check. With one-key set and trade status 2, the body ends with
				// sale_way 2 and is_quick_post 0.
				if (classifyInfo.getTradeStatus() != -1) {
					json.put("sale_way", classifyInfo.getTradeStatus());
					
					if (classifyInfo.getTradeStatus() == 0
							|| classifyInfo.getTradeStatus() == 2)
						json.put("is_quick_post", 0);
				}
				
				// The location id is sent here as a number, while searchStoresByClassify sends it
				// as a string.
				if (classifyInfo.getLocation() != -1)
					json.put("city", classifyInfo.getLocation());
				
				// Items that are null or have id -1 are skipped. Position 0 fills car_type and
				// position 1 fills model_id. Because put replaces a key, a later item with the
				// same position wins over an earlier one.
				if (classifyInfo.getItemInfos() != null
						&& classifyInfo.getItemInfos().size() > 0) {
					for (ClassifyItemInfo itemInfo : classifyInfo.getItemInfos())
						if (itemInfo != null && itemInfo.getId() != -1) {
							
							if (itemInfo.getPosition() == 0)
								// car type
								json.put("car_type", itemInfo.getId());
							
							if (itemInfo.getPosition() == 1)
								// model
								json.put("model_id", itemInfo.getId());
							
						}
				}
			}
			/////////////end classify info
			
			// order: 0 newest, 1 price, 2 sales
			if(order != -1){
				// Only orders 0, 1 and 2 add a sort field: date descending, price ascending or
				// sales count descending. -1 or any other value sends no sort field.
				if(order == 0)
					json.put("order_add_date", "desc");
				else if(order == 1)
					json.put("order_price", "asc");
				else if(order == 2)
					json.put("order_sales_num", "desc");
			} 
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			rr = ApiClient.executeRequestDefault(context, requestParams, ChopDetatils.BUILDER);
				
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return rr;
    }
	
	
	
	/**
	 * @Description user's chopes(MyChopes)
	 */
	public static RequestResult getProductCarListByUid(Context context, String uid, int page, int page_size){
		// Uses the same endpoint as getProductCarList but filters by the given uid, and sends no
		// sale_way or status.
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(productCarListPath);

			JSONObject json = new JSONObject();
			json.put("page_number", page);
			json.put("page_size", page_size);
			json.put("uid", uid);
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			rr = ApiClient.executeRequestDefault(context, requestParams, ChopDetatils.BUILDER);
		
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rr;
	}


	
	/**
	 * @Description search ChopDetatil list by keyword(any ,include available)
	 */
	public static RequestResult searchProductByKeywordAny(Context context,String keyword,int page,int page_size){
		// Passes -1 so that no status filter is sent.
		return searchProductByKeyword(context, keyword, page, page_size, -1);
	}


	
	/**
	 * @Description search ChopDetatil list by keyword
	 */
	public static RequestResult searchProductByKeyword(Context context,String keyword,int page,int page_size,int status) {
		RequestResult rr = null;
		try {
            String path = ApiClient.toApiUrl(searchByConditionPath);
			
			JSONObject json = new JSONObject();
			json.put("page_number", page);
			json.put("page_size", page_size);
			json.put("search_type", 1);
			json.put("product_type", 1);
			json.put("the_way", 0);
			// Results are always requested newest first, since this method has no order parameter.
			json.put("order_add_date", "desc");
			
			// A null or empty keyword leaves kw out, so only the paging, fixed, sort and status
			// fields are sent.
			if (!TextUtils.isEmpty(keyword))
				json.put("kw", keyword);

			
			if (status != -1)
				json.put("status", status);

			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			// Passes the string "mail_cartlist" and true to executeRequestDefaultFlag.
			// getCachedProductCarList reads with the same path, parser and string, so changing one
			// side means changing the other to match.
			rr = ApiClient.executeRequestDefaultFlag(context, requestParams, ChopDetatils.BUILDER,"mail_cartlist", true);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return rr;
	}
	
	
	/**
	 * Reads through ApiClient.requestDataRaw with the search path, the ChopDetatils parser and the
	 * "mail_cartlist" string, and builds no JSON body. Every exception is caught and gives null.
	 */
	public static RequestResult getCachedProductCarList(Context context){
		RequestResult rr = null;
		try {
            String path = ApiClient.toApiUrl(searchByConditionPath);
			
			rr = ApiClient.requestDataRaw(context, path, ChopDetatils.BUILDER,"mail_cartlist");
		
		} catch (Exception e) {
			e.printStackTrace();
			rr = null;
		} 
		return rr;
	}
	
	
	
	
	/**
	 * @Description get car ChopPrice list by product id
	 */
	public static RequestResult getBidListByProduct(Context context,
			long product_id) {
		// Posts one product_id and parses the reply as a list of ChopPrice items. Only
		// JSONException and IOException are caught.
		RequestResult rr = null;

		try {
            String path = ApiClient.toApiUrl(bidListByProductPath);

			JSONObject json = new JSONObject();
			json.put("product_id", product_id);
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			rr = ApiClient.executeRequestDefault(context, requestParams,
					ChopPrice.BUILDER);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rr;
	}
	
	
	/**
	 * @Description get chopDetatil by product id
	 */
	public static RequestResult getProductCarInfo(Context context,
			long product_id, long order_id) {
		RequestResult result = null;

		try {
            String path = ApiClient.toApiUrl(productCarInfoPath);

			JSONObject json = new JSONObject();

			json.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
			json.put("product_id", product_id);
			// An order_id of 0 leaves the field out. The session uid and product_id are always
			// sent.
			if (order_id != 0)
				json.put("order_id", order_id);
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);

			// Calls executeRequest rather than executeRequestDefault, as getCarStoreInfo does for
			// its single-record read.
			result = ApiClient.executeRequest(context, requestParams,
					ChopDetatils.BUILDER);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * @Description user send bid
	 */
	public static RequestResult saveProductBid(Context context, ChopPrice price, long product_id) {
		RequestResult result = null;

		try {
            String path = ApiClient.toApiUrl(saveProductBidPath);

			JSONObject json = new JSONObject();

			json.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
			// product_type is fixed at 0, and the same price value is sent as both price and
			// amount.
			json.put("product_type", 0);
			json.put("product_id", product_id);
			json.put("price", price.getPrice());
			json.put("amount", price.getPrice());
			// An empty or null expected time is replaced with the literal "无", so expected_time is
			// always present in the body.
			if (!TextUtils.isEmpty(price.getExpectedTime()))
				json.put("expected_time", price.getExpectedTime());
			else
				json.put("expected_time", "无");
			
			// Both branches send the getter's value, because a zero mode is written as 0 and any
			// other mode as itself. As a result, logistics_mode and cancel_procedures are always
			// present.
			int log_mode = price.getLogisticsMode();
			if (log_mode != 0)
				json.put("logistics_mode", price.getLogisticsMode());
			else 
				json.put("logistics_mode", 0);
			
			int can_mode = price.getCancelProcedures();
			if (can_mode != 0)
				json.put("cancel_procedures", price.getCancelProcedures());
			else
				json.put("cancel_procedures", 0);

			
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);

			// The reply is parsed with bidIdParser, which no other method in this class uses.
			result = ApiClient.executeRequest(context, requestParams,ProductFieldParsers.bidIdParser);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	public static RequestResult searchStoresByPage(Context context, int pageNum, int pageSize) {
		// No name filter: searchStores leaves a null shop name out of the body.
		String shopName = null;
		return searchStoresByName(context, shopName, pageNum, pageSize);
	}
	

	
	public static RequestResult searchStoresByName(Context context, String shopName, int pageNum, int pageSize){
		// Shop type is fixed at 1 for a search by name.
		int shopType = 1;
		return searchStores(context, shopType, shopName, pageNum, pageSize);
	}

	
	/**
	 * @Description search stores by 'shop_type' and 'shop_name'
	 */
	public static RequestResult searchStores(Context context,int shopType ,String shopName, int pageNum, int pageSize){
		// A null parser makes the final overload fall back to ChopStoreDetatils.jsonParser.
		return searchStores(context, shopType, shopName, pageNum, pageSize, null);
	}

	public static RequestResult searchStores(Context context,int shopType ,String shopName, int pageNum, int pageSize,JsonParser<?> parser){
		// search_type -1 means that field is left out of the body.
		return searchStores(context, shopType, shopName, pageNum, pageSize, parser, -1);
	}
	
	/**
	 * @Description search stores by other condition
	 * reference to searchByClassify if need regular classify
	 */
	public static RequestResult searchStores(Context context,
			int shopType, String shopName, int pageNum,
			int pageSize, JsonParser<?> parser, int search_type) {
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(searchStoreListPath);

			JSONObject json = new JSONObject();
			
			// Shop type -1 takes the value from the session's getCurrentIndex, or 1 when there is
			// no session. Any other value is sent as given.
			if (shopType == -1) {
				PreferenceStore session = SessionResolver.getSession(context);
				
				if (session != null)
					json.put("shop_type", session.getCurrentIndex());
				else
					json.put("shop_type",1);
			} else
				json.put("shop_type", shopType);
			
			/** get count */
			json.put("page_number", pageNum);
			json.put("page_size", pageSize);
			
			// shop_name is sent only when it is non-empty, so null and empty strings behave the
			// same.
			if (!TextUtils.isEmpty(shopName))
				json.put("shop_name", shopName);

			if (search_type != -1)
				json.put("search_type", search_type);
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			// A null parser falls back to ChopStoreDetatils.jsonParser. A caller's own parser lets
			// the same request produce a different item type.
			if(parser == null)
				rr = ApiClient.executeRequestDefault(context, requestParams, ChopStoreDetatils.jsonParser);
			else
				rr = ApiClient.executeRequestDefault(context, requestParams, parser);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return rr;
	}
	
	
	public static RequestResult searchStoresByClassify(Context context,
			ClassifyFilter classifyInfo, int order, int page, int pageSize) {
		// Store classify search with shop type 1 and a null parser, so the default store parser is
		// used.
		int shopType = 1;
		return searchStoresByClassify(context, shopType, classifyInfo, order, page,
				pageSize, null);
	}
	
	
	/**
	 * @Description search stores by classify info(ChopClassifyInfo)，根据排序，热度搜索store列表
	 */
	public static RequestResult searchStoresByClassify(Context context,
			int shopType, ClassifyFilter classifyInfo, int order, int page,
			int pageSize, JsonParser<?> parser) {
		// Passes search_type -1 so that field is left out of the body.
		return searchStoresByClassify(context, shopType, classifyInfo, order, page, pageSize, parser, -1);
	}
	
	
	/**
	 * @Description search stores by classify info(ChopClassifyInfo)
	 */
	public static RequestResult searchStoresByClassify(Context context,int shopType ,
			ClassifyFilter classifyInfo, int order,
			int page, int pageSize, JsonParser<?> parser, int search_type) {
		
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(searchStoreListPath);

			JSONObject json = new JSONObject();
			// Unlike searchStores, a shop type of -1 is sent unchanged here, with no session
			// fallback.
			json.put("shop_type", shopType);
			json.put("page_number", page);
			json.put("page_size", pageSize);
			
			if (search_type != -1)
				json.put("search_type", search_type);
			
			
			///////////////classfiy with store type
			if (classifyInfo != null) {
				// shopType picks the concrete type the filter is cast to: ChopClassifyInfo for 1,
				// ComponentClassifyInfo for 2 and WasteClassifyInfo for 3. A mismatched filter
				// throws ClassCastException, which is not caught here. Any other shop type sends
				// no classify fields.
				if(shopType == 1){
					ChopClassifyInfo info = (ChopClassifyInfo)classifyInfo;
					
					if (info != null)
					{
						// The location id is converted to a string before it is sent as city.
						if (info.getLocation() != -1)
							json.put("city", String.valueOf(info.getLocation()));
						
						// is_chop_car comes from the aptitude status and is sent only for shop
						// type 1 when the status is not -1.
						if (info.getAptitudeStatus() != -1)
							json.put("is_chop_car", info.getAptitudeStatus());
						
						if (info.getItemInfos() != null
								&& info.getItemInfos().size() > 0) {
							for (ClassifyItemInfo itemInfo : info.getItemInfos())
								if (itemInfo != null && itemInfo.getId() != -1) {
									
									// Position 0 sets brand_id and position 1 sets model_id. Ids
									// of -1 and null items were already filtered out.
									if (itemInfo.getPosition() == 0) {
										// brand_id
										json.put("brand_id", itemInfo.getId());
									}
									
									else if (itemInfo.getPosition() == 1) {
										// model_id
										json.put("model_id", itemInfo.getId());
									}
								}
						}
					}
				}else if(shopType == 2){
					// Component filters work like type 1 but without the aptitude status, and add
					// position 2 as category_id.
					ComponentClassifyInfo info = (ComponentClassifyInfo)classifyInfo;
					
					if (info != null)
					{
						if (info.getLocation() != -1)
							json.put("city", String.valueOf(info.getLocation()));
						
						if (info.getItemInfos() != null
								&& info.getItemInfos().size() > 0) {
							for (ClassifyItemInfo itemInfo : info.getItemInfos())
								if (itemInfo != null && itemInfo.getId() != -1) {
									
									if (itemInfo.getPosition() == 0) {
										// brand_id
										json.put("brand_id", itemInfo.getId());
									}else if (itemInfo.getPosition() == 1) {
										// model_id
										json.put("model_id", itemInfo.getId());
									}else if (itemInfo.getPosition() == 2) {
										// category_id
										json.put("category_id", itemInfo.getId());
									}
								}
						}
					}
				}else if(shopType == 3){
					// For waste filters, both positions write category_id. The first position-1
					// item sets it and breaks out of the loop, so later items are ignored. Items
					// with positions 0 5, 1 9 and 0 7 end with category_id 9.
					WasteClassifyInfo info = (WasteClassifyInfo)classifyInfo;
					
					if (info != null)
					{
						if (info.getLocation() != -1)
							json.put("city", String.valueOf(info.getLocation()));
						
						if (info.getItemInfos() != null
								&& info.getItemInfos().size() > 0) {
							for (ClassifyItemInfo itemInfo : info.getItemInfos())
								if (itemInfo != null && itemInfo.getId() != -1) {
									
									if (itemInfo != null) {
										if (itemInfo.getPosition() == 1) {
											if (json.has("category_id"))
												json.remove("category_id");
											
											json.put("category_id", itemInfo.getId());
											break;
										}else if (itemInfo.getPosition() == 0) {
											// Position 0 stores its id as
											// category_id, and a position 1 item seen later
											// replaces it.
											json.put("category_id", itemInfo.getId());
										}
									}
								}
						}
					}
				}
			}
			///////////////end classfiy with store type
			if (order != -1) {
				// Order 1 sorts by rate and order 2 by sales, both descending. Orders 0, -1 and
				// any other value add no sort field.
				if (order == 1)
					// by rate
					json.put("order_rate", "desc");
				else if (order == 2)
					// by sales
					json.put("order_sales", "desc");
			}

			
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			if(parser == null)
				rr = ApiClient.executeRequestDefault(context, requestParams, ChopStoreDetatils.jsonParser);
			else
				rr = ApiClient.executeRequestDefault(context, requestParams, parser);
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return rr;
	}
	
	
	public static RequestResult getHomeStoreList(Context context) {
		// Requests a fixed count of 4 stores of type 1 with no paging fields, parsed as
		// ChopStoreDetatils. The "HomeChopList" string passed here is also used by
		// getCachedHomeStoreList.
		RequestResult rr = null;

		try {
            String path = ApiClient.toApiUrl(searchStoreListPath);

			JSONObject json = new JSONObject();
			json.put("shop_type", 1);
			json.put("search_count", 4);
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			rr = ApiClient.executeRequestDefaultFlag(context, requestParams,
					ChopStoreDetatils.jsonParser, "HomeChopList", true);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rr;
	}
	
	
	public static RequestResult getCachedHomeStoreList(Context context) {
		// Reads through requestDataRaw with the same path, parser and "HomeChopList" string as
		// getHomeStoreList, and builds no JSON body. Every exception is caught and gives null.
		RequestResult rr = null;

		try {
            String path = ApiClient.toApiUrl(searchStoreListPath);

			rr = ApiClient.requestDataRaw(context, path,
					ChopStoreDetatils.jsonParser, "HomeChopList");

		} catch (Exception e) {
			e.printStackTrace();
			rr = null;
		}

		return rr;
	}
	
	
	
	/**
	 * @Description get the products the current user has bid on
	 */
	public static RequestResult getOwnProductList(Context context, int page,
			int page_size) {
		// Bid-based product list with product type 0, parsed as ChopDetatils.
		return getProductListByBid(context, 0, page, page_size, ChopDetatils.BUILDER);
	}

	
	/**
	 * @Description get ChopDetatil list by the current user's bids
	 */
	public static RequestResult getProductListByBid(Context context, int product_type,
			int page, int page_size,JsonParser<?> parser) {
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(productListByBidPath);

			JSONObject json = new JSONObject();
			// The uid is always the current session user's id. The caller's parser is passed
			// straight to executeRequestDefault, including when it is null.
			json.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
			json.put("product_type", product_type);
			json.put("page_size", page_size);
			json.put("page_number", page);
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			rr = ApiClient.executeRequestDefault(context, requestParams, parser);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rr;
	}
	
	
	/**
	 * @Description get ChopStoreDetatils by id
	 */
	public static RequestResult getCarStoreInfo(Context context, int store_id) {
		// Sends the session uid with the store id and parses one ChopStoreDetatils through
		// executeRequest.
		RequestResult rr = null;

		try {
            String path = ApiClient.toApiUrl(carStoreInfoPath);

			JSONObject json = new JSONObject();
			json.put("uid", UserSession.getCurrentUserId(SessionResolver.getSession(context)));
			json.put("store_id", store_id);
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			rr = ApiClient.executeRequest(context, requestParams, ChopStoreDetatils.jsonParser);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rr;
	}

	
	/**
	 * @Description get the buy_car index for the home screen
	 */
	public static RequestResult getHomeCarIndex(Context context) {
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(productCarIndexPath);

			JSONObject json = new JSONObject();
			
			/** get count */
			json.put("search_count", context.getResources().getInteger(R.integer.home_count));
			
			// area is sent only when a session, its current region and a non-empty city all exist.
			// Otherwise the body has only search_count.
			PreferenceStore session = SessionResolver.getSession(context);
			
			if (session != null) {
				Region region = session.getCurrentRegion(context);

				if (region != null) {
					if (!TextUtils.isEmpty(region.getCity()))
						json.put("area", region.getCity());
				}
			}
			
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			// The "homeChopData" string links this call to getCachedHomeCarIndex, which reads with
			// the same path and ChopCart.parser.
			rr = ApiClient.executeRequestDefaultFlag(context, requestParams, ChopCart.parser, "homeChopData", true);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rr;
	}
	
	
	public static RequestResult getCachedHomeCarIndex(Context context) {
		// Reads through requestDataRaw with the index path, ChopCart.parser and "homeChopData",
		// and builds no JSON body. Any exception gives null.
		RequestResult rr = null;

		try {
            String path = ApiClient.toApiUrl(productCarIndexPath);

			rr = ApiClient.requestDataRaw(context, path, ChopCart.parser, "homeChopData");

		} catch (Exception e) {
			e.printStackTrace();
			rr = null;
		} 

		return rr;
	}
	
	/**
	 * @Description getList by storeId
	 */
	public static RequestResult getCcwCommentList(Context context, int storeId, int page, int pageSize){
		// Pages through the comments of one store and parses them with Comment.PARSER.
		RequestResult rr = null;
		
		try {
            String path = ApiClient.toApiUrl(ccwCommentListPath);

			JSONObject json = new JSONObject();
			json.put("store_id", storeId);
			json.put("page_number", page);
			json.put("page_size", pageSize);
			
			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			rr = ApiClient.executeRequestDefault(context, requestParams, Comment.PARSER);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return rr;
	}

	
	
	
	public static RequestResult uploadAlbumPhoto(Context context,String uid,String product_id,String product_type, String filePath,int sortNum){
		
		RequestResult requestResult = null;
	
		try {
			
            String path = ApiClient.toApiUrl(uploadAlbumPhotoPath);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", uid);
			jsonObject.put("product_id", product_id);
			jsonObject.put("sort_num", sortNum);
			
			// A product_type of "5" is rewritten so the body gets type 5 and product_type "ljw".
			// Any other value is sent unchanged. A null product_type throws here, and the catch
			// makes the method return null.
			if(product_type.equals("5")){
				jsonObject.put("type", 5);
				jsonObject.put("product_type", "ljw");
			}
			else{
				jsonObject.put("product_type", product_type);
			}

			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(jsonObject);
			
			// The file at filePath is attached under the name icon, and the two null arguments are
			// passed to addFile as given.
			requestParams.addFile("icon", new File(filePath), null, null);
			
			// The reply is parsed with Comment.PARSER, the same parser that getCcwCommentList
			// uses.
			requestResult = ApiClient.executeRequestDefault(context, requestParams, Comment.PARSER);
						
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return requestResult;
		
	}
	
	public static RequestResult bookCar(Context context,int uid,long productId){
		
		RequestResult requestResult = null;
		
		try {
			
			String path = ApiClient.toApiUrl(bookingCarPath);
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			json.put("product_id", productId);

			RequestParams requestParams = new RequestParams(path);
			requestParams.setJsonBody(json);
			
			requestResult = ApiClient.executeRequestDefault(context, requestParams, null);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return requestResult;
	}
	
	
	
	public static RequestResult getRecommendedStores(Context context, Region region, int operation){
		
		RequestResult requestResult = null;
		
		try {
			// A null region skips the whole request, so the method returns null without calling
			// ApiClient.
			if (region != null) {
				String path = ApiClient.toApiUrl(recommendedStoresPath);
				String uid = UserSession.getCurrentUserId(SessionResolver.getSession(context));
				
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				// Province, city and county are sent as the region returns them, with no emptiness
				// check. type and status are fixed at 1, and operation comes from the caller.
				json.put("province", region.getProvince());
				json.put("city", region.getCity());
				json.put("county", region.getCounty());
				json.put("operation", operation);
				json.put("type", 1);
				json.put("status", 1);
				
				RequestParams requestParams = new RequestParams(path);
				requestParams.setJsonBody(json);
				
				requestResult = ApiClient.executeRequestDefault(context, requestParams, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return requestResult;
	}
	
}
