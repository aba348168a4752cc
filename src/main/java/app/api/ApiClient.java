/*
 * Builds server URLs and sends requests to them, adding the same device values and session values
 * to each request before handing it to HttpConnector2. Most execute methods first call
 * applyCommonParams, which sets URL parameters from buildCommonHeaders and headers from the shared
 * sessionParams map. They then run the request and pass the result's error number to ErrnoHandler.
 * The executeRequestWithHeaders methods attach the same two maps but skip applyCommonParams, so
 * they send whatever sessionParams last held. Async methods wrap the caller's callback through
 * ErrnoHandler.wrapCallback, and handleResult turns a failed result into a toast.
 */
package app.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.session.UserSession;

import app.util.AppUtils;

import app.util2.CacheDirUtil;
import app.util2.DeviceInfo;
import app.util2.ToastUtil;

import com.garnevex.chop.R;
import com.garnevex.chop.service.MiPushHelper;

import http2.CacheManager;
import http2.HttpClientUtils2;
import http2.HttpConnector2;
import http2.JsonParser;
import http2.ProgressListener;
import http2.RequestParams;
import http2.RequestResult;
import http2.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

public class ApiClient {

	static final String TAG = ApiClient.class.getSimpleName();

	/**
	 * All four bases read the same system property, chop.server. When it is set, its value
	 * replaces every base, so API, image and web URLs share one host and the http and https API
	 * bases become equal.
	 */
	private static final String API_HTTP_BASE = System.getProperty("chop.server", "http://api.partsapp.example");
	private static final String API_HTTPS_BASE = System.getProperty("chop.server", "https://api.partsapp.example");

	private static final String IMAGE_BASE = System.getProperty("chop.server", "http://img.partsapp.example");
	private static final String WEB_BASE = System.getProperty("chop.server", "http://www.partsapp.example");

	/**
	 * Set as the parse key on every request by applyCommonParams. The Default methods and the
	 * cached reads also pass it as the response key.
	 */
	private static final String DATA_KEY = "data";

	private static final String APP_KEY = "PartsApp";

	/**
	 * The path is appended with no separator added, so "/CCW/x.do" yields the https base followed
	 * by "/CCW/x.do". Callers of toApiUrl always get the https base.
	 */
	public static String toApiUrl(String path) {
		return toHttpsApiUrl(path);
	}

	public static String toHttpsApiUrl(String path) {
		return API_HTTPS_BASE.concat(path);
	}

	public static String toImageUrl(String path) {
		return IMAGE_BASE.concat(path);
	}

	public static String toWebUrl(String path) {
		return WEB_BASE.concat(path);
	}

	/**
	 * 请求参数
	 */
	private static final Map<String, String> commonHeaders = new HashMap<String, String>();
	/**
	 * Holds the session values sent as request headers. It is shared by all requests and written
	 * on each applyCommonParams call; as a ConcurrentHashMap it tolerates puts from concurrent
	 * callers.
	 */
	private static final Map<String, String> sessionParams = new ConcurrentHashMap<String, String>();

	/**
	 * Fills commonHeaders on first use and returns the same map on later calls; the non-empty
	 * check skips the lock once the map is filled. The values are read only once, so they stay
	 * fixed for the life of the process.
	 */
	public static Map<String, String> buildCommonHeaders(Context context) {
		if (!commonHeaders.isEmpty()) {
			return commonHeaders;
		}
		synchronized (commonHeaders) {
			commonHeaders.put("appkey", APP_KEY);
			commonHeaders.put("devicetype", "Android");
			String deviceId = DeviceInfo.getDeviceId(context);
			String macAddress = DeviceInfo.getMacAddress(context);
			if (macAddress != null) {
				macAddress = macAddress.replace(":", "");
			} else {
				macAddress = "";
			}
			// A non-empty device ID replaces the MAC. Otherwise the MAC is sent without colons,
			// e.g. "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". A null MAC with no device ID gives
			// an empty deviceid.
			if (!TextUtils.isEmpty(deviceId)) {
				macAddress = deviceId;
			}
			commonHeaders.put("deviceid", macAddress);
			commonHeaders.put("devicename", Build.MODEL);
			commonHeaders.put("osversion", Build.VERSION.RELEASE);
			String appversion = ToastUtil.getAppVersion(context);
			commonHeaders.put("appversion", appversion);
			commonHeaders.put("marketid", AppUtils.getChannel(context));
			commonHeaders.put("protocol", "1");
			// The user agent ends with the same identifier chosen for deviceid.
			commonHeaders.put("user-agent",
					"PartsApp/" + appversion + " " + Build.MODEL + "/"
							+ macAddress);
			return commonHeaders;
		}
	}

