/*
 * Builds JSON request bodies for the cart and order endpoints and sends them through ApiClient,
 * handing back the RequestResult. Every method follows the same steps: turn the relative path into
 * a URL, fill a JSONObject, attach it to RequestParams as the JSON body, then execute it with a
 * response parser or null. addToCart, getCartList and updateProductNum read uid from the current
 * session, while delete and createOrder send the id the caller passes. Any exception is printed
 * and null is returned; delete and createOrder also return null with no request when their list is
 * null or empty.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.chop.helper.SessionResolver;
import app.home.cart.StoreListParser;
import app.session.UserSession;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.ProductCount;
import com.garnevex.chop.model.ProductFilter;
import http2.RequestParams;
import http2.RequestResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartOrderApi {

   
	/**
	 * Paths are relative; each method turns one into a full URL through ApiClient before building
	 * its request.
	 */
	private static final String cartListUrl = "/CCW/mallUserCart/getUserCartList.do";
	private static final String batchDeleteUrl = "/CCW/mallUserCart/batchDelUserCartBy.do";
	private static final String addToCartUrl = "/CCW/mallUserCart/addUserCartById.do";
	private static final String saveOrderUrl = "/CCW/mallUserOrder/saveMallOrderBy.do";
	private static final String editProductNumUrl = "/CCW/mallUserCart/editProductNumById.do";

	/**
	 * Sends one cart item for the session user, copying type, id, count and price from the
	 * MakeOrder, and passes no response parser.
	 */
	public static RequestResult addToCart(Context context, MakeOrder order) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(addToCartUrl);
			JSONObject param = new JSONObject();
			param.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			param.put("product_type", order.getProductType());
			param.put("product_id", order.getProductId());
			param.put("pro_num", order.getProNum());
			// TextUtils.isEmpty is true for both null and "", so either case sends store_id as the
			// number 0 and the key is never missing.
			if (!TextUtils.isEmpty(order.getStoreId())) {
				param.put("store_id", order.getStoreId());
			} else {
				param.put("store_id", 0);
			}
			param.put("pro_price", order.getProPrice());
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only the session uid goes in the body; the reply is read by StoreListParser.PARSER, the same
	 * parser delete uses.
	 */
	public static RequestResult getCartList(Context context){
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(cartListUrl);
			JSONObject param = new JSONObject();
			param.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context, requestParams,
					StoreListParser.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns null without any request when mall_ids is null or empty. Otherwise each id becomes
	 * its own object, e.g. [3, 7] is sent as mall_ids [{"mall_id":3},{"mall_id":7}], and the
	 * caller's id is sent as uid.
	 */
	public static RequestResult delete(Context context,String id,int productType, List<Integer> mall_ids){
		RequestResult result = null;
		if (mall_ids == null || mall_ids.size()==0) {
			return result;
		}
		try {
			String url = ApiClient.toApiUrl(batchDeleteUrl);
			JSONObject param = new JSONObject();
			param.put("uid",id);
			param.put("product_type",productType);
			JSONArray array = new JSONArray();
			for(int mall_id : mall_ids){
				JSONObject obj1 = new JSONObject();
				obj1.put("mall_id", mall_id);
				array.put(obj1);
			}
			param.put("mall_ids", array);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context, requestParams,
					StoreListParser.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Builds one order_list entry per ProductFilter and is the only call in this class that uses
	 * the URL from toHttpsApiUrl. A null or empty list returns null before any request; the reply
	 * goes through PayInfo.BUILDER.
	 */
	public static RequestResult createOrder(Context context,String id,List<ProductFilter> list){
		RequestResult result = null;
		if (list == null || list.size()==0) {
			return result;
		}
		try {
			String url = ApiClient.toHttpsApiUrl(saveOrderUrl);
			JSONObject param = new JSONObject();
			param.put("uid",id);
			JSONArray order_list = new JSONArray();
			for(ProductFilter proFilter:list){
				JSONObject obj1 = new JSONObject();
				// The entry's product_type, sell_uid and store_id come from getPageIndex,
				// getPageSize and getTotalCount of the filter, and each of its getCategoryIds
				// becomes a {"mall_cart_id": n} object in mall_Ids.
				obj1.put("product_type", proFilter.getPageIndex());
				obj1.put("sell_uid",proFilter.getPageSize());
				obj1.put("store_id",proFilter.getTotalCount());
				JSONArray mall_Ids = new JSONArray();
				for(int id1 : proFilter.getCategoryIds() ){
					JSONObject obj2 = new JSONObject();
					obj2.put("mall_cart_id", id1);
					mall_Ids.put(obj2);
				}
				obj1.put("mall_Ids", mall_Ids);
				order_list.put(obj1);
			}
			param.put("order_list", order_list);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams,PayInfo.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends the session user's uid with the new pro_num for one cart row, mall_cart_id, and parses
	 * the reply with ProductCount.parser.
	 */
	public static RequestResult updateProductNum(Context context,String uid,int pro_num,int mall_cart_id){
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(editProductNumUrl);
			JSONObject param = new JSONObject();
			param.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			param.put("pro_num",pro_num);
			param.put("mall_cart_id",mall_cart_id);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams,
					ProductCount.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
