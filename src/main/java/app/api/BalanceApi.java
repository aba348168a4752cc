/*
 * Sends the balance query, withdrawal, balance-detail and payment-account requests for the
 * logged-in user as JSON bodies through ApiClient.executeRequest with a null parser. Each method
 * reads the current user ID and sends nothing when it is 0. A null return means either no request
 * was sent or an exception was caught, for example from a non-numeric user ID.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.chop.helper.SessionResolver;
import app.session.UserSession;

import com.garnevex.chop.model.MyBalanceBean;

import http2.RequestParams;
import http2.RequestResult;

import org.json.JSONObject;

/**
 * 余额api
 */
public class BalanceApi {

	private static final String BALANCE_PATH = "/CCW/malluser/getAccountBalance.do";
	private static final String WITHDRAW_PATH = "/CCW/malluser/withdrawalBalance.do";
	private static final String DETAILED_BALANCES_PATH = "/CCW/malluser/getDetailedBalances.do";
	private static final String PAYMENT_ACCOUNT_PATH = "/CCW/malluser/savePaymentAccount.do";

	/**
	 * 查询余额
	 */
	public static RequestResult getAccountBalance(Context context) {

		RequestResult result = null;
		try {
			// parseInt throws on a null or non-numeric ID. The catch below turns that into a null
			// result, the same outcome as uid 0.
			int uid = Integer.parseInt(UserSession
					.getCurrentUserId(SessionResolver.getSession(context)));
			if (uid != 0) {
				String url = ApiClient.toApiUrl(BALANCE_PATH);
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				// executeRequest checks the error number, so an expired session is logged out
				// before this method returns.
				result = ApiClient.executeRequest(context, params, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提现
	 */
	public static RequestResult withdrawBalance(Context context,
			MyBalanceBean balanceBean, String amount) {

		RequestResult result = null;
		try {
			int uid = Integer.parseInt(UserSession
					.getCurrentUserId(SessionResolver.getSession(context)));
			if (uid != 0) {
				String url = ApiClient.toApiUrl(WITHDRAW_PATH);
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				// balanceBean must be non-null; a null bean throws inside the try, and the method
				// returns null without sending anything.
				json.put("store_id", balanceBean.getStore_id());
				json.put("amount", amount);
				json.put("withdrawal_type", balanceBean.getPay_type());
				json.put("withdrawal_type", balanceBean.getPay_type());
				json.put("bank_card", balanceBean.getBank_card());
				json.put("bank_card_user", balanceBean.getBank_card_user());
				json.put("bank_card_phone", balanceBean.getBank_card_phone());
				// opening_bank is added only when non-empty. The other account fields are put
				// unconditionally.
				if (!TextUtils.isEmpty(balanceBean.getOpening_bank())) {
					json.put("opening_bank", balanceBean.getOpening_bank());
				}

				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				result = ApiClient.executeRequest(context, params, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 查询详细收支
	 */
	public static RequestResult getDetailedBalances(Context context,
			int store_id, int page_number, int page_size) {

		RequestResult result = null;
		try {
			int uid = Integer.parseInt(UserSession
					.getCurrentUserId(SessionResolver.getSession(context)));
			if (uid != 0) {
				String url = ApiClient.toApiUrl(DETAILED_BALANCES_PATH);
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				json.put("store_id", store_id);
				// Paging values are sent exactly as given, with no range check here.
				json.put("page_number", page_number);
				json.put("page_size", page_size);
				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				result = ApiClient.executeRequest(context, params, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 保存支付账户
	 */
	public static RequestResult savePaymentAccount(Context context,
			MyBalanceBean balanceBean) {

		RequestResult result = null;
		try {
			int uid = Integer.parseInt(UserSession
					.getCurrentUserId(SessionResolver.getSession(context)));
			if (uid != 0) {
				String url = ApiClient.toApiUrl(PAYMENT_ACCOUNT_PATH);
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				// The bean's pay type is sent as pay_type here, while withdrawBalance sends the
				// same value under withdrawal_type.
				json.put("pay_type", balanceBean.getPay_type());
				json.put("bank_card_user", balanceBean.getBank_card_user());
				json.put("bank_card_phone", balanceBean.getBank_card_phone());
				json.put("bank_card", balanceBean.getBank_card());
				if (!TextUtils.isEmpty(balanceBean.getOpening_bank())) {
					json.put("opening_bank", balanceBean.getOpening_bank());
				}

				RequestParams params = new RequestParams(url);
				params.setJsonBody(json);
				result = ApiClient.executeRequest(context, params, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
