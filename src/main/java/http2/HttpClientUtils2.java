package http2;

import android.content.Context;
import android.text.TextUtils;

import ep.ab_2;
import ep.f_2;
import ep.r_2;
import ep.u_2;
import ep.v_2;
import ep.w_2;
import ep.y_2;
import ep.z_2;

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

    /**
     * Not read by any shown code.
     */
    private static final String TAG = "OKHttpClientUtils";

    /** Global client instance. */
    private static final w_2 client = new w_2();
    /**
     * Separate client for uploads; it gets longer timeouts and no cookie handler.
     */
    private static final w_2 slowClient = new w_2();

    private static volatile r_2 cachedHeaders = null;

    /** Sets HTTP timeouts and the default cookie manager. */
    static {
        // Timeouts, then the default auto-cookie manager.
        client.a(20L, TimeUnit.SECONDS);
        // The first call sets the 20 s connect limit, this one the 60 s read limit.
        client.b(60L, TimeUnit.SECONDS);
        
        // Accepts every cookie and installs the manager process-wide, so other code using the
        // default handler shares it.
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        client.a(CookieHandler.getDefault());
        
        // Slow client: 30 s connect, 120 s read.
        slowClient.a(30L, TimeUnit.SECONDS);
        slowClient.b(120L, TimeUnit.SECONDS);
    }

    /**
     * Returns a TLS socket factory that uses the system default trust managers.
     */
    private static SSLSocketFactory createSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sc;
        // Passing nulls to init uses the default key managers, trust managers and random source.
        sc = SSLContext.getInstance("TLS");
        sc.init(null, null, null);
        return sc.getSocketFactory();
    }

    /** Applies the params as headers, then adds the extra headers. */
    private static void applyParams(y_2.a_2 builder, Map<String, String> params, Map<String, String> headers) {
        // Url params travel as request headers here, built through the shared header cache.
        if(params != null && params.size()>0){
        	r_2 headers2 = buildHeaders(params);
        	builder.a(headers2);
        }
        
        // Extra headers are added after the params, so both appear on the request.
        if(headers!=null){
        	for (Map.Entry<String, String> entry : headers.entrySet()) {
        		builder.a(entry.getKey(), entry.getValue());
			}
        }
    }
    
    /** Builds headers from the map, reusing the cached ones while the size stays the same. */
    private static r_2 buildHeaders(Map<String, String> params) {
    	Map<String, String> urlParams = params;
    	// The cache is keyed only on the entry count, so a map with different keys or values but
    	// the same size gets the earlier headers back.
    	if(cachedHeaders==null || cachedHeaders.a()!=params.size()){
            // Locks on the shared client object, which only serializes callers of this method.
            synchronized (client) {
                // Checked again under the lock so two threads that both saw a stale cache build it
                // only once.
                if(cachedHeaders==null || cachedHeaders.a()!=params.size()){
                	if(urlParams!=null){
                        r_2.a_2 builder = new r_2.a_2();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                        	builder.a(entry.getKey(), entry.getValue());
                        }
                        cachedHeaders = builder.a();
                	}
                }
            }
    	}
		// May still be null when params is null, since the size check above is skipped only for a
		// null cache.
		return cachedHeaders;
    }

    /** Applies the url params and headers of the request. */
    private static void applyRequest(y_2.a_2 req, RequestParams request) {
        Map<String, String> urlParams = request.getUrlParams();
        Map<String, String> headers = request.getHeaders();
        applyParams(req, urlParams, headers);
    }

    /** Executes the request on the default client and returns the response body. */
    private static ab_2 execute(String url, Map<String, String> params, Map<String, String> headers)
            throws IOException {
        y_2.a_2 req = new y_2.a_2().a(url);
        applyParams(req, params, headers);

        y_2 request = req.c();
        // Runs synchronously on the calling thread; on Android this must not be the main thread.
        return client.a(request).a().h();
    }

    /**
     * Returns the response body as bytes, and throws IOException upon errors.
     */
    public static byte[] getBytes(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        return execute(url, params, headers).e();
    }

    /**
     * Returns the response body as a string, and throws IOException upon errors.
     */
    public static String getString(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        return execute(url, params, headers).g();
    }

    /**
     * Returns the response body as a stream, and throws IOException upon errors.
     */
    public static InputStream getStream(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        return execute(url, params, headers).d();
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
        ab_2 body = execute(url, params, headers);
        // A body that reports a length of zero or less, such as one of unknown length, writes no
        // file and returns 0.
        long total = body.b();
        int count = 0;
        if (total > 0) {
            InputStream is = body.d();
            if (is != null) {
                // Opened only after a readable stream exists, so no empty file is created when
                // there is nothing to read.
                FileOutputStream fos = new FileOutputStream(filePath);
                if (progress != null) {
                    progress.onProgress(0, total);
                }
                byte[] buf = new byte[2048];
                int lastCount;
                // Stops on -1 at end of stream; a read of 0 would also stop the loop.
                while ((lastCount = is.read(buf)) > 0) {
                    // The count is an int, so bodies above about 2 GB would wrap it.
                    count += lastCount;
                    fos.write(buf, 0, lastCount);
                    if (progress != null) {
                        progress.onProgress(count, total);
                    }
                }
                // Reached only when every read and write succeeds; an exception leaves both
                // streams open.
                fos.close();
                is.close();
            }
        }
        return count;
    }

    private static String postRaw(String url, Map<String, String> params, Map<String, String> headers, z_2 body)
            throws IOException {
        y_2.a_2 req = new y_2.a_2().a(body).a(url);
        applyParams(req, params, headers);

        y_2 request = req.c();
        // POST requests go through the slower client, which allows 30 s to connect and 120 s to
        // read.
        return slowClient.a(request).a().h().g();
    }

    public static String postText(String url, Map<String, String> params, Map<String, String> headers, String entity) throws IOException {
        z_2 body = null;
        // An empty or null entity yields a null body.
        if (!TextUtils.isEmpty(entity)) {
            body = z_2.a(u_2.d, entity);
        }
        return postRaw(url, params, headers, body);
    }
    
    public static String postFile(String url, Map<String, String> params, Map<String, String> headers, File file, String fileName) throws IOException {
        z_2 body = null;
        // A null file yields a null body.
        if (file != null) {
            body = z_2.a(u_2.c, file);
        }
        return postRaw(url, params, headers, body);
    }

    /** Completes synchronously, and throws IOException upon errors. */
    public static byte[] requestBytes(RequestParams request, ProgressListener progress)
            throws IOException {
        // Same flow as requestStringWithProgress, but returns raw bytes.
        y_2.a_2 req = new y_2.a_2().a(request.getUrl());
        applyRequest(req, request);
        z_2 body = buildBody(request, progress);
        req.a(body);

        y_2 okReq = req.c();
        return client.a(okReq).a().h().e();
    }

    /** Completes synchronously, and throws IOException upon errors. */
    public static String requestString(RequestParams request) throws IOException {
        return requestStringWithProgress(request, null);
    }

    /** Completes synchronously, and throws IOException upon errors. */
    public static String requestStringWithProgress(RequestParams request, ProgressListener progress)
            throws IOException {
        y_2.a_2 req = new y_2.a_2().a(request.getUrl());
        applyRequest(req, request);
        z_2 body = buildBody(request, progress);
        req.a(body);

        y_2 okReq = req.c();
        return client.a(okReq).a().h().g();
    }

    public static void enqueue(Context context, RequestParams request, f_2 callback) {
        y_2.a_2 req = new y_2.a_2().a(request.getUrl());
        // No body is built, so form, json and file parts of the request are not sent.
        applyRequest(req, request);
        y_2 okReq = req.c();
        client.a(okReq).a(callback);
    }

    public static void enqueueWithProgress(Context context, RequestParams request,
            ProgressListener progress, f_2 callback) {
        y_2.a_2 req = new y_2.a_2().a(request.getUrl());
        applyRequest(req, request);
        z_2 body = buildBody(request, progress);
        req.a(body);

        y_2 okReq = req.c();
        client.a(okReq).a(callback);
    }

    /**
     * Multipart is chosen by request.isMultipart; otherwise only the first non-empty kind is used,
     * in the order form, bytes, json, files.
     */
    private static z_2 buildBody(RequestParams request, ProgressListener progress) {
        z_2 body = null;
        if(request.isMultipart()){
        	v_2 multipartBuilder = new v_2();
        	// The form pairs are joined into one url-encoded part, e.g. {a=1,b=x y} gives
        	// "a=1&b=x+y".
        	if(request.getFormParams()!=null && request.getFormParams().size()>0){
            	StringBuilder sb = new StringBuilder();
            	for (Map.Entry<String, String> entry : request.getFormParams().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(entry.getKey());
                    sb.append("=");
                    // Encodes with the platform default charset; keys are added without encoding.
                    sb.append(java.net.URLEncoder.encode(entry.getValue()));
				}
                body = z_2.a(u_2.d, sb.toString());
                multipartBuilder.a(body);
        	}
        	if(request.getByteParams()!=null && request.getByteParams().size()>0){
            	for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
            		// Each byte array becomes an unnamed part; the map keys are not sent.
            		z_2 bodyPart = z_2.a(u_2.d, entry.getValue());
                    multipartBuilder.a(bodyPart);
				}
        	}
        	if(request.getJsonBody() != null){
        		String content = request.getJsonBody().toString();
        		u_2 mediaType = u_2.b;
        		if(request.isEncrypted()){
        			mediaType = u_2.c;
                    byte[] bs = content.getBytes();
                    EncryptTool.encrypt(bs);
                    body = z_2.a(mediaType, bs);
                    // Encrypted json is sent as a named file part "param" after encrypting the
                    // byte array in place.
                    multipartBuilder.a("param", "param", body);
        		}else{
                    body = z_2.a(mediaType, content);
                    multipartBuilder.a("param", null, body);
        		}
        	}
        	if(request.getFiles()!=null){
        		for (Map.Entry<String, RequestParams.FileEntry> entry : request.getFiles().entrySet()) {
        			RequestParams.FileEntry fileEntry = entry.getValue();
                    u_2 mediaType = u_2.c;
                    // The part's file name is the content type when one was given, otherwise the
                    // file's own name.
                    String fileName = (fileEntry.contentType==null ? fileEntry.file.getName() : fileEntry.contentType);
                    body = z_2.a(mediaType, fileEntry.file);
                    multipartBuilder.a(entry.getKey(), fileName, body);
        		}
        	}
        	body = multipartBuilder.a();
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
            body = z_2.a(u_2.d, sb.toString());
        }else if(request.getByteParams()!=null && request.getByteParams().size()>0){
        	// Only the first entry is sent; map order decides which.
        	for (Map.Entry<String, byte[]> entry : request.getByteParams().entrySet()) {
                body = z_2.a(u_2.d, entry.getValue());
                break;
			}
        }else if(request.getJsonBody() != null){
        	String content = request.getJsonBody().toString();
        	if(request.isEncrypted()){
                byte[] bs = content.getBytes();
                EncryptTool.encrypt(bs);
                body = z_2.a(u_2.c, bs);
        	}else{
                body = z_2.a(u_2.e, content);
        	}
        }else if(request.getFiles()!=null){
        	// Only the first file is sent, and its name and content type are dropped.
        	for (Map.Entry<String, RequestParams.FileEntry> entry : request.getFiles().entrySet()) {
        		RequestParams.FileEntry fileEntry = entry.getValue();
                body = z_2.a(u_2.c, fileEntry.file);
                break;
			}
        }
		return body;
	}

    /** Connects by HTTP POST, and throws IOException upon errors. */
    public static String postForm(String serverUrl, Map<String, String> params, Map<String, Object> urlParams)
            throws IOException {
        return postMultipart(serverUrl, params, urlParams, null);
    }

    /**
     * Connects by HTTP POST multipart, and throws IOException upon errors.
     */
    public static String postMultipart(String serverUrl, Map<String, String> params, Map<String, Object> urlParams,
            final ProgressListener progress) throws IOException {
    	v_2 multipartBuilder = new v_2();
        // A null urlParams throws NullPointerException; values of any type besides String, byte[]
        // or File are skipped.
        for (String key : urlParams.keySet()) { // 加入参数
            Object obj = urlParams.get(key);
            if (obj instanceof String) {
                String value = (String) obj;
                z_2 body = z_2.a(u_2.b, value);
                multipartBuilder.a(key, null, body);
            } else if (obj instanceof byte[]) {
                byte[] value = (byte[]) obj;
                z_2 body = z_2.a(u_2.c, value);
                // Byte and file parts use the key as both field name and file name.
                multipartBuilder.a(key, key, body);
            } else if (obj instanceof File) {
                File value = (File) obj;
                z_2 body = z_2.a(u_2.c, value);
                multipartBuilder.a(key, key, body);
            }
        }
        z_2 body = multipartBuilder.a();
        
        // The headers argument is null, so only params reach the request as headers.
        return postRaw(serverUrl, params, null, body);
    }
}
