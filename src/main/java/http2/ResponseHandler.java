/*
 * Contract for a handler tied to a cached request: it decides whether to read the cache, reports
 * expiry, can attach other handlers, receives Apache HttpResponse replies or failures, and saves
 * response bytes to the cache.
 */
package http2;

import android.content.Context;

import java.util.Date;

import org.apache.http.HttpResponse;

interface ResponseHandler {

	/**
	 * 判断是否需要读取缓存
	 */
	public boolean checkCache(Context context);

	/**
	 * 返回请求参数
	 */
	public RequestParams getParams();

	public String getCacheKey();

	/**
	 * 缓存是否过期（能够接受的过期时间之内）
	 */
	public boolean isExpired();

	/**
	 * 记录一个url帮顶的handler，如果需要读取缓存且缓存没有过期，将立即回调获得缓存内容
	 */
	public void attach(ResponseHandler handler);

	/**
	 * 缓存是否已过期（需要重新请求）
	 */
	public boolean needsRefresh();

	public void onResponse(Context context, ResponseHandler handler, HttpResponse response);

	public void onFailure(ResponseHandler handler, Exception e);

	public void saveToCache(Context context, Date date, byte[] responseBytes);
}