	/**
	 * The context is unused. The method returns the live shared map, so the headers-only variants
	 * see the values left by the most recent applyCommonParams call.
	 */
	static Map<String, String> getSessionParams(Context context) {
		return sessionParams;
	}

	/**
	 * Sets the flags, URL parameters and parse key on params, and refreshes the language, token
	 * and push ID in sessionParams before attaching it as headers. This makes each request sent
	 * through here carry the current locale and login state.
	 */
	private static void applyCommonParams(Context context, RequestParams params)
			throws JSONException {
		params.setPlain(false);
		params.setEncrypted(false);

		params.setUrlParams(buildCommonHeaders(context));

		// Only a GB or US country selects EN. Any other locale, such as en_AU or one with no
		// country, sends CN.
		boolean englishLocale = isEnglishLocale(context);
		if (englishLocale) {
			sessionParams.put("language", "EN");
		} else {
			sessionParams.put("language", "CN");
		}

		// The token is written only when it changed and is removed when no user key exists, so
		// after logout later requests no longer send the old authtoken.
		String userkey = UserSession.getUserKey(context);
		if (userkey != null) {
			if (!userkey.equals(sessionParams.get("authtoken"))) {
				sessionParams.put("authtoken", userkey);
			}
		} else {
			sessionParams.remove("authtoken");
		}
		// The push registration ID is looked up only while devicetoken is absent. A null ID leaves
		// the key out and is retried on the next call, and a stored ID is never refreshed here.
		if (!sessionParams.containsKey("devicetoken")) {
			String regId = MiPushHelper.getRegId(context);
			if (regId != null) {
				sessionParams.put("devicetoken", regId);
			}
		}

		params.setHeaders(sessionParams);
		params.setParseKey(DATA_KEY);
	}

	/**
	 * 上传文件
	 */
	public static int uploadFile(Context context, String url, String filePath)
			throws IOException {
		// Sends only the common headers, with no session values. It returns the int from
		// HttpClientUtils2.downloadToFile and lets IOException reach the caller.
		return HttpClientUtils2.downloadToFile(url,
				buildCommonHeaders(context), null, filePath);
	}

	public static int uploadFileWithProgress(Context context, String url,
			String filePath, ProgressListener progressListener)
			throws IOException {
		// Same call shape as uploadFile, with progressListener passed through.
		return HttpClientUtils2.downloadWithProgress(url,
				buildCommonHeaders(context), null, filePath, progressListener);
	}

	public static void prepareUpload(Context context, String url,
			String filePath, String keyName) throws IOException {

	}

	/**
	 * 缓存
	 */
	public static String getCacheFilePath(Context context, String parentFile,
			String fileName) {
		// Joins the sub-directory path for parentFile and fileName with the platform separator;
		// "/cache/img" and "a.jpg" give "/cache/img/a.jpg". The file is neither created nor
		// checked.
		String path = CacheDirUtil
				.getSubDirPath(context, parentFile)
				+ File.separator
				+ fileName;
		return path;
	}

	private static boolean isEnglishLocale(Context context) {
		return context.getResources().getConfiguration().locale.getCountry()
				.equals("GB")
				|| context.getResources().getConfiguration().locale.getCountry()
						.equals("US");
	}

	/**
	 * A CacheManager read with DATA_KEY as the key. No common parameters or session headers are
	 * applied here.
	 */
	public static RequestResult requestData(Context context, String url,
			JsonParser<?> parser, String cacheKey) {
		return CacheManager.loadCached(context, url, parser, DATA_KEY, cacheKey);
	}

	public static RequestResult requestDataRaw(Context context, String url,
			JsonParser<?> parser, String cacheKey) {
		return CacheManager.loadCachedRaw(context, url, parser, DATA_KEY,
				cacheKey);
	}

	public static RequestResult requestDataWithKey(Context context, String url,
			JsonParser<?> parser, String key, String cacheKey) {
		return CacheManager.loadCachedRaw(context, url, parser, key, cacheKey);
	}

