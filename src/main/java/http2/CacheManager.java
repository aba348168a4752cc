/*
 * Lazily opens one shared HttpCache of up to 10 MB and turns cached bodies back into
 * RequestResults. Writes go through put. Reads go through read, which filters out missing entries;
 * HttpConnectorHelper then parses the text, and withCacheInfo stamps the result with the URL and
 * the cache date.
 */
package http2;

import android.content.Context;

import app.util2.CacheDirUtil;

import java.io.IOException;

/**
 * Holds the one {@link HttpCache} of the app (in CacheDirUtil's http cache directory) and reads
 * cached response bodies back as parsed results.
 */
public final class CacheManager {

    private static final int MAX_SIZE = 10 * 1024 * 1024;

    private static HttpCache cache;

    private CacheManager() {
    }

    /**
     * Returns null when the cache directory cannot be opened.
     */
    public static synchronized HttpCache getCache(Context context) {
        // A failed open leaves cache null, so the next call tries again; a null context with no
        // cache yet gives null.
        if (cache == null && context != null) {
            try {
                cache = new HttpCache(CacheDirUtil.getHttpCacheDir(context.getApplicationContext()), MAX_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cache;
    }

    public static void put(Context context, String url, String key, String body) {
        HttpCache httpCache = getCache(context);
        // A null body is dropped rather than stored.
        if (httpCache != null && body != null) {
            httpCache.put(url, key, body);
        }
    }

    public static void putCache(Context context, String url, String key, String body) {
        put(context, url, key, body);
    }

    /**
     * The cached body parsed as one result (the object under dataKey); null when nothing is cached.
     */
    public static RequestResult loadCached(Context context, String url, JsonParser<?> parser, String dataKey, String cacheKey) {
        HttpCache.CacheResult cached = read(context, url, cacheKey);
        if (cached == null) {
            return null;
        }
        // The bytes are turned into text with the platform's default charset.
        return withCacheInfo(HttpConnectorHelper.parseResult(new String(cached.data), parser, dataKey), url, cached);
    }

    /**
     * The cached body parsed as a list (the array under listKey); null when nothing is cached.
     */
    public static RequestResult loadCachedRaw(Context context, String url, JsonParser<?> parser, String listKey, String cacheKey) {
        HttpCache.CacheResult cached = read(context, url, cacheKey);
        if (cached == null) {
            return null;
        }
        return withCacheInfo(HttpConnectorHelper.parseList(new String(cached.data), parser, listKey), url, cached);
    }

    private static HttpCache.CacheResult read(Context context, String url, String cacheKey) {
        HttpCache httpCache = getCache(context);
        if (httpCache == null) {
            return null;
        }
        HttpCache.CacheResult cached = httpCache.get(url, cacheKey);
        // An entry with no data counts as a miss.
        return cached == null || cached.data == null ? null : cached;
    }

    private static RequestResult withCacheInfo(RequestResult result, String url, HttpCache.CacheResult cached) {
        // Changes and returns the same result object.
        result.setRequestUrl(url);
        result.setCacheTime(cached.date);
        return result;
    }
}
