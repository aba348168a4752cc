/*
 * Sends the two requests of a buy-now flow for one product. immediatelyBuying posts the product,
 * count and store and has ApiClient parse the reply with OrderImmediatelyInfo.BUILDER.
 * saveImmediatelyBuying takes an OrderImmediatelyInfo, the same type the first call parses into,
 * and posts its seller, price, address and postage fields; its reply is parsed with
 * PayInfo.BUILDER. Both methods return null when anything in their try block throws.
 */
package app.api;

import android.app.Activity;

import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.OrderImmediatelyInfo;
import com.garnevex.chop.model.PayInfo;
import http2.RequestParams;
import http2.RequestResult;

import org.json.JSONObject;

public class ImmediateBuyApi {
	/**
	 * Relative endpoint paths, each passed to ApiClient.toApiUrl to form the request URL.
	 */
	private static final String immediatelyBuyingPath = "/CCW/mallUserCart/immediatelyBuying.do";
	private static final String saveImmediatelyBuyingPath = "/CCW/mallUserOrder/saveImmediatelyBuying.do";

	public static RequestResult immediatelyBuying(Activity activity, String uid, MakeOrder item) {
		RequestResult result = null;
		// Any exception is printed and swallowed, so callers must check for null. This includes a
		// null item, which throws at the first getter.
		try {
			// url
			String apiUrl = ApiClient.toApiUrl(immediatelyBuyingPath);
			// json data
			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("product_id", item.getProductId());
			jsData.put("product_type", item.getProductType());
			jsData.put("pro_num", item.getProNum());
			jsData.put("store_id", item.getStoreId());

			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(activity, requestParams, OrderImmediatelyInfo.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static RequestResult saveImmediatelyBuying(Activity activity, 
			String uid, OrderImmediatelyInfo orderImmediatelyInfo) {
		RequestResult result = null;
		try {
			// url
			String apiUrl = ApiClient.toApiUrl(saveImmediatelyBuyingPath);

			// json data
			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("sell_uid", orderImmediatelyInfo.getSellUid());
			jsData.put("sell_store_id", orderImmediatelyInfo.getStoreId());
			jsData.put("product_id", orderImmediatelyInfo.getProductId());
			jsData.put("product_type", orderImmediatelyInfo.getProductType());
			jsData.put("pro_price", orderImmediatelyInfo.getProPrice());
			jsData.put("total_price", orderImmediatelyInfo.getTotalPrice());
			jsData.put("pro_num", orderImmediatelyInfo.getProNum());
			// The order comment is always sent as an empty string, whatever the caller holds.
			jsData.put("comment", "");
			jsData.put("address", orderImmediatelyInfo.getAddress());
			jsData.put("address_user", orderImmediatelyInfo.getAddressUser());
			jsData.put("address_tel", orderImmediatelyInfo.getAddressTel());
			jsData.put("postage", orderImmediatelyInfo.getPostage());

			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			// The reply goes through PayInfo.BUILDER, the same parser OrderSubmitApi.saveMallOrder
			// and OrderApi.getOrderPeerpayNo use.
			result = ApiClient.executeRequest(activity, requestParams, PayInfo.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
