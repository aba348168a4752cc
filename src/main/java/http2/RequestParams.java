/*
 * Mutable description of one request: a fixed url plus optional url params, headers, form fields,
 * byte arrays, a JSON body, files, and flags for encryption and caching. HttpClientUtils2 reads it
 * to build the OkHttp request, sending both the url params and the headers as headers, and it
 * chooses the body shape from isMultipart(). The request key is copied onto each result, and in
 * asynchronous calls the body object becomes the result's extra.
 */
package http2;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * http 请求
 */
public class RequestParams {
    public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
    
    private final String url;
    private Map<String, String> urlParams;
    private Map<String, String> headers;
    private Map<String, String> formParams;
    private Map<String, byte[]> byteParams;
    private JSONObject jsonBody;
    private boolean encrypted;
    
    private String parseKey;
    
    private Map<String, FileEntry> files;
    private String requestKey;
    /**
     * Not part of the HTTP body; ConnectorCallback copies it into RequestResult.extra so callbacks
     * can get it back.
     */
    private Object body;
    /**
     * When true, isMultipart() returns true whatever else is set.
     */
    private boolean plain = false;
    private boolean useCache;
    
    // 构造方法
    /**
     * 根据给定url
     * 
     * @param url 指定请求url
     */
    public RequestParams(String url) {
        this.url = url;
        urlParams = null;
        plain = false;
    }

    /**
     * @param url 指定请求url
     * @param plain true则总是使用multipart方式
     */
    public RequestParams(String url, Map<String, String> params, boolean plain) {
        this.url = url;
        this.urlParams = params;
        this.plain = plain;
    }

    /**
     * @param url 指定请求url
     */
    public RequestParams(String url, Map<String, String> params) {
        this(url, params, false);
    }
    
    /**
     * @return 访问的url
     */
    public String getUrl() {
        return url;
    }

	public Map<String, String> getFormParams() {
		return formParams;
	}

	public void setFormParams(Map<String, String> formParams) {
		this.formParams = formParams;
	}
	
	public Map<String, byte[]> getByteParams() {
		return byteParams;
	}

	public void setByteParams(Map<String, byte[]> byteParams) {
		this.byteParams = byteParams;
	}

	public JSONObject getJsonBody() {
		return jsonBody;
	}

	public void setJsonBody(JSONObject jsonBody) {
		this.jsonBody = jsonBody;
	}

	public void setJson(JSONObject jsonBody) {
		setJsonBody(jsonBody);
	}

	Map<String, FileEntry> getFiles() {
        return files;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String key) {
        this.requestKey = key;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
    
    /**
     * A null or missing file is silently ignored, and a repeated paramName replaces the earlier
     * entry. The map is a ConcurrentHashMap, so a null paramName throws NullPointerException and
     * file parts are iterated in no guaranteed order.
     */
    public void addFile(String paramName, File file, String fileName, String contentType) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            return;
        }

        if (this.files == null) {
            this.files = new ConcurrentHashMap<String, FileEntry>();
        }
        this.files.put(paramName, new FileEntry(file, fileName, contentType));
    }
    
    /**
     * Counts byte params, the JSON body and files, and returns true as soon as more than one is
     * present; form params force multipart only when combined with at least one of those. Example:
     * one file alone gives a count of 1, so the result is false and the file is sent raw; one file
     * plus form fields gives true; two byte arrays give true at the first check.
     */
    public boolean isMultipart() {
        if(plain){
            return true;
        }
        
        int count = 0;
        count += byteParams!=null ? byteParams.size() : 0;
        if(count>1){
            return true;
        }

        count += jsonBody != null? 1 : 0;
        if(count>1){
            return true;
        }
        
        count += files!=null ? files.size() : 0;
        if(count>1){
            return true;
        }

        return count>0 && formParams!=null && formParams.size()>0;
    }
    
    public boolean isEncrypted() {
		return encrypted;
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}
    
    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * @return the urlParams
     */
    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /**
     * @return the headers
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * @param headers the headers to set
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * @param urlParams the urlParams to set
     */
    public void setUrlParams(Map<String, String> urlParams) {
        this.urlParams = urlParams;
    }
    
    public void setPlain(boolean plain) {
        this.plain = plain;
    }
    
    public String getParseKey() {
		return parseKey;
	}

	public void setParseKey(String parseKey) {
		this.parseKey = parseKey;
	}

    /**
     * A null contentType means octet-stream when the file is added as a multipart part.
     */
    static class FileEntry {
        public final File file;
        public final String fileName;
        public final String contentType;

        public FileEntry(File file, String fileName, String contentType){
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }
}
