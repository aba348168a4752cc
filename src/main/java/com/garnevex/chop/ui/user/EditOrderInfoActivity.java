/*
 * Screen for changing an order's price. Once the store reports a data refresh, it shows the
 * products, the current total and, when that value is above zero, the original price struck
 * through. OrderPricePresenter is built from the launching intent's types and handed to the base
 * class by getStore. On confirm, the typed price is sent through DeliverySender, but only if
 * NumberUtils accepts it.
 */
package com.garnevex.chop.ui.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.ui.Adapter.MallOrderProductAdapter;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.OrderPricePresenter;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.NumberUtils;

public class EditOrderInfoActivity extends BaseFluxActivity implements OnClickListener {
	private ListView productList;
	private TextView originalPriceView;
	private LinearLayout originalPriceLayout;
	private EditText newPriceEdit;
	private MallOrderProductAdapter adapter;
	private OrderPricePresenter store;
	private DeliverySender presenter;
	private RelativeLayout loadingLayout;
	private TextView priceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_editorderinfo);
		presenter = new DeliverySender(dispatcher);
		store = new OrderPricePresenter(this, ActivityIntents.getContentType(this), ActivityIntents.getIntType(this));
		initViews();
		setupProductList();
	}

	private void setupProductList() {
		adapter = new MallOrderProductAdapter(this);
		productList.setAdapter(adapter);
	}

	private void initViews() {
		productList = (ListView) findViewById(R.id.lv_product);
		originalPriceView = (TextView) findViewById(R.id.tv_original_price);
		newPriceEdit = (EditText) findViewById(R.id.edt_new_price);
		priceView = (TextView) findViewById(R.id.tv_price);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
		// The loading overlay is shown from the start, and only bindOrder hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		originalPriceLayout = (LinearLayout) findViewById(R.id.ll_original_price);

		TopTitleView topview = (TopTitleView) findViewById(R.id.title);
		topview.setTopTitleViewClickListener(this);
		findViewAndSetListener(R.id.btn_confirm,this);
	}

	@Override
	public void onStoreChanged(Object event) {
		// Only a PriceOrderEvent of type "TYPE_DATA_REFRESH" with a non-null order is bound, and
		// any other event is ignored.
		if (event != null && event instanceof OrderPricePresenter.PriceOrderEvent) {
			OrderPricePresenter.PriceOrderEvent deliveredEvent = (OrderPricePresenter.PriceOrderEvent)event;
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
		priceView.setText(getString(R.string.price_format, order.getTotal()));
		// An original price of zero or less hides its whole row. A positive one is formatted with
		// NumberUtils.formatMoney and drawn struck through.
		if (order.getOriginalPrice() > 0) {
			originalPriceView.setText(getString(R.string.price_format, NumberUtils.formatMoney(order.getOriginalPrice())));
			originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			originalPriceLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public BasePresenter getStore() {
		return store;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped. This screen makes no login check before handling a
		// click.
		if (AppUtils.isDoubleClick())
			return;

		int viewId = v.getId();
		if (viewId == R.id.btn_left) {
			finish();
		} else if (viewId == R.id.btn_confirm) {
			// The trimmed text is sent as a string. Input that isValidPrice rejects sends nothing,
			// and confirm does not wait for the order to load.
			final String newPrice = newPriceEdit.getText().toString().trim();

			if (NumberUtils.isValidPrice(this, newPrice)) {
				presenter.editOrderPrice(newPrice);
			}
		}
	}

}
