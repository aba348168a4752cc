/*
 * Contract for sending a payment request and reporting failure as one of the numbered error codes
 * below.
 */
package pay;

public interface PayResultListener {

	public static final int ERROR_CODE_1 = 1;
	public static final int ERROR_CODE_2 = 2;// 请求类型不支持
	public static final int ERROR_CODE_3 = 3;
	public static final int ERROR_CODE_4 = 4;// 未安装微信
	public static final int ERROR_CODE_5 = 5;// 微信版本过低

	public void onError(int errorCode);

	public void send(BaseRequest req);
}
