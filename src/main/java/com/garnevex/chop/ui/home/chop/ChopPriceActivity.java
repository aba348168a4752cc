/*
 * A form for bidding a price on one product, with pickers for car way, cancel way and predicted
 * time. Clicks go to DeliverySender. PriceBidController, returned from getStore, answers with
 * PriceAction events in onStoreChanged that fill in the picker labels or report how the send went.
 * Send checks the network and the price, stores the price on the controller, sends the bid for the
 * product and disables itself until a failure event or the next onStart. On success it opens
 * ChopBidListActivity with a ChopPrice holding the new bid id and the product id, then finishes.
 */
package com.garnevex.chop.ui.home.chop;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopPrice;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.PriceBidController;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.NumberUtils;
import app.util2.ToastUtil;

public class ChopPriceActivity extends BaseFluxActivity implements View.OnClickListener {

	PriceBidController bidPresenter;

	private EditText priceInput;
	private TextView carWayText;
	private TextView cancelWayText;
	private TextView predictTimeText;
	private TextView sendButton;
	private DeliverySender wayTimePicker;

	/**
	 * Comes from the ChopDetatils extra and stays 0 when that extra is missing; with 0, both
	 * sending and the success step do nothing.
	 */
	private long productId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chop_price);
		wayTimePicker = new DeliverySender(dispatcher);
		bidPresenter = new PriceBidController(this);
		initViews();
		readIntent();
	}

	private void readIntent() {
		if (getIntent().hasExtra("INTENT_TYPE_PAR")) {
			ChopDetatils chopDetatilsInfo = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if (chopDetatilsInfo != null) {
				productId = chopDetatilsInfo.getProductId();
			}
		}
	}

	private void initViews() {
		priceInput = (EditText) findViewById(R.id.c_price);
		carWayText = (TextView) findViewAndSetListener(R.id.c_carway, this);
		cancelWayText = (TextView) findViewAndSetListener(R.id.c_cancelway, this);
		predictTimeText = (TextView) findViewAndSetListener(R.id.c_time, this);
		sendButton = (TextView) findViewAndSetListener(R.id.tv_send, this);
		TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);
	}

	@Override
	public void onStoreChanged(Object e) {
		if (e instanceof PriceBidController.PriceAction) {
			PriceBidController.PriceAction event = (PriceBidController.PriceAction) e;
			String type = event.getType();
			// The product id travels in the sequence number field, which ChopBidListActivity loads
			// as the product id.
			if ("TYPE_SUCCESS" == type) {
				if (productId != 0) {
					ChopPrice chopPrice = new ChopPrice();
					chopPrice.setBidId(event.getValue());
					chopPrice.setSequenceNo(productId);
					ActivityIntents.startActivityWithParcelableNoResult(this, ChopBidListActivity.class,
						chopPrice);
					finish();
				}
			} else if ("TYPE_FAILED".equals(type)) {
				sendButton.setEnabled(true);
			} else if ("TYPE_CAR_WAY".equals(type)) {
				carWayText.setText(event.getLabel());
			} else if ("TYPE_CAR_CANCEL".equals(type)) {
				cancelWayText.setText(event.getLabel());
			} else if ("TYPE_PREDICT_TIME".equals(type)) {
				predictTimeText.setText(event.getLabel());
			}
		}
	}

	@Override
	public BasePresenter getStore() {
		return bidPresenter;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tv_send) {
			if (!ToastUtil.isNetworkAvailable(this)) {
				DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
				return;
			}
			// An invalid price clears the field and stops here; a valid one is stored on the
			// controller's price before the bid is sent.
			if (priceInput.getText().toString() != null) {
				if (!NumberUtils.isValidPrice(this, priceInput.getText().toString())) {
					priceInput.setText("");
					return;
				} else {
					bidPresenter.price.setPrice(priceInput.getText().toString());
				}

			}
			// The button stays disabled, which blocks repeat sends, until a TYPE_FAILED event or
			// onStart turns it back on.
			if (productId != 0) {
				wayTimePicker.sendBidInfo(productId);
				sendButton.setEnabled(false);
			}
		} else if (viewId == R.id.btn_left) {
			finish();
		} else if (viewId == R.id.c_carway) {
			wayTimePicker.carWay();
		} else if (viewId == R.id.c_cancelway) {
			wayTimePicker.carCancel();
		} else if (viewId == R.id.c_time) {
			wayTimePicker.predictTime();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Turns send back on each time the activity becomes visible again.
		sendButton.setEnabled(true);
	}

}
