/*
 * Builds a signed Alipay order string, runs the SDK payment on a background thread, and reports
 * the outcome on the thread that created the client. payOrder assembles the key="value" parameters
 * in buildOrderInfo and signs that exact text with RsaSigner. It then URL-encodes the signature
 * and appends it together with the sign type. The worker thread passes the SDK's raw result string
 * to resultHandler, which parses it with PayResult, shows a toast and calls the AlipayCallback.
 * The orderType given at construction decides which server notification path goes into the order.
 */
package pay.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import app.api.ApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 支付宝支付
 */
public class AlipayClient {
    public static final String PARTNER = "";
    public static final String SELLER = "";
    /**
     * Handed to RsaSigner.sign, which reads it as Base64 text of a PKCS#8 RSA private key.
     */
    public static final String RSA_PRIVATE = "";
    public static final String RSA_PUBLIC = "";

    private Activity activity;
    private AlipayCallback callback;
    /**
     * Compared with "BOND" in buildOrderInfo; any other value selects the mall notification path,
     * and a null value would throw there.
     */
    private String orderType;

    /**
     * 支付宝回调路径
     */
    private static final String ALIPAY_NOTIFY_PATH_MALL = "/CCW/mallUserOrder/payment/alipayNotifyURL.action";//支付宝回调路径-商城订单

    /**
     * Server path for bond payments, turned into a full URL by ApiClient.toApiUrl when the order
     * is built.
     */
    private static final String ALIPAY_NOTIFY_PATH_BOND = "/CCW/ccwBalance/payment/alipayNotifyURL.action";//支付宝回调路径-保证金

    /**
     * Must run on a thread with a Looper, because resultHandler is created with this instance and
     * binds to that thread; callback may be null since every use checks it.
     */
    public AlipayClient(Activity act, String orderType, AlipayCallback alipayCallback) {
        activity = act;
        callback = alipayCallback;
        this.orderType = orderType;
    }

    /**
     * Tag for the one message type the payment thread posts to resultHandler; any other what value
     * is ignored.
     */
    private static final int SDK_REQUEST_CODE = 1;

    /**
     * Shortcut for payOrder with an empty subject, so the order's subject and body fields carry no
     * text.
     */
    public void pay2(String price, String outTradeNo) {
        payOrder("", price, outTradeNo);
    }

    /**
     * subject fills both the subject and body fields, while price and outTradeNo are inserted
     * verbatim, so they must already be in the form the server expects.
     */
    public void payOrder(String subject, final String price, String outTradeNo) {
        if (subject == null) {
            subject = "";
        }
        String orderInfo = buildOrderInfo(subject, subject, price, outTradeNo);
        // The signature covers orderInfo exactly as built, before the sign and sign_type pairs are
        // appended, so any change to the order string must happen before this call.
        String sign = sign(orderInfo);

        try {
            // 对sign做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException | NullPointerException e) { // no sign without the merchant key
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignTypeParam();

        // PayTask.pay waits until the user finishes in the Alipay screen, so it runs on a new
        // thread and hands its raw result back through resultHandler instead of touching the UI
        // here.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_REQUEST_CODE;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        // 启动线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_REQUEST_CODE:
                    PayResult result = new PayResult((String) msg.obj);
                    result.parse();

                    // Status 9000 leads to onSuccess; every other status, including the pending
                    // 8000, shows its toast and then leads to onFailure.
                    String resultInfo = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals( resultInfo, "9000")) {
                        Toast.makeText( activity, "", Toast.LENGTH_SHORT).show();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // 8000代表支付结果确认中
                        if (TextUtils.equals( resultInfo, "8000")) {
                            Toast.makeText( activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText( activity, "", Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //支付宝接口开发版本查看
    public void showVersion() {
        // Creates a PayTask on the calling thread only to read the SDK version and show it in a
        // toast; no payment is started.
        PayTask pay = new PayTask( activity);
        String version = pay.getVersion();
        Toast.makeText( activity, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     */
    private String buildOrderInfo(String subject, String body, String price, String outTradeNo) {
        // 签约合作者身份ID
        String orderInfo = "partner=\"YOUR_ALIPAY_PARTNER_ID\"" + "";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=\"" + outTradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=\"" + price + "\"";

        // 服务器异步通知页面路径
        if (this.orderType.equals("BOND")) {
            // Only the exact, case-sensitive string "BOND" picks the bond path.
            orderInfo += "&notify_url=\"" + ApiClient.toApiUrl(ALIPAY_NOTIFY_PATH_BOND) + "\"";
        } else {
            orderInfo += "&notify_url=\"" + ApiClient.toApiUrl(ALIPAY_NOTIFY_PATH_MALL) + "\"";
        }

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付完成后的跳转路径
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Example: subject "Tea", price "9.90" and outTradeNo "A1" give
        // ...&out_trade_no="A1"&subject="Tea"&body="Tea"&total_fee="9.90"&notify_url="...",
        // followed by the fixed service, payment type, charset, timeout and return pairs, each
        // value in double quotes.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号
     */
    private String generateOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     */
    private String sign(String content) {
        // Delegates to RsaSigner with the class's private key; a null return makes
        // URLEncoder.encode throw, which payOrder catches.
        return RsaSigner.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignTypeParam() {
        // Appended after the signature, outside the signed text, so it is not covered by the
        // signature.
        return "sign_type=\"RSA\"";
    }

    /**
     * onFailure is called both for failed results and for the still-pending status from
     * resultHandler.
     */
    public interface AlipayCallback {
        public void onSuccess();

        public void onFailure();
    }
}
