/*
 * Collects a vehicle dismantling request (contact name, phone, SMS code, pick-up area, plate area,
 * car type and a recommended company) and submits it through ChopPublishPresenter. onCreate looks
 * up the views in subscribe, then createListener prefills both areas from the session's stored
 * region, and the first onStart asks for a recommended company. The area, car-type and company
 * pickers return through onActivityResult, each writing into the shared chopDetails. Presenter
 * replies arrive in onStoreChanged, which re-enables buttons, drives the code countdown and fills
 * the company label. subscribe must run before createListener, because createListener writes into
 * the views that subscribe finds.
 */
package com.garnevex.chop.ui.home.chop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.CityAreaActivity;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.session.PreferenceStore;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.ChopPublishPresenter;

import app.chop.helper.VerifyCodeTimer;
import app.chop.helper.SessionResolver;

import app.util.DialogHelper;
import app.util2.EmojiFilterUtil;
import app.util.AppUtils;
import app.util.ActivityIntents;

import app.contact.ContactUtils;

import app.util2.ToastUtil;

import app.area.AreaDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * 车辆拆分
 */
public class OneKeyChopActivity extends BaseFluxActivity implements
		View.OnClickListener {

	public static final int PUBLISH_TYPE = 1;
	public static final int VERIFY_TYPE = 2;
	private TextView recommendCompanyText;
	private RelativeLayout recommendLayout;

	private TextView takeCarAreaText;
	private EditText nameInput;
	private EditText phoneInput;
	private TextView licensePlateAreaText;
	private TextView carTypeText;
	private Button verifyButton;
	private EditText verifyNumberInput;
	private TextView warmPromptText;
	private Button publishButton;

	private ChopPublishPresenter chopPresenter;

	/**
	 * Submission type passed to publishChop when the form is sent.
	 */
	private static final int SUBMIT_TYPE = 1;

	private static final int RESEND_TYPE = 2;

	/**
	 * The request being built: pickers and form checks write into it, and the whole object is
	 * handed to publishChop.
	 */
	private ChopDetatils chopDetails;

	// 倒计时的handler
	private Handler countdownHandler;
	private static final int COUNTDOWN_SECONDS = 60;
	private PreferenceStore cityAreaHelper;
	/**
	 * Starts as the session's stored region and may be null; the pick-up picker overwrites its
	 * codes. It is used for the recommendation request and for the company list screen.
	 */
	private Region currentRegion;
	/**
	 * Built over the base class's dispatcher; it is used only to request recommended companies for
	 * a region.
	 */
	private DeliverySender regionPresenter;
	/** 标识第一次打开页面 */
	private boolean pendingInit = true;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker returns without RESULT_OK, so the previous selection and label are
        // kept.
        if( resultCode != Activity.RESULT_OK)
            return;

        switch( requestCode) {
        case 0: // 选择取车地区
            Area p = intent.getParcelableExtra("extra_province");
            Area c = intent.getParcelableExtra("extra_city");
            Area a = intent.getParcelableExtra("extra_area");
            // All three levels are required; a partial result leaves both chopDetails and the
            // label unchanged.
            if (p == null || c == null || a == null)
                break;

            chopDetails.setProvince(p.getCode());
            chopDetails.setCity(c.getCode());
            chopDetails.setCounty(a.getCode());
            if (p != null && c != null && a != null) {
               // For a municipality the province level is dropped from the label, so it shows
               // city+area instead of province+city+area.
               if(AreaDao.isMunicipalityCode( p.getCode())) {
                takeCarAreaText.setText(c.getName().concat(a.getName()));
               } else {
                takeCarAreaText.setText(p.getName().concat(c.getName()).concat(a.getName()));
               }
            }


            // The session may have had no region; one is created here so the recommendation
            // request and the company list get the picked area.
            if (currentRegion == null) {
	          	currentRegion = new Region();
            }
        	currentRegion.setProvince(p.getCode());
        	currentRegion.setCity(c.getCode());
        	currentRegion.setCounty(a.getCode());

			// Refetches the recommendation for the new pick-up area; the reply replaces the
			// company label in onStoreChanged.
			regionPresenter.recommendChopCompany(currentRegion, 1);
            break;

        // The plate area only sets the license-plate codes; unlike the pick-up area, it does not
        // touch currentRegion or trigger a recommendation.
        case 40: // 选车牌地区
            Area plateProvince = intent.getParcelableExtra("extra_province");
            Area plateCity = intent.getParcelableExtra("extra_city");
            Area plateArea = intent.getParcelableExtra("extra_area");
            if (plateProvince == null || plateCity == null || plateArea == null)
                break;

             chopDetails.setLicensePlateProvince(plateProvince.getCode());
             chopDetails.setLicensePlateCity(plateCity.getCode());
             chopDetails.setLicensePlateCounty(plateArea.getCode());

             if (plateProvince != null && plateCity != null && plateArea != null) {
                if(AreaDao.isMunicipalityCode( plateProvince.getCode())) {
                 licensePlateAreaText.setText(plateCity.getName().concat(plateArea.getName()));
                } else {
                 licensePlateAreaText.setText(plateProvince.getName().concat(plateCity.getName()).concat(plateArea.getName()));
                }
             }

            break;

        // Car-type result: the car's name fills both the label and the request title, and its id
        // becomes the car type.
        case 41:
            if (intent != null) {
                Car car = intent.getParcelableExtra( "INTENT_TYPE_PAR" );
                if (car != null) {
                	carTypeText.setText(car.getName());
                	chopDetails.setCarType(car.getId());
                	chopDetails.setTitle(car.getName());
                }
            }
            break;

        case 42:
            // The company list returns a map whose "name" and "store_id" entries override the
            // automatic recommendation.
            Map<String, String> result = (Map<String, String>) intent.getSerializableExtra("RESULT_CONTENT");

            if( (result != null) && (chopDetails != null) ) {
    	        recommendCompanyText.setText(result.get("name"));
                chopDetails.setRecommendStoreId(result.get("store_id"));
            }
            break;
         }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_key_chop);
		cityAreaHelper = SessionResolver.getSession(this);
		// May be null when no region is stored; createListener and onStart both skip their region
		// work in that case.
		currentRegion = cityAreaHelper.getActualRegion(this);

		regionPresenter = new DeliverySender(dispatcher);

		chopPresenter = new ChopPublishPresenter(this);
		chopDetails = new ChopDetatils();

		// Must precede createListener, which sets text on views looked up here.
		subscribe();
		createListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// pendingInit limits this request to the first onStart, so returning from a picker does
		// not refetch; the pick-up picker requests its own recommendation instead.
		if (pendingInit && currentRegion != null) {
			regionPresenter.recommendChopCompany(currentRegion, 1);

			pendingInit = false;
		}
	};

	/**
	 * 初始化一键拆分的车辆取车地址和车辆牌照地址为用户常用地址
	 */
	private void createListener() {
		// With no stored region, both labels stay empty and chopDetails gets no area codes.
		if (currentRegion != null) {
			String provinceName = currentRegion.getProvinceName();
			String cityName = currentRegion.getCityName();
			String countyName = currentRegion.getCountyName();
			if (!TextUtils.isEmpty(cityName)) {
				// Municipality names show city+county, and only when a county name exists;
				// otherwise the label is left empty.
				if(AreaDao.isMunicipalityName( cityName)) {
					 if (!TextUtils.isEmpty( countyName)) {
                        takeCarAreaText.setText(cityName.concat(countyName));
                        licensePlateAreaText.setText(cityName.concat(countyName));
					 }
				} else {
					if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
						takeCarAreaText.setText(provinceName.concat(cityName
								.concat(countyName)));
						licensePlateAreaText.setText(provinceName.concat(cityName
								.concat(countyName)));
					}
				}
			}
            // Area codes are copied into both the pick-up and plate fields even when the labels
            // above were left blank.
            chopDetails.setProvince(currentRegion.getProvince());
            chopDetails.setCity(currentRegion.getCity());
            chopDetails.setCounty(currentRegion.getCounty());

            chopDetails.setLicensePlateProvince( currentRegion.getProvince());
            chopDetails.setLicensePlateCity( currentRegion.getCity());
            chopDetails.setLicensePlateCounty( currentRegion.getCounty());
		}
	}

	/**
	 * 初始化控件
	 */
	private void subscribe() {
		((TopTitleView) findView(R.id.rl_title)).setTopTitleViewClickListener(this);
		takeCarAreaText = (TextView) findView(R.id.tv_take_car_area);
		nameInput = (EditText) findViewById(R.id.edt_name);
		phoneInput = (EditText) findViewById(R.id.edt_phone);
		licensePlateAreaText = (TextView) findView(R.id.tv_license_plate_area);
		carTypeText = (TextView) findView(R.id.tv_car_type);
		verifyButton = (Button) findView(R.id.btn_verify);
		verifyButton.setOnClickListener(this);
		verifyNumberInput = (EditText) findView(R.id.et_verify_number);
		publishButton = (Button) findViewAndSetListener(R.id.btn_publish, this);
		recommendCompanyText = (TextView) findViewById( R.id.tv_recommend_company);
		recommendLayout = (RelativeLayout) findViewById( R.id.rl_recommend);
		warmPromptText = (TextView) findViewById( R.id.tv_warm_prompt);
		findViewById( R.id.rl_take_car_area).setOnClickListener(this);
		findViewById( R.id.rl_license_plate_area).setOnClickListener(this);
		findViewById( R.id.rl_car_type).setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		// VerifyCodeTimer supplies the handler; onStoreChanged sends it message 1 to start
		// counting on verifyButton.
		countdownHandler = new VerifyCodeTimer(this, verifyButton).getHandler();

		// Caps the phone field at 11 characters as the user types.
		phoneInput.addTextChangedListener( new PhoneLengthWatcher() );
	}

	/**
	 * 提交一键拆分
	 */
	private void submitChopOrder() {
		// 获取联系人姓名
		String linkMan = nameInput.getText().toString().trim();
		// Fields are checked in screen order and the first failure shows a toast and returns;
		// earlier fields may already have been written into chopDetails by then.
		if (TextUtils.isEmpty(linkMan)) {
			ToastUtil.showToastText(this, getString(R.string.input_name));
			return;
		} else {
			if(EmojiFilterUtil.containsInvalidChar( linkMan)){
				ToastUtil.showToastText(this, getString(R.string.input_not_emoji));
				return;
			}
		}
		chopDetails.setLinkMan(linkMan);

		// 获取手机号码
		String serviceTel = phoneInput.getText().toString().trim();
		if (TextUtils.isEmpty(serviceTel)) {
			ToastUtil.showToastText(this, getString(R.string.input_tel));
			return;
		}
		chopDetails.setServiceTel(serviceTel);

		// 获取验证码
		if (TextUtils.isEmpty(verifyNumberInput.getText().toString().trim())) {
			ToastUtil.showToast(this, R.string.verificationcode_request);
			return;
		}
		// The emptiness check ignores surrounding whitespace, but the code is stored as typed.
		chopDetails.setCode(verifyNumberInput.getText().toString());

		// 取车地址
		if (TextUtils.isEmpty(takeCarAreaText.getText().toString().trim())) {
			ToastUtil.showToast(this, R.string.input_take_car_adress);
			return;
		}
		// 车辆类型
		if (TextUtils.isEmpty(carTypeText.getText().toString().trim())) {
			ToastUtil.showToast(this, R.string.choice_car_type);
			return;
		}

		// The button stays disabled until a TYPE_FAILED message re-enables it, so one tap sends at
		// most one request.
		chopPresenter.publishChop(SUBMIT_TYPE, chopDetails);
		publishButton.setEnabled(false);
	}

	@Override
	public void onClick(View view) {
		// 忽略快速重复点击
		if (AppUtils.isDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.rl_take_car_area:
			// Request codes 0, 40, 41 and 42 select the matching branch in onActivityResult.
			ActivityIntents.startActivityForResult(this, CityAreaActivity.class, 0);
			break;
		case R.id.rl_license_plate_area:
            ActivityIntents.startActivityForResult(this, CityAreaActivity.class, 40);
			break;
		case R.id.rl_car_type:
            Intent intent = new Intent( this, CarTypeActivity.class);

            // When the car type is 1 and a name is shown, that name is passed as contant_type.
            if (chopDetails != null &&
                chopDetails.getCarType() == 1 &&
                !TextUtils.isEmpty(carTypeText.getText()))
                intent.putExtra("contant_type", carTypeText.getText().toString());
            startActivityForResult( intent, 41);
			break;
		case R.id.rl_recommend:
			// The company list needs a pick-up area, so it opens only once the area label has
			// text.
			if (TextUtils.isEmpty(takeCarAreaText.getText().toString())) {
				ToastUtil.showToast(this, R.string.select_take_car_area);
			} else {
				ActivityIntents.startActivityWithParcelableForResult(this, ChopCompanyListActivity.class,
						currentRegion, 42);
			}
			break;
		case R.id.btn_verify:
			// Despite its name, time holds the phone number entered.
			String time = phoneInput.getText().toString();
			if (TextUtils.isEmpty(time)) {
				ToastUtil.showToast(this, R.string.phone_number);
				return;
			}
			boolean closeFlag = ContactUtils.isMobileNumber(time);
			if (closeFlag == false) {
				ToastUtil.showToast(this, R.string.mobilenumber_wrong);
				return;
			}
			// The button stays disabled until TYPE_VERIFI_FAILED re-enables it.
			chopPresenter.verifyPublish(time);
			verifyButton.setEnabled(false);
			break;
		case R.id.btn_publish:

			// Without a network, only a toast is shown and the form is not validated.
			if (ToastUtil.isNetworkAvailable(this)) {
				submitChopOrder();
			} else {
				ToastUtil.showToastText(this, getString(R.string.common_loading_net_error));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Function:打开修改页面
	 *
	 * @param txt
	 * @param intentType
	 * @param requestCode
	 */
	public void startInputActivity(String txt, String intentType,
			int requestCode) {
		// txt is added as contant_type only when it is non-empty, while INTENT_TYPE is always set;
		// the target's result returns under requestCode.
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(txt)) {
			bundle.putString("contant_type", txt);
		}
		bundle.putString("INTENT_TYPE", intentType);
		ActivityIntents.startActivityWithBundle(this, InputActivity.class, requestCode, bundle);
	}

	@Override
	public void onStoreChanged(Object store) {
		// Store messages of any other type are ignored.
		if (store instanceof ChopPublishPresenter.PublishMessage) {
			ChopPublishPresenter.PublishMessage pubInfo = (ChopPublishPresenter.PublishMessage) store;
			if ("TYPE_VERIFI_SUCCESS".equals(pubInfo.getType())) {
				// A successful send starts the countdown and keeps the button disabled.
				countdownHandler.sendEmptyMessage(1);
				verifyButton.setEnabled(false);
			} else if ("TYPE_VERIFI_FAILED".equals(pubInfo.getType())) {
				verifyButton.setEnabled(true);
				// Clearing pending handler messages stops the countdown so the user can request a
				// new code.
				countdownHandler.removeCallbacksAndMessages(null);
			} else if ("TYPE_FAILED".equals(pubInfo.getType())) {
				publishButton.setEnabled(true);
			} else if ("TYPE_UPDATE_RECOMMEND_COMPANY".equals(pubInfo.getType())) {
				ArrayList<Map<String, String>> company = pubInfo.getCompanies();
				// The first company becomes the default recommendation and its store id is written
				// into the request.
				if( (company != null) && (company.size() > 0) ) {
					recommendLayout.setEnabled(true);
					recommendCompanyText.setText(company.get( 0).get( "name"));
			          chopDetails.setRecommendStoreId(company.get(0).get("store_id"));
			          warmPromptText.setText( R.string.warm_prompt );  //文字恢复
				} else {
					recommendCompanyText.setText(getString( R.string.no_recommend_chop_company));
					// With no company, the layout is disabled so the company list cannot be
					// opened.
					recommendLayout.setEnabled(false);
					warmPromptText.setText( R.string.warm_prompt_no_company); //没有推荐拆分企业
				}
			}
		}
	}

	@Override
	public BasePresenter getStore() {
		// Hands chopPresenter to the base class as this screen's store.
		return chopPresenter;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown messages so the handler does not update the button after the
		// screen is gone.
		countdownHandler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Also clears pending countdown messages when the user leaves with the back key.
		countdownHandler.removeCallbacksAndMessages(null);

	}

	private class PhoneLengthWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// For example, pasting 12 digits shows a dialog, keeps the first 11 and moves the
			// cursor to the end. The setText call fires this watcher again, but at length 11
			// nothing more happens.
			if (s.length() > 11) {
				DialogHelper.showMessageNoCancel(OneKeyChopActivity.this, getString(R.string.beyong_words_limited, 11));
				phoneInput.setText(s.toString().substring(0, 11));
				phoneInput.setSelection(11);
			}
		}

	}
}
