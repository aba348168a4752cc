/*
 * Fills a PayReq from seven abstract getters; build returns it as Object so WxPayHandler.send can
 * cast it to BaseReq. The getters are read at build time, so they reflect the subclass's state at
 * that moment.
 */
package pay;

import com.tencent.mm.sdk.modelpay.PayReq;

public abstract class WxPayRequest extends BaseRequest {

	@Override
	public Object build() {
		return buildPayReq();
	}

	/**
	 * 构建微信支付请求
	 */
	public PayReq buildPayReq() {
		PayReq req = new PayReq();
		req.appId = getAppId();
		req.partnerId = getPartnerId();
		req.prepayId = getPrepayId();
		req.nonceStr = getNonceStr();
		req.timeStamp = getTimeStamp();
		req.packageValue = getPackageValue();
		req.sign = getSign();
		return req;
	}

	protected abstract String getAppId();

	protected abstract String getSign();

	protected abstract String getPrepayId();

	protected abstract String getNonceStr();

	protected abstract String getTimeStamp();

	protected abstract String getPackageValue();
}
