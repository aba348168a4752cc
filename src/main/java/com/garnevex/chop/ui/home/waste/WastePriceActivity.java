/*
 * Lets the user type a price quote and send it through the OfferController, which is also this
 * activity's store. The controller's own WastePrice object is filled in and passed to doOffer,
 * with the product id from the WasteDetails extra as its price id. Send disables the button, a
 * failure event or onStart re-enables it, and success closes the page.
 */
package com.garnevex.chop.ui.home.waste;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid2.BasePresenter;
import app.bid2.OfferController;

import app.util.DialogHelper;

import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;

/**报 价 页面*/
public class WastePriceActivity extends BaseFluxActivity implements TextWatcher,View.OnClickListener{
	public static final int REQUEST_TYPE = 2;
	private EditText priceEdit;
	private EditText remarkEdit;
	private TextView sendView;
	OfferController creator;
	private WastePrice price;
	private long productId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wast_price);
		creator = new OfferController(this);
		// This is a reference to the controller's field, so the setPriceId and setTitle calls
		// below change that same object.
		price = creator.wastePrice;
		initViews();
		subscribe();
	}

	private void subscribe() {
		WasteDetails details=getIntent().getParcelableExtra("INTENT_TYPE_PAR");
		if(details != null){
			productId = details.getProductId();
		}
		
	}

	private void initViews() {
		((TopTitleView)findView(R.id.rl_title)).setTopTitleViewClickListener(this);
		findViewById(R.id.wast_send).setOnClickListener(this);
		sendView=(TextView)findViewAndSetListener(R.id.wast_send, this);
		priceEdit=(EditText) findViewById(R.id.com_price);
		// The price field only accepts characters that pass the invalid-character filter.
		InputFilter[] inputFilters = new InputFilter[]{
				new EmojiFilterUtil.InvalidCharInputFilter()};
		priceEdit.setFilters(inputFilters);
		priceEdit.addTextChangedListener(this);
	}

	@Override
	public void onStoreChanged(Object event) {
		if(event instanceof OfferController.OfferEvent){
			String type = ((OfferController.OfferEvent)event).getType();
			if("TYPE_SUCCESS".equals(type)){
				finish();
			}else if("TYPE_FAILED".equals(type)){
				sendView.setEnabled(true);
			}
		}
	}

	@Override
	public BasePresenter getStore() {
		return creator;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_left){
			finish();
		}else if(v.getId() == R.id.wast_send){
			if(ToastUtil.isNetworkAvailable(this)){
				createListener();
			}else{
				ToastUtil.showToastText(this,getString(R.string.network_error));
			}
		}
	}
	
	public void createListener() {
		// A productId of 0, meaning no details extra, leaves the price id unchanged.
		if(productId != 0){
			price.setPriceId(productId);
		}
		
		// The typed text is stored as the title, and send stays disabled until TYPE_FAILED or the
		// next onStart.
		if (!TextUtils.isEmpty(priceEdit.getText() )) {
			price.setTitle(priceEdit.getText().toString());
			creator.doOffer(this, price, REQUEST_TYPE);
			sendView.setEnabled(false);
		}else{
			ToastUtil.showToastText(this, getString(R.string.put_price_msg));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	};	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The button is re-enabled each time the activity becomes visible again.
		sendView.setEnabled(true);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		if(!TextUtils.isEmpty(s)){
			// At 200 characters or more, a non-cancelable message appears on every change, but the
			// text is not cut.
			if(s.length() >= 200){
				DialogHelper.showMessageNoCancel(this, getString(R.string.beyong_words_two_hundred));
			}
		}
	}

}
