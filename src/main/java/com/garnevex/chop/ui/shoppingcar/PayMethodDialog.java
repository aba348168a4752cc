/*
 * Shows a dialog anchored to the bottom of the screen and as wide as the screen, listing payment
 * options under the price. Exactly one option is kept selected at a time. On confirm, the dialog
 * passes a type string ("ALIPAY", "WXPAY", "UNIONPAY" or "OFFLINEPAY") to the listener and then
 * dismisses itself. The views are looked up only in show(), so onClick relies on show() having
 * run. Cancelling closes the dialog; unless the host is one of three listed screens, it also opens
 * the order list and finishes the host.
 */
package com.garnevex.chop.ui.shoppingcar;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.home.wholecar.PayBondActivity;
import com.garnevex.chop.ui.user.MyOrderActivity;
import com.garnevex.chop.ui.user.OrderDetailActivity;

import app.util2.ToastUtil;

/**
 * @ClassName: PayMethodDialog
 * @Description: 弹出支付方式选择
 */
public class PayMethodDialog implements View.OnClickListener {

    private Activity activity;
    private String price;
    private PayMethodListener listener;
    private Dialog dialog;
    /**
     * Scene value 3 hides the offline option; any other value shows it.
     */
    private int payScene;   //支付场景

    private ImageView cancelView;
    private RelativeLayout alipayLayout;
    private RelativeLayout offlineLayout;
    private RelativeLayout wxpayLayout;
    private RelativeLayout unionpayLayout;
    private TextView priceView;
    private Button confirmButton;

    public PayMethodDialog(Activity activity, String price, int payScene, PayMethodListener listener) {
        this.activity = activity;
        this.price = price;
        this.listener = listener;
        this.payScene = payScene;
    }

    public void show() {
        // A new Dialog is built on each call, replacing the dialog and view fields from any
        // earlier call.
        dialog = new Dialog(activity, R.style.SelectDialog);
        dialog.setContentView(R.layout.layout_dialog_selectpaymethod);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        cancelView = (ImageView) dialog.findViewById(R.id.iv_cancel);
        alipayLayout = (RelativeLayout) dialog.findViewById(R.id.rl_alipay);
        wxpayLayout = (RelativeLayout) dialog.findViewById(R.id.rl_wxpay);
        unionpayLayout = (RelativeLayout) dialog.findViewById(R.id.rl_UPPay);
        offlineLayout = (RelativeLayout) dialog.findViewById(R.id.rl_offline);
        priceView = (TextView) dialog.findViewById(R.id.tv_price);
        confirmButton = (Button) dialog.findViewById(R.id.btn_confirm_pay);

        // Starts with the "ALIPAY" option selected, so confirming without a tap sends that type.
        alipayLayout.setSelected(true);   //默认选择支付宝支付

        cancelView.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        unionpayLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // When hidden, the offline option gets no click listener, so it cannot become selected and
        // "OFFLINEPAY" is not sent.
        if (payScene == 3) {
            offlineLayout.setVisibility(View.GONE);      //该场景不提供线下支付
        } else {
            offlineLayout.setVisibility(View.VISIBLE);     //显示线下支付
            offlineLayout.setOnClickListener(this);
        }

        priceView.setText("￥" + price);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        //设置对话框的宽度为屏幕的宽度
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The width is applied after show() and is taken from the default display, so the dialog
        // spans the full screen width.
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.width = display.getWidth();
        dialog.getWindow().setAttributes(wl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            dialog.dismiss();
            // From any other host, a cancelled payment leads to the order list and the host is
            // closed; the three listed screens stay open.
            if (!(activity instanceof MyOrderActivity) && !(activity instanceof OrderDetailActivity) && !(activity instanceof PayBondActivity)) {
                MyOrderActivity.startOrders(activity);
                activity.finish();
            }
        } else if (id == R.id.rl_alipay) {
            // Each option branch selects its own layout and clears the other three, so at most one
            // option is selected.
            alipayLayout.setSelected(true);
            wxpayLayout.setSelected(false);
            unionpayLayout.setSelected(false);
            offlineLayout.setSelected(false);
        } else if (id == R.id.rl_wxpay) {
            alipayLayout.setSelected(false);
            wxpayLayout.setSelected(true);
            unionpayLayout.setSelected(false);
            offlineLayout.setSelected(false);
        } else if (id == R.id.rl_UPPay) {
            alipayLayout.setSelected(false);
            wxpayLayout.setSelected(false);
            unionpayLayout.setSelected(true);
            offlineLayout.setSelected(false);
        } else if (id == R.id.rl_offline) {
            alipayLayout.setSelected(false);
            wxpayLayout.setSelected(false);
            unionpayLayout.setSelected(false);
            offlineLayout.setSelected(true);
        } else if (id == R.id.btn_confirm_pay) {
            // Shows a toast when no option is selected; otherwise the first selected option, in
            // the order tested below, decides the type.
            if (!alipayLayout.isSelected() && !wxpayLayout.isSelected() && !unionpayLayout.isSelected() && !offlineLayout.isSelected()) {
                //未选择支付方式
                ToastUtil.show(activity, R.string.select_pay_method);
            } else {
                if (alipayLayout.isSelected()) {
                    dispatchPayMethod("ALIPAY");
                } else if (wxpayLayout.isSelected()) {
                    dispatchPayMethod("WXPAY");
                } else if (unionpayLayout.isSelected()) {
                    dispatchPayMethod("UNIONPAY");
                } else if (offlineLayout.isSelected()) {
                    dispatchPayMethod("OFFLINEPAY");
                }
                // Dismisses after the listener has run, and only on this confirm path.
                dialog.dismiss();
            }

        }
    }

    /**
     * 将选择的支付方式传给上层
     *
     * @param payType 支付类型
     */
    private void dispatchPayMethod(String payType) {
        // With a null listener, confirm just closes the dialog.
        if (listener != null) {
            listener.onPayMethodSelected(payType);
        }
    }

    /**
     * Receives the chosen type string on confirm; cancel does not call it.
     */
    public static interface PayMethodListener {
        public void onPayMethodSelected(String payMethod);
    }
}
