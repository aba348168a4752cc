/*
 * Fetches a prepay order from the server and exposes its fields to WxPayRequest.buildPayReq. pay
 * calls the listener's onStart and then WxPayApi.wxPrePay. On success the returned WxPrepayInfo is
 * kept in order, and the listener gets true together with this request, ready to be sent. Until an
 * order arrives, the getters fall back to PayConfig ids, the Sign=WXPay package value or empty
 * strings.
 */
package pay;

import android.content.Context;
import android.text.TextUtils;

import app.api.WxPayApi;

import http2.RequestResult;
import http2.SuccessCallback;

import java.util.UUID;

public class PrepayRequest extends WxPayRequest {

    private WxPayApi.WxPrepayInfo order;
    private String productId;
    private String productName;
    private String price;
    private String nonce;
    private PrepayListener listener;

    public PrepayRequest(String productId, String productName, String price) {
        this.productId = productId;
        this.productName = productName;
        this.price = price;
    }

    public PrepayListener getListener() {
        return listener;
    }

    public void setListener(PrepayListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getAppId() {
        return order != null ? order.appId : PayConfig.appId;
    }

    @Override
    protected String getSign() {
        return order != null ? order.sign : "";
    }

    @Override
    protected String getPrepayId() {
        return order != null ? order.prepayId : "";
    }

    /**
     * Without a listener nothing is requested, since results can only be reported through it.
     */
    public void pay(Context context, int paymentId) {
        if (listener != null) {
            listener.onStart();
            WxPayApi.wxPrePay(context, paymentId, productId, productName, price, null, new SuccessCallback() {
                @Override
                public void onSuccess(RequestResult rst) {
                    // Success needs both a successful result and non-null data; anything else
                    // reports false and leaves any earlier order in place.
                    if (rst != null && rst.isSuccess()) {
                        WxPayApi.WxPrepayInfo wxPrepayInfo = (WxPayApi.WxPrepayInfo) rst.getData();
                        if (wxPrepayInfo != null) {
                            order = wxPrepayInfo;
                            listener.onResult(true, PrepayRequest.this);
                        } else {
                            listener.onResult(false, PrepayRequest.this);
                        }
                    } else {
                        listener.onResult(false, PrepayRequest.this);
                    }
                }
            });
        }
    }

    @Override
    protected String getNonce() {
        // Generated once per instance as a 32-character hex UUID without dashes, then reused.
        // buildPayReq uses getNonceStr from the order instead.
        if (TextUtils.isEmpty(nonce)) {
            nonce = UUID.randomUUID().toString().replace("-", "");
        }
        return nonce;
    }

    @Override
    protected String getPartnerId() {
        return order != null ? order.partnerId : PayConfig.partnerId;
    }

    @Override
    protected String getNonceStr() {
        return order != null ? order.nonceStr : "";
    }

    @Override
    protected String getTimeStamp() {
        return order != null ? order.timestamp : "";
    }

    @Override
    protected String getPackageValue() {
        return order != null ? order.packageValue : "Sign=WXPay";
    }

    /**
     * Static and mutable, shared by every request, and read only while no order has been received.
     */
    public static class PayConfig {
        public static String appId = "YOUR_WECHAT_APP_ID";
        public static String partnerId = "YOUR_PARTNER_ID";
    }

    public interface PrepayListener {
        public void onStart();

        public void onResult(boolean suc, BaseRequest request);
    }
}
