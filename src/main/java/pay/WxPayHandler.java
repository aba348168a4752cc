/*
 * send accepts only a WxPayRequest. It creates an IWXAPI and checks that the app is installed and
 * supports a high enough API level. Only then does it register the request's app id and send the
 * built PayReq. Each failed check reports a distinct error code.
 */
package pay;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public abstract class WxPayHandler implements PayResultListener {

	protected Activity activity;

	public WxPayHandler(Activity activity) {
		super();
		this.activity = activity;
	}

	private IWXAPI api;

	@Override
	public void send(BaseRequest request) {
		if (!(request instanceof WxPayRequest)) {
			onError(ERROR_CODE_2);
		} else {

			api = WXAPIFactory.createWXAPI(activity, null);

			if (!api.isWXAppInstalled()) {
				onError(ERROR_CODE_4);
			} else if (api.getWXAppSupportAPI() < 0x22000001) {
				onError(ERROR_CODE_5);
			} else {
				// For PrepayRequest this app id comes from the order once prepay succeeded, or
				// from PayConfig before that.
				api.registerApp(((WxPayRequest) request).getAppId());
				api.sendReq((BaseReq) request.build());
			}
		}
	}

}
