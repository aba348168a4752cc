/*
 * Lets the user enter a bid price for an auction item and send it. The item id comes from the
 * Intent's ChopDetatils. On send, after a network check and a price check, the price and id are
 * written into presenter.price and refresher.wholePrice() sends the request. The send view is then
 * disabled. PriceBidController, as this screen's store, posts a PriceAction whose type decides the
 * outcome, and both outcomes close the screen.
 */
package com.garnevex.chop.ui.home.wholecar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.PriceBidController;

import app.util.DialogHelper;
import app.util.NumberUtils;

import app.util2.ToastUtil;

/**
 * 整车竞拍出价
 */
public class WholeChopPriceActivity extends BaseFluxActivity implements View.OnClickListener {

	private EditText priceInput;
	private TextView sendView;
	/**
	 * presenter.price is filled in onClick before refresher.wholePrice() is called.
	 */
	PriceBidController presenter;
	private DeliverySender refresher;
	/**
	 * Stays 0 if the extra is missing, and a 0 id stops the send in onClick.
	 */
	private long productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whole_chop_price);
		refresher = new DeliverySender(dispatcher);
		presenter = new PriceBidController(this);
		initViews();
		loadProductId();
	}

	private void loadProductId() {
		if (getIntent().hasExtra("INTENT_TYPE_PAR")) {
			ChopDetatils chopDetails = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if (chopDetails != null) {
				productId = chopDetails.getProductId();
			}
		}
	}

	private void initViews() {
		priceInput = (EditText) findViewById(R.id.c_price);
		sendView = (TextView) findViewById(R.id.chop_send);
		sendView.setOnClickListener(this);
		TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);

	}

	@Override
	public void onStoreChanged(Object event) {
		if (event instanceof PriceBidController.PriceAction) {
			final PriceBidController.PriceAction priceType = (PriceBidController.PriceAction) event;

			if ("TYPE_SUCCESS" == priceType.getType()) {
				finish();
			} else if ("TYPE_FAILED".equals(priceType.getType())) {
				finish();
				sendView.setEnabled(true);
			}
		}
	}

	@Override
	public BasePresenter getStore() {
		return presenter;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chop_send) {
			if (!ToastUtil.isNetworkAvailable(this)) {
				DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
			} else {
				if (priceInput.getText().toString() != null) {
					// An invalid price clears the field and returns before anything is saved or
					// sent.
					if (!NumberUtils.isValidPrice(this, priceInput.getText().toString())) {
						priceInput.setText("");
						return;
					} else {
						// 保存价格
						presenter.price.setPrice(priceInput.getText().toString());
					}
				}
				// Without a product id the price is saved but no request goes out.
				if (productId != 0) {
					// 保存商品Id
					presenter.price.setSequenceNo(productId);
					refresher.wholePrice();
					// Disabled to block repeat sends while the request is pending.
					sendView.setEnabled(false);
				}
			}
		} else if (v.getId() == R.id.btn_left) {
			finish();
		}
	}

}
