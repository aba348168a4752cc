/*
 * Requests prepay data for a payment identified by its peerpay number and hands the reply to
 * ApiClient asynchronously. wxPrePay builds the body and calls executeRequestAsync with
 * responseParser, which turns the reply JSON into a WxPrepayInfo.
 */
package app.api;

import android.content.Context;
import android.os.Handler;

import http2.ItemParser;
import http2.RequestParams;
import http2.ResultCallback;
import http2.ResultItem;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPayApi {
	
	private final static String wxPrePayPath = "/CCW/mallUserOrder/payment/wxPrePay.do";
	
	/**
	 * Holds the prepay fields as plain public strings. Each is filled from a lowercase reply key;
	 * for example, nonceStr comes from noncestr and packageValue from package.
	 */
	public static class WxPrepayInfo implements ResultItem {
		/**统一下单回 获取支付接口所需输值**/
		public String prepayId;
		/**系统时间**/
		public String timestamp;
		/**签名**/
		public String sign;
		/**随机字符串**/
		public String nonceStr;
		/**应用APPID**/
		public String appId;
		/**商户号**/
		public String partnerId;
		public String packageValue;
	}
	
	/**
	 * parse delegates to parseWxPrepay. A null JSON gives null, and a missing key gives an empty
	 * string because optString without a fallback never returns null.
	 */
	private static ItemParser responseParser = new ItemParser() {
		@Override
		public Object parse(JSONObject json) throws JSONException {
			return parseWxPrepay(json);
		}

		public ResultItem parseWxPrepay(JSONObject json) throws JSONException {
			if (json == null) return null;

			WxPrepayInfo item = new WxPrepayInfo();

			item.prepayId = json.optString("prepayid");
			item.timestamp = json.optString("timestamp");
			item.sign = json.optString("sign");
			item.nonceStr = json.optString("noncestr");
			item.appId = json.optString("appid");
			item.partnerId = json.optString("partnerid");
			item.packageValue = json.optString("package");
			
			return item;
		}
	};
	
	/**
	 * 微信预付
	 */
	public static void wxPrePay(Context context, int payType, String uid, String peerpayNo, String body, 
			Handler handler, ResultCallback callback) {
		try {
			// url
			String apiUrl = ApiClient.toApiUrl(wxPrePayPath);
			// json data
			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("peerpay_no", peerpayNo);
			jsData.put("body", body);
			// trade_type is always App.
			jsData.put("trade_type", "App");
			// pay_type is sent only when payType is 1; any other value leaves the key out.
			if (payType == 1) 
				jsData.put("pay_type", payType);
			
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			
			// Nothing is returned to the caller. If building the body throws, the exception is
			// printed and the callback is never passed on, so the caller receives nothing.
			ApiClient.executeRequestAsync(context, requestParams, responseParser, 
					handler, callback);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
