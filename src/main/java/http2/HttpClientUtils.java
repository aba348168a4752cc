/*
 * Static entry points that turn URLs, maps and RequestParams into HTTP calls on one of two shared
 * HttpClientHolder instances. Most calls go to the default holder; the RequestParams-based methods
 * switch to the second holder whenever the params report isUseCache. buildEntity decides the
 * request body from RequestParams: multipart when an upload listener is given or multipart is
 * requested, otherwise a single urlencoded, byte, JSON or file body. Errors while building a body
 * are printed and yield null.
 */
package http2;

import android.content.Context;

import hk.taldazo.common.tool.EncryptTool;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * HttpClient utility accept <code>RequestParams</code> and tread misc response results.
 */
@Deprecated
public class HttpClientUtils {
	private static final String TAG = "HttpClientUtils";
	
	private static final HttpClientHolder defaultClient = new HttpClientHolder();
	/**
	 * Constructed with 5000 and 16000; getHttpClient(true) and the isUseCache branches below
	 * select this holder.
	 */
	private static final HttpClientHolder timeoutClient = new HttpClientHolder(5000, 16000);

	private static final int MAXIMUM_POOL_SIZE;
	private static final int CORE_POOL_SIZE;
	static {
		// Pool sizes scale with the CPU count: with 4 processors the core size is 5 and the
		// maximum 9.
		int processors = Runtime.getRuntime().availableProcessors();
		CORE_POOL_SIZE = processors + 1;
		MAXIMUM_POOL_SIZE = processors * 2 + 1;
	}

	// ////////////////////////////////////////////
	// simple API
	// ////////////////////////////////////////////

	public static DefaultHttpClient getHttpClient(boolean timeout) {
		return timeout ? timeoutClient.getClient() : defaultClient.getClient();
	}

	public static byte[] getBytes2(String url, Map<String, String> urlParams) {
		return defaultClient.getBytes(url, urlParams);
	}

	public static String getString(String url, Map<String, String> urlParams) {
		return defaultClient.getString(url, urlParams);
	}

	public static InputStream getStream(String url) {
		return defaultClient.getStream(url);
	}

	public static int downloadFile(String url, String path) {
		return defaultClient.downloadFile(url, path);
	}

