/*
 * Wraps two shared OkHttp clients: a default one with 20 s connect and 60 s read timeouts, and a
 * slower one used only for raw posts. Every request passes through applyParams, which turns the
 * params map into request headers and then appends the extra headers, so the parameters travel as
 * headers and not in the query string. The synchronous helpers execute a request and return its
 * body as bytes, a string, a stream or a file. buildBody chooses between a multipart, form, single
 * binary, JSON or single file body from a RequestParams. enqueueWithProgress lets a
 * HttpConnector2.ConnectorCallback answer from the cache before the network call is queued.
 */
package http2;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import hk.taldazo.common.tool.EncryptTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 封装OkHttpClient
 */
public class HttpClientUtils2 {

    private static final String TAG = "OKHttpClientUtils";

    /** Global client instance. */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Second client with longer timeouts (30 s connect, 120 s read, set in the static block); only
     * postRaw uses it, so postText, postFile, postForm and postMultipart all run on it.
     */
    private static final OkHttpClient slowClient = new OkHttpClient();

    /**
     * Headers most recently built by buildHeaders, shared across all threads; volatile so that a
     * write made on one request thread is seen by the next reader.
     */
    private static volatile Headers cachedHeaders = null;

    /** Body types: text parts, binary data and files, form data, and JSON. */
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    /**
     * FORM is also the type given to postText's entity and to a single raw byte-array body in
     * buildBody, whatever those bytes hold.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    /**
     * Used only for unencrypted JSON sent as the whole body; inside a multipart request the JSON
     * part is sent as TEXT instead.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Sets HTTP timeouts and the default cookie manager. */
    static {
        // Timeouts, then the default auto-cookie manager.
        client.setConnectTimeout(20L, TimeUnit.SECONDS);
        // The read timeout bounds each wait between reads, so a slow but steady download can take
        // longer than 60 seconds in total.
        client.setReadTimeout(60L, TimeUnit.SECONDS);
        
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // The manager is installed as the process-wide default before client is given it, so any
        // other code that uses CookieHandler.getDefault() shares the same cookie store; ACCEPT_ALL
        // keeps cookies from every host.
        CookieHandler.setDefault(cookieManager);
        client.setCookieHandler(CookieHandler.getDefault());
        
        slowClient.setConnectTimeout(30L, TimeUnit.SECONDS);
        slowClient.setReadTimeout(120L, TimeUnit.SECONDS);
    }

