/*
 * Callback receiving an integer payment error code, as PayResultListener's constants define them.
 */
package pay;

public interface ErrorListener {

	public void onError(int errorCode);
}
