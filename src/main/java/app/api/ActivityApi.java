/*
 * Wraps five activity-related server endpoints as blocking static calls. Each call builds a JSON
 * body, attaches it to RequestParams for a URL from ApiClient.toApiUrl, and hands it to an
 * ApiClient executor together with a parser. No state is shared between calls, and optional
 * filters are left out of the body when they are empty or -1. Any exception while building or
 * sending is printed and the method returns null, so callers must check for null.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.garnevex.chop.model.ActivitiesComponent;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.ActivitiesListInfoV2;

import http2.JsonParser;
import http2.RequestParams;
import http2.RequestResult;

import org.json.JSONObject;

public class ActivityApi {
	/**
	 * Relative paths; each one becomes a full URL through ApiClient.toApiUrl at call time.
	 */
	private static final String ACTIVITIES_LIST_PATH = "/CCW/activityControl/getActivitiesList.do";
	private static final String ACTIVITIES_LIST_V2_PATH = "/CCW/activityControl/getActivitiesListV2.do";
	private static final String ACTIVITY_ENTRANCE_PATH = "/CCW/activityControl/getActivityEntrance.do";
	private static final String ACTIVITY_PRODUCT_PATH = "/CCW/productManage/getActivityProduct.do";
	private static final String SEARCH_MALL_ACTIVITY_PRODUCTS_PATH = "/CCW/activityControl/searchMallActivityProducts.do";

	/**
	 * 获取活动入口
	 * 
	 * @param context
	 * @param level
	 *            类型
	 * @param parser
	 */
	public static RequestResult getActivityEntrance(Context context,
			int level, JsonParser<?> parser) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(ACTIVITY_ENTRANCE_PATH);
			JSONObject jsonBody = new JSONObject();
			// The level argument is sent under the key type, the same key the two list calls use
			// for their level.
			jsonBody.put("type", level);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			// The parser comes from the caller here, and the request goes through executeRequest
			// rather than executeRequestDefault.
			response = ApiClient.executeRequest(context, requestParams, parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取活动列表
	 * 
	 * @param context
	 * @param key
	 *            活动关键字
	 * @param level
	 *            类型
	 * @param pageNum
	 *            页码
	 * @param pageSize
	 *            每页条数
	 */
	public static RequestResult getActivitiesList(Context context, String key, int level, int pageNum,
			int pageSize) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(ACTIVITIES_LIST_PATH);
			JSONObject jsonBody = new JSONObject();
			// TextUtils.isEmpty is true for both null and "", so either one leaves out
			// activity_key. For example, key = "" with level 1, page 1 and size 20 gives a body
			// holding only type, page_number and page_size.
			if(!TextUtils.isEmpty(key))
			jsonBody.put("activity_key", key);
			jsonBody.put("type", level);
			jsonBody.put("page_number", pageNum);
			jsonBody.put("page_size", pageSize);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			
			// Parsed with the fixed ActivitiesListInfo.BUILDER through executeRequestDefault,
			// whereas the V2 call below uses ActivitiesListInfoV2.BUILDER through executeRequest.
			response = ApiClient.executeRequestDefault(context, requestParams,
					ActivitiesListInfo.BUILDER);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Builds the same body as getActivitiesList, with actName as the optional activity_key, but
	 * sends it to the V2 path.
	 */
	public static RequestResult getActivitiesListV2(Context context,
			String actName,int level, int pageNum, int pageSize) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(ACTIVITIES_LIST_V2_PATH);
			JSONObject jsonBody = new JSONObject();
			if (!TextUtils.isEmpty(actName))
				jsonBody.put("activity_key", actName);
			jsonBody.put("type", level);
			jsonBody.put("page_number", pageNum);
			jsonBody.put("page_size", pageSize);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(context, requestParams,ActivitiesListInfoV2.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	

	/**
	 * 获取活动下商品
	 * 
	 * @param context
	 * @param activityName
	 *            活动关键字
	 * @param pieceKey
	 *            配件关键字
	 * @param trader_uid
	 *            交易方id
	 * @param productTypeId
	 *            商品类型id
	 * @param brandId
	 *            品牌id
	 * @param typeId
	 *            车型id
	 * @param province
	 *            省
	 * @param city
	 *            市
	 * @param county
	 *            县
	 * @param status
	 *            商品状态
	 * @param add_date
	 *            发布时间排序
	 * @param order_price
	 *            价格排序
	 * @param order_quantity
	 *            数量排序
	 * @param pageNum
	 *            页码
	 * @param pageSize
	 *            每页条数
	 * @param parser
	 *            解析器
	 */
	public static RequestResult getActivityProducts(Context context,
			String activityName, String pieceKey, int trader_uid,
			int productTypeId, int brandId, int typeId, String province,
			String city, String county, String status, String add_date,
			String order_price, String order_quantity, int pageNum,
			int pageSize, JsonParser<?> parser) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(ACTIVITY_PRODUCT_PATH);
			JSONObject jsonBody = new JSONObject();
			// activity_key is put without an empty check. In org.json a null value removes the
			// key, so a null activityName leaves it out, while an empty string is sent as it is.
			jsonBody.put("activity_key", activityName);
			if (!TextUtils.isEmpty(pieceKey))
				jsonBody.put("title_key", pieceKey);
			if (!TextUtils.isEmpty(province))
				jsonBody.put("province", province);
			if (!TextUtils.isEmpty(city))
				jsonBody.put("city", city);
			if (!TextUtils.isEmpty(county))
				jsonBody.put("county", county);
			if (!TextUtils.isEmpty(status))
				jsonBody.put("status", status);
			// The sort choices go under order_* keys, and add_date is renamed to order_add_date.
			if (!TextUtils.isEmpty(add_date))
				jsonBody.put("order_add_date", add_date);
			if (!TextUtils.isEmpty(order_price))
				jsonBody.put("order_price", order_price);
			if (!TextUtils.isEmpty(order_quantity))
				jsonBody.put("order_quantity", order_quantity);
			// -1 marks an integer filter as unset, so uid, type_id, brand_id and model_id are each
			// added only when their argument is not -1, and 0 is still sent. Note that
			// productTypeId maps to type_id and typeId maps to model_id.
			if (trader_uid != -1)
				jsonBody.put("uid", trader_uid);
			if (productTypeId != -1)
				jsonBody.put("type_id", productTypeId);
			if (brandId != -1)
				jsonBody.put("brand_id", brandId);
			if (typeId != -1)
				jsonBody.put("model_id", typeId);
			jsonBody.put("page_number", pageNum);
			jsonBody.put("page_size", pageSize);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			// The caller's parser is passed to executeRequestDefault.
			response = ApiClient.executeRequestDefault(context, requestParams, parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 查询活动专区商品
	 * 
	 * @param context
	 * @param id
	 *            活动id
	 * @param add_date
	 *            发布时间排序
	 * @param pageNum
	 *            页码
	 * @param pageSize
	 *            每页条数
	 */
	public static RequestResult searchMallActivityProducts(Context context,
			int id, String add_date, int pageNum, int pageSize) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(SEARCH_MALL_ACTIVITY_PRODUCTS_PATH);
			JSONObject jsonBody = new JSONObject();
			// The activity is chosen by its numeric id here, while the other calls filter by the
			// activity_key text.
			jsonBody.put("activity_id", id);
			if(!TextUtils.isEmpty(add_date))
			jsonBody.put("order_add_date",add_date);
			jsonBody.put("page_number", pageNum);
			jsonBody.put("page_size", pageSize);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			// Always parsed with ActivitiesComponent.BUILDER; this call takes no parser from the
			// caller.
			response = ApiClient.executeRequest(context, requestParams,
					ActivitiesComponent.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
