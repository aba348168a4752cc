/*
 * Publishes a new flash-sale component, or republishes an existing one, through a flux-style
 * store. details holds the product being edited, and a fresh one is created when none is passed
 * in. Field rows open InputActivity or CityActivity with request codes, and their results are
 * written into the views (region codes go into details). submit validates the views, copies them
 * into details together with photo paths and removed image ids, and hands details to
 * presenter.publishComponent. The store answers through onStoreChanged: success opens the publish
 * list, failure re-enables the button, and an update message replaces details and refills the
 * form. onStart asks for that update when an existing product has no contact user.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.CityActivity;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.area.AreaDao;
import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.ComponentUpdater;
import app.bid2.ComponentUpdater.ComponentUpdateMessage;
import app.chop.helper.DetailPhotoPicker;
import app.chop.helper.PublishPhotoPicker;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util2.ToastUtil;

public class PublishFlashComponentActivity extends BaseFluxActivity implements View.OnClickListener{  

	/**
	 * The passed details may be null or unsaved; onCreate replaces null with an empty
	 * ComponentDetails.
	 */
	public static void start(Context context,ComponentDetails details) {
		context.startActivity(new Intent(context,PublishFlashComponentActivity.class).putExtra("INTENT_TYPE_PAR", details));
	}

	private ComponentDetails details;
	private PublishPhotoPicker pictureHelper;
	private DetailPhotoPicker photoAdapter;
	private TextView titleText; 
	private TextView contactText; 
	private TextView phoneText; 
	private TextView deadlineText; 
	private TextView addressText;
	private TextView describeText;  
	private TextView bidText; 
	private PreferenceStore account; 
	private Button publishButton;
	private User user; 

	private DeliverySender repository;
	private ComponentUpdater presenter; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_flash_component);
		account= SessionResolver.getSession(this);
		// When the user is not logged in the screen finishes, but onCreate keeps running; details
		// then falls back to an empty object, so later steps still have a non-null target.
		if(!UserSession.isLoggedIn(account)) {
			startActivity(new Intent(this,LoginActivity.class));
			finish();
		}else {
			user = UserSession.getCurrentUser(account);
			details = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
		} 
		if(details==null){
			details = new ComponentDetails();
		} 
		// The picker receives the saved bundle, and onSaveInstanceState saves only the picker's
		// state, so freshly picked photos survive recreation.
		pictureHelper = new PublishPhotoPicker(this, savedInstanceState);
		// repository sends requests through the dispatcher; presenter is the store returned by
		// getStore, and its messages reach onStoreChanged.
		repository = new DeliverySender(dispatcher);
		presenter = new ComponentUpdater(this);
		initViews();
		// loadRegion runs before fillFields. For an existing product, the saved location is kept
		// and the current region is not applied.
		loadRegion(); 
		fillFields();
	}
	@Override
	public void onStart() { 
		super.onStart();
		// Requests full product data only when an existing product has no contact user. The
		// TYPE_PCOM_UPATE reply refills the form, and once the contact is present later starts do
		// not fetch again.
		if(details!=null&&details.getProductId()>0&&TextUtils.isEmpty(details.getContactUser())){
			repository.pcomUpdate(details.getProductId());
		}
	}
	private void initViews() { 
		TopTitleView topTitleView = (TopTitleView) findView(R.id.top_title); 
		findViewById(R.id.rl_title).setOnClickListener(this);
		findViewById(R.id.rl_contact).setOnClickListener(this);
		findViewById(R.id.rl_contact_tel).setOnClickListener(this);
		findViewById(R.id.rl_deadline).setOnClickListener(this);
		findViewById(R.id.rl_address).setOnClickListener(this);
		findViewById(R.id.rl_describe).setOnClickListener(this);  
		findViewById(R.id.add_pic).setOnClickListener(this);
		findViewById(R.id.rl_bid).setOnClickListener(this);//设置价格	
		// The deadline and bid rows are hidden, and onClick has no case for them.
		findViewById(R.id.rl_deadline).setVisibility(View.GONE);
		findViewById(R.id.rl_bid).setVisibility(View.GONE);
		 
		publishButton = (Button) findViewAndSetListener(R.id.ok_publish,this);

		topTitleView.setTopTitleViewClickListener(this); 
		titleText = (TextView) findView(R.id.tv_com_title);
		contactText = (TextView) findView(R.id.tv_contact);
		phoneText = (TextView) findView(R.id.tv_phone);
		deadlineText = (TextView) findView(R.id.tv_deadline);
		addressText = (TextView) findView(R.id.tv_address);
		describeText = (TextView) findView(R.id.tv_describe_content);
		bidText = (TextView) findView(R.id.text_bid); 
		// Existing images are shown in ll_photo only if fillFields finds any; newly picked photos
		// go to ll_picture.
		findView(R.id.ll_photo).setVisibility(View.GONE);
		pictureHelper.bind(findView(R.id.ll_picture));
		if(user!=null){
			contactText.setText(TextUtils.isEmpty(user.getOriginalNickname())?user.getNickname():user.getOriginalNickname());
			phoneText.setText(user.getTelNumber());
		} 
	} 
	private void fillFields() { 
		// Only an existing product (id > 0) is refilled, which overwrites the user defaults set in
		// initViews. The county code is resolved to a full name through AreaDao, falling back to
		// the stored address.
		if(details!=null&&details.getProductId()>0){
			titleText.setText(details.getTitle());
			contactText.setText(details.getContactUser());
			phoneText.setText(details.getContact_tel()); 
			String address = AreaDao.getFullNameByCode(this, details.getCounty());
			addressText.setText(TextUtils.isEmpty(address)?details.getAddress():address);
			describeText.setText(details.getInfo());
			if(details.getImageInfoList()!=null&&details.getImageInfoList().size()>0){
				findView(R.id.ll_photo).setVisibility(View.VISIBLE);
				// Created once and rebound on each refill; it stays null for a product without
				// images, which changes how submit checks the photo count.
				if(photoAdapter == null){
					photoAdapter = new DetailPhotoPicker(this);
				}
				photoAdapter.bind(findView(R.id.ll_photo), details.getImageInfoList());
			}
			// Seeds the name from the title; submit later overwrites it with the title view's
			// text.
			details.setName(details.getTitle());
			details.setContactUser(details.getContactUser());
			details.setContact_tel(details.getContact_tel());
			details.setAddress(details.getAddress());
			details.setInfo(details.getInfo());
			details.setCity(details.getCity());
			details.setProvince(details.getProvince());
			details.setCounty(details.getCounty());

			// Relabels the button for republishing an existing product.
			publishButton.setText(getString(R.string.again_publish));
		}
	}
	private void loadRegion() {
		Region region = account.getCurrentRegion(this);
		// The current region is applied only to a new product, and only when the city and county
		// codes and names are all non-empty.
		if (details.getProductId()>0 || region == null|| TextUtils.isEmpty(region.getCity()) || TextUtils.isEmpty(region.getCounty())
				|| TextUtils.isEmpty(region.getCityName()) || TextUtils.isEmpty(region.getCountyName())) {
			return;
		}
		details.setCity(region.getCity());
		details.setCounty(region.getCounty());
		details.setProvince(region.getProvince());
		// Shows "city county" but does not set details' address, unlike the CityActivity result
		// handling.
		addressText.setText(region.getCityName().concat(" " + region.getCountyName()));
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		pictureHelper.saveState(outState);
	} 

	@Override
	public void onStoreChanged(Object event) {
		if (event instanceof ComponentUpdateMessage) {
			ComponentUpdateMessage message = (ComponentUpdateMessage) event;
			if ("TYPE_SUCCESS".equals(message.getType())) {
				Intent intent = new Intent(this, MyPublishListActivity.class);
				// CLEAR_TOP removes any activities above an existing list instance before this
				// screen finishes.
				intent.putExtra("contant_type", "TYPE_COMPONENT_FLASH_SALE").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else if ("TYPE_FAILED".equals(message.getType())) {
				// Re-enables the button that submit disabled, so the user can retry.
				publishButton.setEnabled(true);
			} else if ("TYPE_PCOM_UPATE".equals(message.getType())) {
				details = message.getDetails();
				fillFields();
			}
		}
	}

	@Override
	public BasePresenter getStore() { 
		return presenter;
	}
 
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_title:
			openInput(titleText.getText().toString(),"INTENT_TITLE",39);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_contact:
			openInput(contactText.getText().toString(),"INTENT_CONTACT",37);
			break;
		case R.id.rl_contact_tel:
			openInput(phoneText.getText().toString(),"INTENT_CONTACT_PHONE",38);
			break;
		case R.id.rl_address:
			ActivityIntents.startActivityWithBoolean(this, CityActivity.class, 0, true);
			break;
		case R.id.rl_describe:
			openInput(describeText.getText().toString(),"INTENT_DETAIL_DESCRIBE",18);
			break;
		case R.id.ok_publish:
			if(ToastUtil.isNetworkAvailable(this)){
				if (!AppUtils.isDoubleClick()) {
					submit();  
				}
			}else{
				ToastUtil.showToast(this, getString(R.string.common_loading_net_error));
			}	
			break; 
		default:
			break;
		}
	} 
	/**
	 * The current text is passed under "contant_type" only when non-empty; the type names the
	 * field, and RequestCode routes the result back in onActivityResult.
	 */
	public void openInput(String content,String type,int RequestCode){
		Bundle bundle =new Bundle();
		if(!TextUtils.isEmpty(content)){
			bundle.putString("contant_type", content);
		}
		bundle.putString("INTENT_TYPE", type);
		ActivityIntents.startActivityWithBundle(this, InputActivity.class, RequestCode, bundle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
		if (resultCode == RESULT_OK) {
			if (requestCode == 39) {
				titleText.setText(data.getStringExtra("RESULT_CONTENT"));
			} else if (requestCode == 37) {
				contactText.setText(data.getStringExtra("RESULT_CONTENT"));
			} else if (requestCode == 38) {
				phoneText.setText(data.getStringExtra("RESULT_CONTENT"));
			} else if (requestCode == 0) {
				Region region = data.getParcelableExtra("INTENT_TYPE_PAR");
				if (region != null) {
					details.setCity(region.getCity());
					details.setProvince(region.getProvince());
					details.setCounty(region.getCounty());
					if (!TextUtils.isEmpty(region.getCityName())) {
						addressText.setText(region.getCityName());
						if(!TextUtils.isEmpty(region.getCounty())&&!TextUtils.isEmpty(region.getCountyName())){
							addressText.setText(region.getCityName().concat(" " + region.getCountyName()));
							details.setAddress(region.getCityName().concat(" " + region.getCountyName()));
						}
					} 
				}

			}else if (requestCode == 18) {
				if (data!=null) {
					describeText.setText(data.getStringExtra("RESULT_CONTENT"));
				}
			} else if (requestCode == 8888) {// 从相册或者拍照
				pictureHelper.onPhotosPicked(data);
			}
		}
	} 
	/**
	 * Checks run in order (title, contact, phone, address, description), and the first one that
	 * fails shows a toast and returns before details is touched.
	 */
	public void submit() {
		if (TextUtils.isEmpty(titleText.getText())) {
			ToastUtil.showToast(this, getString(R.string.waste_title_null));
			return;
		} 
		if (TextUtils.isEmpty(contactText.getText())) {
			ToastUtil.showToast(this, getString(R.string.input_contact));
			return;
		}
		if(!AppUtils.isValidPhone( phoneText.getText().toString())){
			ToastUtil.showToast(this, getString(R.string.remind_input_contact_tel));
			return;
		}
		if (TextUtils.isEmpty(addressText.getText())) {
			ToastUtil.showToast(this, getString(R.string.choice_city));
			return;
		}
		
		if (TextUtils.isEmpty(describeText.getText())) {
			ToastUtil.showToast(this, getString(R.string.input_info));
			return;
		} 
		
		// The stored user id string is parsed into an int for details.
		String uid = UserSession.getCurrentUserId(account);
		if (!TextUtils.isEmpty(uid)) {
			details.setUid(Integer.valueOf(uid));
		} 
		if (!TextUtils.isEmpty(titleText.getText())) { 
				details.setName(titleText.getText().toString());
		}
		if (!TextUtils.isEmpty(contactText.getText())) { 
			details.setContactUser(contactText.getText().toString());
		}
		if (!TextUtils.isEmpty(describeText.getText())) { 
			details.setInfo(describeText.getText().toString());
		}
		if (!TextUtils.isEmpty(phoneText.getText())) { 
			details.setContact_tel(phoneText.getText().toString());
		}
		 
		// Existing plus newly picked images may not exceed 5; for example, 3 shown and 3 picked
		// gives 6, which is rejected. This check runs only when existing images were loaded.
		if( photoAdapter != null && photoAdapter.getCount()+pictureHelper.getPhotoPaths().size() >5){
			ToastUtil.showToast(this, getString(R.string.picture_count));
			return;
		}
		// Ids of existing images removed in the adapter are sent so they can be deleted with the
		// update.
		if(photoAdapter != null && !photoAdapter.getRemovedIds().isEmpty()){ 
			details.setDeleteImageId(photoAdapter.getRemovedIds());
		}
		// The picked paths are always set, even when the list is empty.
		details.setmPhotoList(pictureHelper.getPhotoPaths());
		presenter.publishComponent(this, details); 
		// The button stays disabled until TYPE_FAILED re-enables it or success finishes the
		// screen, which blocks a duplicate publish.
		publishButton.setEnabled(false);
	} 

}
