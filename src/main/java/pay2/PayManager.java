/*
 * Routes one payment to the Alipay, WeChat, UnionPay or offline flow chosen by payType. Each flow
 * ends by calling the PayResultListener stored in a static field. startPay stores the listener and
 * the order type in static fields that every flow reads later, when its asynchronous result
 * arrives. A second startPay call therefore overwrites both, and results of a payment still in
 * progress reach whichever listener was stored last. An unknown payType starts nothing and calls
 * no listener.
 */
package pay2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.pay.unionpay.UnionPayActivity;

import app.api.ApiClient;
import app.api.OrderSubmitApi;

import app.chop.helper.SessionResolver;

import app.session.UserSession;

import app.util.DialogHelper;
import app.util.LoadingDialog;

import app.util2.ToastUtil;

import http2.RequestResult;

import pay.BaseRequest;
import pay.ErrorListener;
import pay.PrepayRequest;
import pay.WxPayFacade;

import pay.alipay.AlipayClient;

import rx.Observable;
import rx.Subscriber;

import rx.functions.Action1;

import java.util.ArrayList;

/**
 * 支付入口
 */
public class PayManager {

    /**
     * Set by every startPay call; the UnionPay, WeChat and Alipay paths check it for null, but the
     * offline path calls it directly, so it must be non-null there.
     */
    public static PayResultListener payCallback;

    /**
     * Read by startAlipayPay and startWechatPay, where "BOND" selects the bond variant; it must be
     * set before either runs.
     */
    private static String orderType;//订单类型

    /**
     * payType is matched exactly and case-sensitively. skuList is only used by the Alipay and
     * WeChat paths, where it becomes the order subject.
     */
    public static void startPay(final Activity activity, final String orderType, final String payType, final PayInfo info, final ArrayList<String> skuList, PayResultListener payResultListener) {
        payCallback = payResultListener;
        PayManager.orderType = orderType;
        if (payType.equals("ALIPAY")) {
            startAlipayPay(activity, info, skuList);
        } else if (payType.equals("WXPAY")) {
            String subject = buildSubject(skuList);
            startWechatPay(activity, info, subject);
        } else if (payType.equals("UNIONPAY")) {
            startUnionPay(activity, info);
        } else if (payType.equals("OFFLINEPAY")) {
            startOfflinePay(activity, info);
        }
    }

