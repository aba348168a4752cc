/*
 * Runs HTTP requests through HttpClientUtils2 and turns the reply text into RequestResult objects
 * through HttpConnectorHelper. The synchronous methods return the parsed result stamped with the
 * request key and url, or null on any exception; the cached variants also store a successful raw
 * reply through CacheManager. The asynchronous methods wrap the caller's ResultCallback in a
 * ConnectorCallback. That callback may first deliver a cached reply, then parses the network reply
 * on OkHttp's thread and posts the callbacks to the given handler or, when none is given, to the
 * main thread.
 */
package http2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Date;

/**
 * 执行 http 请求的工具类
 */
public class HttpConnector2 {
    
    private static final String TAG = "OKHttpConnector";
    
    /** Global handler for UI events. */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 同步方法，实际上没有处理缓存
     */
    public static RequestResult requestSync(RequestParams params) {
        return requestSyncWithParser(params, null);
    }

    /**
     * 用url访问，用parser 解析
     */
    public static RequestResult requestSyncByUrl(String url, ItemParser parser) {
        try {
            String response = HttpClientUtils2.getString(url, null, null);
            if (response!=null) {
                RequestResult result = HttpConnectorHelper.parseResult(response, parser, null);
                // The result carries no request key or url, since none exists for a bare url call.
                result.setRequestKey(null);
                result.setRequestUrl(null);
                return result;
            }
        } catch (Exception e) {
            // Network, parse and null-result failures all end here and make the method return
            // null, so callers must check for null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用params.url访问，用parser解析
     */
    public static RequestResult requestSyncWithParser(RequestParams params, ItemParser parser) {
        try {
            // Sends a GET with the url params as headers and no body, unlike request(), which
            // posts a body built from params.
            String response = HttpClientUtils2.getString(params.getUrl(), params.getUrlParams(), null);
            if (response!=null) {
                RequestResult result = HttpConnectorHelper.parseResult(response, parser, params.getParseKey());
                result.setRequestKey(params.getRequestKey());
                result.setRequestUrl(params.getUrl());
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用params.url访问，用parser解析
     */
    public static RequestResult requestSyncWithKey(RequestParams params, ItemParser parser, String key) {
        try {
            String response = HttpClientUtils2.getString(params.getUrl(), params.getUrlParams(), null);
            if (response!=null) {
                // parseList reads the list stored under key, instead of reading the whole reply
                // through parseKey.
                RequestResult result = HttpConnectorHelper.parseList(response, parser, key);
                result.setRequestKey(params.getRequestKey());
                result.setRequestUrl(params.getUrl());
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 执行http的同步访问
     */
    public static RequestResult request(Context context, RequestParams params) {
        return request(context, params, null);
    }
    
    /**
     * 执行http的同步访问
     */
    public static RequestResult request(Context context, RequestParams params, JsonParser<?> parser) {
        return requestCached(context, params, parser, null, false);
    }
    
    public static RequestResult requestCached(Context context, RequestParams params, JsonParser<?> parser, String cacheKey, boolean writeCache) {
        try {
            // POSTs the body built from params on the default client; the reply is parsed with the
            // request's parseKey.
            String response = HttpClientUtils2.requestString(params);
            if (response!=null) {
                RequestResult result = HttpConnectorHelper.parseResult(response, parser, params.getParseKey());
                result.setRequestKey(params.getRequestKey());
                result.setRequestUrl(params.getUrl());
                // Only a successful parse is cached, and the raw reply text is stored rather than
                // the parsed result, so a later cache read parses it again.
                if(writeCache && result.isSuccess()){
                    CacheManager.putCache(context, params.getUrl(), cacheKey, response);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 执行http的同步访问
     */
    public static RequestResult requestWithKey(Context context, RequestParams params, JsonParser<?> parser, String key) {
        return requestCachedWithKey(context, params, parser, key, null, false);
    }
    
    /**
     * @param cacheKey 如有过滤条件，建议在后面补上过滤条件的md5值
     */
    public static RequestResult requestCachedWithKey(Context context, RequestParams params, JsonParser<?> parser, String key, String cacheKey, boolean writeCache) {
        try {
            String response = HttpClientUtils2.requestString(params);
            if (response!=null) {
                // Same flow as requestCached, but the list under key is parsed instead.
                RequestResult result = HttpConnectorHelper.parseList(response, parser, key);
                result.setRequestKey(params.getRequestKey());
                result.setRequestUrl(params.getUrl());
                if(writeCache && result.isSuccess()){
                    CacheManager.putCache(context, params.getUrl(), cacheKey, response);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 添加一个异步http请求，结果通过callback在handler上回调
     */
    public static void enqueue(Context context, RequestParams params, Handler handler, ResultCallback callback) {
        // No parser and no cache read, so the callback receives only the network result.
        enqueueCached(context, params, null, handler, callback, null, false, false);
    }
    
    /**
     * 添加一个异步http请求，用parser解析，结果通过callback在handler上回调
     */
    public static void enqueueParsed(Context context, RequestParams params, JsonParser<?> parser, Handler handler, ResultCallback callback) {
        enqueueCached(context, params, parser, handler, callback, null, false, false);
    }
    
    public static void enqueueCached(Context context, RequestParams params, JsonParser<?> parser, Handler handler, ResultCallback callback, String cacheKey, boolean loadCache, boolean skipNetwork) {
        // No progress listener is passed; the ConnectorCallback receives params.getParseKey() and
        // no list key, so replies are parsed with parseResult.
        HttpClientUtils2.enqueueWithProgress(context, params, null, 
                new ConnectorCallback(context, params, parser, params.getParseKey(), handler, callback, cacheKey, loadCache, skipNetwork)
                );
    }
    
    /**
     * 添加一个异步http请求，按key解析列表，结果通过callback在handler上回调
     */
    public static void enqueueWithKey(Context context, RequestParams params, JsonParser<?> parser, String key, Handler handler, ResultCallback callback) {
        enqueueCachedWithKey(context, params, parser, key, handler, callback, null, false, false);
    }
    
    public static void enqueueCachedWithKey(Context context, RequestParams params, JsonParser<?> parser, String key, Handler handler, ResultCallback callback, String cacheKey, boolean useCache, boolean skipNetwork) {
        // A null key falls back to "list", so this path always parses with parseList.
        HttpClientUtils2.enqueueWithProgress(context, params, null, 
                new ConnectorCallback(context, params, parser, params.getParseKey(), handler, callback, key==null ? "list" : key, cacheKey, useCache, skipNetwork)
                );
    }
    
    /**
     * Bridges an OkHttp Callback to the app's ResultCallback. It holds everything needed to parse
     * a reply and post the result, and enqueueWithProgress also consults it for a cached answer
     * before the call is queued.
     */
    static class ConnectorCallback implements Callback {

        private final Context context;
        private final RequestParams request;
        private final Handler handler;
        private final ResultCallback callback;
        private final JsonParser<?> parser;
        /**
         * When non-null, deliver parses with parseList under this key; when null, it uses
         * parseResult with parseKey.
         */
        private final String listKey;
        private final String cacheKey;
        /**
         * Whether to try the cache before the network; skipNetwork then decides whether a cache
         * hit also ends the request.
         */
        private final boolean loadCache;
        private final boolean skipNetwork;
        private final String parseKey;
        
        private ConnectorCallback(Context context, RequestParams request, JsonParser<?> parser, String parseKey, Handler handler, ResultCallback callback, String cacheKey, boolean useCache, boolean skipNetwork) {
            // Delegates with a null list key, which selects the parseResult path.
            this(context, request, parser, parseKey, handler, callback, null, cacheKey, useCache, skipNetwork);
        }

        private ConnectorCallback(Context context, RequestParams request, JsonParser<?> parser, String parseKey, Handler handler, ResultCallback callback, String key, String cacheKey, boolean useCache, boolean skipNetwork) {
            this.context = context;
            this.request = request;
            this.handler = handler;
            this.callback = callback;
            this.parser = parser;
            this.listKey = key;
            this.cacheKey = cacheKey;
            this.loadCache = useCache;
            this.skipNetwork = skipNetwork;
            this.parseKey = parseKey;
        }

        /** Runs before the network call; true when the cache answered and no network call is made. */
        public boolean answeredFromCache(Request okRequest) {
            if(loadCache){
                // Looks up the entry by url and cacheKey; a missing cache store or entry simply
                // falls through to the network call.
                HttpCache httpCache = CacheManager.getCache(context);
                if(httpCache!=null){
                    HttpCache.CacheResult cacheResult = httpCache.get(request.getUrl(), cacheKey);
                    if(cacheResult!=null){
                        // Parsing happens on the thread that called enqueue, and only the
                        // callbacks are posted; the non-null stored date marks the result as
                        // cached.
                        deliver(new String(cacheResult.data), cacheResult.date);
                        if(skipNetwork){
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public void onFailure(Request okRequest, IOException e) {
            e.printStackTrace();
            
            Handler handler = this.handler;
            if (handler == null) {
                handler = mainHandler;
            }

            // A SuccessCallback receives a FAILED result carrying the exception message and the
            // request's key, url and body; a TextCallback receives null; any other callback type
            // is not notified.
            if (callback instanceof SuccessCallback) {
                final RequestResult result = new RequestResult();
                result.setResult(RequestResult.FAILED);
                result.setText(e != null ? e.getMessage() : null);
                result.setRequestKey(request.getRequestKey());
                result.setRequestUrl(request.getUrl());
                result.setExtra(request.getBody());
                handler.post(new Runnable() {
                    public void run() {
                        ((SuccessCallback) callback).onSuccess(result);
                    }
                });
            }else if(callback instanceof TextCallback){
                handler.post(new Runnable() {
                    public void run() {
                        ((TextCallback) callback).onTextSuccess(null);
                    }
                });
            }
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // Runs on OkHttp's worker thread; the whole body is read there and the status code is
            // not checked, so an error reply is parsed like any other.
            deliver(response.body().string(), null);
        }
        
        /**
         * Parses on the current thread and posts only the callback invocations; cacheTime is null
         * for network replies and holds the cache entry's date for cached ones.
         */
        private void deliver(final String response, Date cacheTime){
            Handler handler = this.handler;
            if (handler == null) {
                handler = mainHandler;
            }

            if (callback instanceof SuccessCallback) {
                RequestResult result;
                if(listKey != null) {
                    result = HttpConnectorHelper.parseList(response, parser, listKey);
                }else{
                    result = HttpConnectorHelper.parseResult(response, parser, parseKey);
                }
                result.setRequestKey(request.getRequestKey());
                result.setRequestUrl(request.getUrl());
                result.setExtra(request.getBody());
                result.setCacheTime(cacheTime);
                
                // A non-null cacheTime means a cached result; onCacheHit is posted to the handler.
                if(cacheTime != null){
                    // Both runnables go to the same handler in order, so onCacheHit runs before
                    // onSuccess for the same result; a cached reply that parses as a failure skips
                    // onCacheHit but still reaches onSuccess.
                    if(result.isSuccess() && callback instanceof CacheCallback){
                        final RequestResult hitResult = result;
                        handler.post(new Runnable() {
                            public void run() {
                                ((CacheCallback) callback).onCacheHit(hitResult);
                            }
                        });
                    }
                }
                
                final RequestResult finalResult = result;
                handler.post(new Runnable() {
                    public void run() {
                        ((SuccessCallback) callback).onSuccess(finalResult);
                    }
                });
            }else if(callback instanceof TextCallback){
                // A TextCallback gets the raw reply text, cached or not, without any parsing.
                handler.post(new Runnable() {
                    public void run() {
                        ((TextCallback) callback).onTextSuccess(response);
                    }
                });
            }
        }
    }
}
