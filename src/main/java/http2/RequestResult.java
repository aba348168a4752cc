/*
 * Outcome of one request: a result string compared with SUCCESS or FAILED, plus text and an error
 * number parsed from the reply JSON, any parsed data, and bookkeeping copied from the request.
 * ConnectorCallback sets cacheTime to the cache entry's date for cached replies and to null for
 * network replies.
 */
package http2;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一次请求的结果，包含内部字段result、text、errorNo和获取返回结果。
 * 特请注意，其中result字段运行和RequestResult.SUCCESS、RequestResult.FAILED比较
 *
 */
public class RequestResult {
	public static final String SUCCESS = "success";
	public static final String FAILED = "failed";
	
    private String result;
    private String text;
    
    private int errorNo = 0;
    private Object data;
    private String requestKey;
    private String requestUrl;
    private Object extra;
    private Date cacheTime;
    
    public RequestResult() {}

    /**
     * 根据json初始化一个返回结果
     */
    public RequestResult(JSONObject json) throws JSONException {
        this.parseJson(json);
    }
    
	/**
	 * 获取处理结果，如果字段为RequestResult.SUCCESS表示成功，
	 * 如果为RequestResult.FAILED表示处理失败。
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * 获取文本处理结果
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public boolean isSuccess() {
		// Any value other than exactly "success", including null, counts as a failure.
		return SUCCESS.equals(result);
	}

	@Override
	public String toString() {
		return "RequestResult [result=" + result + "errorNo=" + errorNo
				+ ", text=" + text + ", requestUrl=" + requestUrl
				+ ", requestKey=" + requestKey + ", cacheTime=" + cacheTime + "]";
	}
	
	/**
	 * 处理自定义json
	 */
	public void parseJson(JSONObject json) throws JSONException {
        // The opt getters do not throw here: a missing result or text becomes an empty string and
        // a missing errno becomes 0, so a reply without a result field is never a success.
        result = json.optString("result");
        text = json.optString("text");
        errorNo = json.optInt("errno");
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 返回时自带的key，用于回调中的区别请求
	 */
	public String getRequestKey() {
		return requestKey;
	}

	/**
	 * 设置请求key，用于回调中的区别请求
	 * 
	 */
	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}

	/**
	 * 返回此次请求的url
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String url) {
		this.requestUrl = url;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}
	
	public Date getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(Date caceTime) {
		this.cacheTime = caceTime;
	}

	public int getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}
}
