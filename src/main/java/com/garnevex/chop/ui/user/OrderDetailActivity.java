/*
 * Shows the details of one mall order and the actions the user can take on it. onCreate builds a
 * MallOrderPresenter from a parcelable order in the intent, or else from a content type and an int
 * type. The presenter reports through onStoreChanged: a data refresh runs bindOrder, and a
 * logistics update runs bindLogisticsTrace. bindOrder fills the shared fields, then uses
 * bindSharedOrder when uid is positive and bindStatusSection otherwise. Both button helpers report
 * back through changeListener, which sets orderChanged; onBackPressed returns that flag to the
 * caller.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;
import com.garnevex.chop.model.TraceInfo;
import com.garnevex.chop.ui.LogisticsActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.MallOrderPresenter;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.ContactUtil;
import app.util.ImageLoader;
import app.util.NumberUtils;

import app.util2.DateTimeUtil;

import java.math.BigDecimal;
import java.util.List;

public class OrderDetailActivity extends BaseFluxActivity implements View.OnClickListener {
	private ImageView changeIcon;
	private TextView contactView;
	private TextView originalPriceView;
	private TopTitleView titleView;
	private View logisticsLayout;
	/**
	 * Drives the order buttons on the bindStatusSection path; binderHelper does the same on the
	 * bindSharedOrder path.
	 */
	private OrderViewHelper.OrderClickListener actionHelper;
	private DeliverySender changeHelper;
	/**
	 * Becomes true after any action reported through changeListener and never goes back to false.
	 * onBackPressed hands it back as the result.
	 */
	private boolean orderChanged = false;

	private RelativeLayout bailLayout;
	private LinearLayout bailPercentLayout;
	private TextView bailView, poundage, deliverTime, dealAddress, bailPercent, bailLabel, poundagePercent, balance,
			orderCount;
	private RelativeLayout orderTotalLayout;
	private TextView payLabel;
	private LinearLayout contactLayout;
	private MallOrderPresenter presenter;
	/**
	 * A positive value sends bindOrder to bindSharedOrder, which hides the contact row and uses
	 * MallOrderHelper for the buttons.
	 */
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		// Must be built before initHelpers, because changeListener calls refreshData on it.
		changeHelper = new DeliverySender(dispatcher);
		// A parcelable order takes priority; the content type and int type are only read when no
		// parcelable order is present.
		MallOrder order = (MallOrder) ActivityIntents.getParcelable(activity);
		uid = ActivityIntents.getIntExtra(activity, "INTENT_UID");
		if (order != null) {
			presenter = new MallOrderPresenter(activity, order);
		} else {
			presenter = new MallOrderPresenter(activity, ActivityIntents.getContentType(activity),
					ActivityIntents.getIntType(activity));
		}
		initViews();
		initHelpers();
	}

	private void initHelpers() {
		actionHelper = new OrderViewHelper.OrderClickListener(activity, changeListener);
		binderHelper = new MallOrderHelper.OrderClickListener(activity, changeListener);
	}

	/**
	 * Shared by both helpers. It ignores the order and id it is given: any action triggers a
	 * refresh and marks the order as changed.
	 */
	private final OrderViewHelper.OrderActionListener changeListener = new OrderViewHelper.OrderActionListener() {

		@Override
		public void onAction(MallOrder order, int id) {
			changeHelper.refreshData();
			orderChanged = true;
		}
	};

	private MallOrderHelper.OrderClickListener binderHelper;

	private RelativeLayout loadingLayout;
	private LinearLayout contentLayout;
	/**
	 * Wraps the whole window's decor view and is passed to both button binders, so they can find
	 * their views anywhere on the screen.
	 */
	private OrderViewHelper.OrderViewHolder loadingOverlay;
	private View logisticsInfoLayout;
	private TextView logisticsCompany, logisticsNumber, receiverName, receiverAddress, shopName, goodTotal, freight,
			orderTotal, actualPay, orderNumber, payTime, sendGoodTime, receiverTel;
	private TextView logisticsText, logisticsTime;

	private void initViews() {
		payLabel = findView(R.id.tv_actuallPay_text);
		orderCount = findView(R.id.tv_order_count);
		bailView = findView(R.id.tv_bail);
		deliverTime = findView(R.id.tv_deliverTime);
		poundage = findView(R.id.tv_poundage);
		dealAddress = findView(R.id.tv_dealAddress);

		bailPercent = findView(R.id.tv_bailPercent);
		bailLabel = findView(R.id.tv_bail_text);
		poundagePercent = findView(R.id.tv_poundagePercent);
		balance = findView(R.id.tv_balance);
		logisticsCompany = findView(R.id.tv_logisticsCompany);
		logisticsNumber = findView(R.id.tv_logisticsNumber);
		// Shows the courier company and tracking number. bindLogisticsTrace hides it once a trace
		// arrives and shows logisticsLayout instead.
		logisticsInfoLayout = findViewAndSetListener(R.id.rl_logisticsInfo, this);
		logisticsText = findView(R.id.tv_logisticsText);
		logisticsTime = findView(R.id.tv_logisticTime);
		logisticsLayout = findViewById(R.id.rl_logistics);
		logisticsLayout.setOnClickListener(this);

		receiverAddress = findView(R.id.tv_receicerAdd);
		shopName = findView(R.id.tv_shopname);
		goodTotal = findView(R.id.tv_good_total);
		freight = findView(R.id.tv_freight);
		orderTotal = findView(R.id.tv_orderTotal);
		actualPay = findView(R.id.tv_actuallPay);
		orderNumber = findView(R.id.tv_order_number);
		payTime = findView(R.id.tv_pay_time);
		sendGoodTime = findView(R.id.tv_sendGood_time);
		receiverName = findView(R.id.tv_receicer);
		receiverTel = findView(R.id.tv_receicerTel);
		contentLayout = findView(R.id.ll_content);
		bailPercentLayout = findView(R.id.ll_bailPercent);
		bailLayout = findView(R.id.rl_bail);
		contactView = (TextView) findViewById(R.id.tv_contact);
		titleView = findView(R.id.rl_title);

		orderTotalLayout = findView(R.id.rl_order_total);
		loadingOverlay = new OrderViewHelper.OrderViewHolder(getWindow().getDecorView(), true);
		titleView.setTopTitleViewClickListener(this);
		findView(R.id.btn_copyOrder).setOnClickListener(this);
		findView(R.id.btn_copyLogisticNumber).setOnClickListener(this);
		findViewById(R.id.tv_contact_service).setOnClickListener(this);
		contactView.setOnClickListener(this);
		originalPriceView = (TextView) findViewById(R.id.tv_original_price);
		changeIcon = (ImageView) findViewById(R.id.iv_change);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		// Covers the screen until the first non-null order reaches bindOrder.
		loadingLayout.setVisibility(View.VISIBLE);
		contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
	}

	@Override
	public void onStoreChanged(Object event) {
		// Events of any other type are ignored, as are messages with an unknown type string.
		if (event == null) {
			return;
		}
		if (event instanceof MallOrderPresenter.MallOrderMessage) {
			MallOrderPresenter.MallOrderMessage msg = (MallOrderPresenter.MallOrderMessage) event;
			String type = msg.getType();
			if ("TYPE_DATA_REFRESH".equals(type)) {
				bindOrder(msg.getMallOrder());
			} else if ("TYPE_UPDATE_LOGISTIC".equals(type)) {
				bindLogisticsTrace();
			}
		}
	}

	private void bindOrder(MallOrder order) {
		// A null order keeps the loading layout visible and changes nothing.
		if (order == null) {
			return;
		}

		loadingLayout.setVisibility(View.GONE);
		receiverName.setText(getString(R.string.receicer_format, order.getAddressUser()));
		shopName.setText(order.getSeller());
		this.receiverTel.setText(order.getAddressTel());
		// Computed once because both branches below show it, depending on the store type and
		// payment state.
		String totalGoodsPrice = computeActualTotal(order);

		receiverAddress.setText(getString(R.string.receicerAddress_format, order.getAddress()));
		goodTotal.setText(getString(R.string.price_format, NumberUtils.formatMoney(order.getSubTotal())));
		// Freight is formatted with PRICE_FORMAT, while the subtotal and the paid total use
		// NumberUtils.formatMoney.
		freight.setText(getString(R.string.price_format, OrderViewHelper.PRICE_FORMAT.format(order.getPostage())));

		// A positive original price is shown struck through, with the change icon beside it. A
		// value of zero or less hides both.
		if (order.getOriginalPrice() > 0) {
			originalPriceView.setVisibility(View.VISIBLE);
			changeIcon.setVisibility(View.VISIBLE);
			originalPriceView.setText(getString(R.string.price_format,
					NumberUtils.formatMoney(order.getOriginalPrice())));
			originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			originalPriceView.setVisibility(View.GONE);
			changeIcon.setVisibility(View.GONE);
		}

		orderTotal.setText(getString(R.string.price_format, totalGoodsPrice));
		actualPay.setText(getString(R.string.price_format, NumberUtils.formatMoney(order.getTotal())));
		orderNumber.setText(getString(R.string.order_id_format, order.getOrderNo()));

		// A paid time of zero means none; the row is hidden. The stored value is in seconds and is
		// multiplied by 1000L to get milliseconds, e.g. 1600000000 becomes 1600000000000.
		if (order.getPaidTime() == 0) {
			payTime.setVisibility(View.GONE);
		} else {
			payTime.setVisibility(View.VISIBLE);
			payTime.setText(getString(R.string.pay_time_format,
					DateTimeUtil.formatMillis(order.getPaidTime() * 1000L, "yyyy-MM-dd HH:mm:ss")));
		}

		if (order.getSentTime() == 0) {
			sendGoodTime.setVisibility(View.GONE);
		} else {
			sendGoodTime.setVisibility(View.VISIBLE);
			sendGoodTime.setText(getString(R.string.send_good_time_format,
					DateTimeUtil.formatMillis(order.getSentTime() * 1000L, "yyyy-MM-dd HH:mm:ss")));
		}
		// A positive uid takes the shared-order path. Zero, or any negative value, takes the full
		// status section.
		if (uid > 0) {
			bindSharedOrder(order, totalGoodsPrice);
		} else {
			bindStatusSection(order, totalGoodsPrice);
		}
	}

	private void bindStatusSection(MallOrder order, String totalGoodsPrice) {
		// Store type 3 swaps the normal and freight blocks for the waste, bail and balance blocks.
		// It also shows counts in tonnes and adds the fee instead of postage in
		// computeActualTotal.
		if (order.getStoreType() == 3) {
			findView(R.id.ll_normal).setVisibility(View.GONE);
			findView(R.id.rl_freight).setVisibility(View.GONE);
			findView(R.id.ll_waste).setVisibility(View.VISIBLE);
			findView(R.id.ll_bail).setVisibility(View.VISIBLE);
			findView(R.id.rl_balance).setVisibility(View.VISIBLE);
			// The collection account details are shown only while the order is unpaid.
			if (order.getStatus() == MallOrder.OrderStatus.NoPaid) {
				findView(R.id.ll_account).setVisibility(View.VISIBLE);
				findTextView(R.id.tv_receiverName).setText(getString(R.string.receiverName, order.getCollectCompanyName()));
				findTextView(R.id.tv_receiverAccount)
						.setText(getString(R.string.receiverAccount, order.getCollectAccount()));
				findTextView(R.id.tv_receiverAddress)
						.setText(getString(R.string.receiverAddress, order.getAccountAddress()));
			} else {
				findView(R.id.ll_account).setVisibility(View.GONE);
			}

			// onClick compares the contact text with this same string to decide which number to
			// dial, so the two must stay in step.
			contactView.setText(getString(R.string.order_contacts));
			orderCount.setText(getString(R.string.orderCountFormat,
					NumberUtils.trimTrailingZeros(order.getOrderProductNum())));
			// Zero means there is no expected date, so a placeholder string is shown instead of a
			// formatted day.
			if (order.getExpectedDate() == 0) {
				deliverTime.setText(R.string.dealLimitTime_null);
			} else {
				deliverTime.setText(getString(R.string.dealLimitTime,
						DateTimeUtil.formatMillis(order.getExpectedDate() * 1000L, "yyyy-MM-dd")));
			}
			// Concatenating with an empty string turns a null address into the text "null" rather
			// than throwing.
			dealAddress.setText(order.getAddress() + "");
			if (order.isBidOrder() == 1) {
				bailPercentLayout.setVisibility(View.VISIBLE);
				bailLayout.setVisibility(View.VISIBLE);
				// A bail rate of -1 means the bail is a fixed amount, so the label switches and
				// the amount is shown. Otherwise the rate is shown as a percent, e.g. 20 becomes
				// "20%".
				if (order.getBailRate() == -1) {
					bailLabel.setText(R.string.bailFormat);
					bailPercent.setText(getString(R.string.price_format,
							OrderViewHelper.PRICE_FORMAT.format(order.getBail())));
				} else {
					bailLabel.setText(R.string.bailPercent);
					bailPercent.setText(order.getBailRate() + "%");
				}
				bailView.setText(getString(R.string.price_format, OrderViewHelper.PRICE_FORMAT.format(order.getBail())));
			} else {
				bailPercentLayout.setVisibility(View.GONE);
				bailLayout.setVisibility(View.GONE);
			}
			poundagePercent.setText(order.getProdureFeeRate() + "%");
			poundage.setText(getString(R.string.price_format,
					OrderViewHelper.PRICE_FORMAT.format(order.getProdureFee())));
			balance.setText(getString(R.string.price_format, NumberUtils.formatMoney(order.getBalance())));

			// An unpaid bid order shows the balance still due, with part of the label in red.
			// Every other case shows totalGoodsPrice as the amount and hides the separate order
			// total row.
			if (order.getStatus() == MallOrder.OrderStatus.NoPaid) {
				if (order.isBidOrder() == 1) {
					payLabel.setText(Html.fromHtml("需缴<font color='#ff0000'>尾款</font>总额"));
					actualPay.setText(getString(R.string.price_format,
							NumberUtils.formatMoney(order.getBalanceDue())));
				} else {
					payLabel.setText(R.string.order_money);
					actualPay.setText(getString(R.string.price_format, totalGoodsPrice));
					orderTotalLayout.setVisibility(View.GONE);
				}
			} else {
				payLabel.setText(R.string.order_money);
				actualPay.setText(getString(R.string.price_format, totalGoodsPrice));
				orderTotalLayout.setVisibility(View.GONE);
				// Once a bid order is paid, the balance row is hidden as well.
				if (order.isBidOrder() == 1) {
					findView(R.id.rl_balance).setVisibility(View.GONE);
				}
			}
		} else {
			// Outside store type 3, logistics details appear only when a courier company is set.
			if (TextUtils.isEmpty(order.getExpressCompany())) {
				logisticsInfoLayout.setVisibility(View.GONE);
			} else {
				logisticsInfoLayout.setVisibility(View.VISIBLE);
				logisticsCompany.setText(getString(R.string.logisticsCompany_format, order.getExpressCompany()));
				logisticsNumber.setText(getString(R.string.logisticsNumber_format, order.getExpressNo()));
			}
		}
		// Both store-type branches end by rebuilding the product rows and binding the order
		// buttons through actionHelper.
		bindProducts(order);
		OrderViewHelper.bindOrderButtons(activity, loadingOverlay, order, actionHelper);
	}

	private void bindSharedOrder(MallOrder order, String totalGoodsPrice) {
		contactLayout.setVisibility(View.GONE);
		// Same logistics rule as the store type 3 else branch: the details appear only when a
		// courier company is set.
		if (TextUtils.isEmpty(order.getExpressCompany())) {
			logisticsInfoLayout.setVisibility(View.GONE);
		} else {
			logisticsInfoLayout.setVisibility(View.VISIBLE);
			logisticsCompany.setText(getString(R.string.logisticsCompany_format, order.getExpressCompany()));
			logisticsNumber.setText(getString(R.string.logisticsNumber_format, order.getExpressNo()));
		}

		bindProducts(order);
		MallOrderHelper.bindStatus(activity, loadingOverlay, order, binderHelper);
	}

	/**
	 * Adds the fee for store type 3, or the postage for any other store type, to the order total.
	 * Going through String.valueOf into BigDecimal keeps decimal digits exact: 10.1 plus 0.2 gives
	 * 10.3, where double addition gives 10.299999999999999. The sum is then converted back to
	 * double for PRICE_FORMAT.
	 */
	private String computeActualTotal(MallOrder order) {
		BigDecimal orderTotal = new BigDecimal(String.valueOf(order.getTotal()));
		BigDecimal actualTotal;
		if (order.getStoreType() == 3) {
			actualTotal = orderTotal.add(new BigDecimal(String.valueOf(order.getProdureFee())));
		} else {
			actualTotal = orderTotal.add(new BigDecimal(String.valueOf(order.getPostage())));
		}
		String total = OrderViewHelper.PRICE_FORMAT.format(actualTotal.doubleValue());
		return total;
	}

	private TextView findTextView(int resid) {
		return findView(resid);
	}

	/**
	 * Reads the two tags set in bindProducts: the default tag holds the product and the rl_product
	 * key holds the order. Request code 8 is the one onActivityResult checks for.
	 */
	private View.OnClickListener productClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MallOrderProduct product = (MallOrderProduct) v.getTag();
			MallOrder order = (MallOrder) v.getTag(R.id.rl_product);
			// Only the product is null-checked; the order tag is set alongside it in bindProducts.
			if (product != null) {
				AppUtils.startProductDetailWithType(activity, String.valueOf(order.getStoreId()), product.getProductId(),
						product.getProductType(), product.getSaleWay(), 8);
			}
		}
	};

	/**
	 * Rebuilds the product rows from scratch on each bind. The old rows are cleared only when the
	 * new list is non-empty, so a null or empty list leaves the previous rows on screen.
	 */
	private void bindProducts(MallOrder order) {
		if (order != null) {
			List<MallOrderProduct> products = order.getProducts();
			if (products != null && !products.isEmpty()) {
				// Without this, each data refresh would append a second copy of every row.
				contentLayout.removeAllViews();
				for (MallOrderProduct item : products) {
					View view = View.inflate(activity, R.layout.list_order_product_item, null);
					ProductViewHolder holder = new ProductViewHolder(view);
					holder.productLayout.setTag(item);
					holder.productLayout.setTag(R.id.rl_product, order);
					holder.productLayout.setOnClickListener(productClickListener);
					holder.title.setText(item.getTitle());
					// With a deadline, type 3 products show origin and spec on two lines, and
					// other types show the formatted deadline. Without a deadline, the sales count
					// and rating are shown.
					if (item.getDeadLine() != null) {
						if (item.getProductType() == 3) {
							holder.subtitle2.setVisibility(View.VISIBLE);
							holder.subtitle.setText(item.getOrigin());
							holder.subtitle2.setText(item.getSpec());
						} else {
							holder.subtitle2.setVisibility(View.GONE);
							holder.subtitle.setText(getString(R.string.order_deline,
									DateTimeUtil.formatMinuteDateTime(item.getDeadLine())));
						}
					} else {
						holder.subtitle2.setVisibility(View.GONE);
						holder.subtitle.setText(getString(R.string.company_count_goodrate, item.getSales(), item.getRate()));
					}
					
					// Store type 3 prices are shown per unit of weight and counts get a tonne
					// suffix. Other stores show a currency price and the raw count.
					if (order.getStoreType() == 3) {
						holder.price.setText(OrderViewHelper.PRICE_FORMAT.format(item.getPrice())
								+ getString(R.string.price_weight));
						holder.count.setText("X" + NumberUtils.trimTrailingZeros(item.getProNum()) + "吨");
					} else {
						holder.price.setText(getString(R.string.price_format,
								OrderViewHelper.PRICE_FORMAT.format(item.getPrice())));
						holder.count.setText("X" + item.getProNum() + "");
					}
					ImageLoader.loadWithSmallPlaceholder(activity, holder.image, item.getImage());
					contentLayout.addView(view);
				}
			}
		}
	}

	/**
	 * Holds the views of one inflated product row; a new holder is made for each row and is not
	 * kept after binding.
	 */
	private class ProductViewHolder {
		private TextView title, subtitle, subtitle2, price, count;
		private ImageView image;
		private View productLayout;

		ProductViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.tv_title);
			subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
			subtitle2 = (TextView)view.findViewById(R.id.tv_subtitle2);
			price = (TextView) view.findViewById(R.id.tv_price);
			count = (TextView) view.findViewById(R.id.tv_count);
			image = (ImageView) view.findViewById(R.id.image);
			productLayout = view.findViewById(R.id.rl_product);
		}

	}

	/**
	 * Shows only the first trace entry. When there is no logistics info or the trace list is
	 * empty, it returns and leaves the logistics layouts unchanged.
	 */
	private void bindLogisticsTrace() {
		if (presenter.getLogisticsInfo() == null) {
			return;
		}
		List<TraceInfo> traceInfos = presenter.getLogisticsInfo().getTraces();
		if (traceInfos == null || traceInfos.isEmpty()) {
			return;
		}
		TraceInfo traceInfo = traceInfos.get(0);
		logisticsLayout.setVisibility(View.VISIBLE);
		logisticsInfoLayout.setVisibility(View.GONE);
		logisticsText.setText(traceInfo.getDescription());
		logisticsTime.setText(traceInfo.getTime());
	}

	@Override
	public BasePresenter getStore() {
		return presenter;
	}

	@Override
	public void onClick(View view) {
		// Back and the logistics row are handled before the order null check. Every other click
		// needs the current order and does nothing without it.
		if (view.getId() == R.id.btn_left) {
			onBackPressed();
		} else if (view.getId() == R.id.rl_logistics) {
			ActivityIntents.startActivityWithParcelableNoResult(this, LogisticsActivity.class,
					presenter.getLogisticsInfo());
		} else {
			MallOrder order = presenter.getMallOrder();
			if (order == null) {
				return;
			}
			if (view.getId() == R.id.tv_contact) {
				// The contact text equals order_contacts only after a store type 3 bind, in which
				// case the service number is dialled. Otherwise the seller's phone is dialled.
				if (!getString(R.string.order_contacts).equals(contactView.getText().toString())) {
					ContactUtil.callPhone(activity, order.getSellerPhone());
				} else {
					ContactUtil.callPhone(activity, getString(R.string.service_number));
				}
			} else if (view.getId() == R.id.tv_contact_service) {
				if (order != null) {
					Intent intent = new Intent(this, KFLoginActivity.class);
					// Passes the order itself to the help desk login screen, tagged with where the
					// user came from.
					intent.putExtra("INTENT_FROM", "FROM_ORDER_DETAIL");
					intent.putExtra("INTENT_TYPE_PAR", order);
					startActivity(intent);
				}
			} else if (view.getId() == R.id.btn_copyOrder) {
				ContactUtil.copyToClipboard(activity, order.getOrderNo());
			} else if (view.getId() == R.id.btn_copyLogisticNumber) {
				ContactUtil.copyToClipboard(activity, order.getExpressNo());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Reports orderChanged back so the order list can tell whether anything was acted on, then
		// lets the default back handling run.
		Intent intent = new Intent(activity, MyOrderActivity.class);
		ActivityIntents.finishWithResult(activity, intent, orderChanged);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// returning from the product detail page opens the main screen
		if (resultCode == RESULT_OK && requestCode == 8) {
			Intent intent = new Intent(activity, MainActivity.class);
			// The extra value 2 is passed to MainActivity as the screen type to open.
			intent.putExtra("INTENT_TYPE", 2);
			activity.startActivity(intent);
		}
	}
}
