/*
 * Wraps order endpoints under the /CCW paths as static calls that share no state. Each call builds
 * a JSON body from its arguments, wraps it with the target URL in RequestParams and hands it to
 * one of ApiClient's execute methods with a reply parser, or with null. List and detail queries
 * use executeRequestDefault with MallOrder.JSON_PARSER, while actions such as cancel, refund and
 * confirm use executeRequest. Each method that builds its own request catches any exception,
 * prints it and returns whatever RequestResult it holds, which is null when the failure comes
 * before ApiClient returns. The last three express-list methods only forward to others.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.chop.helper.SessionResolver;
import app.json.parsers.ProductFieldParsers;
import app.session.UserSession;
import com.garnevex.chop.model.DeliverCar;
import com.garnevex.chop.model.ExpressListBean;
import com.garnevex.chop.model.LogisticsInfo;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.ui.Comment;
import http2.RequestParams;
import http2.RequestResult;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class OrderApi {

	private static final String orderListPath = "/CCW/mallUserOrder/getMallOrderList.do";
	private static final String orderDetailPath = "/CCW/mallUserOrder/getMallOrderDetailBy.do";
	private static final String defaultAppealPath = "/CCW/mallUserOrder/defaultedAppeal.do";
	private static final String saveCommentPath = "/CCW/orderComment/saveOrderComment.do";
	private static final String cancelOrderPath = "/CCW/mallUserOrder/cancelOrder.do";
	private static final String peerpayNoPath = "/CCW/mallUserOrder/getOrderPeerpayNo.do";

	private static final String confirmDeliveryPath = "/CCW/mallUserOrder/confirmDelivery.do";
	private static final String refundAppealPath = "/CCW/mallUserOrder/refundAppeal.do";
	private static final String traceExpressPath = "/CCW/mallUserOrder/traceExpressInfo.do";
	
	private static final String confirmPayingWastePath = "/CCW/mallUserOrder/confirmPayingWasteOrder.do";
	private static final String editOrderPath = "/CCW/mallUserOrder/editOrderInfo.do";
	private static final String sendOutProductsPath = "/CCW/mallUserOrder/sendOutProducts.do";
	
	private static final String receiptPaymentPath = "/CCW/mallUserOrder/mallReceiptPayment.do";
	private static final String uploadAppealPhotoPath = "/CCW/mallUserOrder/uploadAppealPhoto.do";

	private static final String lastExpressVersionPath = "/CCW/dataDictionary/getLastExpressDataVersion.do";
	/**
	 * Both getExpressList and getExpressListQuick use this path, through different ApiClient
	 * methods.
	 */
	private static final String expressDataPath = "/CCW/dataDictionary/getExpressData.do";

	/**
	 * 物流信息
	 */
	public static RequestResult getTraceExpressInfo(Context context,
			String orderId, int orderType, String uid) {

		// Returns null if building the body throws; otherwise the result comes straight from
		// ApiClient.
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(traceExpressPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("order_id", orderId);
			jsData.put("order_type", orderType);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			// Uses executeRequest with LogisticsInfo.JSON_PARSER, unlike the list calls which go
			// through executeRequestDefault.
			result = ApiClient.executeRequest(context, requestParams,
					LogisticsInfo.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Pages through orders. page_number, page_size and user_type (taken from is_buy) are always
	 * sent, while uid, type and status are sent only when given. The status also picks a condition
	 * value.
	 */
	public static RequestResult getMallOrderList(Context context, String uid,
			MallOrder.OrderStatus status, int pageNumber, int pageSize, int is_buy,
			int type) {

		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(orderListPath);

			JSONObject jsData = new JSONObject();
			// A null uid leaves the key out rather than putting a JSON null.
			if (uid != null) {
				jsData.put("uid", uid);
			}
			jsData.put("page_number", pageNumber);
			jsData.put("page_size", pageSize);
			jsData.put("user_type", is_buy);
			// -1 means no type filter, so the key is omitted.
			if (type != -1) {
				jsData.put("type", type);
			}
			if (status != null) {
				jsData.put("status", status.getValue());

				// For Done, condition 0 is added only when is_buy is 0. NoPaid, NoShipped and
				// Shipped always add condition 3, and any other status sends status alone. For
				// example, Shipped with is_buy 1 sends status plus condition 3, while Done with
				// is_buy 1 sends no condition.
				if (status == MallOrder.OrderStatus.Done) {
					if (is_buy == 0) {
						jsData.put("condition", 0);
					}
				} else if (status == MallOrder.OrderStatus.NoPaid
						|| status == MallOrder.OrderStatus.NoShipped
						|| status == MallOrder.OrderStatus.Shipped) {
					jsData.put("condition", 3);
				}
			}
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			// getMallOrderDetail casts the data this produces to a List of MallOrder.
			result = ApiClient.executeRequestDefault(context, requestParams,
					MallOrder.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses the same endpoint as getMallOrderList but sends no paging, user type or type keys, and
	 * always puts uid. Only Done adds a condition, 0, regardless of user type.
	 */
	public static RequestResult getMallOrderListByStatus(Context context,
			String uid, MallOrder.OrderStatus status) {

		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(orderListPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			if (status != null) {
				jsData.put("status", status.getValue());

				if (status == MallOrder.OrderStatus.Done) {
					jsData.put("condition", 0);
				}
			}
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequestDefault(context, requestParams,
					MallOrder.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reuses the list parser on the detail endpoint, then narrows the list to one order. On
	 * success, getData therefore holds a MallOrder or null, not a List.
	 */
	public static RequestResult getMallOrderDetail(Context context, String uid,
			String orderId, int order_type) {

		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(orderDetailPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("order_id", orderId);
			jsData.put("order_type", order_type);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequestDefault(context, requestParams,
					MallOrder.JSON_PARSER);
			// 列表结果只取第一条作为详情
			if (result != null && result.isSuccess() && result.getData() != null) {
				// If the data is not a List, the ClassCastException is caught below. Since result
				// is already assigned, it is returned with its original data untouched.
				@SuppressWarnings("unchecked")
				List<MallOrder> data = (List<MallOrder>) result.getData();
				// An empty list sets the data to null while isSuccess is unchanged, so callers
				// must null-check getData even on success. Any entries after the first are
				// dropped.
				if (data == null || data.isEmpty()) {
					result.setData(null);
				} else {
					result.setData(data.get(0));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 提交申诉
	 */
	public static RequestResult defaultAppeal(Context context, String uid,
			MallOrder order, boolean is_refund) {

		// A null order throws at the first getter inside the try, so the method returns null.
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(defaultAppealPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("store_id", order.getStoreId());
			jsData.put("order_id", order.getOrderId());
			jsData.put("order_no", order.getOrderNo());
			jsData.put("order_type", order.getOrderType());
			// is_refund true becomes is_appeal 1, and false becomes 0.
			jsData.put("is_appeal", (is_refund ? 1 : 0));
			// content is sent only when non-empty. TextUtils.isEmpty treats null and an empty
			// string alike.
			if (!TextUtils.isEmpty(order.getContent())) {
				jsData.put("content", order.getContent());
			}

			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			// The reply goes through ProductFieldParsers.rightsIdParser. uploadAppealPhoto takes a
			// rights_id together with the same order id, type and number keys.
			result = ApiClient.executeRequest(context, requestParams,
					ProductFieldParsers.rightsIdParser);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 上传申诉图片
	 */
	public static RequestResult uploadAppealPhoto(Context context, String uid,
			int rightsId, int orderId, int orderType, String orderNo,
			String photoFile) {

		// Sends the order fields as JSON plus the photo as a file part named icon. orderId is an
		// int here, while most other calls take it as a String.
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(uploadAppealPhotoPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("rights_id", rightsId);
			jsData.put("order_id", orderId);
			jsData.put("order_type", orderType);
			jsData.put("order_no", orderNo);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			// A null photoFile makes the File constructor throw NullPointerException. That is
			// caught below, so nothing is sent and null is returned.
			requestParams.addFile("icon", new File(photoFile), null, null);
			result = ApiClient.executeRequestDefault(context, requestParams,
					Comment.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 确认收货订单评价
	 */

	public static RequestResult saveOrderComment(Context context, String uid,
			int storeId, String orderId, int order_type, String coment,
			int rating) {

		// The rating is sent as score with no range check here, and the comment text as content.
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(saveCommentPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("store_id", storeId);
			jsData.put("order_id", orderId);
			jsData.put("order_type", order_type);
			jsData.put("content", coment);
			jsData.put("score", rating);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 取消订单
	 */
	public static RequestResult cancelOrder(Context context, String uid,
			String orderId, int order_type) {

		// Sends only uid, order id and type. replyCancelOrder posts to this same path.
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(cancelOrderPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("order_id", orderId);
			jsData.put("order_type", order_type);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 回复取消订单
	 */
	public static RequestResult replyCancelOrder(Context context, String uid,
			String orderId, int order_type, boolean is_agree) {
		// Uses the same path and keys as cancelOrder. The extra is_agree key, 1 when agreeing and
		// 0 otherwise, is the only thing that sets its body apart.
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(cancelOrderPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("order_id", orderId);
			jsData.put("order_type", order_type);
			jsData.put("is_agree", (is_agree ? 1 : 0));
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 确认退款
	 */

	public static RequestResult refundAppeal(Context context, String uid,
			int store_id, String orderId, String orderNo, int order_type,
			boolean is_refund) {
		// Applies the same is_refund to is_appeal mapping as defaultAppeal, but at
		// refundAppealPath. The store id and order number come as arguments instead of from a
		// MallOrder, and no content is sent.
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(refundAppealPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("store_id", store_id);
			jsData.put("order_id", orderId);
			jsData.put("order_no", orderNo);
			jsData.put("order_type", order_type);
			jsData.put("is_appeal", (is_refund ? 1 : 0));
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 确认收货
	 */

	public static RequestResult confirmDelivery(Context context, String uid,
			int store_id, String orderId, int order_type) {
		RequestResult result = null;
		try {
			// This is the only call in this class whose URL is built with toHttpsApiUrl instead of
			// toApiUrl.
			String apiUrl = ApiClient.toHttpsApiUrl(confirmDeliveryPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("store_id", store_id);
			jsData.put("order_id", orderId);
			jsData.put("order_type", order_type);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 获取支付流水号
	 */
	public static RequestResult getOrderPeerpayNo(Context context,
			String orderId, int store_type, String user_id) {

		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(peerpayNoPath);

			JSONObject jsData = new JSONObject();
			// The user_id argument is sent under uid, and the key here is store_type rather than
			// order_type.
			jsData.put("uid", user_id);
			jsData.put("order_id", orderId);
			jsData.put("store_type", store_type);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			// Parsed with PayInfo.BUILDER. OrderSubmitApi.offlinePayment later reads getPeerpayNo
			// from a PayInfo.
			result = ApiClient.executeRequest(context, requestParams,
					PayInfo.BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 确定处理支付回收订单
	 */
	public static RequestResult confirmPayingWasteOrder(Context context,
			String uid, String orderId) {
		RequestResult result = null;
		try {
			// Sends only uid and order id, with no order type.
			String apiUrl = ApiClient.toApiUrl(confirmPayingWastePath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("order_id", orderId);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 修改发货/ 议价
	 */
	public static RequestResult editOrderInfo(Context context, int edit_type,
			String to_total, MallOrder order) {
		RequestResult result = null;
		try {
			// uid is read from the current session rather than passed in, as in
			// mallReceiptPayment.
			String uid = UserSession.getCurrentUserId(SessionResolver.getSession(context));
			String order_id = order.getOrderId();
			// order_type comes from the first product's type. The order and its product list must
			// therefore be non-null and non-empty, and the first element must be a
			// MallOrderProduct; otherwise the exception is caught and null is returned.
			int order_type = ((MallOrderProduct) order.getProducts().get(0)).getProductType();
			String apiUrl = ApiClient.toApiUrl(editOrderPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("order_id", order_id);
			jsData.put("order_type", order_type);
			jsData.put("edit_type", edit_type);
			// to_total is forwarded as the caller's string without parsing.
			jsData.put("to_total", to_total);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发货接口
	 */
	public static RequestResult sendOutProducts(Context context, DeliverCar bean) {
		RequestResult result = null;
		try {

			String apiUrl = ApiClient.toApiUrl(sendOutProductsPath);
			JSONObject jsData = new JSONObject();
			// Every field, uid included, comes from the DeliverCar. The type key here is
			// product_type, where most order calls use order_type.
			jsData.put("uid", bean.getUid());
			jsData.put("product_type", bean.getProductType());
			jsData.put("order_id", bean.getOrderId());
			jsData.put("express_code", bean.getExpressCode());
			jsData.put("express_company", bean.getExpressCompany());
			jsData.put("express_no", bean.getExpressNo());
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取最新快递数据版本号
	 */
	public static RequestResult getLastExpressDataVersion(Context context) {
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(lastExpressVersionPath);
			// An empty JSON object is still set as the body.
			JSONObject jsData = new JSONObject();
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取快递公司列表
	 */
	public static RequestResult getExpressList(Context context) {
		RequestResult result = null;
		try {
			String apiUrl = ApiClient.toApiUrl(expressDataPath);
			JSONObject jsData = new JSONObject();
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			// The expressList key and the true flag are passed to executeRequestDefaultFlag; what
			// they control is decided inside ApiClient.
			result = ApiClient.executeRequestDefaultFlag(context, requestParams, ExpressListBean.jsonParser,
					"expressList", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult getExpressListQuick(Context context) {
		RequestResult result = null;
		try {
			// Skips RequestParams and a JSON body entirely. It passes the URL straight to
			// ApiClient.requestDataRaw with the same parser and expressList key as getExpressList.
			String apiUrl = ApiClient.toApiUrl(expressDataPath);
			result = ApiClient.requestDataRaw(context, apiUrl, ExpressListBean.jsonParser, "expressList");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** LogisticsCompanyActivity's names: the list's version, the cached list, the list from the server. */
	public static RequestResult getExpressVersion(Context context) {
		// These three are plain forwarders. getExpressVersion maps to getLastExpressDataVersion,
		// getCachedExpressList to getExpressListQuick, and fetchExpressList to getExpressList.
		return getLastExpressDataVersion(context);
	}

	public static RequestResult getCachedExpressList(Context context) {
		return getExpressListQuick(context);
	}

	public static RequestResult fetchExpressList(Context context) {
		return getExpressList(context);
	}

	/**
	 * 确认完成订单
	 */
	public static RequestResult mallReceiptPayment(Context context,
			String orderId, int order_type) {
		RequestResult result = null;
		try {
			// As in editOrderInfo, uid comes from the session, so callers pass only the order id
			// and type.
			String uid = UserSession.getCurrentUserId(SessionResolver.getSession(context));
			String apiUrl = ApiClient.toApiUrl(receiptPaymentPath);

			JSONObject jsData = new JSONObject();
			jsData.put("uid", uid);
			jsData.put("order_id", orderId);
			jsData.put("order_type", order_type);
			RequestParams requestParams = new RequestParams(apiUrl);
			requestParams.setJsonBody(jsData);
			result = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
