/*
 * Runs product searches against one endpoint. fillSearchParams turns a KeySearchInfoBean into a
 * JSON body, and each public method sends it through ApiClient.executeRequestDefault, the methods
 * differing only in the parser given for the response. A null bean sends nothing and returns null,
 * and any exception is logged and also returns null.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.json.parsers.ChopParsers;

import com.garnevex.chop.model.KeySearchInfoBean;

import http2.RequestParams;
import http2.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchApi {
	public static final String SEARCH_PATH = "/CCW/productManage/searchByCondition.do";

	/**
	 * Leaves optional fields out rather than sending them empty: strings are skipped when null or
	 * empty, ints when -1. For example, a bean with keyword "pump", page number 1, page size 20,
	 * and every other string empty and int -1 gives kw "pump", search_type, page_number 1 and
	 * page_size 20.
	 */
	private static void fillSearchParams(KeySearchInfoBean infoBean,
			JSONObject json) throws JSONException {
		if (!TextUtils.isEmpty(infoBean.getKeyword()))
			json.put("kw", infoBean.getKeyword());
		if (!TextUtils.isEmpty(infoBean.getProvince()))
			json.put("province", infoBean.getProvince());
		if (!TextUtils.isEmpty(infoBean.getCity()))
			json.put("city", infoBean.getCity());
		if (!TextUtils.isEmpty(infoBean.getCounty()))
			json.put("county", infoBean.getCounty());
		if (!TextUtils.isEmpty(infoBean.getOrderAddDate()))
			json.put("order_add_date", infoBean.getOrderAddDate());
		if (!TextUtils.isEmpty(infoBean.getOrderPrice()))
			json.put("order_price", infoBean.getOrderPrice());
		if (!TextUtils.isEmpty(infoBean.getOrderSalesNum()))
			json.put("order_sales_num", infoBean.getOrderSalesNum());
		if (!TextUtils.isEmpty(infoBean.getOrderGoodRate()))
			json.put("order_good_rate", infoBean.getOrderGoodRate());
		// search_type has no sentinel check and is always sent, even when -1.
		json.put("search_type", infoBean.getSearchType());
		if (infoBean.getProductType() != -1)
			json.put("product_type", infoBean.getProductType());
		if (infoBean.getBrandId() != -1)
			json.put("brand_id", infoBean.getBrandId());
		if (infoBean.getModelId() != -1)
			json.put("model_id", infoBean.getModelId());
		if (infoBean.getCategoryId() != -1)
			json.put("category_id", infoBean.getCategoryId());
		if (infoBean.getCategoryFid() != -1)
			json.put("category_fid", infoBean.getCategoryFid());
		if (infoBean.getSaleWay() != -1)
			json.put("sale_way", infoBean.getSaleWay());
		if (infoBean.getTheWay() != -1)
			json.put("the_way", infoBean.getTheWay());
		if (infoBean.getIsQuickPost() != -1)
			json.put("is_quick_post", infoBean.getIsQuickPost());
		if (infoBean.getFlwCategoryTid() != -1)
			json.put("flw_category_tid", infoBean.getFlwCategoryTid());
		if (infoBean.getProOriginal() != -1)
			json.put("pro_original", infoBean.getProOriginal());
		if (infoBean.getStoreId() != -1)
			json.put("store_id", infoBean.getStoreId());
		if (infoBean.getStoreType() != -1)
			json.put("store_type", infoBean.getStoreType());
		if (infoBean.getStoreStatus() != -1)
			json.put("store_status", infoBean.getStoreStatus());
		if (infoBean.getSoldout() != -1)
			json.put("soldout", infoBean.getSoldout());
		if (infoBean.getStatus() != -1)
			json.put("status", infoBean.getStatus());
		// Paging is optional too; -1 leaves out page_number and page_size.
		if (infoBean.getPageNumber() != -1)
			json.put("page_number", infoBean.getPageNumber());
		if (infoBean.getPageSize() != -1)
			json.put("page_size", infoBean.getPageSize());
	}

	public static RequestResult searchProducts(Context context,
			KeySearchInfoBean infoBean) {
		RequestResult result = null;
		try {
			if (infoBean != null) {
				String url = ApiClient.toApiUrl(SEARCH_PATH);
				JSONObject json = new JSONObject();
				fillSearchParams(infoBean, json);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				// Parsed with chopDetailParser under the "data" key.
				result = ApiClient.executeRequestDefault(context, params,
						ChopParsers.chopDetailParser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult searchProductsCached(Context context,
			KeySearchInfoBean infoBean) {
		RequestResult result = null;
		try {
			if (infoBean != null) {
				String url = ApiClient.toApiUrl(SEARCH_PATH);
				JSONObject json = new JSONObject();
				fillSearchParams(infoBean, json);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				// Same request as searchProducts, parsed with chopStoreDetailParser.
				result = ApiClient.executeRequestDefault(context, params,
						ChopParsers.chopStoreDetailParser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult searchProductsPrefetch(Context context,
			KeySearchInfoBean infoBean) {
		RequestResult result = null;
		try {
			if (infoBean != null) {
				String url = ApiClient.toApiUrl(SEARCH_PATH);
				JSONObject json = new JSONObject();
				fillSearchParams(infoBean, json);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				// Same request, parsed with componentDetailParser.
				result = ApiClient.executeRequestDefault(context, params,
						ChopParsers.componentDetailParser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult searchProductsRefresh(Context context,
			KeySearchInfoBean infoBean) {
		RequestResult result = null;
		try {
			if (infoBean != null) {
				String url = ApiClient.toApiUrl(SEARCH_PATH);
				JSONObject json = new JSONObject();
				fillSearchParams(infoBean, json);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				// Same request, parsed with componentStoreDetailParser.
				result = ApiClient.executeRequestDefault(context, params,
						ChopParsers.componentStoreDetailParser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult searchProductsSilent(Context context,
			KeySearchInfoBean infoBean) {
		RequestResult result = null;
		try {
			if (infoBean != null) {
				String url = ApiClient.toApiUrl(SEARCH_PATH);
				JSONObject json = new JSONObject();
				fillSearchParams(infoBean, json);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				// Same request, parsed with wasteDetailParser.
				result = ApiClient.executeRequestDefault(context, params,
						ChopParsers.wasteDetailParser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult searchProductsBackground(Context context,
			KeySearchInfoBean infoBean) {
		RequestResult result = null;
		try {
			if (infoBean != null) {
				String url = ApiClient.toApiUrl(SEARCH_PATH);
				JSONObject json = new JSONObject();
				fillSearchParams(infoBean, json);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				// Same request, parsed with wasteStoreDetailParser.
				result = ApiClient.executeRequestDefault(context, params,
						ChopParsers.wasteStoreDetailParser);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
