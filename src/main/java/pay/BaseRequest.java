/*
 * Base for a payment request that builds an SDK request, with partner id and nonce.
 */
package pay;

public abstract class BaseRequest<T> {
	public abstract T build();

	protected abstract String getPartnerId();

	protected abstract String getNonce();
}
