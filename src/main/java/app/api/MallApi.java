/*
 * Wraps the mall's payment, purchase, trade-information and system endpoints as blocking static
 * calls. Each call builds a JSON body, wraps it in RequestParams for a URL from
 * ApiClient.toApiUrl, and runs it through an ApiClient executor with a model parser or null. Three
 * calls pass a cache key (TradeCount, advDatas, or tradeInfo plus the type), and the first two
 * have cache-only variants that read by the same URL and key without a body. Some calls take uid
 * from the logged-in session and others from an argument; any exception is printed and the call
 * returns null.
 */
package app.api;

import android.content.Context;

import app.chop.helper.SessionResolver;

import app.json.parsers.ProductFieldParsers;

import app.session.UserSession;

import com.garnevex.chop.model.AdvInfo;
import com.garnevex.chop.model.Bond;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.model.ServiceUrls;
import com.garnevex.chop.model.ShareRecord;
import com.garnevex.chop.model.TotalAmountUnit;
import com.garnevex.chop.model.TradeContentInfo;
import com.garnevex.chop.model.UpdateInfo;

import http2.RequestParams;
import http2.RequestResult;

import org.json.JSONObject;

public class MallApi {
	private static final String ACCEPT_USER_OFFER_PATH = "/CCW/productBidManage/acceptUserOffer.do";
	private static final String ACCEPT_LIMIT_TIME_BUYING_PATH = "/CCW/productBidManage/acceptLimitTimeBuying.do";
	private static final String INDEX_IMAGES_PATH = "/CCW/systemControl/getIndexImages.do";
	private static final String SYSTEM_INFO_URL_PATH = "/CCW/systemControl/getSystemInfoUrl.do";
	private static final String TRADER_MESSAGE_LIST_PATH = "/CCW/ccwMessageControl/getTraderMessageListV2.do";
	private static final String CAR_DATA_LAST_VERSION_PATH = "/CCW/dataDictionary/getCarDataLastVersion.do";
	private static final String CHECK_USER_OPERA_AUTH_PATH = "/CCW/productBidManage/checkUserOperaAuth.do";
	private static final String TERMINATE_PRODUCT_BUYING_PATH = "/CCW/productManage/terminateProductBuying.do";
	private static final String UNION_PAY_PATH = "/CCW/mallUserOrder/unionPay.do";
	private static final String UNION_PAY_VALIDATE_SIGN_PATH = "/CCW/mallUserOrder/unionPayValidateSign.do";
	private static final String GET_TO_PAY_BALANCE_PATH = "/CCW/ccwBalance/payment/getToPayBalance.do";
	private static final String PAY_BALANCE_PATH = "/CCW/ccwBalance/payment/payBalance.do";
	private static final String TRADE_AMOUNT_PATH = "/CCW/ccwMessageControl/getTradeAmount.do";
	private static final String SAVE_SHARED_RECORD_PATH = "/CCW/malluser/saveSharedRecord.do";

