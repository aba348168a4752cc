package http2;

/**
 * Gets onCacheHit for successful results read from the cache, before onSuccess.
 */
public interface CacheCallback extends SuccessCallback {
	public void onCacheHit(RequestResult result);
}
