/*
 * Fetches data-dictionary lists from the server, choosing the parser and the cache key by
 * dictionary type. It also offers cache-only reads of the same lists and a fetch of car types.
 * Types 4 and 5 use the same cache keys in the network and cache-only calls; a type that a method
 * does not handle yields null.
 */
package app.api;

import android.content.Context;

import app.json.parsers.DictionaryParsers;
import app.json.parsers.ProductFieldParsers;

import com.garnevex.chop.model.dictionnary.ComponentCategory;

import http2.RequestParams;
import http2.RequestResult;

import org.json.JSONObject;

public class DictionaryApi {

	public static final String GET_DATA_LIST_BY_TYPE_PATH = "/CCW/dataDictionary/getDataListByType.do";
	public static final String GET_CAR_TYPES_DATA_PATH = "/CCW/dataDictionary/getCarTypesData.do";
	/**
	 * Cache key for the type 5 list; CACHE_DIC_COM below is the key for the type 4 list. Both
	 * methods use these keys.
	 */
	public static final String CACHE_DIC_WASTE = "CACHE_DIC_WASTE";
	public static final String CACHE_DIC_COM = "CACHE_DIC_COM";

	/**
	 * 获取数据字典列表
	 * 
	 * @param context
	 * @param dictionaryType
	 *            字典类型
	 * @return 不支持的类型返回null
	 */
	public static RequestResult getDataListByType(Context context,
			int dictionaryType) {
		try {
			String uri = ApiClient.toApiUrl(GET_DATA_LIST_BY_TYPE_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("type", dictionaryType);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);

			// Type 2 goes without a cache key through executeRequest, type 4 through
			// executeRequestDefaultFlag and type 5 through executeRequestWithFlag. For any other
			// type the body is built but nothing is sent, and the method falls through to return
			// null.
			if (dictionaryType == 2) {
				return ApiClient.executeRequest(context, requestParams,
						DictionaryParsers.carListParser);
			} else if (dictionaryType == 4) {
				return ApiClient.executeRequestDefaultFlag(context, requestParams,
						ComponentCategory.JSON_PARSER, CACHE_DIC_COM, true);
			} else if (dictionaryType == 5) {
					return ApiClient.executeRequestWithFlag(context, requestParams,
							DictionaryParsers.categoryListParser, CACHE_DIC_WASTE,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads type 4 or 5 by URL and cache key only, without building a body; type 2 and every other
	 * type return null.
	 */
	public static RequestResult getDataListByTypeCached(Context context,
			int dictionaryType) {
		try {
			String uri = ApiClient.toApiUrl(GET_DATA_LIST_BY_TYPE_PATH);
			if (dictionaryType == 4) {
				return ApiClient.requestDataRaw(context, uri,
						ComponentCategory.JSON_PARSER, CACHE_DIC_COM);
			} else if (dictionaryType == 5) {
					return ApiClient.requestDataRaw(context, uri,
							DictionaryParsers.categoryListParser, CACHE_DIC_WASTE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestResult getCarTypesData(Context context) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(GET_CAR_TYPES_DATA_PATH);
			// An empty JSON object is still attached as the body.
			JSONObject jsonBody = new JSONObject();
			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(context, requestParams,
					ProductFieldParsers.carTypeListParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

}
