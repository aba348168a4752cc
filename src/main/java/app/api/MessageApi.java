/*
 * Fetches a user's message list and updates message status by ID. Both methods post JSON bodies
 * through ApiClient.executeRequestDefault with UserMessage.PARSER, and any exception is logged and
 * returns null.
 */
package app.api;

import android.content.Context;

import com.garnevex.chop.model.UserMessage;

import http2.RequestParams;
import http2.RequestResult;

import org.json.JSONObject;

public class MessageApi {

	private static final String MESSAGE_LIST_PATH = "/CCW/ccwMessageControl/getUserMessageList.do";
	private static final String MESSAGE_STATUS_PATH = "/CCW/ccwMessageControl/updateMessageStatus.do";

	public static RequestResult getUserMessages(Context context, String uid,
			long productId, int productType, int pageNumber, int pageSize) {
		try {
			String url = ApiClient.toApiUrl(MESSAGE_LIST_PATH);
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			// product_id and product_type are sent only for a positive productId; with 0 or a
			// negative value, both are left out.
			if (productId > 0) {
				json.put("product_id", productId);
				json.put("product_type", productType);
			}
			json.put("page_number", pageNumber);
			json.put("page_size", pageSize);

			RequestParams params = new RequestParams(url);
			params.setJsonBody(json);
			RequestResult result = ApiClient.executeRequestDefault(context,
					params, UserMessage.PARSER);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestResult updateMessageStatus(Context context,
			String uid, String ids) {
		try {
			String url = ApiClient.toApiUrl(MESSAGE_STATUS_PATH);
			JSONObject json = new JSONObject();
			json.put("uid", uid);
			// ids is sent as one string, unchanged.
			json.put("message_ids", ids);

			RequestParams params = new RequestParams(url);
			params.setJsonBody(json);
			RequestResult result = ApiClient.executeRequestDefault(context,
					params, UserMessage.PARSER);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
