/*
 * Screen for shipping one order. It shows the order's products, receiver and address once the
 * store reports a data refresh. The user picks a logistics company and enters a tracking number on
 * child screens, then submits the shipment. OrderDeliverPresenter holds the order and sends events
 * to onStoreChanged, and DeliverySender, built on the shared dispatcher, sends the shipment. Child
 * results come back in onActivityResult under request codes 28 and 29 and fill the text views that
 * buildDeliverCar later reads, so a submission needs the store to hold an order first.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.DeliverCar;
import com.garnevex.chop.model.ExpressListBean;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;
import com.garnevex.chop.ui.Adapter.MallOrderProductAdapter;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.view.ScrollListView;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.chop.helper.SessionResolver;
import app.bid.DeliverySender;
import app.session.UserSession;
import app.bid2.BasePresenter;
import app.bid2.OrderDeliverPresenter;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;

public class DeliverGoodsActivity extends BaseFluxActivity implements OnClickListener {
	private TextView logisticsCompany;
	private TextView trackingNumber;
	private TextView orderId, orderTime, buyerName, phoneNum, address;
	private ScrollListView productList;
	private MallOrderProductAdapter adapter;
	private OrderDeliverPresenter store;
	private RelativeLayout loadingLayout;
	/**
	 * Code of the company chosen on LogisticsCompanyActivity. It stays null until a company is
	 * picked, and buildDeliverCar sends it as is, so confirming the "no express info" dialog sends
	 * a null code.
	 */
	private String expressCode;
	private DeliverySender presenter;

	private void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivergoods);
		presenter = new DeliverySender(dispatcher);
		// The store is built from the content type and int type of the launching intent, and
		// getStore hands it to the base class.
		store = new OrderDeliverPresenter(this, ActivityIntents.getContentType(this), ActivityIntents.getIntType(this));

		// initViews must run first because setupProductList sets the adapter on the productList
		// found there.
		initViews();
		setupProductList();
	}

	private void setupProductList() {
		adapter = new MallOrderProductAdapter(this);
		productList.setAdapter(adapter);
	}

	private void initViews() {
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		logisticsCompany = (TextView) findViewById(R.id.tv_logistics_company);
		trackingNumber = (TextView) findViewById(R.id.tv_tracking_number);
		orderId = (TextView) findViewById(R.id.tv_order_id);
		orderTime = (TextView) findViewById(R.id.tv_order_time);
		buyerName = (TextView) findViewById(R.id.tv_buyer_name);
		phoneNum = (TextView) findViewById(R.id.tv_phone_num);
		address = (TextView) findViewById(R.id.tv_address);
		productList = (ScrollListView) findViewById(R.id.lv_product);

		TopTitleView topview = (TopTitleView) findViewById(R.id.title);
		topview.setTopTitleViewClickListener(this);

		// The title bar, both rows and the confirm button all go through onClick, which dispatches
		// on view id.
		OnClickListener tvListener = this;
		findViewAndSetListener(R.id.rl_logistics,tvListener);
		findViewAndSetListener(R.id.rl_tracking_number,tvListener);
		findViewAndSetListener(R.id.btn_confirm,tvListener);
	}

	@Override
	public void onStoreChanged(Object event) {
		// Only a DeliverOrderEvent of type "TYPE_DATA_REFRESH" that carries a non-null order
		// changes the screen. Any other event is ignored, so the loading overlay stays up until
		// such an event arrives.
		if (event != null && event instanceof OrderDeliverPresenter.DeliverOrderEvent) {
			OrderDeliverPresenter.DeliverOrderEvent deliveredEvent = (OrderDeliverPresenter.DeliverOrderEvent)event;
			final String eventContent = deliveredEvent.getType();
			if (eventContent.equals("TYPE_DATA_REFRESH")) {
				MallOrder order = deliveredEvent.getOrder();
				if (order != null) {
					bindOrder(order);
				}
			}
		}
	}

	private void bindOrder(MallOrder order) {
		loadingLayout.setVisibility(View.GONE);
		adapter.setProducts(order.getProducts());
		orderId.setText(getString(R.string.order_id_format, order.getOrderId()));
		// An order whose status string is "2" shows no order time. Any other status shows its add
		// time formatted to the minute.
		if (order.getStatus().equals("2")) {
			orderTime.setVisibility(View.GONE);
		} else {
			orderTime.setVisibility(View.VISIBLE);
			orderTime.setText(DateTimeUtil.formatMinuteDateTime(order.getAddTime()));
		}
		buyerName.setText(getString(R.string.receicer_format, order.getAddressUser()));
		phoneNum.setText(order.getAddressTel());
		address.setText(order.getAddress());
	}

	@Override
	public BasePresenter getStore() {
		return store;
	}



	@Override
	public void onClick(View v) {
		// Clicks are dropped during a rapid repeat and while no user is logged in, and that also
		// covers the back button.
		if (AppUtils.isDoubleClick() || !UserSession.isLoggedIn(this)) {
			return;
		}

		int viewId = v.getId();
		if (viewId == R.id.btn_left) {
			finish();
		} else if (viewId == R.id.rl_logistics) {
			ActivityIntents.startActivityForResult(this,LogisticsCompanyActivity.class, 29);
		} else if (viewId == R.id.rl_tracking_number) {
			// The current tracking number is passed along so the input page opens prefilled, and
			// code 28 routes the answer back to trackingNumber.
			openInputPage(trackingNumber.getText().toString().trim(), "TRACKING_NUMBER", 28);
		} else if (viewId == R.id.btn_confirm) {
			// Confirm does nothing until the store has loaded an order, because buildDeliverCar
			// reads it.
			if (store.getOrder() == null) {
				return;
			}
			// If both fields are blank, the user is asked to confirm shipping without express
			// info. If only one is blank, a toast names it. For example, a chosen company with an
			// empty tracking number shows input_tracking_number. If both are filled, the shipment
			// is sent.
			if (TextUtils.isEmpty(logisticsCompany.getText().toString().trim()) && TextUtils.isEmpty(trackingNumber.getText().toString().trim())) {
				showNoExpressDialog();
			} else if (TextUtils.isEmpty(logisticsCompany.getText().toString().trim())) {
				ToastUtil.showMessage(this, R.string.input_logistics_company);
			} else if (TextUtils.isEmpty(trackingNumber.getText().toString().trim())) {
				ToastUtil.showMessage(this, R.string.input_tracking_number);
			} else {
				presenter.deliverGoods(buildDeliverCar());
			}
		}
	}

	private void showNoExpressDialog() {
		DialogHelper dialog = new DialogHelper(this);
		dialog.setOkListener(new DialogHelper.DialogButtonListener() {
			@Override
			public void onAction(Context context, View v) {
				presenter.deliverGoods(buildDeliverCar());
			}
		});
		dialog.showPrompt(getString(R.string.no_express_info));
	}

	private DeliverCar buildDeliverCar() {
		DeliverCar car = new DeliverCar();
		MallOrder order = store.getOrder();
		// The user id and the order id must be decimal integer strings, or Integer.parseInt
		// throws. The product type comes from the first product alone, so the order needs at least
		// one product.
		car.setUserId(Integer.parseInt(UserSession.getCurrentUserId(SessionResolver.getSession(this))));
		car.setProductType(((MallOrderProduct) order.getProducts().get(0)).getProductType());
		car.setOrderId(Integer.parseInt(order.getOrderId()));
		car.setExpressCode(expressCode);
		car.setExpressName(logisticsCompany.getText().toString().trim());
		car.setTrackingNumber(trackingNumber.getText().toString().trim());
		return car;
	}


	/**
	 * The existing text is added under "contant_type" only when it is non-empty, so a blank field
	 * opens an empty input page. INTENT_TYPE tells the input page which field it edits.
	 */
	public void openInputPage(String content, String type, int requestCode) {
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(content)) {
			bundle.putString("contant_type", content);
		}
		bundle.putString("INTENT_TYPE", type);
		ActivityIntents.startActivityWithBundle(this,InputActivity.class, requestCode, bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK answers are applied, so a cancelled child screen leaves both fields as
		// they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 28) {
				if (data.getStringExtra("RESULT_CONTENT") != null) {
					trackingNumber.setText(data.getStringExtra("RESULT_CONTENT"));
				}
			} else if (requestCode == 29) {
				// LogisticsCompanyActivity.onItemClick writes the chosen company under this key.
				// Storing its name and its code together keeps the shown name and the sent code in
				// step.
				ExpressListBean item = (ExpressListBean) data.getParcelableExtra("RESULT_CONTENT");
				if (item != null) {
					logisticsCompany.setText(item.getName());
					setExpressCode(item.getCode());
				}
			}
		}
	}
}
