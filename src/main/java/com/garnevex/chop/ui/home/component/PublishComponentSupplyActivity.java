/*
 * Runs a two-mode form: type 1 places an offer, with contact, phone and bid text, on an existing
 * product, and any other type saves a supply record made of a title and a description. Each row
 * opens InputActivity with a request code (39 title or contact, 38 phone, 18 detail), and
 * onActivityResult writes the returned text into the matching TextView. submit reads those views,
 * validates them, and passes control to submitOffer or submitSupply. Both requests run on the io
 * scheduler and report back on the main thread. type, details and supplyInfo survive recreation
 * through the saved-state bundle.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentSupplyInfo;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.ChopApi2;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util.AppUtils;
import app.util2.ToastUtil;

import rx.Subscriber;
import rx.Subscription;

import rx.functions.Action1;

import http2.RequestResult;

public class PublishComponentSupplyActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * details is read back as a ComponentDetails in onCreate; type 1 selects offer mode and any
	 * other value selects supply mode.
	 */
	public static void start(Context context, Parcelable details, int type) {
		context.startActivity(new Intent(context, PublishComponentSupplyActivity.class).putExtra("INTENT_TYPE_PAR", details).putExtra("INTENT_TYPE", type));
	}

	/**
	 * In offer mode this must be non-null, because submit refuses to continue without it and
	 * submitOffer reads its product id.
	 */
	private ComponentDetails details; 
	private TextView titleText;
	private TextView phoneText;
	private TextView detailText;
	private int type;//1 报价
	/**
	 * The record sent by submitSupply: bindDetails sets its product id, and submit fills in its
	 * name and description just before sending.
	 */
	private ComponentSupplyInfo supplyInfo;  
	private Subscription supplySubscription;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pub_com_supply);
		// On restore, type is read back from the bundle, so a recreated offer screen comes back
		// as the offer form.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt("type");
			details = savedInstanceState.getParcelable("detail"); 
			supplyInfo = savedInstanceState.getParcelable("supply_info");
		} else{
			supplyInfo = new ComponentSupplyInfo();
			details = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			type = getIntent().getIntExtra("INTENT_TYPE", 0);
 		}
		initViews(); 
		// In offer mode the title view holds the contact name that initViews filled from the
		// current user, so bindDetails is skipped to keep that value.
		if(details != null && type != 1){
			bindDetails();
		}
	}

	/**
	 * Copies the product id into the supply record and prefills the views; an empty title or info
	 * leaves the layout defaults, and the detail view is made visible only when there is info.
	 */
	private void bindDetails() {
		supplyInfo.setProductId(details.getProductId());
		if(!TextUtils.isEmpty(details.getTitle())){
			titleText.setText(details.getTitle());
		}
		if(!TextUtils.isEmpty(details.getInfo())){
			detailText.setVisibility(View.VISIBLE);
			detailText.setText(details.getInfo());
		} 
	}

	private void initViews() {
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title);
		titleText = (TextView) findViewById(R.id.tv_supply_title);
		phoneText = (TextView) findViewById(R.id.tv_supply_phone);
		detailText = (TextView) findViewById(R.id.tv_detail);
		findViewAndSetListener(R.id.btn_publish,this);
		findViewAndSetListener(R.id.rl_title,this);
		findViewAndSetListener(R.id.rl_detail,this);
		topTitleView.setTopTitleViewClickListener(this); 
		// Offer mode relabels the form so the title row becomes the contact row and the phone row
		// is shown. Both are prefilled from the logged-in user, with the original nickname
		// preferred when it is non-empty.
		if(type == 1){
			topTitleView.setTitle(R.string.make_offer);
			((TextView)findViewById(R.id.tv_title_left)).setText(R.string.contact);
			((TextView)findViewById(R.id.text_describe)).setText(R.string.bid_detail);
			((TextView)findViewById(R.id.btn_publish)).setText(R.string.submit);  
			findViewById(R.id.rl_phone).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_phone).setOnClickListener(this);
			((TextView)findViewById(R.id.tv_title_left)).setText(R.string.contact); 
			User user = UserSession.getCurrentUser(SessionResolver.getSession(this));
			if(user!=null){
				titleText.setText(TextUtils.isEmpty(user.getOriginalNickname())?user.getNickname():user.getOriginalNickname());
				phoneText.setText(user.getTelNumber());
			} 
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
		if(supplyInfo != null){
			outState.putParcelable("supply_info", supplyInfo);
		}
		if(details != null){
			outState.putParcelable("detail", details); 
		}
	}

	@Override
	public void onClick(View view) {
		// Taps that AppUtils.isDoubleClick flags are ignored, so a quick repeat does not open a
		// second input screen or send a second request.
		if (!AppUtils.isDoubleClick()) {
			switch (view.getId()) {
			case R.id.rl_title: 
				// The same row edits either the contact name or the title, depending on type;
				// request code 39 routes the result back to titleText.
				InputActivity.startInput(this, titleText.getText().toString().trim(), type==1?"INTENT_CONTACT":"INTENT_TITLE", 39);
				break; 
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_publish:
				submit();
				break; 
			case R.id.rl_phone:
				InputActivity.startInput(this, phoneText.getText().toString().trim(), "INTENT_CONTACT_PHONE", 38);
				break; 
			case R.id.rl_detail:
				InputActivity.startInput(this, detailText.getText().toString().trim(), type==1?"DESCRIBE":"INTENT_DETAIL_DESCRIBE", 18);
				break; 

			default:
				break;
			}

		}
	}

	private void openPublishList() {
		Intent intent = new Intent(this, MyPublishListActivity.class);
		intent.putExtra("contant_type", "TYPE_COMPONENT_SUPPLY");
		// SINGLE_TOP reuses the list if it is already on top. This screen stays open here, while
		// the offer path calls finish().
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * Checks run in order (title, then phone in offer mode only, then detail), and the first one
	 * that fails shows a toast and returns before any request.
	 */
	private void submit() {
		String title = titleText.getText().toString().trim();
		String detail = detailText.getText().toString().trim(); 
		if (TextUtils.isEmpty(title)) { 
			ToastUtil.showToast(this,  type==1?R.string.input_contact:R.string.input_waste_title);
			return;
		}
		if(type == 1){ 
			// The phone text is validated as shown, untrimmed, while title and detail are trimmed
			// above.
			if(!AppUtils.isValidPhone( phoneText.getText().toString())){
				ToastUtil.showToast(this, R.string.remind_input_contact_tel);
				return;
			}
		}
		if (TextUtils.isEmpty(detail)) {
			ToastUtil.showToast(this, R.string.input_info);
			return;
		}
		if(type == 1){
			if(details == null){
				ToastUtil.showToast(this, "系统错误，请重新进入此页面");
				return;
			}
			submitOffer();
			return;
		}
		if(supplyInfo!=null){
			supplyInfo.setName(title);
			supplyInfo.setDescription(detail); 
		}else {
			ToastUtil.showToast(this, "系统错误，请重新进入此页面");
			return;
		}
		submitSupply();
	}

	Subscription offerSubscription;
	private void submitOffer() {
		// Cancels any offer still in flight, so only the newest request reaches the main-thread
		// callback.
		if(offerSubscription!=null&&!offerSubscription.isUnsubscribed()){
			offerSubscription.unsubscribe();
		}
		offerSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {

			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				// Reads the three views when the observable is subscribed on the io thread and
				// emits one result; no onCompleted follows.
				subscriber.onNext(ChopApi2.sendProductBidWithContact(PublishComponentSupplyActivity.this,
						UserSession.getUserIdAsInt(SessionResolver.getSession(PublishComponentSupplyActivity.this)), 
						details.getProductId(), 7, 
						detailText.getText().toString(),
						phoneText.getText().toString(), 
						titleText.getText().toString()));
			}
		}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {

			@Override
			public void call(RequestResult result) {
				// A null or unsuccessful result goes to ApiClient.handleResult; success shows a
				// toast and closes the screen.
				if (result != null && result.isSuccess()) { 
					ToastUtil.showToast(PublishComponentSupplyActivity.this, getString(R.string.offer_success)); 
					finish();
				} else {
					ApiClient.handleResult(PublishComponentSupplyActivity.this, result);
				}
			}

		});
	}

	private void submitSupply() {  
		// Unsubscribing is a no-op if the earlier request has already finished, so the old
		// reference can be cancelled unconditionally.
		if (supplySubscription != null) {
			supplySubscription.unsubscribe();
		}
		supplySubscription = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {

			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				subscriber.onNext(ChopApi2.saveProductPartSupplying(PublishComponentSupplyActivity.this, supplyInfo));
			}
		}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {

			@Override
			public void call(RequestResult result) { 
				if (result != null && result.isSuccess()) {
					openPublishList();
				} else {
					ApiClient.handleResult(PublishComponentSupplyActivity.this, result);
				}
			}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// An empty result is ignored, so the field keeps its previous text.
			String content = data.getStringExtra("RESULT_CONTENT");
			if (!TextUtils.isEmpty(content)) {
				if(requestCode==39){
					titleText.setText(content);
				}else if (requestCode == 18) {
					detailText.setVisibility(View.VISIBLE);
					detailText.setText(content);
				}else if (requestCode == 38) {
					phoneText.setVisibility(View.VISIBLE);
					phoneText.setText(content);
				}
			}
		}
	}
	@Override
	protected void onStop() { 
		super.onStop();
		// Cancels a pending supply request, so its callback cannot open the publish list after the
		// screen has stopped.
		if(supplySubscription!=null){
			supplySubscription.unsubscribe();
		}
	}

}
