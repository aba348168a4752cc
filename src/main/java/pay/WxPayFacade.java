/*
 * Forwards each handler error to one static ErrorListener shared by all instances. Errors are
 * dropped while no listener is set, and clearErrorListener removes the current one.
 */
package pay;

import android.app.Activity;

public class WxPayFacade extends WxPayHandler {
	public WxPayFacade(Activity activity) {
		super(activity);
	}

	@Override
	public void onError(int errorCode) {
		dispatchError(errorCode);
	}

	public static void dispatchError(int errorCode) {
		if (errorListener != null) {
			errorListener.onError(errorCode);
		}
	}

	private static ErrorListener errorListener;

	public static void setErrorListener(ErrorListener errorListener) {
		WxPayFacade.errorListener = errorListener;
	}

	public static void clearErrorListener() {
		WxPayFacade.errorListener = null;
	}
}
