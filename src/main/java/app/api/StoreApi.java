/*
 * Wraps the store-management and balance endpoints: each method puts its arguments into a
 * JSONObject, attaches it to RequestParams as the JSON body and runs it through ApiClient with a
 * response parser or null. saveStoreInfo reads uid from the current session, uploadAlbumPhoto and
 * getBalanceByUid take it from the caller, and checkStoreName sends none. Every method catches any
 * exception, prints it and returns null in its place.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import app.chop.helper.SessionResolver;
import app.session.UserSession;
import com.garnevex.chop.model.PhotoInfo;
import com.garnevex.chop.model.StoreBean;
import com.garnevex.chop.model.StoreInfo;
import http2.RequestParams;
import http2.RequestResult;

import java.io.File;

import org.json.JSONObject;

public class StoreApi {
	private static final String saveStoreInfoUrl = "/CCW/storeManage/saveStoreInfo.do";
	private static final String uploadAlbumPhotoUrl = "/CCW/storeManage/uploadAlbumPhoto.do";
	private static final String checkStoreNameUrl = "/CCW/storeManage/checkStoreName.do";
	private static final String balanceUrl = "/CCW/ccwBalance/getBalanceByUid.do";


	/**
	 * Returns null with no request when storeInfo is null. Otherwise posts the store profile,
	 * contact and payout fields under the server's snake_case keys and parses the reply with
	 * StoreBean.PARSER.
	 */
	public static RequestResult saveStoreInfo(Context context,StoreInfo storeInfo) {
		RequestResult result = null;
		if(storeInfo==null){
			return result;
		}
		try {
			String url = ApiClient.toApiUrl(saveStoreInfoUrl);
			JSONObject param = new JSONObject();
			param.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			param.put("name", storeInfo.getName());
			param.put("type", storeInfo.getType());
			param.put("province", storeInfo.getProvince());
			param.put("city", storeInfo.getCity());
			param.put("county", storeInfo.getCounty());
			param.put("address", storeInfo.getAddress());
			param.put("intro", storeInfo.getIntro());
			param.put("linkman", storeInfo.getLinkman());
			param.put("pay_type", storeInfo.getPayType());
			param.put("bank_card_user", storeInfo.getBankCardUser());
			param.put("bank_card_phone",  storeInfo.getBankCardPhone());
			param.put("bank_card", storeInfo.getBankCard());
			// opening_bank is left out whenever it is null or empty; the other fields are put as
			// returned, and Android's org.json put removes a key whose value is null.
			if(!TextUtils.isEmpty(storeInfo.getOpeningBank())){
				param.put("opening_bank",  storeInfo.getOpeningBank());
			}
			param.put("contact", storeInfo.getContact());
			param.put("contact_phone", storeInfo.getContactPhone());
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams,
					StoreBean.PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends the metadata as the JSON body and the image as a file part named icon; the photo_type
	 * argument goes out as type. A null filePath makes new File throw, which the catch turns into
	 * a null result before any request.
	 */
	public static RequestResult uploadAlbumPhoto(Context context, String uid, int store_id,int photo_type,String filePath,int sort_num){
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(uploadAlbumPhotoUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("store_id", store_id);
			param.put("sort_num", sort_num);
			param.put("type", photo_type);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			requestParams.addFile("icon", new File(filePath), null, null);
			result = ApiClient.executeRequestDefault(context, requestParams,
					PhotoInfo.jsonCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends only store_name, with no uid and no response parser.
	 */
	public static RequestResult checkStoreName(Context context,String storeName){
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(checkStoreNameUrl);
			JSONObject param = new JSONObject();
			param.put("store_name", storeName);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Queries the balance for the uid passed in rather than the session user, with no response
	 * parser.
	 */
	public static RequestResult getBalanceByUid(Context context,String uid){
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(balanceUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
