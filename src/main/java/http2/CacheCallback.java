package http2;

/**
 * Gets onCacheHit for network results before onSuccess.
 */
public interface CacheCallback extends SuccessCallback {
	public void onCacheHit(RequestResult result);
}