    /**
     * 线下支付
     */
    private static void startOfflinePay(final Activity activity, final PayInfo info) {
        // Without info or its peerpay number nothing is shown and no listener call is made.
        if (info != null && info.getPeerpayNo() != null) {
            DialogHelper dialog = new DialogHelper(activity);
            dialog.setOkListener(new DialogHelper.DialogButtonListener() {
                @Override
                public void onAction(Context context, View v) {
                    // The offline payment request runs on the io scheduler and its result is
                    // delivered on the main thread, so toasts and listener calls happen on the UI
                    // thread.
                    Observable
                            .create(new Observable.OnSubscribe<RequestResult>() {
                                @Override
                                public void call(Subscriber<? super RequestResult> subscriber) {
                                    RequestResult result = OrderSubmitApi.offlinePayment(activity, info);
                                    subscriber.onNext(result);
                                }
                            })
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Action1<RequestResult>() {
                                @Override
                                public void call(RequestResult payResult) {
                                    // A null result also takes the failure branch, where
                                    // ApiClient.handleResult gets the chance to report it before
                                    // onFailure.
                                    if (payResult != null && payResult.isSuccess()) {
                                        ToastUtil.showToastText(activity, payResult.getText());
                                        payCallback.onSuccess();
                                    } else {
                                        ApiClient.handleResult(activity, payResult);
                                        PayManager.payCallback.onFailure();
                                    }
                                }
                            });
                }
            });

            // Dismissing through the cancel button reports onCancel, which only this path and
            // UnionPay use.
            dialog.setCancelListener(new DialogHelper.DialogButtonListener() {
                @Override
                public void onAction(Context context, View v) {
                    PayManager.payCallback.onCancel();
                }
            });
            dialog.showPrompt(activity.getString(R.string.confirm_offline_pay));
        }
    }

    /**
     * 银联支付
     */
    private static void startUnionPay(final Activity activity, final PayInfo info) {
        // UnionPayActivity drives the payment; each of its three outcomes shows a matching toast
        // and then forwards to the stored listener.
        UnionPayActivity.launch(activity, info, new UnionPayActivity.PayResultCallback() {
            @Override
            public void onPaySuccess() {
                ToastUtil.showToastText(activity, activity.getString(R.string.pay_success));
                if (payCallback != null) {
                    payCallback.onSuccess();
                }
            }

            @Override
            public void onPayFail() {
                ToastUtil.showToastText(activity, activity.getString(R.string.pay_fail));
                if (payCallback != null) {
                    payCallback.onFailure();
                }
            }

            @Override
            public void onPayCancel() {
                ToastUtil.showToastText(activity, activity.getString(R.string.pay_cancel));
                if (payCallback != null) {
                    payCallback.onCancel();
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private static void startWechatPay(final Activity activity, PayInfo info, String subject) {
        final LoadingDialog loading = new LoadingDialog(activity);
        final pay.PayResultListener listener = new WxPayFacade(activity);
        // The prepay request is keyed by the current session's user id and the order's peerpay
        // number, so info must be non-null here.
        final PrepayRequest request = new PrepayRequest(UserSession.getCurrentUserId(SessionResolver.getSession(activity)), info.getPeerpayNo(), subject);
        // onStart shows the loading dialog and onResult always dismisses it. A successful prepay
        // hands its message to WxPayFacade to open WeChat, while a failed one is reported as code
        // 2.
        request.setListener(new PrepayRequest.PrepayListener() {
            @Override
            public void onResult(boolean result, BaseRequest msg) {
                loading.dismiss();
                if (result) {
                    listener.send(msg);
                } else {
                    listener.onError(2);
                }

            }

            @Override
            public void onStart() {
                loading.show("");
            }
        });
        ((WxPayFacade) listener).setErrorListener(new ErrorListener() {
            @Override
            public void onError(int code) {
                // 1 成功，2 失败，4 未安装微信，5 不支持
                if (code == 1) {
                    ToastUtil.showToast(activity, R.string.pay_success);
                    if (payCallback != null) {
                        payCallback.onSuccess();
                    }
                } else if (code == 2) {
                    ToastUtil.showToast(activity, R.string.pay_fail);
                    if (payCallback != null) {
                        payCallback.onFailure();
                    }
                } else if (code == 4) {
                    ToastUtil.showToast(activity, R.string.pay_wx_uninstall);
                    if (payCallback != null) {
                        payCallback.onFailure();
                    }
                } else if (code == 5) {
                    ToastUtil.showToast(activity, R.string.pay_sdk_nosupport);
                    if (payCallback != null) {
                        payCallback.onFailure();
                    }
                }
            }
        });

        // The second argument is 1 for "BOND" orders and 0 for all others.
        if (PayManager.orderType.equals("BOND")) {
            request.pay(activity, 1);
        } else {
            request.pay(activity, 0);
        }
    }

    /**
     * Maps the two Alipay outcomes onto the stored listener; the Alipay path never reports
     * onCancel.
     */
    private static void startAlipayPay(Activity activity, PayInfo info, ArrayList<String> skuList) {
        AlipayClient alipayClient = new AlipayClient(activity, orderType, new AlipayClient.AlipayCallback() {
            @Override
            public void onSuccess() {
                if (payCallback != null) {
                    payCallback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                if (payCallback != null) {
                    payCallback.onFailure();
                }

            }
        });
        String subject = buildSubject(skuList);
        // The price is converted with String.valueOf, and a null subject from an empty SKU list is
        // replaced by payOrder.
        alipayClient.payOrder(subject, String.valueOf(info.getPrice()), info.getPeerpayNo());
    }

    /**
     * skus must be non-null. An empty list gives null; otherwise the text starts with the first
     * SKU name, with the list size joined on when there are several.
     */
    private static String buildSubject(ArrayList<String> skus) {
        String subject;
        if (skus.size() == 0) {
            subject = null;
        } else {
            StringBuilder sb = new StringBuilder();
            if (skus.size() > 1) {
                sb.append(skus.get(0)).append("").append(skus.size()).append("");
            } else if (skus.size() == 1) {
                sb.append(skus.get(0));
            }
            // 名称超过15字时截断
            if (sb.toString().length() > 15) {
                subject = sb.toString().substring(0, 16) + "...";
            } else {
                subject = sb.toString();
            }
        }
        return subject;
    }

    /**
     * onCancel comes only from the offline confirmation dialog and from UnionPay.
     */
    public interface PayResultListener {
        void onSuccess();

        void onFailure();

        void onCancel();
    }
}
