package http2;

/**
 * 请求完成时的回调接口
 *
 */
public interface SuccessCallback extends ResultCallback {
	/**
	 * 请求返回时获得回调，具体请求结果放到result里
	 */
	public void onSuccess(RequestResult result);
}
