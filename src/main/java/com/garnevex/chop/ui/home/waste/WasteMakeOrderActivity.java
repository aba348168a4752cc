/*
 * Lets the user order a quantity from a waste listing. onCreate sets up a DeliverySender on the
 * base dispatcher, an OfferController as the store and an empty MakeOrder. It then runs subscribe
 * to bind views before createListener, which writes to buyLeastView and copies the listing's ids,
 * price and amount into the order. Tapping send checks the details, the network, the trading day
 * and the login, then validates the typed quantity and passes the order to makeOrder.
 * afterTextChanged limits input to at most four decimal places.
 */
package com.garnevex.chop.ui.home.waste;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.OfferController;

import app.chop.helper.SessionResolver;

import app.session.UserSession;

import app.util.DialogHelper;

import app.util2.ToastUtil;

public class WasteMakeOrderActivity extends BaseFluxActivity implements TextWatcher,View.OnClickListener {

	private EditText numberEdit;
	private TextView buyLeastView;
	private DeliverySender orderStore;
	OfferController creator;
	private WasteDetails wasteDetails;
    private MakeOrder order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waste_make_order);
		orderStore=new DeliverySender(dispatcher);
		creator=new OfferController(this);
		order=new MakeOrder();
		subscribe();
		createListener();
	}
	
	private void createListener() {
		// Without this extra, the order stays empty and the send button returns at once.
		wasteDetails = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
		if (wasteDetails != null) {
			buyLeastView.setText(getString(R.string.waste_least) + wasteDetails.getBuyerQuota() + "吨");
			order.setUid(wasteDetails.getUid());
			order.setStoreId(wasteDetails.getStoreId());
			order.setProductId(wasteDetails.getProductId());
			order.setOrderType(3);
			// The listing's full amount is only a starting value, and submitOrder replaces it with
			// the typed quantity.
			order.setAmount(wasteDetails.getAmount());
			order.setPrice(wasteDetails.getPrice());
		}
	}
	
	private void subscribe(){
		((TopTitleView)findView(R.id.rl_title)).setTopTitleViewClickListener(this);
		numberEdit = (EditText) findViewById(R.id.et_num);
		numberEdit.addTextChangedListener(this);
		buyLeastView = (TextView) findViewById(R.id.tv_buyleast);
		findViewById(R.id.tv_send).setOnClickListener(this);
	}

	@Override
	public void onStoreChanged(Object event) {
		// Only a TYPE_SUCCESS OfferEvent reaches orderStore.hint(), and every other event is
		// ignored.
		if (event instanceof OfferController.OfferEvent) {
			String type = ((OfferController.OfferEvent) event).getType();
			if ("TYPE_SUCCESS".equals(type)) {
				orderStore.hint();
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
		}else if(v.getId()== R.id.tv_send){
			if(wasteDetails==null){
				return;
			}
			if(ToastUtil.isNetworkAvailable(this)){
				// A trading-day value of 0 shows a prompt instead of submitting, and any other
				// value goes on to submitOrder.
				if(wasteDetails.isTradingDay()==0){
					new DialogHelper(WasteMakeOrderActivity.this).showPrompt(getString(R.string.remind_not_trade_day));
				}else {
					submitOrder();	
				}
			}else{
				ToastUtil.showToastText(this,getString(R.string.network_error));
			}
		}
	}
	
	private void submitOrder(){
		// Login is checked first, so the quantity is validated only for a logged-in user.
		if(!UserSession.isLoggedIn(SessionResolver.getSession(this))){		
			DialogHelper.promptLogin(WasteMakeOrderActivity.this);			
		}else{
			// The checks run in order: empty, longer than 14 characters, above the listed amount,
			// below the buyer quota (unless negative), and only then is the order sent. With an
			// amount of 100 and a quota of 5, "3" shows the quota toast, "120" shows the maximum
			// toast, and "50" sends the order with amount 50.0.
			String num=numberEdit.getText().toString();
			if(TextUtils.isEmpty(numberEdit.getText().toString())){
				ToastUtil.showToast(this,R.string.waste_num_nor);
			}else if(num.length() > 14){
				ToastUtil.showToast(this,R.string.waste_morethan_nine);
			}else if(Double.parseDouble(num)>wasteDetails.getAmount()){
				ToastUtil.showToast(this,R.string.waste_most_num);
			}else if(Double.parseDouble(num)<wasteDetails.getBuyerQuota()&&Double.parseDouble(num)>=0){
				ToastUtil.showToastText(this, getString(R.string.waste_least)+wasteDetails.getBuyerQuota()+"吨");
			}else{
				order.setAmount(Double.valueOf(num));
				orderStore.makeOrder(order);
			}
		}
	}
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// A leading "." is replaced by "0." with the cursor after it. When a dot is present and is
		// not the last character, the text must be digits, a dot and at most four digits;
		// otherwise the last character is removed and the cursor moves to the new end. setText
		// re-enters this method, so "1.23456" is trimmed once and "1.2345" then passes.
		if (!TextUtils.isEmpty(s)) {
			String edits = s.toString();
			if (edits.startsWith(".")) {
				numberEdit.setText("0.");
				numberEdit.setSelection(2);
			} else if (edits.contains(".") && edits.indexOf(".") != s.length() - 1) {
				// at most four decimal places are allowed
				if (edits.matches("\\d+[.]\\d{0,4}$")) {
					return;
				} else {
					ToastUtil.showToast(this, R.string.waste_morethan_nine);
					numberEdit.setText(edits.substring(0, edits.length() - 1));
					numberEdit.setSelection(edits.length() - 1);
				}
			}
		}
	}

}
