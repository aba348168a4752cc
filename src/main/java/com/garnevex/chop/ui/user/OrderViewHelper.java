/*
 * Shows a shop order in a reusable list row or detail holder, and turns taps on that row into
 * order operations. The bind methods fill an OrderViewHolder. They give each button the order as
 * its tag, and give the confirm button an action string stored under the btn_confirm id key.
 * OrderClickListener reads those tags back to open screens, show confirm prompts or start payment.
 * Confirmed actions run OrderActionTask, which sends the matching OrderApi request in the
 * background. PayOrderTask fetches payment info, lets the user pick a method and hands off to
 * PayManager. Both tasks report success through OrderActionListener with an ACTION_ code, so a
 * bind call must come before any click on the views it tags.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.OrderApi;
import app.chop.helper.SessionResolver;
import pay2.PayManager;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.ContactUtil;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util.NumberUtils;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.ui.AppealActivity;
import com.garnevex.chop.ui.shoppingcar.PayMethodDialog;

import http2.RequestResult;

import java.text.DecimalFormat;
import java.util.ArrayList;

class OrderViewHelper {
    /**
     * One formatter shared by every bind call; the pattern set in the static block groups
     * thousands and keeps two decimals, so 1234.5 prints as "1,234.50" and 0.5 as "0.50".
     */
    static final DecimalFormat PRICE_FORMAT = new DecimalFormat();
    /**
     * Request code passed to MyOrderCommentActivity.start when the comment button is tapped, so
     * the host activity can tell that result apart in onActivityResult.
     */
    static final int REQUEST_COMMENT = 8643;
    static final int REQUEST_OTHER = 8644;
    /**
     * Action codes given to OrderActionListener.onAction. Codes 1 to 5 pick the request in
     * OrderActionTask.requestAction, and any other code makes it return null. Codes 7 and 8 are
     * only reported by PayOrderTask after PayManager succeeds.
     */
    static final int ACTION_APPEAL = 1;
    static final int ACTION_REFUND = 2;
    static final int ACTION_CANCEL = 3;
    static final int ACTION_RECEIPT = 4;
    static final int ACTION_PAY = 5;
    static final int ACTION_PAYMENT_RECEIVED = 6;
    static final int ACTION_OFFLINE_PAY = 7;//线下支付成功
    static final int ACTION_ONLINE_PAY = 8;//在线支付成功
    /**
     * Values stored on the confirm button under the R.id.btn_confirm key. bindOrderButtons writes
     * the literals "pay" and "receipt", which equal TAG_PAY and TAG_RECEIPT, so OrderClickListener
     * matches them the same way.
     */
    private static final String TAG_PAY = "pay";
    private static final String TAG_GO_PAY="go_pay";
    private static final String TAG_RECEIPT="receipt";
    private static final String TAG_SHOW_WARRANT="show_warrant";
    static {
        // Runs once when the class loads, before any bind method can format a price.
        PRICE_FORMAT.applyPattern("###,##0.00");
    }
    /**
     * Asks first, and only the OK button starts the appeal request; dismissing the prompt sends
     * nothing and does not call the listener.
     */
    static void confirmAppeal(final Activity activity, final MallOrder order,
            final OrderActionListener listener) {
        DialogHelper dialog = new DialogHelper(activity);
        String msg = activity.getString(R.string.order_appeal_confirm);
        dialog.setOkListener(new DialogHelper.DialogButtonListener() {

            @Override
            public void onAction(Context context, View v) {
                executeAction(activity, order, ACTION_APPEAL, listener);
            }
        });
        dialog.showPrompt(msg);
    }
    /**
     * Reached from the cancel button after OrderClickListener has already turned away shipped
     * orders with a toast.
     */
    public static void confirmCancel(final Activity activity, final MallOrder order,
            final OrderActionListener listener) {
        DialogHelper dialog = new DialogHelper(activity);
        String msg = activity.getString(R.string.order_cancel_confirm);
        dialog.setOkListener(new DialogHelper.DialogButtonListener() {

            @Override
            public void onAction(Context context, View v) {
                executeAction(activity, order, ACTION_CANCEL, listener);
            }
        });
        dialog.showPrompt(msg);
    }
    /**
     * When needConfirm is false the receipt request is sent at once with no prompt;
     * OrderClickListener always passes true.
     */
    static void confirmReceipt(final Activity activity, final MallOrder order,
            final OrderActionListener listener, boolean needConfirm) {
        if (needConfirm) {
            DialogHelper dialog = new DialogHelper(activity);
            String msg = activity.getString(R.string.orde_receipt_confirm);
            dialog.setOkListener(new DialogHelper.DialogButtonListener() {

                @Override
                public void onAction(Context context, View v) {
                    executeAction(activity, order, ACTION_RECEIPT, listener);
                }
            });
            dialog.showPrompt(msg);
        } else {
            executeAction(activity, order, ACTION_RECEIPT, listener);
        }
    }
    /**
     * Used only for waste orders paid from balance, after payOrder has checked the trading day and
     * the balance; OK sends ACTION_PAY, which maps to confirmPayingWasteOrder.
     */
    static void confirmPay(final Activity activity, final MallOrder order,
            final OrderActionListener listener) {
        DialogHelper dialog = new DialogHelper(activity);
        String msg = activity.getString(R.string.orde_pay_confirm);
        dialog.setOkListener(new DialogHelper.DialogButtonListener() {

            @Override
            public void onAction(Context context, View v) {
                executeAction(activity, order, ACTION_PAY, listener);
            }
        });
        dialog.showPrompt(msg);
    }
    /**
     * Does nothing, not even a listener call, when no user is logged in. The task is built
     * cancelable, and the empty Void array is what doInBackground casts back.
     */
    static void executeAction(Activity activity, final MallOrder order, final int action,
            final OrderActionListener listener) {
        if (UserSession.isLoggedIn(activity)) {
            new OrderActionTask(activity, order, action, listener, true).execute(new Void[0]);
        }
    }
    /**
     * Same login gate as executeAction; payTag becomes the single extra handed to PayManager once
     * a pay method is chosen.
     */
    public static void executePayment(Activity activity, final MallOrder order, final String payTag,
            final OrderActionListener listener) {
        if (UserSession.isLoggedIn(activity)) {
            new PayOrderTask(activity, order, true, payTag, listener).execute(new Void[0]);
        }
    }
    /**
     * Background task for appeal, refund, cancel, receipt and waste-pay requests, each sent for
     * one order. It reports back on the UI thread through onActionResult.
     */
    static class OrderActionTask extends DialogAsyncTask {
        private final Activity mActivity;
        private final MallOrder mOrder;
        private final int mAction;
        private final OrderActionListener listener;
        public OrderActionTask(Activity activity, MallOrder order, int action, OrderActionListener listener, boolean cancelable) {
            super(activity, cancelable);
            mActivity = activity;
            mOrder = order;
            mAction = action;
            this.listener=listener;
        }

        /**
         * Only forwards to DialogAsyncTask; no progress values are published by this task.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because executeAction passes a Void array; the values are not read by
            // requestAction.
            return requestAction((Void[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            onActionResult((RequestResult) result);
        }

        /**
         * Runs on the background thread. The user id is read from the session at run time rather
         * than when the task was built. Appeal and refund share defaultAppeal and differ only in
         * the boolean, true for appeal and false for refund.
         */
        protected RequestResult requestAction(Void... params) {
            final String userId = UserSession.getCurrentUserId(SessionResolver.getSession(mActivity));
            RequestResult result = null;
            if (mAction == ACTION_APPEAL) {
                result = OrderApi.defaultAppeal(mActivity, userId, mOrder, true);
            } else if (mAction == ACTION_REFUND) {
                result = OrderApi.defaultAppeal(mActivity, userId, mOrder, false);
            } else if (mAction == ACTION_CANCEL)  {
                // Cancel and receipt send the store type as well, so the server can route by store
                // type; waste pay sends only the order id.
                result = OrderApi.cancelOrder(mActivity, userId, mOrder.getOrderId(),mOrder.getStoreType());
            } else if (mAction == ACTION_RECEIPT) {
                result = OrderApi.confirmDelivery(mActivity, userId, mOrder.getStoreId(),
                        mOrder.getOrderId(), mOrder.getStoreType());
            } else if(mAction == ACTION_PAY){
                result= OrderApi.confirmPayingWasteOrder(mActivity,userId,mOrder.getOrderId());
            }
            return result;
        }

        /**
         * DialogAsyncTask's own post-execute handling runs first. On success the listener hears
         * before the server text, if any, is toasted.
         */
        protected void onActionResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                if (listener != null) {
                    listener.onAction(mOrder, mAction);
                }
                if (!TextUtils.isEmpty(result.getText())) {
                    ToastUtil.showMessage(mActivity, result.getText());
                }
            } else{
                // For a failed ACTION_PAY, only error number -415 gets a prompt and other pay
                // errors show nothing. Every other action hands the result to
                // ApiClient.handleResult, which also receives a null result.
                if(mAction == ACTION_PAY){
                    // 错误码 -415 时提示联系客服
                    if(result.getErrorNo() == -415){
                        showContactDialog(result);
                    }
                }else{
                    ApiClient.handleResult(mActivity, result);
                }
            }
        }

        /**
         * 弹出提示框，确认后拨打客服电话
         */
        private void showContactDialog(RequestResult result) {
            // The prompt text is the server's own message. Cancel only closes the dialog; OK dials
            // the service number from resources, and any failure while dialling is printed and
            // swallowed so the screen stays up.
            DialogHelper dialog = new DialogHelper(mActivity);
            //返回的字段
            String msg = result.getText();
            String cancelLabel = mActivity.getString(R.string.cancel);
            String okLabel = mActivity.getString(R.string.contact_trader);
            dialog.setOkListener(new DialogHelper.DialogButtonListener() {
                @Override
                public void onAction(Context context, View v) {
                    try {
                        ContactUtil.dial(mActivity, mActivity.getResources().getString(R.string.service_number));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.showConfirm(msg, cancelLabel, okLabel);
        }
    }
    /**
     * Starts online payment for one order. It first asks the server for PayInfo, then shows
     * PayMethodDialog, then passes the chosen method to PayManager.
     */
    static class PayOrderTask extends DialogAsyncTask {
        private final Activity activity;
        private MallOrder order;
        private OrderActionListener actionListener;

        /**
         * Order id, store type and total are copied when the task is built, so the request and the
         * amount shown use the values the order had at that moment.
         */
        private final String orderId;
        private final String payTag;
        private final int orderType;
        private final double amount;
        public PayOrderTask(Activity activity, MallOrder order, boolean cancelable, String payTag,OrderActionListener listener) {
            super(activity, cancelable);
            this.activity=activity;
            orderId = order.getOrderId();
            orderType = order.getStoreType();
            amount = order.getTotal();
            this.order=order;
            this.payTag = payTag;
            this.actionListener=listener;
        }

        /**
         * Only forwards to DialogAsyncTask.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestPayInfo((Void[]) params);
        }
        @Override
        protected void onPostExecute(Object result) {
            onPayResult((RequestResult) result);
        }

        protected RequestResult requestPayInfo(Void... params) {
            final String userId = UserSession.getCurrentUserId(SessionResolver.getSession(activity));
            // Runs on the background thread and returns the server result whose data onPayResult
            // casts to PayInfo.
            return OrderApi.getOrderPeerpayNo(activity, orderId, orderType, userId);
        }

        protected void onPayResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                // A successful result with no PayInfo data ends the flow quietly: no dialog, no
                // error and no listener call.
                final PayInfo payInfo = (PayInfo) result.getData();
                if (payInfo != null) {
                    // The dialog shows the order total formatted by NumberUtils.formatMoney, and
                    // the store type is passed along with it.
                    new PayMethodDialog(activity, NumberUtils.formatMoney(amount), orderType, new PayMethodDialog.PayMethodListener() {

                        @Override
                        public void onPayMethodSelected(final String payType) {
                            // The price on PayInfo is overwritten with the order total captured at
                            // construction, whatever the server sent.
                            payInfo.setPrice(amount);
                            ArrayList<String> extra = new ArrayList<String>();
                            extra.add(payTag);
                            // The extra list holds exactly one entry, the payTag built by
                            // buildProductTitle.
                            PayManager.startPay(activity, "ORDER", payType, payInfo,
                                    extra, new PayManager.PayResultListener() {

                                        @Override
                                        public void onSuccess() {
                                            // "OFFLINEPAY" is reported to the listener as
                                            // ACTION_OFFLINE_PAY. Every other pay type is reported
                                            // as ACTION_ONLINE_PAY. The listener is only told on
                                            // success. Failure and cancel leave the order as it
                                            // was.
                                            if(payType.equals("OFFLINEPAY")){
                                                actionListener.onAction(order,ACTION_OFFLINE_PAY);
                                            }else{//在线支付
                                                actionListener.onAction(order,ACTION_ONLINE_PAY);
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                    });
                        }
                    }).show();
                }
            } else {
                // Covers both a null result and a server failure; no dialog is shown and the
                // listener is not called.
                ApiClient.handleResult(activity, result);
            }
        }
    }
    /**
     * Receives the order the action applied to and one of the ACTION_ codes above.
     */
    public interface OrderActionListener {
        void onAction(MallOrder order, int action);
    }
    /**
     * Needs a holder with tvOrderId, tvShopName and tvAmount set, that is one built with the full
     * layout or with the item-and-button-view constructor, not the small one. Only the first
     * product is shown, standing for the whole order.
     */
    static void bindOrderInfo(final Activity mActivity,
            final OrderViewHolder holder, final MallOrder mOrder) {
        holder.tvOrderId.setText(mActivity.getString(R.string.order_id_format, mOrder.getOrderNo()));
        holder.tvShopName.setText(mOrder.getSeller());
        // productLayout is null for holders without a product block, and then the whole product
        // section is skipped and only ids, seller and total are written.
        if (holder.productLayout != null) {
            // The order is stored as the tag so OrderClickListener can open the detail screen from
            // either the product block or the title.
            holder.productLayout.setTag(mOrder);
            holder.tvTitle.setTag(mOrder);
            if (mOrder.getProducts() != null && !mOrder.getProducts().isEmpty()) {
                holder.productLayout.setVisibility(View.VISIBLE);
                MallOrderProduct product = (MallOrderProduct) mOrder.getProducts().get(0);
                holder.tvTitle.setText(product.getTitle());
                // With a deadline, type-3 products show origin and spec on two lines, and other
                // products show the deadline in the first subtitle and hide the second. Without a
                // deadline both subtitles are hidden.
                if (product.getDeadLine() != null) {
                    holder.tvSubtitle.setVisibility(View.VISIBLE);
                    if (product.getProductType() == 3) {
                        holder.tvSubtitle2.setVisibility(View.VISIBLE);
                        holder.tvSubtitle.setText(product.getOrigin());
                        holder.tvSubtitle2.setText(product.getSpec());
                    } else {
                        holder.tvSubtitle2.setVisibility(View.GONE);
                        holder.tvSubtitle.setText(mActivity.getString(R.string.order_deline,
                                DateTimeUtil.formatMinuteDateTime(product.getDeadLine())));
                    }
                } else {
                    holder.tvSubtitle.setVisibility(View.GONE);
                    holder.tvSubtitle2.setVisibility(View.GONE);
                }
                // Type-3 prices get the per-weight suffix appended; for example 1234.5 becomes
                // "1,234.50" followed by the price_weight text. Other types go through the
                // price_format string.
                if (product.getProductType() == 3) {
                    holder.tvPrice.setText(PRICE_FORMAT.format(product.getPrice())
                            + mActivity.getString(R.string.price_weight));
                } else {
                    holder.tvPrice.setText(mActivity.getString(R.string.price_format,
                            PRICE_FORMAT.format(product.getPrice())));
                }
                // A one-product order shows that product's quantity after an "X", with a weight
                // suffix for type 3. Several products show the order's total product count through
                // product_amount_format.
                if (mOrder.getProducts().size() == 1) {
                    if(product.getProductType()==3){
                        holder.tvCount.setText("X"+ NumberUtils.trimTrailingZeros(product.getProNum())+"吨");
                    }else{
                        holder.tvCount.setText("X"+ NumberUtils.trimTrailingZeros(product.getProNum()));
                    }

                } else {
                    holder.tvCount.setText(mActivity.getString(R.string.product_amount_format,
                            NumberUtils.trimTrailingZeros(mOrder.getOrderProductNum())));
                }

                ImageLoader.loadWithSmallPlaceholder(mActivity, holder.ivImage, product.getImage());
            } else {
                // An order with no products hides the block and drops its click handlers, so a
                // reused row cannot open a detail screen for this order.
                holder.productLayout.setVisibility(View.GONE);
                holder.productLayout.setOnClickListener(null);
                holder.tvTitle.setOnClickListener(null);
                // Passes a null image to the loader in place of a product picture.
                ImageLoader.loadWithSmallPlaceholder(mActivity, holder.ivImage, null);
            }
        }
        //废料订单
        if(mOrder.getStoreType() == 3){
            // Store type 3 shows only the total. Other orders fill order_total with product count,
            // total and a fixed second amount formatted from 0.00, which prints "0.00".
            holder.tvAmount.setText(mActivity.getString(R.string.order_waste_total,
                    PRICE_FORMAT.format(mOrder.getTotal())));
        }else{
            holder.tvAmount.setText(mActivity.getString(R.string.order_total,
                    NumberUtils.trimTrailingZeros(mOrder.getOrderProductNum()),PRICE_FORMAT.format(mOrder.getTotal()),PRICE_FORMAT.format(0.00)));
        }
    }
    /**
     * List-row version of the button and status logic. It sets bottomLayout, which only the
     * small-layout holder constructor looks up, so it needs a holder built with isSmallLayout
     * true.
     */
    static void bindOrderButtons(final Activity mActivity, final OrderViewHolder holder,
            final MallOrder mOrder, final View.OnClickListener clickListener) {
        boolean waste= false;
        // An order counts as waste when its first product has type 3; this only affects the unpaid
        // countdown further down.
        if(mOrder !=null && mOrder.getProducts() != null && mOrder.getProducts().size()>0){
            //如果是废料则显示时间
            if(((MallOrderProduct) mOrder.getProducts().get(0)).getProductType()==3){
                waste=true;
            }

        }
        // isBidOrder() value 2 hides the whole bottom bar, but the status text and button states
        // below are still set.
        if (mOrder.isBidOrder() == 2) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }
        // Appeal shows only when the order is not yet appealed, its suspend flag is Normal,
        // isBidOrder() is 1 and the pay type is not "2".
        if (!mOrder.isAppealed()
                && (mOrder.getSuspendState() == MallOrder.OrderFlag.Normal)
                && (mOrder.isBidOrder()==1)
                &&!(mOrder.getPayType().equals("2"))) {
            holder.btnAppeal.setVisibility(View.VISIBLE);
            holder.btnAppeal.setOnClickListener(clickListener);
            holder.btnAppeal.setTag(mOrder);
        } else {
            holder.btnAppeal.setVisibility(View.GONE);
        }
        // All three action buttons start hidden on every bind, because the holder is reused
        // between rows and must not keep an earlier order's buttons.
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnConfirm.setVisibility(View.GONE);
        holder.btnComment.setVisibility(View.GONE);
        // Suspend flags are checked before status, so an order whose status is Shipped but whose
        // suspend flag is Refund shows the refund label and no buttons.
        if (mOrder.getSuspendState() == MallOrder.OrderFlag.Refund) {
            holder.tvState.setText(R.string.order_status_suspend_refund);
        } else if (mOrder.getSuspendState() == MallOrder.OrderFlag.Canceled) {
            holder.tvState.setText(R.string.order_status_suspend_cancel);
        } else if (mOrder.getSuspendState() == MallOrder.OrderFlag.Appeal) {
            holder.tvState.setText(R.string.order_status_suspend_appeal);
        } else if (mOrder.getStatus() == MallOrder.OrderStatus.Closed) {
            holder.tvState.setText(R.string.order_status_closed);
            // Only the list row hides the bottom bar for closed orders; the detail version keeps
            // its button bar visible.
            holder.bottomLayout.setVisibility(View.GONE);
        } else if (mOrder.getStatus() == MallOrder.OrderStatus.DeliveredCar) {
            holder.tvState.setText(R.string.order_status_deliverycar);
        }else if (mOrder.getStatus() == MallOrder.OrderStatus.DeliveryCertificate) {
            holder.tvState.setText(R.string.order_status_deliverycertificate);
        }  else if (mOrder.getStatus() == MallOrder.OrderStatus.Done && mOrder.isComment()) {
            holder.tvState.setText(R.string.order_status_done);
        } else {
            // Every status that reaches this branch gets its buttons tagged and wired, even those
            // that end up hidden.
            holder.btnCancel.setTag(mOrder);
            holder.btnConfirm.setTag(mOrder);
            holder.btnComment.setTag(mOrder);
            holder.btnCancel.setOnClickListener(clickListener);
            holder.btnConfirm.setOnClickListener(clickListener);
            holder.btnComment.setOnClickListener(clickListener);
            if (mOrder.isCanceled()) {
                holder.btnCancel.setVisibility(View.GONE);
                holder.tvState.setText(R.string.order_status_canceling);
            } else {
                // Cancel is offered only for NoPaid and NoShipped here; the Shipped branch below
                // turns it on as well.
                holder.btnCancel
                        .setVisibility((mOrder.getStatus() == MallOrder.OrderStatus.NoPaid || mOrder
                                .getStatus() == MallOrder.OrderStatus.NoShipped) ? View.VISIBLE
                                : View.GONE);
            }
            holder.btnComment.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            // Clearing the action tag and re-enabling the button removes a "pay" or "receipt" left
            // from a previously bound order, so a tap only acts on what this bind sets.
            holder.btnConfirm.setTag(R.id.btn_confirm, null);
            holder.btnConfirm.setEnabled(true);
            if (mOrder.isCanceled()) {
                // The canceling label set above stays, with no action button.
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.Done) {
                holder.tvState.setText(R.string.order_status_done);
                // Done orders that were already commented stopped at the earlier check, so here
                // the comment button appears for an uncommented order.
                if (!mOrder.isComment()) {
                    holder.btnComment.setVisibility(View.VISIBLE);
                }
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.NoPaid) {
                holder.tvState.setText(R.string.order_status_nopaid);
                holder.btnConfirm.setVisibility(View.VISIBLE);
                // Pay type "2" with no offline receipt yet shows a disabled waiting label and
                // leaves no action tag, so a tap does nothing.
                if (mOrder.getPayType().equals("2")&&mOrder.isOfflineReceipt() == 0) {
                    holder.btnConfirm.setText(R.string.order_wait_confirm);
                    holder.btnConfirm.setEnabled(false);
                } else {
                    holder.btnConfirm.setEnabled(true);
                    holder.btnConfirm.setTag(R.id.btn_confirm, "pay");
                    holder.btnConfirm.setText(R.string.order_confirm_pay);
                }
                if(waste){//显示废料倒计时
                    // Waste bid orders with a deadline show it after the unpaid label. The
                    // deadline is in seconds and is cast to long before the multiplication by
                    // 1000, so the milliseconds are worked out in long arithmetic.
                    if(mOrder.isBidOrder() == 1 && mOrder.getNextTradingDeadline() != 0){
                        String time = DateTimeUtil.formatMillis((long)mOrder.getNextTradingDeadline()*1000,"yyyy-MM-dd HH:mm");
                        if(!TextUtils.isEmpty(time)){
                            String str = mActivity.getString(R.string.order_status_nopaid)+mActivity.getString(R.string.autoClose,time);
                            holder.tvState.setText(str);
                        }
                    }
                } else if (mOrder.isBidOrder() == 0) {
                    if (mOrder.getPayType().equals("2")) {
                        holder.tvState.setText(R.string.order_status_nopaid);
                    } else {
                        // The text check passes whenever the unpaid label set above is non-empty.
                        // With 1800 remaining seconds, the row shows the clock time thirty minutes
                        // after the bind, as HH:mm.
                        if (!TextUtils.isEmpty(holder.tvState.getText().toString()) && (mOrder.getRemindPaySeconds() != 0)) {//判断时间和字符串是否为空
                            String time = DateTimeUtil.formatMillis((System.currentTimeMillis() + mOrder.getRemindPaySeconds() * 1000L), "HH:mm");
                            if (!TextUtils.isEmpty(time)) {
                                String str = mActivity.getString(R.string.order_status_nopaid) +"  "+ mActivity.getString(R.string.autoClose, time);
                                holder.tvState.setText(str);
                            }
                        }
                    }
                }
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.NoShipped) {
                holder.tvState.setText(R.string.order_status_noshipped);
                holder.btnConfirm.setVisibility(View.GONE);
            }else if (mOrder.getStatus() == MallOrder.OrderStatus.Shipped) {
                // Shipped orders get a receive button tagged "receipt" and also a visible cancel
                // button; tapping cancel on a shipped order only shows the order_cancel_no toast.
                holder.tvState.setText(R.string.order_tab_shipped);
                holder.btnConfirm.setVisibility(View.VISIBLE);
                holder.btnConfirm.setText(R.string.order_confirm_receive);
                holder.btnConfirm.setTag(R.id.btn_confirm, "receipt");
                holder.btnCancel.setVisibility(View.VISIBLE);
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.Refunding) {
                holder.tvState.setText(R.string.order_status_refund);
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.Delivered) {
                holder.tvState.setText(R.string.order_status_done);
            } else {
                // Any status not handled above shows an empty label, so text from a reused row
                // does not remain.
                holder.tvState.setText("");
            }
        }
    }

    /**
     * Detail-screen version of the button logic. It uses buttonLayout and nameLayout, which the
     * full-layout and item-and-button-view constructors set, and differs from the list version in
     * the unpaid waste case and in the store and product clicks at the end.
     */
    static void bindOrderDetailButtons(final Activity mActivity, final OrderViewHolder holder,
            final MallOrder mOrder, final View.OnClickListener clickListener) {
        boolean waste= false;
        if(mOrder !=null && mOrder.getProducts() != null && mOrder.getProducts().size()>0){
            //如果是废料则显示时间
            if(((MallOrderProduct) mOrder.getProducts().get(0)).getProductType()==3){
                waste=true;
            }

        }
        // isBidOrder() value 2 hides the detail button bar, while the status label is still
        // written below.
        if (mOrder.isBidOrder() == 2) {
            holder.buttonLayout.setVisibility(View.GONE);
        } else {
            holder.buttonLayout.setVisibility(View.VISIBLE);
        }
        if (!mOrder.isAppealed() && (mOrder.getSuspendState() == MallOrder.OrderFlag.Normal) && (mOrder.isBidOrder()==1)
                &&!(mOrder.getPayType().equals("2"))) {
            holder.btnAppeal.setVisibility(View.VISIBLE);
            holder.btnAppeal.setOnClickListener(clickListener);
            holder.btnAppeal.setTag(mOrder);
        } else {
            holder.btnAppeal.setVisibility(View.GONE);
        }
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnConfirm.setVisibility(View.GONE);
        holder.btnComment.setVisibility(View.GONE);
        // Closed orders keep the button bar visible here, unlike the list row.
        if (mOrder.getSuspendState() == MallOrder.OrderFlag.Refund) {
            holder.tvState.setText(R.string.order_status_suspend_refund);
        } else if (mOrder.getSuspendState() == MallOrder.OrderFlag.Canceled) {
            holder.tvState.setText(R.string.order_status_suspend_cancel);
        } else if (mOrder.getSuspendState() == MallOrder.OrderFlag.Appeal) {
            holder.tvState.setText(R.string.order_status_suspend_appeal);
        } else if (mOrder.getStatus() == MallOrder.OrderStatus.Closed) {
                holder.tvState.setText(R.string.order_status_closed);
        } else if (mOrder.getStatus() == MallOrder.OrderStatus.DeliveredCar) {
            holder.tvState.setText(R.string.order_status_deliverycar);
        }else if (mOrder.getStatus() == MallOrder.OrderStatus.DeliveryCertificate) {
            holder.tvState.setText(R.string.order_status_deliverycertificate);
        }  else if (mOrder.getStatus() == MallOrder.OrderStatus.Done && mOrder.isComment()) {
            holder.tvState.setText(R.string.order_status_done);
        }else {
            holder.btnCancel.setTag(mOrder);
            holder.btnConfirm.setTag(mOrder);
            holder.btnComment.setTag(mOrder);
            holder.btnCancel.setOnClickListener(clickListener);
            holder.btnConfirm.setOnClickListener(clickListener);
            holder.btnComment.setOnClickListener(clickListener);
            if (mOrder.isCanceled()) {
                holder.btnCancel.setVisibility(View.GONE);
                holder.tvState.setText(R.string.order_status_canceling);
            } else {
                holder.btnCancel.setVisibility((mOrder.getStatus() == MallOrder.OrderStatus.NoPaid || mOrder.getStatus() == MallOrder.OrderStatus.NoShipped) ? View.VISIBLE : View.GONE);
            }
            holder.btnComment.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.GONE);
            // Reset for each bind, as in the list version, so only the tag set below can trigger a
            // pay or receipt action.
            holder.btnConfirm.setTag(R.id.btn_confirm, null);
            holder.btnConfirm.setEnabled(true);
            if (mOrder.isCanceled()) {
                // The canceling label set above stays, with no action button.
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.Done) {
                holder.tvState.setText(R.string.order_status_done);
                if (!mOrder.isComment()) {
                    holder.btnComment.setVisibility(View.VISIBLE);
                }
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.NoPaid) {
                holder.tvState.setText(R.string.order_status_nopaid);
                holder.btnConfirm.setVisibility(View.VISIBLE);
                // Unpaid waste orders get a go-pay tag and label, which OrderClickListener turns
                // into opening OrderDetailActivity rather than paying in place.
                if(waste){//显示废料
                    holder.btnConfirm.setTag(R.id.btn_confirm,TAG_GO_PAY);
                    holder.btnConfirm.setText(R.string.order_confirm_gopay);
                } else {
                    // Same offline-receipt check as the list row: pay type "2" with no receipt yet
                    // leaves a disabled button without an action tag.
                    if (mOrder.getPayType().equals("2")&&mOrder.isOfflineReceipt() == 0) {
                        holder.btnConfirm.setText(R.string.order_wait_confirm);
                        holder.btnConfirm.setEnabled(false);
                    } else {
                        holder.btnConfirm.setEnabled(true);
                        holder.btnConfirm.setTag(R.id.btn_confirm,TAG_PAY);
                        holder.btnConfirm.setText(R.string.order_confirm_pay);
                    }

                }
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.NoShipped) {
                holder.tvState.setText(R.string.order_status_noshipped);
                holder.btnConfirm.setVisibility(View.GONE);
            }else if (mOrder.getStatus() == MallOrder.OrderStatus.Shipped) {
                holder.tvState.setText(R.string.order_tab_shipped);
                holder.btnConfirm.setVisibility(View.VISIBLE);
                holder.btnConfirm.setText(R.string.order_confirm_receive);
                holder.btnConfirm.setTag(R.id.btn_confirm,TAG_RECEIPT);
                holder.btnCancel.setVisibility(View.VISIBLE);
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.Refunding) {
                holder.tvState.setText(R.string.order_status_refund);
            } else if (mOrder.getStatus() == MallOrder.OrderStatus.Delivered) {
                holder.tvState.setText(R.string.order_status_done);
            } else {
                holder.tvState.setText("");
            }
        }
        // The seller name opens the store page only when the order has a positive store id;
        // otherwise tag and handler are cleared so a reused view does not open another store.
        if (mOrder.getStoreId() > 0) {
            holder.nameLayout.setTag(mOrder);
            holder.nameLayout.setOnClickListener(clickListener);
        } else {
            holder.nameLayout.setTag(null);
            holder.nameLayout.setOnClickListener(null);
        }
        // Holders without a product block skip this, and their title tap is then not wired here
        // either.
        if (holder.productLayout != null) {
            holder.tvTitle.setOnClickListener(clickListener);
            holder.productLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * One listener may serve many views, and lastClickTime is shared by all of them. After any
     * accepted tap, every tap on those views within three seconds is ignored.
     */
    static class OrderClickListener implements View.OnClickListener {
        private final Activity activity;
        private final OrderActionListener listener;
        private long lastClickTime;

        public OrderClickListener(Activity activity, OrderActionListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            int vid = v.getId();
            // The first tap records its time and goes through. A later tap under 3000 ms after the
            // last accepted one returns early without updating the time, so steady tapping cannot
            // push the window forward.
            if (this.lastClickTime > 0) {
                long time = System.currentTimeMillis();
                if (time - lastClickTime < 3 * 1000)
                    return;
                else {
                    lastClickTime = time;
                }
            } else {
                lastClickTime = System.currentTimeMillis();
            }
            // Product block and title both open the detail screen with request code 25; the store
            // page uses request code 8.
            if (vid == R.id.rl_product || vid == R.id.tv_title) {// 订单详情
                MallOrder order = (MallOrder) v.getTag();
                ActivityIntents.startActivityWithParcelableForResult(activity, OrderDetailActivity.class,
                        order, 25);
            } else if (vid == R.id.ll_name) {// 进入公司主页
                MallOrder order = (MallOrder) v.getTag();
                if (order != null && order.getStoreId() > 0) {
                    AppUtils.startStoreDetailForResult(activity, order.getStoreId(),
                            order.getStoreType(), 8);
                }
            } else if (vid == R.id.btn_comment) {// 评价
                MallOrder order = (MallOrder) v.getTag();
                MyOrderCommentActivity.start(activity, order, REQUEST_COMMENT);
            } else if (vid == R.id.btn_appeal) {// 申诉
                MallOrder order = (MallOrder) v.getTag();
                ActivityIntents.startActivityWithParcelableNoResult(activity,AppealActivity.class,order);
            } else if (vid == R.id.btn_cancel) {// 取消订单
                MallOrder order = (MallOrder) v.getTag();
                // Shipped orders can show a cancel button but are refused here with a toast
                // instead of the cancel prompt.
                if (order.getStatus() == MallOrder.OrderStatus.Shipped) {
                    ToastUtil.showToast(activity, R.string.order_cancel_no);
                } else {
                    confirmCancel(activity, order, listener);
                }
            } else if (vid == R.id.btn_confirm) {// 确认按钮
                MallOrder order = (MallOrder) v.getTag();
                // Orders with no products ignore the confirm tap. A missing action tag also does
                // nothing, as for the disabled waiting state.
                if (order.getProducts() != null && order.getProducts().size() > 0) {
                    String text = (String) v.getTag(R.id.btn_confirm);
                    if (TAG_RECEIPT.equals(text)) {
                        confirmReceipt(activity, order, listener, true);
                    }else if(TAG_PAY.equals(text)){//支付订单
                        payOrder(order);
                    }else if(TAG_GO_PAY.equals(text)){//去支付 跳转到订单详情
                        ActivityIntents.startActivityWithParcelableForResult(activity, OrderDetailActivity.class,order, 25);
                    }

                }
            }
        }

        /**
         * Called only after the confirm handler has checked that the order has products, so
         * reading the first product is covered. Waste orders bypass the pay-method dialog and use
         * balance.
         */
        private void payOrder(MallOrder order) {
            boolean waste=false;
            if(((MallOrderProduct)order.getProducts().get(0)).getProductType() == 3){//如果是废料
                waste = true;
            }

            /**
             * 如果是废料不可以选择支付方式，只能支付余额
             */
            if(waste){//如果是废料
                // Balance must be strictly greater than the total: a balance of 100 against a
                // total of 100 shows the not-enough-balance message.
                if(order.isTradingDay() == 1){//交易日
                    if(order.getBalance() > order.getTotal()){//判断余额充足不
                        confirmPay(activity,order,listener);
                    }else{
                        DialogHelper.showMessageNoCancel(activity,activity.getString(R.string.remind_not_enough_balance));
                    }
                }else{
                    DialogHelper dialogHelper =new DialogHelper(activity);
                    dialogHelper.showPrompt(activity.getString(R.string.remind_not_trade_day));
                }

            }else{
                // Non-waste orders go through PayOrderTask, and the short product title built here
                // travels to PayManager as the pay tag.
                String name = buildProductTitle(order);
                executePayment(activity, order, name, listener);
            }
        }
        /**
         * 根据商品数量生成商品提示语
         */
        private String buildProductTitle(MallOrder order) {
            // With three products whose first title is "Steel", this builds "Steel" followed by
            // "等3件商品". One product uses its title alone, and an empty list gives an empty string.
            StringBuilder builder = new StringBuilder();
            if (order.getProducts().size() > 1) {
                builder.append(((MallOrderProduct) order.getProducts().get(0)).getTitle())
                .append("等")
                .append(order.getProducts().size())
                        .append("件商品");
            } else if (order.getProducts().size() == 1) {
                builder.append(((MallOrderProduct) order.getProducts().get(0)).getTitle());
            }
            // Text over 15 characters keeps its first 16 and gains "...", so 16 characters come
            // back whole plus "..." and 40 characters become 16 plus "...".
            if (builder.toString().length() > 15) {
                return builder.toString().substring(0, 16) + "...";
            } else
                return builder.toString();
        }
    }

    /**
     * Holds the views found once per row. Which fields are filled depends on the constructor, and
     * that decides which bind methods the holder can serve.
     */
    static class OrderViewHolder {
        TextView tvOrderId;
        TextView tvState;
        TextView tvShopName;
        View productLayout;
        View nameLayout;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvSubtitle2;
        TextView tvPrice;
        TextView tvCount;
        TextView tvAmount;
        View bottomLayout;
        View buttonLayout;
        ImageView ivImage;
        Button btnCancel;
        Button btnConfirm;
        Button btnAppeal;
        Button btnComment;
        /**
         * Full-layout holder: everything except bottomLayout, which bindOrderButtons needs.
         */
        OrderViewHolder(View itemview) {
            initViews(itemview, false);
        }
        /**
         * With isSmallLayout true only the status, button bar, the four buttons and bottomLayout
         * are looked up, which is what bindOrderButtons uses.
         */
        OrderViewHolder(View itemview, boolean isSmallLayout) {
            initViews(itemview, isSmallLayout);
        }
        /**
         * Splits lookups between the item view and a separate button view. productLayout,
         * subtitles, price, count and image stay null, so bindOrderInfo skips its product block.
         */
        OrderViewHolder(View itemview,View  buttonView){
            tvOrderId = (TextView) itemview.findViewById(R.id.tv_id);
            tvState = (TextView) itemview.findViewById(R.id.tv_state);
            tvShopName = (TextView) itemview.findViewById(R.id.tv_shopname);
            nameLayout = itemview.findViewById(R.id.ll_name);
            tvTitle = (TextView) itemview.findViewById(R.id.tv_title);
            tvAmount = (TextView) buttonView.findViewById(R.id.amount);
            buttonLayout = buttonView.findViewById(R.id.ll_button);
            btnCancel = (Button) buttonView.findViewById(R.id.btn_cancel);
            btnConfirm = (Button) buttonView.findViewById(R.id.btn_confirm);
            btnAppeal = (Button) buttonView.findViewById(R.id.btn_appeal);
            btnComment = (Button) buttonView.findViewById(R.id.btn_comment);
        }
        private void initViews(View view, boolean isSmall) {
            tvState = (TextView) view.findViewById(R.id.tv_state);
            buttonLayout = view.findViewById(R.id.ll_button);
            btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
            btnAppeal = (Button) view.findViewById(R.id.btn_appeal);
            btnComment = (Button) view.findViewById(R.id.btn_comment);
            // The two layouts are exclusive: a small holder gets bottomLayout but no order id,
            // shop name, product or name views, and a full holder gets the reverse.
            if (!isSmall) {
                tvOrderId = (TextView) view.findViewById(R.id.tv_id);
                tvShopName = (TextView) view.findViewById(R.id.tv_shopname);
                productLayout = view.findViewById(R.id.rl_product);
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvSubtitle = (TextView) view.findViewById(R.id.tv_subtitle);
                tvSubtitle2 = (TextView) view.findViewById(R.id.tv_subtitle2);
                tvPrice = (TextView) view.findViewById(R.id.tv_price);
                tvCount = (TextView) view.findViewById(R.id.tv_count);
                tvAmount = (TextView) view.findViewById(R.id.amount);
                ivImage = (ImageView) view.findViewById(R.id.image);
                nameLayout = view.findViewById(R.id.ll_name);
            } else {
                bottomLayout = view.findViewById(R.id.ll_bottom);
            }
        }
    }

}
