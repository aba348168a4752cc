/*
 * Issues product search requests. searchHint and searchByCondition each post a type, a search type
 * and a keyword to their own path and parse the reply with KeyAmount.parser through
 * executeRequestDefault. searchDefaultProducts is a shortcut into searchByCondition. Failures are
 * printed and return null.
 */
package app.api;

import android.content.Context;

import com.garnevex.chop.model.KeyAmount;
import http2.RequestParams;
import http2.RequestResult;
import org.json.JSONObject;

public class ProductSearchApi {
	
	private static final String searchByConditionPath = "/CCW/productManage/searchByCondition.do";
	
	/**
	 * Path of the search hint request.
	 */
	private static final String searchHintPath = "/CCW/productManage/getSearchHintByType.do";
	
	/**
	 * 根据搜索条件进行搜索提示
	 */
	public static RequestResult searchHint(Context context, int product_type,
			int search_type, String keyword) {
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(searchHintPath);
			JSONObject jsData = new JSONObject();
			// The product type is sent under shop_type here, but under product_type in
			// searchByCondition.
			jsData.put("shop_type", product_type);
			jsData.put("search_type", search_type);
			jsData.put("kw", keyword);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequestDefault(context, requestParams, KeyAmount.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 加载默认推荐的商品
	 */
	public static RequestResult searchDefaultProducts(Context context, int product_type,
			int search_type, String keyword) {
		// Always searches with product type 2; search_type and keyword pass through unchanged.
		return searchByCondition(context, 2, search_type, keyword);
	}

	/**
	 * 根据条件搜索产品
	 */
	public static RequestResult searchByCondition(Context context, int product_type,
			int search_type, String keyword) {
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(searchByConditionPath);
			JSONObject jsData = new JSONObject();
			jsData.put("product_type", product_type);
			jsData.put("search_type", search_type);
			jsData.put("kw", keyword);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequestDefault(context, requestParams, KeyAmount.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