	/**
	 * Uses StringEntity's single-argument constructor, so the library's default charset applies;
	 * if that fails, null is returned and no request is made.
	 */
	public static String postString(String url, Map<String, String> urlParams, String content) {
		HttpEntity data = null;
		try {
			data = new StringEntity(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return defaultClient.postString(url, urlParams, data);
	}

	/**
	 * @param contentType
	 *            content type of the file
	 */
	public static String postFile(String url, Map<String, String> urlParams, File file, String contentType) {
		return defaultClient.postString(url, urlParams, new FileEntity(file, contentType));
	}

	public static String execute(RequestParams params) {
		return executeString(params, null);
	}

	public static String executeString(final RequestParams params, ProgressListener uploadCallback) {
		HttpEntity entity = buildEntity(params, uploadCallback);
		// isUseCache only picks the second holder here, not a cache lookup; both branches post the
		// built entity with the URL params.
		if (params.isUseCache()) {
			return timeoutClient.postString(params.getUrl(), params.getUrlParams(), entity);
		} else {
			return defaultClient.postString(params.getUrl(), params.getUrlParams(), entity);
		}
	}

	public static byte[] executeBytes(final RequestParams params, ProgressListener uploadCallback) {
		HttpEntity entity = buildEntity(params, uploadCallback);
		if (params.isUseCache()) {
			return timeoutClient.postBytes(params.getUrl(), params.getUrlParams(), entity);
		} else {
			return defaultClient.postBytes(params.getUrl(), params.getUrlParams(), entity);
		}
	}

	/**
	 * This overload sends no entity, only the URL and URL params, so form, byte, JSON and file
	 * params of the request are not sent.
	 */
	public static void executeAsync(Context context, RequestParams params, ResponseHandler callback) {
		if (params.isUseCache()) {
			timeoutClient.executeAsync(context, params.getUrl(), params.getUrlParams(), callback);
		} else {
			defaultClient.executeAsync(context, params.getUrl(), params.getUrlParams(), callback);
		}
	}

	public static void executeAsync(Context context, RequestParams params, ProgressListener uploadCallback, ResponseHandler callback) {
		HttpEntity entity = buildEntity(params, uploadCallback);
		if (params.isUseCache()) {
			timeoutClient.executeAsync(context, params.getUrl(), params.getUrlParams(), entity, callback);
		} else {
			defaultClient.executeAsync(context, params.getUrl(), params.getUrlParams(), entity, callback);
		}
	}

	private static HttpEntity buildEntity(RequestParams params, ProgressListener uploadCallback) {
		HttpEntity entity = null;
		// Multipart path: every form text, every byte param, the JSON body under the part name
		// "param" and every file are added to one entity, in that order.
		if (uploadCallback != null || params.isMultipart()) {
			MultipartEntity data = new MultipartEntity(uploadCallback);
			if (params.getFormParams() != null) {
				Map<String, String> texts = params.getFormParams();
				for (Map.Entry<String, String> t : texts.entrySet()) {
					data.addText(t.getKey(), t.getValue());
				}
			}
			if (params.getByteParams() != null) {
				Map<String, byte[]> bytes = params.getByteParams();
				for (Map.Entry<String, byte[]> t : bytes.entrySet()) {
					data.addBytes(t.getKey(), t.getValue());
				}
			}
			if (params.getJsonBody() != null) {
				String jsonText = params.getJsonBody().toString();
				byte[] bytes = jsonText.getBytes();
				// The JSON bytes are passed to EncryptTool.encrypt and the same array is then
				// added as the part.
				if (params.isEncrypted()) {
					EncryptTool.encrypt(bytes);
				}
				data.addBytes("param", bytes);
			}
			if (params.getFiles() != null) {
				Map<String, RequestParams.FileEntry> files = params.getFiles();
				for (Map.Entry<String, RequestParams.FileEntry> t : files.entrySet()) {
					RequestParams.FileEntry file = t.getValue();
					data.addFile(t.getKey(), file.file, file.fileName, file.contentType);
				}
			}
			entity = data;

		} else {

			// Single-body path: the first source present wins, checked as form params, then byte
			// params, then JSON, then files; an empty map of byte params or files falls through to
			// the next source, and with none set the entity stays null.
			if (params.getFormParams() != null) {

				// x-www-form-urlencoded
				Map<String, String> formParams = params.getFormParams();
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> t : formParams.entrySet()) {
					data.add(new BasicNameValuePair(t.getKey(), t.getValue()));
				}
				try {
					// If UTF-8 were rejected, the exception is printed and null is returned as the
					// entity.
					entity = new UrlEncodedFormEntity(data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {

				if (params.getByteParams() != null) {
					// only use the first one
					Map<String, byte[]> byteParams = params.getByteParams();
					// Returns on the first entry the map iterates, so with several byte params the
					// one sent depends on the map's iteration order.
					for (Map.Entry<String, byte[]> t : byteParams.entrySet()) {
						return new ByteArrayEntity(t.getValue());
					}
				}

				if (params.getJsonBody() != null) {
					String jsonText = params.getJsonBody().toString();
					// Encrypted JSON goes out as raw bytes; plain JSON goes out as a UTF-8 string
					// entity.
					if (params.isEncrypted()) {
						byte[] bytes = jsonText.getBytes();
						EncryptTool.encrypt(bytes);
						return new ByteArrayEntity(bytes);
					}
					return new StringEntity(jsonText, "UTF-8");
				}

				if (params.getFiles() != null) {
					// only use the first one
					Map<String, RequestParams.FileEntry> fileParams = params.getFiles();
					for (Map.Entry<String, RequestParams.FileEntry> t : fileParams.entrySet()) {
						RequestParams.FileEntry param = t.getValue();
						// The entry's content type is passed to FileEntity.
						return new FileEntity(param.file, param.contentType);
					}
				}
			}
		}
		return entity;
	}

	/**
	 * @param data
	 *            key is param name, value is String, byte[] or File
	 */
	public static String postParams(String url, Map<String, String> urlParams, Map<String, Object> data) {
		return postParams(url, urlParams, data, null);
	}

	/**
	 * @param data
	 *            key is param name, value is String, byte[] or File
	 * @param progress
	 *            notified of the upload progress
	 */
	public static String postParams(String url, Map<String, String> urlParams, Map<String, Object> data, ProgressListener progress) {
		// Each value is added by its runtime type; values that are not String, byte[] or File,
		// including null, are skipped without error.
		MultipartEntity httpEntity = new MultipartEntity(progress);
		Set<String> keys = data.keySet();
		for (String key : keys) {
			Object object = data.get(key);
			if (object instanceof String) {
				httpEntity.addText(key, (String) object);

			} else if (object instanceof byte[]) {
				httpEntity.addBytes(key, (byte[]) object);

			} else if (object instanceof File) {
				httpEntity.addFile(key, (File) object);
			}
		}
		return defaultClient.postString(url, urlParams, httpEntity);
	}

}
