package http2;

/**
 * 请求完成时的回调接口
 *
 */
public interface TextCallback extends ResultCallback {
	/**
	 * 请求返回时获得回调，具体请求结果字符串，失败时为null
	 */
	public void onTextSuccess(String text);
}
