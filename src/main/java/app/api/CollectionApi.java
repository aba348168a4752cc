/*
 * Sends the current user's collection actions to the server: marking a product or a store as
 * collected or not, paging through collected products and stores, and deleting several collection
 * entries at once. Each call reads the user id from the session and puts it in the body as uid. It
 * then posts the JSON body through ApiClient.executeRequest. Exceptions during building or sending
 * are printed and turn into a null result.
 */
package app.api;

import android.content.Context;

import app.chop.helper.SessionResolver;

import app.session.UserSession;

import com.garnevex.chop.model.CollectionDetails;
import com.garnevex.chop.model.CollectionResult;

import http2.RequestParams;
import http2.RequestResult;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectionApi {
	public static final String COLLECT_PRODUCT_PATH = "/CCW/malluser/collectProduct.do";
	public static final String COLLECT_STORE_PATH = "/CCW/malluser/collectStore.do";
	public static final String GET_COLLECTED_PRODUCTS_PATH = "/CCW/malluser/getCollectedProducts.do";
	public static final String GET_COLLECTED_STORES_PATH = "/CCW/malluser/getCollectedStores.do";
	public static final String BATCH_DEL_COLLECTED_ITEMS_PATH = "/CCW/malluser/batchDelCollectedItems.do";

	/**
	 * 收藏产品
	 * 
	 * @param context
	 * @param product_id
	 *            商品id
	 * @param product_type
	 *            商品类型
	 * @param is_collection
	 *            收藏情况
	 */
	public static RequestResult collectProduct(Context context,
			long product_id, int product_type, int is_collection) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(COLLECT_PRODUCT_PATH);
			JSONObject jsonBody = new JSONObject();
			// uid is looked up from the session at call time and never taken as a parameter, so
			// every request is tied to whichever user that session reports.
			jsonBody.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			jsonBody.put("product_id", product_id);
			jsonBody.put("product_type", product_type);
			// is_collection is forwarded unchanged; no value is checked on this side.
			jsonBody.put("is_collection", is_collection);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			// Passes null as the parser, unlike the two list calls, which pass
			// CollectionResult.JSON_PARSER.
			response = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 收藏店铺
	 * 
	 * @param context
	 * @param store_id
	 *            店铺id
	 * @param is_collection
	 *            收藏情况
	 */
	public static RequestResult collectStore(Context context, long store_id,
			int is_collection) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(COLLECT_STORE_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			jsonBody.put("store_id", store_id);
			jsonBody.put("is_collection", is_collection);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取收藏产品
	 * 
	 * @param context
	 * @param page
	 *            页码
	 * @param size
	 *            页容量
	 */
	public static RequestResult getCollectedProducts(Context context, int page,
			int size) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(GET_COLLECTED_PRODUCTS_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			// page and size are sent as page_number and page_size with no range check, so 0 or
			// negative values reach the server unchanged.
			jsonBody.put("page_number", page);
			jsonBody.put("page_size", size);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(context, requestParams,
					CollectionResult.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取收藏店铺
	 * 
	 * @param context
	 * @param page
	 *            页码
	 * @param size
	 *            页容量
	 */
	public static RequestResult getCollectedStores(Context context, int page,
			int size) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(GET_COLLECTED_STORES_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			jsonBody.put("page_number", page);
			jsonBody.put("page_size", size);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			// Stores use the same CollectionResult.JSON_PARSER as products; the two list calls
			// differ only in path.
			response = ApiClient.executeRequest(context, requestParams,
					CollectionResult.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 批量删除收藏
	 * 
	 * @param context
	 * @param mProductDetails
	 *            选中收藏列表
	 */
	public static RequestResult batchDelCollectedItems(Context context,
			List<CollectionDetails> mProductDetails) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(BATCH_DEL_COLLECTED_ITEMS_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			JSONArray jsonArray = new JSONArray();
			// Only each entry's collection id is sent, in list order. For two selected items with
			// ids 7 and 9, the body holds collect_ids [7,9]. An empty list sends an empty array,
			// and a null list throws inside the try and yields null.
			for (CollectionDetails products : mProductDetails) {
				jsonArray.put(products.getCollectionId());
			}
			jsonBody.put("collect_ids", jsonArray);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