    /**
     * Returns a TLS socket factory that uses the system default trust managers.
     */
    private static SSLSocketFactory createSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc;
        sc = SSLContext.getInstance("TLS");
        // Null arguments make SSLContext use the installed providers' default key managers, trust
        // managers and random source.
        sc.init(null, null, null);
        return sc.getSocketFactory();
    }

    /** Applies the params as headers, then adds the extra headers. */
    private static void applyParams(Request.Builder builder, Map<String, String> params, Map<String, String> headers) {
        // A null or empty params map leaves the builder's headers untouched; otherwise
        // headers(...) replaces every header already on the builder, which is why the extra
        // headers must be added after it.
        if(params != null && params.size()>0){
        	Headers headers2 = buildHeaders(params);
        	builder.headers(headers2);
        }
        
        if(headers!=null){
        	for (Map.Entry<String, String> entry : headers.entrySet()) {
        		// addHeader appends, so a name present in both maps is sent twice rather than
        		// overwritten.
        		builder.addHeader(entry.getKey(), entry.getValue());
			}
        }
    }
    
    /** Builds headers from the map on every call and records them as the latest cached headers. */
    private static Headers buildHeaders(Map<String, String> params) {
    	Map<String, String> urlParams = params;
    	Headers result = cachedHeaders;
    	if(urlParams!=null){
            Headers.Builder builder = new Headers.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
            	builder.add(entry.getKey(), entry.getValue());
            }
            result = builder.build();
            // Publishes the new headers for later calls with a null map; when callers run
            // concurrently, the last write wins.
            cachedHeaders = result;
    	}
		// Returns the last cached headers, possibly null, when params is null.
		return result;
    }

    /** Applies the url params and headers of the request. */
    private static void applyRequest(Request.Builder req, RequestParams request) {
        // The url params become applyParams' params argument and so end up as headers; the
        // request's own headers follow as the extra headers.
        Map<String, String> urlParams = request.getUrlParams();
        Map<String, String> headers = request.getHeaders();
        applyParams(req, urlParams, headers);
    }

    /** Executes the request on the default client and returns the response body. */
    private static ResponseBody execute(String url, Map<String, String> params, Map<String, String> headers)
            throws IOException {
        // No method is set, so OkHttp builds a GET.
        Request.Builder req = new Request.Builder().url(url);
        applyParams(req, params, headers);

        Request request = req.build();
        // The status code is not checked, so an error response's body is returned just like a
        // successful one; the body stays open until the caller reads or closes it.
        return client.newCall(request).execute().body();
    }

    /**
     * Returns the response body as bytes, and throws IOException upon errors.
     */
    public static byte[] getBytes(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        // bytes() reads the whole body into memory and closes it.
        return execute(url, params, headers).bytes();
    }

    /**
     * Returns the response body as a string, and throws IOException upon errors.
     */
    public static String getString(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        return execute(url, params, headers).string();
    }

    /**
     * Returns the response body as a stream, and throws IOException upon errors.
     */
    public static InputStream getStream(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        // The caller owns the returned stream and must close it to release the connection.
        return execute(url, params, headers).byteStream();
    }

    /** Downloads to a file. Returns the number of bytes. */
    public static int downloadToFile(String url, Map<String, String> params, Map<String, String> headers, String filePath)
            throws IOException {
        return downloadWithProgress(url, params, headers, filePath, null);
    }

    /**
     * Downloads to a file, reporting the progress. Returns the number of bytes.
     */
    public static int downloadWithProgress(String url, Map<String, String> params, Map<String, String> headers, String filePath,
            final ProgressListener progress) throws IOException {
        ResponseBody body = execute(url, params, headers);
        // A body that reports a length of zero writes no file and returns 0; a body of unknown
        // length is read to its end.
        long total = body.contentLength();
        int count = 0;
        if (total != 0) {
            InputStream is = body.byteStream();
            if (is != null) {
                // FileOutputStream creates or truncates filePath; the file is opened only for a
                // non-empty body, so a zero-length reply leaves any existing file untouched.
                FileOutputStream fos = new FileOutputStream(filePath);
                if (progress != null) {
                    // With an unknown length, contentLength() returns -1, so every onProgress call
                    // receives -1 as the total.
                    progress.onProgress(0, total);
                }
                byte[] buf = new byte[2048];
                int lastCount;
                // read returns -1 at the end of the stream, which ends the loop. Example: a
                // 5000-byte body whose reads fill the buffer reports 0/5000, 2048/5000, 4096/5000
                // and 5000/5000.
                while ((lastCount = is.read(buf)) > 0) {
                    count += lastCount;
                    fos.write(buf, 0, lastCount);
                    if (progress != null) {
                        progress.onProgress(count, total);
                    }
                }
                fos.close();
                is.close();
            }
        }
        body.close();
        // count is the number of bytes actually written, which can differ from the advertised
        // length.
        return count;
    }

    private static String postRaw(String url, Map<String, String> params, Map<String, String> headers, RequestBody body)
            throws IOException {
        Request.Builder req = new Request.Builder().post(body).url(url);
        applyParams(req, params, headers);

        Request request = req.build();
        // Runs on slowClient and reads the whole reply into a string, which closes the body; the
        // status code is not checked.
        return slowClient.newCall(request).execute().body().string();
    }

    public static String postText(String url, Map<String, String> params, Map<String, String> headers, String entity) throws IOException {
        RequestBody body = RequestBody.create(FORM, "");
        // An empty or null entity yields an empty body.
        if (!TextUtils.isEmpty(entity)) {
            // The entity goes out verbatim under the form media type; it is not URL-encoded here,
            // so any encoding is up to the caller.
            body = RequestBody.create(FORM, entity);
        }
        return postRaw(url, params, headers, body);
    }
    
    public static String postFile(String url, Map<String, String> params, Map<String, String> headers, File file, String fileName) throws IOException {
        RequestBody body = RequestBody.create(STREAM, new byte[0]);
        // A null file yields an empty body.
        if (file != null) {
            // The whole file becomes the body and is streamed with the octet-stream type.
            body = RequestBody.create(STREAM, file);
        }
        return postRaw(url, params, headers, body);
    }

    /** Completes synchronously, and throws IOException upon errors. */
    public static byte[] requestBytes(RequestParams request, ProgressListener progress)
            throws IOException {
        Request.Builder req = new Request.Builder().url(request.getUrl());
        applyRequest(req, request);
        // buildBody never returns null, so every request built here is a POST, even when the
        // request holds no body data.
        RequestBody body = buildBody(request, progress);
        req.post(body);

        Request okReq = req.build();
        // Runs on the default client, not slowClient, so the 60-second read timeout applies;
        // requestStringWithProgress does the same.
        return client.newCall(okReq).execute().body().bytes();
    }

    /** Completes synchronously, and throws IOException upon errors. */
    public static String requestString(RequestParams request) throws IOException {
        return requestStringWithProgress(request, null);
    }

    /** Completes synchronously, and throws IOException upon errors. */
    public static String requestStringWithProgress(RequestParams request, ProgressListener progress)
            throws IOException {
        Request.Builder req = new Request.Builder().url(request.getUrl());
        applyRequest(req, request);
        RequestBody body = buildBody(request, progress);
        req.post(body);

        Request okReq = req.build();
        return client.newCall(okReq).execute().body().string();
    }

    public static void enqueue(Context context, RequestParams request, Callback callback) {
        // Unlike the other RequestParams methods, this sends a GET: no body is built, so form,
        // JSON, byte and file params are ignored.
        Request.Builder req = new Request.Builder().url(request.getUrl());
        applyRequest(req, request);
        Request okReq = req.build();
        // OkHttp invokes the callback on its own worker thread, not on the caller's thread.
        client.newCall(okReq).enqueue(callback);
    }

    public static void enqueueWithProgress(Context context, RequestParams request,
            ProgressListener progress, Callback callback) {
        Request.Builder req = new Request.Builder().url(request.getUrl());
        applyRequest(req, request);
        RequestBody body = buildBody(request, progress);
        req.post(body);

        Request okReq = req.build();
        // A ConnectorCallback reads the cache first; when that answers, the network is not called.
        if (callback instanceof HttpConnector2.ConnectorCallback && ((HttpConnector2.ConnectorCallback) callback).answeredFromCache(okReq)) {
            return;
        }
        // Reached when caching is off, when the cache missed, or when skipNetwork is false; in the
        // last case a cached result has already been delivered, and the network reply will be
        // delivered a second time.
        client.newCall(okReq).enqueue(callback);
    }

    /**
     * Chooses the body shape from isMultipart(), then from the first non-empty source in the order
     * form params, byte params, JSON, files. Outside multipart, isMultipart guarantees that at
     * most one of bytes, JSON and files is set, and none of them together with form params, so the
     * loops that break after one entry take the only entry there is.
     */
    private static RequestBody buildBody(RequestParams request, ProgressListener progress) {
        RequestBody body = null;
        if(request.isMultipart()){
        	// No multipart type is set, so the builder's default applies; parts appear in the
        	// order they are added: form, bytes, JSON, files.
        	MultipartBuilder multipartBuilder = new MultipartBuilder();
        	if(request.getFormParams()!=null && request.getFormParams().size()>0){
            	StringBuilder sb = new StringBuilder();
            	for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(entry.getKey());
                    sb.append("=");
                    // Only values are URL-encoded, using the platform default charset; keys are
                    // appended as given, and fields follow the map's iteration order. Example: {q:
                    // "a b"} becomes q=a+b.
                    sb.append(java.net.URLEncoder.encode(entry.getValue()));
				}
                // All form params go into one urlencoded part with no form-data name, not one part
                // per field.
                body = RequestBody.create(FORM, sb.toString());
                multipartBuilder.addPart(body);
        	}
        	if(request.getByteParams()!=null && request.getByteParams().size()>0){
            	for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
            		// Each byte array becomes a binary part named by its map key.
            		RequestBody bodyPart = RequestBody.create(STREAM, entry.getValue());
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getKey(), bodyPart);
				}
        	}
        	if(request.getJsonBody() != null){
        		String content = request.getJsonBody().toString();
        		MediaType mediaType = TEXT;
        		if(request.isEncrypted()){
        			mediaType = STREAM;
                    // getBytes() encodes with the platform default charset.
                    byte[] bs = content.getBytes();
                    // The array sent is bs itself after this call, so the part holds whatever
                    // EncryptTool.encrypt leaves in it.
                    EncryptTool.encrypt(bs);
                    body = RequestBody.create(mediaType, bs);
                    // Encrypted JSON goes as a binary form-data part named param with a file name;
                    // plain JSON goes as a TEXT part named param without one.
                    multipartBuilder.addFormDataPart("param", "param", body);
        		}else{
                    body = RequestBody.create(mediaType, content);
                    multipartBuilder.addFormDataPart("param", null, body);
        		}
        	}
        	if(request.getFiles()!=null){
        		for (Map.Entry<String, RequestParams.FileEntry> entry : request.getFiles().entrySet()) {
        			RequestParams.FileEntry fileEntry = entry.getValue();
                    // An unparsable contentType makes MediaType.parse return null, which gives the
                    // part no content type.
                    MediaType mediaType = (fileEntry.contentType==null ? STREAM : MediaType.parse(fileEntry.contentType));
                    // The part's file name is the file's own name.
                    String fileName = fileEntry.file.getName();
                    body = RequestBody.create(mediaType, fileEntry.file);
                    multipartBuilder.addFormDataPart(entry.getKey(), fileName, body);
        		}
        	}
        	body = multipartBuilder.build();
        }else if(request.getFormParams()!=null && request.getFormParams().size()>0){
        	StringBuilder sb = new StringBuilder();
        	for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(java.net.URLEncoder.encode(entry.getValue()));
			}
            body = RequestBody.create(FORM, sb.toString());
        }else if(request.getByteParams()!=null && request.getByteParams().size()>0){
        	for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
                // The single byte array is sent raw as the whole body, labelled with the form
                // media type.
                body = RequestBody.create(FORM, entry.getValue());
                break;
			}
        }else if(request.getJsonBody() != null){
        	String content = request.getJsonBody().toString();
        	if(request.isEncrypted()){
                // Encrypted the same way as in the multipart case, but here the bytes become the
                // whole body.
                byte[] bs = content.getBytes();
                EncryptTool.encrypt(bs);
                body = RequestBody.create(STREAM, bs);
        	}else{
                body = RequestBody.create(JSON, content);
        	}
        }else if(request.getFiles()!=null){
        	for (Map.Entry<String, RequestParams.FileEntry> entry : request.getFiles().entrySet()) {
        		RequestParams.FileEntry fileEntry = entry.getValue();
                // The one file is sent as the whole body with the octet-stream type, regardless of
                // the entry's contentType.
                body = RequestBody.create(STREAM, fileEntry.file);
                break;
			}
        }
		if (body == null) {
			// When there is nothing to send, the result is still an empty body with no content
			// type, so callers can always post it.
			body = RequestBody.create(null, new byte[0]);
		}
		return body;
	}

    /** Connects by HTTP POST, and throws IOException upon errors. */
    public static String postForm(String serverUrl, Map<String, String> params, Map<String, Object> urlParams)
            throws IOException {
        // Sends the same multipart body as postMultipart, without a progress listener.
        return postMultipart(serverUrl, params, urlParams, null);
    }

    /**
     * Connects by HTTP POST multipart, and throws IOException upon errors.
     */
    public static String postMultipart(String serverUrl, Map<String, String> params, Map<String, Object> urlParams,
            final ProgressListener progress) throws IOException {
    	MultipartBuilder multipartBuilder = new MultipartBuilder();
        // urlParams must not be null. Strings become TEXT parts without a file name; byte arrays
        // and files become octet-stream parts whose file name is the key; values of any other
        // type, including null, are skipped.
        for (String key : urlParams.keySet()) { // 加入参数
            Object obj = urlParams.get(key);
            if (obj instanceof String) {
                String value = (String) obj;
                RequestBody body = RequestBody.create(TEXT, value);
                multipartBuilder.addFormDataPart(key, null, body);
            } else if (obj instanceof byte[]) {
                byte[] value = (byte[]) obj;
                RequestBody body = RequestBody.create(STREAM, value);
                multipartBuilder.addFormDataPart(key, key, body);
            } else if (obj instanceof File) {
                File value = (File) obj;
                RequestBody body = RequestBody.create(STREAM, value);
                multipartBuilder.addFormDataPart(key, key, body);
            }
        }
        RequestBody body = multipartBuilder.build();
        
        // params go out as headers through postRaw on the slow client; no extra headers are added.
        return postRaw(serverUrl, params, null, body);
    }
}
