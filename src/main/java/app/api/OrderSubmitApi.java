/*
 * Submits orders from the cart and confirms offline payment. confirmOrder sends cart ids and
 * parses the reply with OrderPayInfo.BUILDER. saveMallOrder then sends an OrderPayInfo's address
 * with a group of cart ids for each ProductFilter and parses the reply with PayInfo.BUILDER.
 * offlinePayment sends the peerpay number of a PayInfo. A null or empty input list returns null
 * before any request, and other failures are printed and also yield null.
 */
package app.api;

import android.content.Context;

import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.model.OrderPayInfo;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.ProductFilter;
import http2.RequestParams;
import http2.RequestResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSubmitApi {

	private static final String confirmOrderPath = "/CCW/mallUserCart/confirmOrder.do";
	private static final String saveMallOrderPath = "/CCW/mallUserOrder/saveMallOrderBy.do";
	private static final String offlinePaymentPath = "/CCW/mallUserOrder/offlinePayment.do";
	
	/**
	 * 购物车提交订单
	 * 
	 * @param mall_cart_ids
	 *            传进来的数据：id (用数组保存id)
	 */
	public static RequestResult confirmOrder(Context context, String uid, ArrayList<Integer> mall_cart_ids) {
		RequestResult result = null;
		// Returns null without a request when the list is null or empty, and callers cannot tell
		// this apart from a failed request.
		if (mall_cart_ids == null || mall_cart_ids.size() == 0)
			return result;
		try {
			// url
			String apiUrl = ApiClient.toApiUrl(confirmOrderPath);
			// json data
			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);

			// mall_cart_ids
			JSONArray jsProduct = new JSONArray();
			// Ids are copied in list order into a flat JSON array; for example, [3, 7] becomes
			// "mall_cart_ids":[3,7].
			int size = mall_cart_ids.size();
			for (int i = 0; i < size; i++) {
				jsProduct.put(mall_cart_ids.get(i));
			}

			jsData.put("mall_cart_ids", jsProduct);

			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, OrderPayInfo.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/***
	 * 提交订单
	 */
	public static RequestResult saveMallOrder(Context context, String user_id, ArrayList<ProductFilter> filterlist,
			OrderPayInfo option) {
		RequestResult result = null;
		if (filterlist == null || filterlist.size() == 0) return result;
		
		try {
			// Built with toHttpsApiUrl, like OrderApi.confirmDelivery.
			String apiUrl = ApiClient.toHttpsApiUrl(saveMallOrderPath);
			JSONObject jsData = new JSONObject();

			jsData.put("uid", user_id);
			// Each address field is omitted when null. option itself must be non-null, or the call
			// throws and returns null.
			if (option.getAddress() != null) jsData.put("address", option.getAddress());
			if (option.getAddressUser() != null) jsData.put("address_user", option.getAddressUser());
			if (option.getAddressTel() != null) jsData.put("address_tel", option.getAddressTel());

			JSONArray order_list = new JSONArray();
			for (ProductFilter productfilter : filterlist) {
				JSONObject jsproduct = new JSONObject();
				jsproduct.put("product_type", productfilter.getProductType());
				jsproduct.put("sell_uid", productfilter.getSellUid());
				jsproduct.put("store_id", productfilter.getStoreId());
				// A missing comment becomes "" and a missing postage becomes the string "0", so
				// every order entry carries both keys.
				if (productfilter.getComment() != null) {
					jsproduct.put("comment", productfilter.getComment());
				} else {
					jsproduct.put("comment", "");
				}
				if (productfilter.getPostage() != null) {
					jsproduct.put("postage", productfilter.getPostage());
				} else {
					jsproduct.put("postage", "0");
				}
				JSONArray mall_Ids = new JSONArray();
				// Each cart id is wrapped in its own object, unlike the flat array in
				// confirmOrder; ids [3, 7] give [{"mall_cart_id":3},{"mall_cart_id":7}]. A null id
				// fails on unboxing and aborts the whole submit with a null result.
				for (Integer id : productfilter.getCartIds()) {
					JSONObject obj = new JSONObject();
					obj.put("mall_cart_id", (int) id);
					mall_Ids.put(obj);
				}
				jsproduct.put("mall_Ids", mall_Ids);

				order_list.put(jsproduct);
			}
			jsData.put("order_list", order_list);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, PayInfo.BUILDER);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 确认线下支付
	 */
	public static RequestResult offlinePayment(Context context, PayInfo payinfo) {
		RequestResult result = null;
		try {
			// uid is taken from the session, not from the caller.
			String uid = UserSession.getCurrentUserId(SessionResolver.getSession(context));
			// url
			String apiUrl = ApiClient.toApiUrl(offlinePaymentPath);

			// json data
			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("peerpay_no", payinfo.getPeerpayNo());

			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
