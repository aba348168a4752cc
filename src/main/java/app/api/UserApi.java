/*
 * Client for the user account, address, feedback, store lookup and version check endpoints. Each
 * request is built the same way: a path constant becomes a URL through ApiClient.toApiUrl, or
 * toHttpsApiUrl for SMS codes, login, logout and password setting, a JSONObject carries the
 * fields, RequestParams wraps it as the JSON body, and an ApiClient execute method runs it with an
 * optional parser. updateUser, checkPassword and searchStoreList read uid from the session; the
 * rest take it from the caller or send none. checkPassword, login and setPassword hash the
 * password with HashTool before it goes in the body. Apart from the async version check, each
 * method returns null when an exception is caught.
 */
package app.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.chop.helper.SessionResolver;
import app.json.parsers.ProductFieldParsers;
import app.session.UserSession;
import app.util2.HashTool;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.model.MyShopList;
import com.garnevex.chop.model.UpdateInfo;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.UserAddress;
import com.garnevex.chop.model.UserPageInfo;
import http2.RequestParams;
import http2.RequestResult;
import http2.ResultCallback;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApi {

	/**
	 * Paths are relative; updateUserAddress and setDefaultAddress share updateUserAddressUrl, and
	 * both SMS methods share smsCodeUrl.
	 */
	private static final String smsCodeUrl = "/CCW/malluser/getSMSCode.do";
	private static final String loginUrl = "/CCW/malluser/userLogin.do";
	private static final String logoutUrl = "/CCW/malluser/userLogout.do";
	private static final String setPasswordUrl = "/CCW/malluser/setPasswd.do";
	private static final String uploadUserInfoUrl = "/CCW/malluser/uploadUserInfo.do";
	private static final String setUserIconUrl = "/CCW/malluser/setUserIcon.do";
	private static final String userAddressListUrl = "/CCW/MallUserAddress/getUserAddressList.do";
	private static final String saveUserAddressUrl = "/CCW/MallUserAddress/saveUserAddress.do";
	private static final String updateUserAddressUrl = "/CCW/MallUserAddress/updateUserAddress.do";
	private static final String deleteUserAddressUrl = "/CCW/MallUserAddress/delUserAddress.do";
	private static final String myPageInfoUrl = "/CCW/malluser/getMyPageInfo.do";
	private static final String feedbackUrl = "/CCW/feedbackControl/saveFeedback.do";
	private static final String userInfoByIdUrl = "/CCW/malluser/getUserInfoById.do";
	private static final String latestVersionUrl = "/CCW/systemControl/getlatestversion.do";
	private static final String storeSearchUrl = "/CCW/storeManage/searchStoreList.do";
	private static final String userStoreWebUrl = "/CCW/ccwStoreManage/getUserStoreWebURL.do";
	private static final String checkUsernameUrl = "/CCW/malluser/checkUsername.do";
	private static final String updateUserInfoUrl = "/CCW/malluser/updateUserInfo.do";
	private static final String checkPasswordUrl = "/CCW/malluser/checkPassword.do";

	/**
	 * Shared body for the three single-field updates below, with uid read from the logged-in
	 * session user. Android's org.json put removes a key when given null, so only non-null
	 * arguments reach the server, e.g. updateNickname sends just uid and nickname.
	 */
	public static RequestResult updateUser(Context context,
			String tel, String authcode, String username, String nickname) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(updateUserInfoUrl);
			JSONObject param = new JSONObject();
			param.put("uid",
					SessionResolver.getSession(context).getLoginUser()
							.getUid());
			param.put("telnumber", tel);
			param.put("nickname", nickname);
			param.put("authcode", authcode);
			param.put("username", username);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient
					.executeRequest(context, requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    //修改手机号码
	public static RequestResult updateTelnumber(Context context,String tel,String authcode){
		// Username and nickname stay null here, so the body holds only uid, telnumber and
		// authcode.
		return updateUser(context,tel,authcode,null,null);
	}
	//修改用户名
	public static RequestResult updateUsername(Context context,String username){
		return updateUser(context,null,null,username,null);
	}
	//修改别名
	public static RequestResult updateNickname(Context context,String nickname){
		return updateUser(context,null,null,null,nickname);
	}
	//验证密码
	public static RequestResult checkPassword(Context context,String password) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(checkPasswordUrl);
			JSONObject param = new JSONObject();
			param.put("uid",
					SessionResolver.getSession(context).getLoginUser()
							.getUid());
			// With a null or empty password no pwd key is sent, so the server sees only the uid;
			// the reply is read by ProductFieldParsers.existsFlagParser.
			if (!TextUtils.isEmpty(password)) {
				param.put("pwd", HashTool.hash(password));
			}
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, ProductFieldParsers.existsFlagParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//检查用户名是否存在
	public static RequestResult checkUsername(Context context,
			String username) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(checkUsernameUrl);
			JSONObject param = new JSONObject();
			param.put("username", username);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, ProductFieldParsers.existsFlagParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	//获取店铺网站地址
	public static RequestResult getUserStoreWebUrl(Context context,
			int uid, int store_id,int type) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(userStoreWebUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("store_id", store_id);
			param.put("type", type);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, ProductFieldParsers.webUrlParser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    //查询店铺列表
	public static RequestResult searchStoreList(
			Context context) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(storeSearchUrl);
			JSONObject param = new JSONObject();
			param.put("uid",
					UserSession.getCurrentUserId(SessionResolver
							.getSession(context)));
			param.put("order_date_added", "asc");
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context,
					requestParams, MyShopList.jsonCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends telnumber and reason to the HTTPS URL with no parser; sendSmsCodeWithReason below
	 * builds the same request.
	 */
	public static RequestResult sendSmsCode(Context context,
			String telNumber, String reason) {
		RequestResult result = null;
		try {
			String url = ApiClient.toHttpsApiUrl(smsCodeUrl);
			JSONObject param = new JSONObject();
			param.put("telnumber", telNumber);
			param.put("reason", reason);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult sendSmsCodeWithReason(
			Context context, String telNumber, String reason) {
		RequestResult result = null;
		try {
			String url = ApiClient.toHttpsApiUrl(smsCodeUrl);
			JSONObject param = new JSONObject();
			param.put("telnumber", telNumber);
			param.put("reason", reason);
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
	 * Password login and openid login share one endpoint: pwd, openid and access_token are each
	 * added only when non-empty, so a call with only openId and accessToken sends telnumber plus
	 * those two. The pwd value is HashTool.hash of the password, and the reply is parsed into a
	 * User.
	 */
	public static RequestResult login(Context context, String telNumber,
			String password, String openId, String accessToken) {
		RequestResult result = null;
		try {
			String url = ApiClient.toHttpsApiUrl(loginUrl);
			JSONObject param = new JSONObject();
			param.put("telnumber", telNumber);
			if (!TextUtils.isEmpty(password)) {
				param.put("pwd", HashTool.hash(password));
			}
			if (!TextUtils.isEmpty(openId)) {
				param.put("openid", openId);
			}
			if (!TextUtils.isEmpty(accessToken)) {
				param.put("access_token", accessToken);
			}
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, User.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The only call here that goes through executeRequestRaw; no parser is passed.
	 */
	public static RequestResult logout(Context context, String uid) {
		RequestResult result = null;
		try {
			String url = ApiClient.toHttpsApiUrl(logoutUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestRaw(context, requestParams,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Looks up a user by the uid passed in and parses the reply with User.JSON_PARSER, as login
	 * does.
	 */
	public static RequestResult getUserInfoById(Context context, String uid) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(userInfoByIdUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, User.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * username, openid and access_token are optional, while telnumber, authcode, reason and the
	 * hashed pwd are always put. Since org.json drops null values, a null telnumber, smsCode or
	 * reason leaves that key out of the body. The reply is parsed into a User.
	 */
	public static RequestResult setPassword(Context context,
			String username, String telNumber, String password,
			String smsCode, String reason, String openId, String accessToken) {
		RequestResult result = null;
		try {
			String url = ApiClient.toHttpsApiUrl(setPasswordUrl);
			JSONObject param = new JSONObject();
			if (!TextUtils.isEmpty(username)) {
				param.put("username", username);
			}
			param.put("telnumber", telNumber);
			param.put("telnumber", telNumber);
			param.put("authcode", smsCode);
			param.put("reason", reason);
			param.put("pwd", HashTool.hash(password));
			if (!TextUtils.isEmpty(openId)) {
				param.put("openid", openId);
			}
			if (!TextUtils.isEmpty(accessToken)) {
				param.put("access_token", accessToken);
			}
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, User.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult resetPassword(Context context, String uid,
			String pwd) {
		return uploadUserInfo(context, uid, pwd, null, null, null);
	}

	/**
	 * Sends only uid and the types array; nickname and username are null, so org.json leaves them
	 * out of the body.
	 */
	public static RequestResult updateUserTypes(Context context, String uid,
			List<Integer> usertypes) {
		return uploadUserInfo(context, uid, null, null, null, usertypes);
	}

	/**
	 * ID_card is put only when non-empty and types only when the list has entries, copied in
	 * order, e.g. [1, 3] becomes "types":[1,3]. An empty list sends no types key rather than an
	 * empty array.
	 */
	public static RequestResult uploadUserInfo(Context context, String uid,
			String nickname, String idCard, String username,
			List<Integer> usertypes) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(uploadUserInfoUrl);

			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("nickname", nickname);
			param.put("username", username);
			if (!TextUtils.isEmpty(idCard) && idCard != null) {
				param.put("ID_card", idCard);
			}

			if (usertypes != null && usertypes.size() > 0) {
				JSONArray typesJsonArray = new JSONArray();
				for (int i = 0; i < usertypes.size(); i++) {
					typesJsonArray.put(usertypes.get(i));
				}

				param.put("types", typesJsonArray);

			}
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);

			result = ApiClient
					.executeRequest(context, requestParams, null);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static RequestResult setUserIcon(Context context, String uid,
			String file) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(setUserIconUrl);

			// The filename field is the file's name without its last extension, e.g.
			// /sdcard/a.b.jpg gives "a.b". A name with no dot makes lastIndexOf return -1 and
			// substring throw, which is caught and yields null before any request is sent; a null
			// path fails the same way at new File.
			File fileF = new File(file);
			String fileName = fileF.getName().substring(0,
					fileF.getName().lastIndexOf("."));
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("filename", fileName);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			// The same path is attached as the icon file part, and the reply is parsed by
			// ImageInfo.ICON_BUILDER.
			requestParams.addFile("icon", new File(file), null, null);
			result = ApiClient.executeRequest(context,
					requestParams, ImageInfo.ICON_BUILDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Lists the given user's addresses with UserAddress.JSON_PARSER; the save, update and
	 * set-default calls use the same parser.
	 */
	public static RequestResult getUserAddressList(Context context, String uid) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(userAddressListUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context,
					requestParams, UserAddress.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The consignee and consigneeTel arguments go out as name and tel, and the boolean isDefault
	 * is sent as 1 or 0.
	 */
	public static RequestResult saveUserAddress(Context context, String uid,
			String consignee, String consigneeTel, String province,
			String city, String area, String address, boolean isDefault) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(saveUserAddressUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("name", consignee);
			param.put("tel", consigneeTel);
			param.put("province", province);
			param.put("city", city);
			param.put("area", area);
			param.put("address", address);
			param.put("is_default", isDefault ? 1 : 0);

			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context,
					requestParams, UserAddress.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same body as saveUserAddress plus address_id, posted to the update endpoint.
	 */
	public static RequestResult updateUserAddress(Context context, String uid,
			String addressId, String consignee, String consigneeTel,
			String province, String city, String area, String address,
			boolean isDefault) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(updateUserAddressUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("address_id", addressId);
			param.put("name", consignee);
			param.put("tel", consigneeTel);
			param.put("province", province);
			param.put("city", city);
			param.put("area", area);
			param.put("address", address);
			param.put("is_default", isDefault ? 1 : 0);

			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context,
					requestParams, UserAddress.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reuses the update endpoint with only uid, address_id and is_default, so none of the other
	 * address fields are in the body.
	 */
	public static RequestResult setDefaultAddress(Context context, String uid,
			String addressId, boolean isDefault) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(updateUserAddressUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("address_id", addressId);
			param.put("is_default", isDefault ? 1 : 0);

			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context,
					requestParams, UserAddress.JSON_PARSER);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Removes one address for the given uid; no response parser is passed.
	 */
	public static RequestResult deleteUserAddress(Context context, String uid,
			String addressId) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(deleteUserAddressUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("address_id", addressId);

			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequestDefault(context,
					requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches page info for the given uid, parsed through UserPageInfo.jsonCreator.
	 */
	public static RequestResult getMyPageInfo(Context context, String uid) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(myPageInfoUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, UserPageInfo.jsonCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Posts the feedback content with the given uid and no response parser.
	 */
	public static RequestResult saveFeedback(Context context, String uid,
			String content) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(feedbackUrl);
			JSONObject param = new JSONObject();
			param.put("uid", uid);
			param.put("content", content);
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context,
					requestParams, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
  //获取最新版本
	public static void getLatestVersionAsync(Context context, Handler hander,
			ResultCallback resultCallback) {
		// The body is an empty JSONObject, as in getLatestVersion, and the work is handed to
		// executeRequestAsync with the Handler and callback. Nothing is returned; if building the
		// request throws, the exception is only printed and the callback is never handed over.
		try {
			String url = ApiClient.toApiUrl(latestVersionUrl);
			JSONObject param = new JSONObject();
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			ApiClient.executeRequestAsync(context, requestParams,
					UpdateInfo.jsonCreator, hander, resultCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the RequestResult directly instead of going through a callback, with the same empty
	 * body and UpdateInfo.jsonCreator parser as the async form.
	 */
	public static RequestResult getLatestVersion(Context context) {
		RequestResult result = null;
		try {
			String url = ApiClient.toApiUrl(latestVersionUrl);
			JSONObject param = new JSONObject();
			RequestParams requestParams = new RequestParams(url);
			requestParams.setJsonBody(param);
			result = ApiClient.executeRequest(context, requestParams,
					UpdateInfo.jsonCreator);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