	/**
	 * Prepares params, sends them, then checks the error number, so an expired session logs the
	 * user out before the caller sees the result. A null result skips the check.
	 */
	public static RequestResult executeRequest(Context context,
			RequestParams params, JsonParser<?> parser) throws IOException,
			JSONException {
		applyCommonParams(context, params);
		RequestResult requestResult = HttpConnector2.request(context, params,
				parser);

		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	/**
	 * Prepares params like executeRequest, but the error number is never checked, so an
	 * expired-session result comes back without a logout.
	 */
	public static RequestResult executeRequestRaw(Context context,
			RequestParams params, JsonParser<?> parser) throws IOException,
			JSONException {
		applyCommonParams(context, params);
		return HttpConnector2.request(context, params, parser);
	}
	
	/**
	 * When flag is false, a plain request is sent. When flag is true, requestCached is used with
	 * key as its key and flag forwarded, which is always true on that path.
	 */
	public static RequestResult executeRequestWithFlag(Context context,
			RequestParams params, JsonParser<?> parser, String key, boolean flag)
			throws IOException, JSONException {

		applyCommonParams(context, params);
		RequestResult requestResult = null;

		if (!flag) {
			requestResult = HttpConnector2.request(context, params, parser);
		} else {
			requestResult = HttpConnector2.requestCached(context, params,
					parser, key, flag);
		}

		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	/**
	 * Equivalent to executeRequestForKey with "data" as the response key.
	 */
	public static RequestResult executeRequestDefault(Context context,
			RequestParams params, JsonParser<?> parser) throws IOException,
			JSONException {
		return executeRequestForKey(context, params, parser, DATA_KEY);
	}

	/**
	 * Params are prepared on the calling thread before enqueueing. wrapCallback returns null for a
	 * null callback and for any callback that is not a CacheCallback, SuccessCallback or
	 * TextCallback.
	 */
	public static void executeRequestAsync(Context context,
			RequestParams params, JsonParser<?> parser, Handler handler,
			ResultCallback callback) throws JSONException {
		applyCommonParams(context, params);
		HttpConnector2.enqueueParsed(context, params, parser, handler,
				ErrnoHandler.wrapCallback(context, callback));
	}

	public static void executeRequestAsyncForKey(Context context,
			RequestParams params, JsonParser<?> parser, String key,
			Handler handler, ResultCallback callback) throws IOException,
			JSONException {
		applyCommonParams(context, params);
		HttpConnector2.enqueueWithKey(context, params, parser, key, handler,
				ErrnoHandler.wrapCallback(context, callback));
	}

	public static void executeRequestAsyncFull(Context context,
			RequestParams params, JsonParser<?> parser, Handler handler,
			ResultCallback callback, String cacheKey, boolean useCache,
			boolean useSession) throws JSONException {
		applyCommonParams(context, params);
		HttpConnector2.enqueueCached(context, params, parser, handler,
				ErrnoHandler.wrapCallback(context, callback), cacheKey,
				useCache, useSession);
	}

	public static void executeRequestAsyncWithKeys(Context context,
			RequestParams params, JsonParser<?> parser, String key,
			Handler handler, ResultCallback callback, String cacheKey,
			boolean useCache, boolean useSession) throws JSONException {
		applyCommonParams(context, params);
		HttpConnector2.enqueueCachedWithKey(context, params, parser, key,
				handler, ErrnoHandler.wrapCallback(context, callback),
				cacheKey, useCache, useSession);
	}

	/**
	 * Attaches the common and session maps without calling applyCommonParams. The plain/encrypted
	 * flags, parse key, language, authtoken and devicetoken stay as params and sessionParams
	 * already hold them.
	 */
	public static RequestResult executeRequestWithHeaders(Context context,
			RequestParams params, JsonParser<?> parser) throws IOException,
			JSONException {
		params.setUrlParams(buildCommonHeaders(context));
		params.setHeaders(getSessionParams(context));
		RequestResult requestResult = HttpConnector2.request(context, params,
				parser);
		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	/**
	 * Cached request through the headers-only path; as in executeRequestWithHeaders, sessionParams
	 * is not refreshed first.
	 */
	public static RequestResult executeRequestWithHeadersFlag(Context context,
			RequestParams params, JsonParser<?> parser, String key, boolean flag)
			throws IOException, JSONException {
		params.setUrlParams(buildCommonHeaders(context));
		params.setHeaders(getSessionParams(context));
		RequestResult requestResult = HttpConnector2.requestCached(context,
				params, parser, key, flag);
		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	public static RequestResult executeRequestWithHeadersForKey(Context context,
			RequestParams params, JsonParser<?> parser, String key)
			throws IOException, JSONException {
		params.setUrlParams(buildCommonHeaders(context));
		params.setHeaders(getSessionParams(context));
		RequestResult requestResult = HttpConnector2.requestWithKey(context,
				params, parser, key);
		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	/**
	 * Watch the argument order: DATA_KEY becomes the response key and the caller's key becomes the
	 * cacheKey.
	 */
	public static RequestResult executeRequestDefaultFlag(Context context,
			RequestParams params, JsonParser<?> parser, String key, boolean flag)
			throws IOException, JSONException {
		return executeRequestWithKeys(context, params, parser, DATA_KEY, key,
				flag);
	}

	/**
	 * Prepares params, runs the key-based cached request, then checks the error number.
	 */
	public static RequestResult executeRequestWithKeys(Context context,
			RequestParams params, JsonParser<?> parser, String key,
			String cacheKey, boolean flag) throws IOException, JSONException {

		applyCommonParams(context, params);
		RequestResult requestResult = HttpConnector2.requestCachedWithKey(
				context, params, parser, key, cacheKey, flag);

		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	public static RequestResult executeRequestWithHeadersKeys(Context context,
			RequestParams params, JsonParser<?> parser, String key,
			String cacheKey, boolean flag) throws IOException, JSONException {
		params.setUrlParams(buildCommonHeaders(context));
		params.setHeaders(getSessionParams(context));
		RequestResult requestResult = HttpConnector2.requestCachedWithKey(
				context, params, parser, key, cacheKey, flag);
		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	/**
	 * The caller's key replaces DATA_KEY as the response key, and the error number is checked as
	 * in executeRequest.
	 */
	public static RequestResult executeRequestForKey(Context context,
			RequestParams params, JsonParser<?> parser, String key)
			throws IOException, JSONException {
		applyCommonParams(context, params);
		RequestResult requestResult = HttpConnector2.requestWithKey(context,
				params, parser, key);
		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	/**
	 * Performs the same steps as executeRequestForKey, including the error-number check.
	 */
	public static RequestResult executeRequestForKeyRaw(Context context,
			RequestParams params, JsonParser<?> parser, String key)
			throws IOException, JSONException {
		applyCommonParams(context, params);
		RequestResult requestResult = HttpConnector2.requestWithKey(context,
				params, parser, key);
		if (requestResult != null) {
			ErrnoHandler.handleErrno(context, requestResult.getErrorNo());
		}
		return requestResult;
	}

	/**
	 * Passing 0 means a null result shows the operation-failed message.
	 */
	public static void handleResult(Context context, RequestResult result) {
		handleResultWithFallback(context, result, 0);
	}

	/**
	 * A successful result does nothing. A failed result shows its own text, or the busy message
	 * when that text is empty. Only a null result uses fallbackResId, and a value of 0 or less
	 * picks the operation-failed string.
	 */
	public static void handleResultWithFallback(Context context,
			RequestResult result, int fallbackResId) {
		if (result == null || !result.isSuccess()) {
			if (result != null) {
				if (TextUtils.isEmpty(result.getText())) {
					ToastUtil.showToast(context, R.string.system_is_busy);
				} else {
					ToastUtil.showToastMessage(context, result.getText());
				}
			} else {
				ToastUtil.showToast(context,
						fallbackResId > 0 ? fallbackResId
								: R.string.operation_fail);
			}
		}
	}

	// WasteRequests asks for the same requests under these names.
	public static RequestResult requestObject(Context context,
			RequestParams params, JsonParser<?> parser) throws IOException,
			JSONException {
		// Goes through executeRequest, so the error number is checked.
		return executeRequest(context, params, parser);
	}

	public static RequestResult requestList(Context context,
			RequestParams params, JsonParser<?> parser) throws IOException,
			JSONException {
		return executeRequestDefault(context, params, parser);
	}

	public static RequestResult requestCached(Context context,
			RequestParams params, JsonParser<?> parser, String cacheKey,
			boolean flag) throws IOException, JSONException {
		// The cacheKey given here reaches requestCachedWithKey as its cacheKey, with "data" as the
		// response key.
		return executeRequestDefaultFlag(context, params, parser, cacheKey, flag);
	}

	public static RequestResult loadCached(Context context, String url,
			JsonParser<?> parser, String cacheKey) {
		// Same as requestDataRaw: a cache read with no request preparation.
		return requestDataRaw(context, url, parser, cacheKey);
	}

}