	/**
	 * 数据统计：保存分享记录
	 * 
	 * @param context
	 * @param filter
	 *            参数集合
	 */
	public static RequestResult saveSharedRecord(Context context,ShareRecord filter) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(SAVE_SHARED_RECORD_PATH);
			JSONObject jsonBody = new JSONObject();
			// uid is added only when a user is logged in, so a share by a logged-out user is still
			// sent without it; the six ShareRecord fields are sent either way.
			if (UserSession.isLoggedIn(context))
				jsonBody.put("uid", SessionResolver.getSession(context).getLoginUser().getUid());			
			// filter must not be null: a null record throws here, and the catch turns that into a
			// null result.
			jsonBody.put("target", filter.getTarget());
			jsonBody.put("platform_type", filter.getPlatformType());
			jsonBody.put("content_type", filter.getContentType());
			jsonBody.put("data_id", filter.getDataId());
			jsonBody.put("link", filter.getLink());
			jsonBody.put("share_result",filter.getShareResult());

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 获取累计交易量
	 * @param context
	 */
	public static RequestResult getTradeAmount(Context context) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(TRADE_AMOUNT_PATH);
			JSONObject jsonBody = new JSONObject();
			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);

			// Stored under the key TradeCount with the flag set to true; getTradeAmountCached
			// reads the same key.
			response = ApiClient.executeRequestWithFlag(context, requestParams,
					TotalAmountUnit.parser, "TradeCount",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取累计交易量（只从缓存取）
	 * @param context
	 */
	public static RequestResult getTradeAmountCached(Context context) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(TRADE_AMOUNT_PATH);
			// Uses requestData, while getIndexImagesCached and the cached dictionary call use
			// requestDataRaw. No request body is built for this read.
			response = ApiClient.requestData(context, uri, TotalAmountUnit.parser,
					"TradeCount");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 银联支付
	 * 
	 * @param ctx
	 * @param info
	 *            传入支付参数payInfo
	 */
	public static RequestResult unionPay(Context ctx, PayInfo info) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(UNION_PAY_PATH);
			JSONObject jsonBody = new JSONObject();
			// Reads uid from the session's login user without the isLoggedIn check that
			// saveSharedRecord makes; any exception from that lookup ends in a null result.
			jsonBody.put("uid", SessionResolver.getSession(ctx).getLoginUser().getUid());
			jsonBody.put("peerpay_no", info.getPeerpayNo());
			// The price is scaled by 100 and rounded to whole minor units, so a price of 12.5 is sent as 1250.
			jsonBody.put("txnAmt", Math.round(info.getPrice() * 100.0));

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(ctx, requestParams,
					ProductFieldParsers.tnParser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;

	}

	/**
	 * 银联验证
	 * 
	 * @param ctx
	 * @param signData
	 *            传入验证的参数signData
	 * @param peerpay_no
	 */
	public static RequestResult unionPayValidateSign(Context ctx,
			String signData, String peerpay_no) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(UNION_PAY_VALIDATE_SIGN_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uid", SessionResolver.getSession(ctx).getLoginUser().getUid());
			// The caller's signData is forwarded unchanged as sign_data, next to the payment
			// number; nothing in this method inspects it.
			jsonBody.put("peerpay_no", peerpay_no);
			jsonBody.put("sign_data", signData);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			// Passes null as the parser, so this method builds no response model.
			response = ApiClient.executeRequest(ctx, requestParams, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 
	 * 获取尾款信息
	 * 
	 * @param ctx
	 * @param product_id
	 *            传入商品id
	 * @return 返回Bond
	 */
	public static RequestResult getToPayBalance(Context ctx, long product_id) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(GET_TO_PAY_BALANCE_PATH);
			JSONObject jsonBody = new JSONObject();
			// getToPayBalance and payBalance send the same body, uid and product_id. Only the path
			// and the parser differ: Bond.PARSER here, null in payBalance.
			jsonBody.put("uid", SessionResolver.getSession(ctx).getLoginUser().getUid());
			jsonBody.put("product_id", product_id);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(ctx, requestParams, Bond.PARSER);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 支付尾款
	 * 
	 * @param ctx
	 * @param product_id
	 */
	public static RequestResult payBalance(Context ctx, long product_id) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(PAY_BALANCE_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uid", SessionResolver.getSession(ctx).getLoginUser().getUid());
			jsonBody.put("product_id", product_id);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);

			// Null parser, unlike getToPayBalance, which reads the balance into a Bond.
			response = ApiClient.executeRequest(ctx, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 终止商品采购
	 * 
	 * @param ctx
	 * @param uid
	 * @param product_id
	 *            商品ID，为-1时不传
	 */
	public static RequestResult terminateProductBuying(Context ctx, int uid,
			long product_id) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(TERMINATE_PRODUCT_BUYING_PATH);
			JSONObject jsonBody = new JSONObject();
			// Here uid is a caller argument rather than the session user.
			jsonBody.put("uid", uid);
			// -1 means no product, and the body then carries only uid. Any other value, including
			// 0, is sent as product_id.
			if (product_id != -1) {
				jsonBody.put("product_id", product_id);
			}
			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(ctx, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 检查用户操作权限
	 * 
	 * @param ctx
	 * @param uid
	 * @param product_type
	 *            商品类型
	 * @param title_id
	 *            商品ID，为-1时不传
	 */
	public static RequestResult checkUserOperaAuth(Context ctx, int uid,
			int product_type, long title_id) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(CHECK_USER_OPERA_AUTH_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("uid", uid);
			jsonBody.put("product_type", product_type);
			// The parameter title_id is sent as product_id. A value of -1 leaves it out, so only
			// uid and product_type remain.
			if (title_id != -1) {
				jsonBody.put("product_id", title_id);
			}
			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(ctx, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取数据字典最后版本信息
	 * 
	 * @param ctx
	 * @return 返回 UpdateInfo
	 */
	public static RequestResult getCarDataLastVersion(Context ctx) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(CAR_DATA_LAST_VERSION_PATH);
			// These no-argument calls still attach an empty JSON object as the body.
			JSONObject jsonBody = new JSONObject();

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);

			response = ApiClient.executeRequest(ctx, requestParams, UpdateInfo.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 采购信息列表
	 * 
	 * @param ctx
	 * @param type
	 *            商品类型
	 * @return 返回 TradeContentInfo
	 */
	public static RequestResult getTraderMessageList(Context ctx, int type) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(TRADER_MESSAGE_LIST_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("product_type", type);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);

			// Each product type gets its own cache key by appending the number. Type 3 is stored
			// as tradeInfo3, so it does not overwrite type 1's tradeInfo1.
			response = ApiClient.executeRequestDefaultFlag(ctx, requestParams,
					TradeContentInfo.PARSER, "tradeInfo" + type, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 采购信息列表
	 * 
	 * @param ctx
	 * @param type
	 *            商品类型
	 * @return 返回 TradeContentInfo
	 */
	public static RequestResult getTraderMessageListNoCache(Context ctx, int type) {
		RequestResult response = null;
		try {
			// Same path and body as getTraderMessageList, but no cache key is given when it is
			// sent.
			String uri = ApiClient.toApiUrl(TRADER_MESSAGE_LIST_PATH);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("product_type", type);

			// These params, with the request body, are sent directly to the server.
			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);

			// Fetches a fresh list without reading the cache.
			response = ApiClient.executeRequestDefault(ctx, requestParams, TradeContentInfo.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取首页广告图片
	 * 
	 * @param ctx
	 */
	public static RequestResult getIndexImages(Context ctx) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(INDEX_IMAGES_PATH);
			JSONObject jsonBody = new JSONObject();

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			// Stored under advDatas, the key that getIndexImagesCached reads back with the URL
			// alone.
			response = ApiClient.executeRequestDefaultFlag(ctx, requestParams,
					AdvInfo.BUILDER, "advDatas", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	/**
	 * 获取首页广告图片 (只从缓存中取信息)
	 * 
	 * @param ctx
	 */
	public static RequestResult getIndexImagesCached(Context ctx) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(INDEX_IMAGES_PATH);
			// Needs only the URL and the key; no RequestParams or body is built.
			response = ApiClient.requestDataRaw(ctx, uri, AdvInfo.BUILDER, "advDatas");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 获取服务端路径地址
	 * 
	 * @param ctx
	 */
	public static RequestResult getSystemInfoUrl(Context ctx) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(SYSTEM_INFO_URL_PATH);
			JSONObject jsonBody = new JSONObject();

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);

			// No cache key is passed, unlike the index-image and trade calls.
			response = ApiClient.executeRequest(ctx, requestParams, ServiceUrls.parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 限时购报价确认接口
	 * 
	 * @param ctx
	 * @param uid
	 *            用户id
	 * @param bidId
	 *            叫价信息id
	 * @param productType
	 *            采购类型
	 */
	public static RequestResult acceptLimitTimeBuying(Context ctx, int uid,
			int bidId, int productType) {
		RequestResult response = null;
		try {
			String uri = ApiClient.toApiUrl(ACCEPT_LIMIT_TIME_BUYING_PATH);
			JSONObject jsonBody = new JSONObject();
			// All three values come from the caller, including uid. No -1 handling is applied, so
			// each field is sent on every call.
			jsonBody.put("uid", uid);
			jsonBody.put("bid_id", bidId);
			jsonBody.put("product_type", productType);

			RequestParams requestParams = new RequestParams(uri);
			requestParams.setJsonBody(jsonBody);
			response = ApiClient.executeRequest(ctx, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
