/*
 * Runs requests through HttpClientUtils and turns JSON bodies into RequestResult objects via
 * HttpConnectorHelper, stamping each with the request key and URL. The blocking methods return the
 * result directly, or null when no body came back or an exception was printed, and the Context
 * variants can store a successful body through CacheManager. The asynchronous methods hand
 * HttpClientUtils a ConnectorCallback that can answer from the disk cache, parses each body, and
 * posts the outcome to the caller's Handler or, when none is given, to the main thread.
 */
package http2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * a handy utility to handle the http connection related operations.
 */
@Deprecated
public class HttpConnector {
	private static final String TAG = "HttpConnector";

	/**
	 * Used whenever a caller passes no Handler, so async results then run on the main looper.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static RequestResult request(RequestParams params) {
		return request(params, null);
	}

	/**
	 * Fetches via getString with no URL params and parses with no parse key, so the parser sees
	 * the whole JSON object; request key and URL are set to null.
	 */
	public static RequestResult request(String url, ItemParser parser) {
		try {
			String body = HttpClientUtils.getString(url, null);
			if (body != null) {
				RequestResult result = HttpConnectorHelper.parseResult(body, parser, null);
				result.setRequestKey(null);
				result.setRequestUrl(null);
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestResult request(RequestParams params, ItemParser parser) {
		try {
			// Same flow as the URL-only overload, but with the URL params and the params' parse
			// key; a null return means no body or a printed exception.
			String body = HttpClientUtils.getString(params.getUrl(), params.getUrlParams());
			if (body != null) {
				RequestResult result = HttpConnectorHelper.parseResult(body, parser, params.getParseKey());
				result.setRequestKey(params.getRequestKey());
				result.setRequestUrl(params.getUrl());
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestResult requestList(RequestParams params, ItemParser parser, String listKey) {
		try {
			String body = HttpClientUtils.getString(params.getUrl(), params.getUrlParams());
			if (body != null) {
				// The list key names the JSON array to parse; no default is applied for null here,
				// unlike the async list overload.
				RequestResult result = HttpConnectorHelper.parseList(body, parser, listKey);
				result.setRequestKey(params.getRequestKey());
				result.setRequestUrl(params.getUrl());
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestResult request(Context context, RequestParams params) {
		return request(context, params, null);
	}

	public static RequestResult request(Context context, RequestParams params, JsonParser<?> parser) {
		return request(context, params, parser, null, false);
	}

	/**
	 * @param key
	 *            cache key
	 * @param refresh true if save to cache if operation success
	 */
	public static RequestResult request(Context context, RequestParams params, JsonParser<?> parser, String key, boolean refresh) {
		try {
			// Unlike the methods above, this goes through execute, which builds a body from the
			// params; the raw body is cached under the URL and key only when refresh is set and
			// the parsed result succeeded.
			String body = HttpClientUtils.execute(params);
			if (body != null) {
				RequestResult result = HttpConnectorHelper.parseResult(body, parser, params.getParseKey());
				result.setRequestKey(params.getRequestKey());
				result.setRequestUrl(params.getUrl());
				if (refresh && result.isSuccess()) {
					CacheManager.put(context, params.getUrl(), key, body);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RequestResult request(Context context, RequestParams params, JsonParser<?> parser, String listKey) {
		return requestList(context, params, parser, listKey, null, false);
	}

	/**
	 * @param key
	 *            cache key
	 * @param refresh true if save to cache if operation success
	 */
	public static RequestResult requestList(Context context, RequestParams params, JsonParser<?> parser, String listKey,
			String key, boolean refresh) {
		try {
			String body = HttpClientUtils.execute(params);
			if (body != null) {
				RequestResult result = HttpConnectorHelper.parseList(body, parser, listKey);
				result.setRequestKey(params.getRequestKey());
				result.setRequestUrl(params.getUrl());
				if (refresh && result.isSuccess()) {
					CacheManager.put(context, params.getUrl(), key, body);
				}
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void executeAsync(Context context, RequestParams params, Handler handler, ResultCallback callback) {
		executeAsync(context, params, null, handler, callback, null, false, false);
	}

	public static void executeAsync(Context context, RequestParams params, JsonParser<?> parser, Handler handler,
			ResultCallback callback) {
		executeAsync(context, params, parser, handler, callback, null, false, false);
	}

	public static void executeAsync(Context context, RequestParams params, JsonParser<?> parser, Handler handler,
			ResultCallback callback, String key, boolean read, boolean write) {
		// No upload listener is passed, and this ConnectorCallback constructor leaves the list key
		// null, so bodies are parsed as a single result with the params' parse key.
		HttpClientUtils.executeAsync(context, params, null, new ConnectorCallback(params, parser, params.getParseKey(),
				handler, callback, key, read, write));
	}

	public static void executeAsync(Context context, RequestParams params, JsonParser<?> parser, String listKey, Handler handler,
			ResultCallback callback) {
		executeAsync(context, params, parser, listKey, handler, callback, null, false, false);
	}

	public static void executeAsync(Context context, RequestParams params, JsonParser<?> parser, String listKey, Handler handler,
			ResultCallback callback, String key, boolean read, boolean write) {
		// A null list key becomes "list", so this overload always parses the body as a list.
		if (listKey == null) {
			listKey = "list";
		}
		HttpClientUtils.executeAsync(context, params, null, new ConnectorCallback(params, parser, params.getParseKey(),
				handler, callback, listKey, key, read, write));
	}

	/**
	 * Bridges HttpClientUtils callbacks to a ResultCallback: the read and write flags control
	 * cache lookup and storage, listKey chooses list versus single parsing, and every delivery is
	 * posted to the chosen Handler.
	 */
	private static class ConnectorCallback implements ResponseHandler {

		private final RequestParams request;
		private final ResultCallback callback;
		private final JsonParser<?> parser;
		private final Handler handler;
		private final String listKey;
		private final String cacheKey;

		private final String defaultKey;
		private final boolean useCache;
		private final boolean saveCache;

		public ConnectorCallback(RequestParams request, JsonParser<?> parser, String defaultKey, Handler handler, ResultCallback callback) {
			this(request, parser, defaultKey, handler, callback, null);
		}

		public ConnectorCallback(RequestParams request, JsonParser<?> parser, String defaultKey, Handler handler, ResultCallback callback,
				String listKey) {
			this(request, parser, defaultKey, handler, callback, listKey, null, false, false);
		}

		public ConnectorCallback(RequestParams request, JsonParser<?> parser, String defaultKey, Handler handler, ResultCallback callback,
				String key, boolean read, boolean write) {
			this(request, parser, defaultKey, handler, callback, null, key, read, write);
		}

		public ConnectorCallback(RequestParams request, JsonParser<?> parser, String defaultKey, Handler handler, ResultCallback callback,
				String listKey, String key, boolean read, boolean write) {
			this.request = request;
			this.handler = handler;
			this.callback = callback;
			this.parser = parser;
			this.listKey = listKey;
			this.cacheKey = key;
			this.useCache = read;
			this.saveCache = write;
			this.defaultKey = defaultKey;
		}

		@Override
		public boolean checkCache(Context context) {
			// With reading on and an entry present, the cached body is delivered at once with its
			// stored date; true is returned only when writing is off, so with writing on false
			// comes back even after the cached result was delivered.
			if (useCache) {
				HttpCache cache = CacheManager.getCache(context);
				if (cache != null) {
					HttpCache.CacheResult cacheBack = cache.get(request.getUrl(), cacheKey);
					if (cacheBack != null) {
						saveToCache(context, cacheBack.date, cacheBack.data);
						if (!saveCache) {
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public void onResponse(Context context, ResponseHandler handler, HttpResponse response) {
			HttpEntity entity = response.getEntity();
			// Only status 200 counts as success: the body is decoded as UTF-8 and delivered only
			// when a context is given, then stored when either cache flag is set. Any other
			// status, or an exception while reading or delivering, falls through to onFailure with
			// no exception, so the failed result's text is null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					String body = EntityUtils.toString(entity, "UTF-8");
					if (context != null) {
						deliver(body, null);
					}
					if (useCache || saveCache) {
						HttpCache cache = CacheManager.getCache(context);
						if (cache != null) {
							cache.put(request.getUrl(), cacheKey, body);
						}
					}
					return;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			onFailure(handler, null);
		}

		@Override
		public void onFailure(ResponseHandler handler, Exception e) {
			// A SuccessCallback gets a RequestResult marked "failed" carrying the request key, URL
			// and body as extra; a TextCallback gets null text; other callback types get nothing.
			Handler deliver = this.handler != null ? this.handler : mainHandler;
			if (callback instanceof SuccessCallback) {
				final RequestResult result = new RequestResult();
				result.setResult("failed");
				result.setText(e != null ? e.getMessage() : null);
				result.setRequestKey(request.getRequestKey());
				result.setRequestUrl(request.getUrl());
				result.setExtra(request.getBody());
				deliver.post(new Runnable() {
					@Override
					public void run() {
						((SuccessCallback) callback).onSuccess(result);
					}
				});

			} else if (callback instanceof TextCallback) {
				deliver.post(new Runnable() {
					@Override
					public void run() {
						((TextCallback) callback).onTextSuccess(null);
					}
				});
			}
		}

		@Override
		public void attach(ResponseHandler handler) {
		}

		@Override
		public void saveToCache(Context context, Date cacheDate, byte[] result) {
			if (context != null) {
				deliver(new String(result), cacheDate);
			}
		}

		private void deliver(final String body, final Date cacheDate) {
			Handler deliver = this.handler != null ? this.handler : mainHandler;
			if (callback instanceof SuccessCallback) {
				final RequestResult result;
				// A non-null list key parses a list; otherwise the single result is parsed with
				// the default key. A null cache date marks a fresh network result.
				if (listKey != null) {
					result = HttpConnectorHelper.parseList(body, parser, listKey);
				} else {
					result = HttpConnectorHelper.parseResult(body, parser, defaultKey);
				}

				result.setRequestKey(request.getRequestKey());
				result.setRequestUrl(request.getUrl());
				result.setExtra(request.getBody());
				result.setCacheTime(cacheDate);

				// onCacheHit is posted to the handler only for a successful result read from the
				// cache (non-null cache date); onSuccess is always posted to the handler.
				if (cacheDate != null && result.isSuccess() && callback instanceof CacheCallback) {
					deliver.post(new Runnable() {
						@Override
						public void run() {
							((CacheCallback) callback).onCacheHit(result);
						}
					});
				}
				deliver.post(new Runnable() {
					@Override
					public void run() {
						((SuccessCallback) callback).onSuccess(result);
					}
				});

			} else if (callback instanceof TextCallback) {
				deliver.post(new Runnable() {
					@Override
					public void run() {
						((TextCallback) callback).onTextSuccess(body);
					}
				});
			}
		}

		@Override
		public RequestParams getParams() {
			return request;
		}

		@Override
		public String getCacheKey() {
			return cacheKey;
		}

		@Override
		public boolean isExpired() {
			// Reports the read flag, as needsRefresh reports the write flag, both as given at
			// construction.
			return useCache;
		}

		@Override
		public boolean needsRefresh() {
			return saveCache;
		}
	}
}
