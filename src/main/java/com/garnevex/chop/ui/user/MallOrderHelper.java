/*
 * Sets up the status text and action buttons of a mall order row and handles clicks on them.
 * bindStatus and bindPendingStatus hide every button first. They then pick a label and buttons
 * from the suspend state, then the order status, and store the MallOrder in each clickable view's
 * tag. OrderClickListener reads those tags to open detail, product, delivery or price screens, to
 * confirm cancelling, or to post an offline payment through confirmReceipt. The confirm button
 * also carries ACTION_CHANGE_PRICE or ACTION_RECEIPT_MONEY under the R.id.btn_confirm tag key, and
 * the listener uses that second tag to tell the two actions apart.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;

import app.api.ApiClient;
import app.api.OrderApi;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import http2.RequestResult;

import java.util.List;

public class MallOrderHelper {


	/**
	 * These values are stored under the R.id.btn_confirm tag key of the confirm button, and
	 * OrderClickListener compares the tag against them to choose price editing or receipt
	 * confirmation.
	 */
	private static final String ACTION_CHANGE_PRICE = "ACTION_CHANGE_PRICE";
	private static final String ACTION_RECEIPT_MONEY = "ACTION_RECEIPT_MONEY";

	
	/**
	 * Unlike bindStatus, this leaves bottomLayout alone, also hides buttonLayout for Done orders,
	 * and wires the name and product areas to the listener.
	 */
	static void bindPendingStatus(Activity activity, OrderViewHelper.OrderViewHolder holderView, MallOrder mOrder,
			View.OnClickListener listener) {
		
		OrderViewHelper.OrderViewHolder holder = holderView;
		// All buttons start hidden because row views are reused; each branch below turns on only
		// what its state needs.
		holder.buttonLayout.setVisibility(View.VISIBLE);
		holder.btnAppeal.setVisibility(View.GONE);
		holder.btnCancel.setVisibility(View.GONE);
		holder.btnConfirm.setVisibility(View.GONE);
		holder.btnComment.setVisibility(View.GONE);
		
		// A suspend state wins over any order status, and these first branches set only the label,
		// so no button is shown or wired.
		if (mOrder.getSuspendState() == MallOrder.OrderFlag.Refund) { // 申述退款， 中止全部操作
			holder.tvState.setText(R.string.order_status_suspend_refund);
		} else if (mOrder.getSuspendState() == MallOrder.OrderFlag.Canceled) { // 申述取消，中止全部操作
			holder.tvState.setText(R.string.order_status_suspend_cancel);
		} else if (mOrder.getSuspendState() == MallOrder.OrderFlag.Appeal) {
			holder.tvState.setText(R.string.order_status_suspend_appeal);
		} else if (mOrder.getStatus() == MallOrder.OrderStatus.Closed) { // 订单关闭
			holder.tvState.setText(R.string.order_status_closed);
		} else if (mOrder.getStatus() == MallOrder.OrderStatus.DeliveredCar) { // 汽车待提取
			holder.tvState.setText(R.string.order_status_deliverycar);
		} else if (mOrder.getStatus() == MallOrder.OrderStatus.DeliveryCertificate) { // 寄出合格证
			holder.tvState.setText(R.string.order_status_deliverycertificate);
		} else if (mOrder.getStatus() == MallOrder.OrderStatus.Done && mOrder.isComment()) {
			 // 订单完成
			holder.tvState.setText(R.string.order_status_done);
		}else{

				
				// The order goes into each button's tag before visibility is decided, because the
				// click listener reads the tag to know which order was clicked.
				holder.btnCancel.setTag(mOrder);
				holder.btnConfirm.setTag(mOrder);
				holder.btnComment.setTag(mOrder);
				holder.btnCancel.setOnClickListener(listener);
				holder.btnConfirm.setOnClickListener(listener);
				holder.btnComment.setOnClickListener(listener);

				// An order already being canceled shows only the canceling label and skips the
				// status branches below.
				if (mOrder.isCanceled()) {
					holder.btnCancel.setVisibility(View.GONE);
					holder.tvState
							.setText(R.string.order_status_canceling);
				} else {
					holder.btnCancel
							.setVisibility(((mOrder.getStatus() == MallOrder.OrderStatus.NoPaid) || (mOrder
									.getStatus() == MallOrder.OrderStatus.NoShipped)) ? View.VISIBLE
									: View.GONE);

				if (mOrder.getStatus() == MallOrder.OrderStatus.Done) { // 订单完成
					holder.tvState.setText(R.string.order_status_done);
					holder.buttonLayout.setVisibility(View.GONE);
				} else if (mOrder.getStatus() == MallOrder.OrderStatus.NoPaid) { // 待付款
					holder.tvState.setText(R.string.order_status_nopaid);

					holder.btnConfirm.setVisibility(View.VISIBLE);
					// 类型为2且未改过价格的订单显示确认收款,否则显示改价
					if(mOrder.getPayType().equals("2") && mOrder.getPriceChangeCount() == 0) {
						holder.btnConfirm.setTag(R.id.btn_confirm,
								ACTION_RECEIPT_MONEY);
						holder.btnConfirm.setText(R.string.order_confirm_receipt);
					}
					else {
						holder.btnConfirm.setTag(R.id.btn_confirm,
								ACTION_CHANGE_PRICE);
						holder.btnConfirm.setText(R.string.order_edit_price);
					}
				} else if (mOrder.getStatus() == MallOrder.OrderStatus.NoShipped) {
                    holder.tvState.setText(R.string.order_status_noshipped);
                    holder.btnConfirm.setVisibility(View.GONE);
                    holder.btnComment.setVisibility(View.VISIBLE);
                    // The comment button is reused as the ship action, and OrderClickListener
                    // opens DeliverGoodsActivity for it.
                    holder.btnComment.setText("发货");

				} else if (mOrder.getStatus() == MallOrder.OrderStatus.Shipped) { // 已发货
					holder.tvState.setText(R.string.order_tab_shipped);
					holder.buttonLayout.setVisibility(View.GONE);
				} else if (mOrder.getStatus() == MallOrder.OrderStatus.Refunding) { // 退款中
					holder.tvState.setText(R.string.order_status_refund);
				} else if (mOrder.getStatus() == MallOrder.OrderStatus.Delivered) { // 已送达
					holder.tvState.setText(R.string.order_status_done);
					holder.buttonLayout.setVisibility(View.GONE);

				} else {
					holder.tvState.setText("");
				}
				}
		}
		// The name area is clickable only for orders with a product id; otherwise its tag and
		// listener are cleared so a reused row cannot open a stale product.
		if (mOrder.getProductId() > 0) {
			holder.nameLayout.setTag(mOrder);
			holder.nameLayout.setOnClickListener(listener);
		}
		else {
			holder.nameLayout.setTag(null);
			holder.nameLayout.setOnClickListener(null);
		}
		// tvTitle and productLayout get the listener but no tag here, and onClick ignores any view
		// whose tag holds no order.
		if (holder.productLayout != null) {
			holder.tvTitle.setOnClickListener(listener);
			holder.productLayout.setOnClickListener(listener);
		}
	
	}
	
	
	/**
	 * Applies the same status rules as bindPendingStatus, with these differences: Closed orders
	 * also hide bottomLayout, Done orders keep buttonLayout visible, and unpaid orders may show an
	 * auto-close time. The name and product areas are not wired here.
	 */
	public static void bindStatus(Activity activity, OrderViewHelper.OrderViewHolder holderView, MallOrder order,
			View.OnClickListener listener) {
		OrderViewHelper.OrderViewHolder holder = holderView;
		// bottomLayout and buttonLayout are shown here; some statuses then hide buttonLayout,
		// which is a separate view.
		holder.bottomLayout.setVisibility(View.VISIBLE);
		holder.buttonLayout.setVisibility(View.VISIBLE);
		holder.btnAppeal.setVisibility(View.GONE);
		holder.btnCancel.setVisibility(View.GONE);
		holder.btnConfirm.setVisibility(View.GONE);
		holder.btnComment.setVisibility(View.GONE);

		
		if (order.getSuspendState() == MallOrder.OrderFlag.Refund) { // 申述退款， 中止全部操作
			holder.tvState.setText(R.string.order_status_suspend_refund);
		} else if (order.getSuspendState() == MallOrder.OrderFlag.Canceled) { // 申述取消，中止全部操作
			holder.tvState.setText(R.string.order_status_suspend_cancel);
		} else if (order.getSuspendState() == MallOrder.OrderFlag.Appeal) {
			holder.tvState.setText(R.string.order_status_suspend_appeal);
		} else if (order.getStatus() == MallOrder.OrderStatus.Closed) { // 订单关闭
			holder.tvState.setText(R.string.order_status_closed);
			holder.bottomLayout.setVisibility(View.GONE);
		} else if (order.getStatus() == MallOrder.OrderStatus.DeliveredCar) { // 汽车待提取
			holder.tvState.setText(R.string.order_status_deliverycar);
		} else if (order.getStatus() == MallOrder.OrderStatus.DeliveryCertificate) { // 寄出合格证
			holder.tvState.setText(R.string.order_status_deliverycertificate);
		} else if (order.getStatus() == MallOrder.OrderStatus.Done && order.isComment()) { // 订单完成
			holder.tvState.setText(R.string.order_status_done);
		} else {
			holder.btnCancel.setTag(order);
			holder.btnConfirm.setTag(order);
			holder.btnComment.setTag(order);
			holder.btnCancel.setOnClickListener(listener);
			holder.btnConfirm.setOnClickListener(listener);
			holder.btnComment.setOnClickListener(listener);

			if (order.isCanceled()) {
				holder.btnCancel.setVisibility(View.GONE);
				holder.tvState.setText(R.string.order_status_canceling);
			} else {
				holder.btnCancel
						.setVisibility(((order.getStatus() == MallOrder.OrderStatus.NoPaid) || (order
								.getStatus() == MallOrder.OrderStatus.NoShipped)) ? View.VISIBLE
								: View.GONE);

			holder.btnComment.setVisibility(View.GONE);
			holder.btnConfirm.setVisibility(View.GONE);
			// Clears the confirm action tag so a reused row does not keep the action of its
			// previous order; the NoPaid branch sets it again.
			holder.btnConfirm.setTag(R.id.btn_confirm, null);

			if (order.getStatus() == MallOrder.OrderStatus.Done) { // 订单完成
				holder.tvState.setText(R.string.order_status_done);
			} else if (order.getStatus() == MallOrder.OrderStatus.NoPaid) { // 待付款
				holder.tvState.setText(R.string.order_status_nopaid);
				holder.btnConfirm.setVisibility(View.VISIBLE);
				if((order.getPayType().equals("2") && order.getPriceChangeCount() == 0)){
					holder.btnConfirm.setTag(R.id.btn_confirm,
							ACTION_RECEIPT_MONEY);
					holder.btnConfirm
					.setText(R.string.order_confirm_receipt);
				} else {
					holder.btnConfirm.setTag(R.id.btn_confirm,
							ACTION_CHANGE_PRICE);
					holder.btnConfirm
							.setText(R.string.order_edit_price);
				}

				// The close time is added only for a non-zero remindPaySeconds and a pay type
				// other than "2"; for example, 1800 seconds at 14:00 appends the autoClose text
				// with "14:30".
				if (!TextUtils
						.isEmpty(holder.tvState.getText().toString())
						&& order.getRemindPaySeconds() != 0) {
					
					if (!order.getPayType().equals("2")) {
						String timeString = DateTimeUtil.formatMillis(
								System.currentTimeMillis() + order.getRemindPaySeconds() * 1000,
								"HH:mm");

						if (!TextUtils.isEmpty(timeString)) {
							holder.tvState.setText(activity
									.getString(R.string.order_status_nopaid)
									.concat("  ")
									.concat(activity.getString(
											R.string.autoClose, timeString)));
						}
					}
				}
			} else if (order.getStatus() == MallOrder.OrderStatus.NoShipped) {
                holder.tvState.setText(R.string.order_status_noshipped);
                holder.btnConfirm.setVisibility(View.GONE);
                holder.btnComment.setVisibility(View.VISIBLE);
                holder.btnComment.setText("发货");
            }
            else if (order.getStatus() == MallOrder.OrderStatus.Shipped) { // 已发货
				holder.tvState.setText(R.string.order_tab_shipped);
				holder.buttonLayout.setVisibility(View.GONE);
			} else if (order.getStatus() == MallOrder.OrderStatus.Refunding) { // 退款中
				holder.tvState.setText(R.string.order_status_refund);
			} else if (order.getStatus() == MallOrder.OrderStatus.Delivered) { // 已送达
				holder.tvState.setText(R.string.order_status_done);
				holder.buttonLayout.setVisibility(View.GONE);
			} else {
				holder.tvState.setText("");
			}
			}
		}

	}
	/**
	 * Posts the receipt through OrderApi on the io scheduler and handles the answer on the main
	 * thread. Success shows a toast and reports ACTION_PAYMENT_RECEIVED to the callback; any other
	 * result, null included, goes to ApiClient.handleResult.
	 */
	private static void confirmReceipt(final Activity activity, final MallOrder order,
			final OrderViewHelper.OrderActionListener callback) {
		Observable.create(new Observable.OnSubscribe<RequestResult>() {

			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				subscriber.onNext(OrderApi.mallReceiptPayment(activity,
						order.getOrderId(), order.getStoreType()));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<RequestResult>() {

					@Override
					public void call(RequestResult result) {
						if (result != null && result.isSuccess()) {
							ToastUtil.showText(activity, "收款成功");
							callback.onAction(order, OrderViewHelper.ACTION_PAYMENT_RECEIVED);
						} else {
							ApiClient.handleResult(activity, result);
						}
					}
				});
	}

	/**
	 * One instance serves every view it is set on, so the click throttle below is shared across
	 * all of those views.
	 */
	static class OrderClickListener implements View.OnClickListener {

		private final Activity activity;
		private final OrderViewHelper.OrderActionListener callback;
		/**
		 * Time of the last accepted click in milliseconds; 0 means no click yet, so the very first
		 * click always passes.
		 */
		private long lastClickTime;

		public OrderClickListener(Activity activity,
				OrderViewHelper.OrderActionListener callback) {
			this.activity = activity;
			this.callback = callback;
		}

		@Override
		public void onClick(View v) {
			// 避免频繁重复点击
			long now = System.currentTimeMillis();
			// For example, clicks at 0 s, 2 s and 3.5 s accept the first and the third. The time
			// is stored before the tag is checked, so a click on a view without an order still
			// starts the wait.
			if (lastClickTime > 0 && now - lastClickTime < 3000) {
				return;
			}
			lastClickTime = now;

			int vId = v.getId();
			final MallOrder order = (MallOrder) v.getTag();
			if (order != null) {
				final List<MallOrderProduct> items = order.getProducts();
				// Orders with no products ignore every click, since several branches below read
				// the first product's type.
				if (items == null || items.size() <= 0)
					return;

				if (vId == R.id.rl_product || vId == R.id.tv_title) { //点击整个商品区域,title跳转到订单详情
					Intent intent = new Intent(activity,
							OrderDetailActivity.class);
					intent.putExtra(
							"INTENT_TYPE_PAR", order);
					// getUid() must hold a decimal integer, or Integer.parseInt throws
					// NumberFormatException.
					intent.putExtra("INTENT_UID",
							Integer.parseInt(order.getUid()));
					activity.startActivity(intent);
					return;
				}

				if (vId == R.id.ll_name) {
					if (order != null && order.getProductId() > 0)
						AppUtils.openProductByType(activity, order.getProductId(), items
								.get(0).getProductType(), 8);
				} else if (vId == R.id.btn_comment) {
					Intent intent = new Intent(activity,
							DeliverGoodsActivity.class);
					intent.putExtra("contant_type",
							order.getOrderId());
					intent.putExtra("INTENT_TYPE", items.get(0)
							.getProductType());
					activity.startActivity(intent);
				} else if (vId == R.id.btn_appeal) {

				} else if (vId == R.id.btn_cancel) {
					OrderViewHelper.confirmCancel(activity, order, callback);
				} else if (vId == R.id.btn_confirm) {
					// The confirm button is made visible only in the NoPaid branches, and those
					// always set this tag, so a visible button has a non-null action.
					String confirmTag = (String) v
							.getTag(R.id.btn_confirm);
					if (confirmTag.equals(ACTION_CHANGE_PRICE)) {
						Intent intent = new Intent(activity,
								EditOrderInfoActivity.class);
						intent.putExtra("contant_type",
								order.getOrderId());
						intent.putExtra("INTENT_TYPE", items.get(0)
								.getProductType());
						activity.startActivity(intent);
					} else if (confirmTag.equals(ACTION_RECEIPT_MONEY)) { //确认收款
						// The receipt is posted only after the user accepts the prompt, because
						// only the OK listener calls confirmReceipt.
						DialogHelper mDialogHelper = new DialogHelper(
								activity);
						mDialogHelper
								.setOkListener(new DialogHelper.DialogButtonListener() {

									@Override
									public void onAction(Context context,
											View v) {
										confirmReceipt(activity,
												order, callback);

									}
								});
						mDialogHelper.showPrompt(activity
								.getString(R.string.confirm_receipt_offline));
					}

				}
			}
		}

	}
}
