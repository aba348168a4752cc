/*
 * Form screen for publishing a car, or for editing one passed in as the INTENT_TYPE_PAR parcel.
 * Each field row opens a picker or InputActivity for a result. onActivityResult writes each answer
 * into both the visible TextView and chopDetails, the object that is finally published. Location
 * defaults come from the session region, and the region also drives a recommended-company request
 * through DeliverySender, answered in onStoreChanged. subscribe validates the form, fills
 * chopDetails and hands it to ChopPublishPresenter; a success message opens MyPublishListActivity,
 * and the price field decides which publish button is active.
 */
package com.garnevex.chop.ui.home.chop;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.CityAreaActivity;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.area.AreaDao;
import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.ChopPublishPresenter;
import app.chop.helper.DetailPhotoPicker;
import app.chop.helper.PublishPhotoPicker;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 发布车辆信息
 */
public class PublishChopActivity extends BaseFluxActivity implements View.OnClickListener {

    /**
     * Request code for the vehicle address picker. The license-plate area picker uses 40, and the
     * other pickers use literal codes matched in onActivityResult.
     */
    public static final int  REQUEST_AREA = 0;
    public static final int  REQUEST_TYPE = 1;
    private TextView         typeText, addressText, licensePlateText, linkmanText;
    private TextView         accidentYesText, cancelNoText, cancelYesText, accidentNoText;
    private TextView         telText, describeText, priceText, recommendCompanyText,
                             warmPromptText;
    /**
     * Holds newly picked photos. Its state is saved in onSaveInstanceState and restored from the
     * bundle given to its constructor, and results with request code 8888 are passed to it.
     */
    private PublishPhotoPicker  pictureHelper;

    private TextView         publishBidText, publishPriceText;
    private RelativeLayout   recommendLayout;

    private RelativeLayout   addressLayout, typeLayout;
    private ChopPublishPresenter publishStore;
    /**
     * The record that is finally published. Every picker result writes into it as well as into its
     * TextView, so the screen and this object must be kept in step.
     */
    private ChopDetatils      chopDetails;
    private PreferenceStore            sesssion;
    private User             user;
    /**
     * Makes onStart request company recommendations only on the first start, not on every return
     * from a picker.
     */
    private boolean          firstLoad  = true;
    private Region           region;
    private DeliverySender regionSaver;
    /**
     * Created only when editing a record that already has images. It stays null for a new record,
     * and then subscribe skips the photo-count limit.
     */
    private DetailPhotoPicker photoGridAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_chop);
        sesssion = SessionResolver.getSession(this);
        region = sesssion.getActualRegion(this);
        regionSaver = new DeliverySender(dispatcher);
        pictureHelper = new PublishPhotoPicker(this, savedInstanceState);
        // When no user is logged in, this starts LoginActivity and finishes, but onCreate keeps
        // running; user stays null and fillLocation skips the phone number.
        checkLogin();
        publishStore = new ChopPublishPresenter(this);
        // Built before fillLocation because that method writes the region codes into it;
        // createListener may then replace it with the record from the intent.
        chopDetails = new ChopDetatils();
        // The views must be found before fillLocation and createListener write into them.
        initViews();
        fillLocation();
        createListener();
        // The watcher is attached after createListener has set any existing price, so that first
        // value is applied to the buttons by onStart instead.
        addPriceWatcher();
    }

    /**
     * Pre-fills the phone number from the user and both location fields from the session region.
     * For a municipality the city and county are shown; otherwise the province, city and county
     * are shown. The same region codes go into chopDetails for both the vehicle location and the
     * license-plate location.
     */
    private void fillLocation() {
        if (user != null) {
            telText.setText(user.getTelNumber());
            if (chopDetails != null) {
                chopDetails.setServiceTel(user.getTelNumber());
            }
        }
        if (region != null) {
            String provinceName = region.getProvinceName();
            String cityName = region.getCityName();
            String countyName = region.getCountyName();
            if (!TextUtils.isEmpty(cityName)) {
                if(AreaDao.isMunicipalityName(cityName)){
                    if (!TextUtils.isEmpty(countyName)) {
                        addressText.setText(cityName.concat(countyName));
                        licensePlateText.setText(cityName.concat(countyName));
                    }
                }else {
                    if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(cityName)) {
                        addressText.setText(provinceName.concat(cityName.concat(countyName)));
                        licensePlateText.setText(provinceName.concat(cityName.concat(countyName)));
                    }
                }
            }
            chopDetails.setProvince(region.getProvince());
            chopDetails.setCity(region.getCity());
            chopDetails.setCounty(region.getCounty());
            chopDetails.setLicensePlateProvince(region.getProvince());
            chopDetails.setLicensePlateCity(region.getCity());
            chopDetails.setLicensePlateCounty(region.getCounty());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the picked photo paths across recreation; onCreate hands the same bundle back to
        // the PublishPhotoPicker constructor.
        pictureHelper.saveState(outState);
    }

    private void checkLogin() {
        if (!UserSession.isLoggedIn(sesssion)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            user = UserSession.getCurrentUser(sesssion);
        }
    }

    private void addPriceWatcher() {
        priceText.addTextChangedListener(new PriceTextWatcher());
    }

    private void initViews() {

        TopTitleView rlTitle = ((TopTitleView) findView(R.id.rl_title));
        rlTitle.findViewById(R.id.btn_left).setOnClickListener(this);
        rlTitle.setOnClickListener(this);
        findViewById(R.id.rl_type).setOnClickListener(this);
        findViewById(R.id.rl_address).setOnClickListener(this);
        findViewById(R.id.rl_license_plate_area).setOnClickListener(this);
        findViewById(R.id.rl_tel).setOnClickListener(this);
        findViewById(R.id.rl_linkman).setOnClickListener(this);
        findViewById(R.id.rl_describe).setOnClickListener(this);
        findViewById(R.id.rl_price).setOnClickListener(this);

        // The block for existing images starts hidden and is shown only by createListener when the
        // edited record has images.
        findView(R.id.ll_photo).setVisibility(View.GONE);
        typeText = (TextView) findViewById(R.id.tv_type);
        addressText = (TextView) findViewById(R.id.tv_address);
        licensePlateText = (TextView) findView(R.id.tv_license_plate_area);

        priceText = (TextView) findViewById(R.id.p_chop_price);
        describeText = (TextView) findViewAndSetListener(R.id.p_chop_describe, this);
        accidentYesText = (TextView) findViewAndSetListener(R.id.yes, this);
        accidentNoText = (TextView) findViewAndSetListener(R.id.no, this);
        cancelYesText = (TextView) findViewAndSetListener(R.id.cancel_yes, this);
        cancelNoText = (TextView) findViewAndSetListener(R.id.cancel_no, this);
        telText = (TextView) findViewAndSetListener(R.id.p_chop_tel, this);

        publishPriceText = (TextView) findViewAndSetListener(R.id.tv_publish_price, this);
        publishBidText = (TextView) findViewAndSetListener(R.id.tv_publish_bid, this);
        linkmanText = (TextView) findViewById(R.id.tv_linkman);
        // ll_picture holds new picks, separate from ll_photo, which lists the existing images of
        // an edited record.
        pictureHelper.bind(findView(R.id.ll_picture));
        recommendCompanyText = (TextView) findViewById(R.id.tv_recommend_company);
        recommendLayout = (RelativeLayout) findViewAndSetListener(R.id.rl_recommend, this);
        warmPromptText = (TextView) findViewById(R.id.tv_warm_prompt);
    }

    /**
     * Loads an existing record for editing. When INTENT_TYPE_PAR carries a ChopDetatils, it
     * replaces the freshly built chopDetails and its fields are copied into the views.
     */
    public void createListener() {
        if (getIntent().hasExtra("INTENT_TYPE_PAR")
                && getIntent().getParcelableExtra("INTENT_TYPE_PAR") != null) {
            chopDetails = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (chopDetails != null) {
                typeText.setText(chopDetails.getTitle());
                addressText.setText(chopDetails.getWholeAddressName());
                licensePlateText.setText(chopDetails.getWholeLicenseName());
                linkmanText.setText(chopDetails.getLinkMan());
                telText.setText(chopDetails.getServiceTel());
                if (!TextUtils.isEmpty(chopDetails.getPrice())) {
                    // The price is shown with the price sign in front; onClick drops the first
                    // character again before handing the price to InputActivity.
                    priceText.setText(getString(R.string.price_sign) + chopDetails.getPrice());
                }
                describeText.setText(chopDetails.getInfo());
                // Each yes/no pair is encoded by enabled state. isAccident 0 leaves accidentNoText
                // enabled and accidentYesText disabled, and subscribe reads the flag back from
                // accidentYesText.isEnabled(), so these two places must agree.
                if (chopDetails.getIsAccident() == 0) {
                    accidentYesText.setEnabled(false);
                    accidentNoText.setEnabled(true);
                } else {
                    accidentYesText.setEnabled(true);
                    accidentNoText.setEnabled(false);
                }
                // Same encoding for the cancel flag: isCancel 0 enables cancelNoText and disables
                // cancelYesText.
                if (chopDetails.getIsCancel() == 0) {
                    cancelNoText.setEnabled(true);
                    cancelYesText.setEnabled(false);
                } else {
                    cancelNoText.setEnabled(false);
                    cancelYesText.setEnabled(true);
                }
                if (chopDetails.getImageInfoList() != null
                        && chopDetails.getImageInfoList().size() > 0) {
                    findView(R.id.ll_photo).setVisibility(View.VISIBLE);
                    photoGridAdapter = new DetailPhotoPicker(this);
                    photoGridAdapter.bind(findView(R.id.ll_photo),chopDetails.getImageInfoList());
                }
                // Region takes the record's codes, so the recommendation request in onStart and
                // the company list use the edited record's location instead of the session's.
                if (region == null) {
                    region = new Region();
                }
                region.setProvince(chopDetails.getProvince());
                region.setCity(chopDetails.getCity());
                region.setCounty(chopDetails.getCounty());
            }
        }
    }

    @Override
    public void onStoreChanged(Object message) {
        // publishPriceText is re-enabled for every publish message type, after subscribe disabled
        // a button while the request was pending.
        if (message instanceof ChopPublishPresenter.PublishMessage) {
            publishPriceText.setEnabled(true);
            ChopPublishPresenter.PublishMessage publishMessage = (ChopPublishPresenter.PublishMessage) message;
            // On success the user is taken to MyPublishListActivity with contant_type set to chop,
            // and this screen closes.
            if ("TYPE_SUCCESS".equals(publishMessage.getType())) {
                Intent intent = new Intent(PublishChopActivity.this, MyPublishListActivity.class);
                intent.putExtra("contant_type", "chop");
                startActivity(intent);
                finish();
            } else if ("TYPE_FAILED".equals(publishMessage
                    .getType())) {
                if (!TextUtils.isEmpty(priceText.getText())) {
                    publishPriceText.setTextColor(getResources().getColor(R.color.text_color_white));
                } else {
                    publishBidText.setTextColor(getResources().getColor(
                            R.color.text_color_deep_gery));
                }
            } else if ("TYPE_UPDATE_RECOMMEND_COMPANY"
                    .equals(publishMessage.getType())) {
                // Only the first recommended company is used: its name is shown and its store_id
                // becomes the recommended store of the record. A null or empty list disables the
                // recommend row and shows the prompt for no company.
                ArrayList<Map<String, String>> companies = publishMessage.getCompanies();
                if (companies != null && companies.size() > 0) {
                    recommendLayout.setEnabled(true);
                    recommendCompanyText.setText(companies.get(0).get("name"));
                    chopDetails.setRecommendStoreId(companies.get(0).get("store_id"));
                    warmPromptText.setText(R.string.warm_prompt);
                } else {
                    recommendCompanyText.setText(getString(R.string.no_recommend_chop_company));
                    recommendLayout.setEnabled(false);
                    warmPromptText.setText(R.string.warm_prompt_no_company);
                }
            }
        }
    }

    public void subscribe() {

        // Required fields are checked in the order type, address, license plate, contact and
        // phone. The first empty one shows a toast and stops the publish; price and description
        // are not required.
        if (TextUtils.isEmpty(typeText.getText().toString().trim())) {
            ToastUtil.showToastText(PublishChopActivity.this,
                    getString(R.string.choice_car_type));
            return;
        }
        if (TextUtils.isEmpty(addressText.getText().toString().trim())) {
            ToastUtil.showToastText(PublishChopActivity.this,
                    getString(R.string.input_car_address));
            return;
        }
        String licensePlate = licensePlateText.getText().toString().trim();
        if (TextUtils.isEmpty(licensePlate)) {
            ToastUtil.showToast(this, R.string.input_License_plate);
            return;
        }
        if (TextUtils.isEmpty(linkmanText.getText().toString().trim())) {
            ToastUtil.showToastText(PublishChopActivity.this,
                    getString(R.string.input_contact));
            return;
        }
        if (TextUtils.isEmpty(telText.getText().toString().trim())) {
            ToastUtil.showToastText(PublishChopActivity.this,
                    getString(R.string.input_phone_number));
            return;
        }
        // An empty user id leaves uid unchanged; otherwise the id string is parsed into an
        // Integer.
        String userId = UserSession.getCurrentUserId(sesssion);
        if (!TextUtils.isEmpty(userId)) {
            chopDetails.setUid(Integer.valueOf(userId));
        }
        // Converts the enabled state of each toggle pair into the 0/1 flags, using the same
        // encoding createListener applies when loading a record.
        if (accidentYesText.isEnabled()) {
            chopDetails.setIsAccident(1);
        } else {
            chopDetails.setIsAccident(0);
        }
        if (cancelYesText.isEnabled()) {
            chopDetails.setIsCancel(1);
        } else {
            chopDetails.setIsCancel(0);
        }

        // Caps photos at 5, counting kept and new ones, but only when editing a record with
        // images. For example, 3 kept images plus 3 new picks gives 6, which shows the
        // picture_count toast and publishes nothing.
        if (this.photoGridAdapter != null &&
                (photoGridAdapter.getCount() + this.pictureHelper.getPhotoPaths().size()) > 5){
            ToastUtil.showToastText(this, getString(R.string.picture_count));
        }
        else {
            // The ids of images removed from the existing set are sent only when there are some.
            if (photoGridAdapter != null && !photoGridAdapter.getRemovedIds().isEmpty()) {
                chopDetails.setDeletImgList(photoGridAdapter.getRemovedIds());
            }
            chopDetails.setmPhotoList(this.pictureHelper.getPhotoPaths());
            publishStore.publishChop(0,chopDetails);
            // Disables whichever publish button is active, to block a second submit until
            // onStoreChanged answers.
            if (!TextUtils.isEmpty(priceText.getText())) {
                publishPriceText.setEnabled(false);
            } else {
                publishBidText.setEnabled(false);
            }
        }
    }
    @Override
    public BasePresenter getStore() {
        return publishStore;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped so that no picker or publish starts twice.
        if (AppUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.rl_type) {
            Intent intent = new Intent(this, CarTypeActivity.class);
            // The current type text goes back to CarTypeActivity only when the stored car type is
            // 1.
            if (chopDetails != null && chopDetails.getCarType() == 1
                    && !TextUtils.isEmpty(typeText.getText())) {
                intent.putExtra("contant_type", typeText.getText());
            }
            startActivityForResult(intent, 41);
        } else if (id == R.id.rl_address) {
            ActivityIntents.startActivityForResult(PublishChopActivity.this,
                    CityAreaActivity.class, REQUEST_AREA);
        } else if (id == R.id.rl_license_plate_area) {
            ActivityIntents.startActivityForResult(PublishChopActivity.this,
                    CityAreaActivity.class, 40);
        } else if (id == R.id.rl_tel || id == R.id.p_chop_tel) {
            // Phone, contact and description share InputActivity; the request codes 16, 17 and 18
            // tell onActivityResult which field a result belongs to.
            openInputScreen(telText.getText().toString(), "PHONE_NUMBER",
                    16);
        } else if (id == R.id.rl_linkman) {
            openInputScreen(linkmanText.getText().toString(), "NAME",
                    17);
        } else if (id == R.id.rl_describe || id == R.id.p_chop_describe) {
            openInputScreen(describeText.getText().toString(), "DESCRIBE",
                    18);
        } else if (id == R.id.rl_price) {
            // Price uses request code 20 and passes the shown value without its first character,
            // where the price sign was added for display.
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_TYPE", "PRICE");
            if (!TextUtils.isEmpty(priceText.getText())) {
                bundle.putString("contant_type", priceText.getText().toString()
                        .substring(1));
            }
            ActivityIntents.startActivityWithBundle(PublishChopActivity.this, InputActivity.class,
                    20, bundle);
        } else if (id == R.id.tv_publish_bid) {
            // Both publish buttons take the same submit path; updatePublishButtons decides which
            // one can be clicked.
            if (!ToastUtil.isNetworkAvailable(this)) {
                DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
            } else {
                checkNetworkAndSubmit();
            }
        } else if (id == R.id.tv_publish_price) {
            if (!ToastUtil.isNetworkAvailable(this)) {
                DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
            } else {
                checkNetworkAndSubmit();
            }
        } else if (id == R.id.yes) {
            // Tapping a toggle disables it and enables its partner, which is the state subscribe
            // turns into the flag.
            accidentYesText.setEnabled(false);
            accidentNoText.setEnabled(true);
        } else if (id == R.id.no) {
            accidentYesText.setEnabled(true);
            accidentNoText.setEnabled(false);
        } else if (id == R.id.cancel_yes) {
            cancelYesText.setEnabled(false);
            cancelNoText.setEnabled(true);
        } else if (id == R.id.cancel_no) {
            cancelYesText.setEnabled(true);
            cancelNoText.setEnabled(false);
        } else if (id == R.id.rl_recommend) {
            // The company list opens only once an address has been chosen, and it receives the
            // current region.
            String input = addressText.getText().toString();
            if (TextUtils.isEmpty(input)) {
                ToastUtil.showToast(this, R.string.select_take_car_area);
            } else {
                ActivityIntents.startActivityWithParcelableForResult(this, ChopCompanyListActivity.class, region, 42);
            }

        }

    }

    /**
     * Starts InputActivity with the field kind in INTENT_TYPE and, when it is not empty, the
     * current value in contant_type so it can be edited.
     */
    public void openInputScreen(String currentContent, String result, int requestCode) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(currentContent)) {
            bundle.putString("contant_type", currentContent);
        }
        bundle.putString("INTENT_TYPE", result);
        ActivityIntents.startActivityWithBundle(PublishChopActivity.this, InputActivity.class,
                requestCode, bundle);
    }

    /**
     * Runs subscribe only while a network is available; otherwise it shows a toast.
     */
    public void checkNetworkAndSubmit() {
        if (ToastUtil.isNetworkAvailable(this)) {
            subscribe();
        } else {
            ToastUtil.showToastText(PublishChopActivity.this,
                    getString(R.string.common_loading_net_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; a cancelled picker leaves both the views and
        // chopDetails unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 41) {
                if (data != null) {
                    Car dictionaryCode = data
                            .getParcelableExtra("INTENT_TYPE_PAR");
                    if (dictionaryCode != null) {
                        typeText.setText(dictionaryCode.getName());
                        chopDetails.setCarType(dictionaryCode.getId());
                        chopDetails.setTitle(dictionaryCode.getName());
                    }
                }
            }else if (requestCode == REQUEST_AREA) {
                // The area codes go into chopDetails, and municipalities are shown without the
                // province name. Region is updated, and a new company recommendation is requested
                // for the chosen location.
                Area sheng = data.getParcelableExtra("extra_province");
                Area shi = data.getParcelableExtra("extra_city");
                Area qu = data.getParcelableExtra("extra_area");
                chopDetails.setProvince(sheng.getCode());
                chopDetails.setCity(shi.getCode());
                chopDetails.setCounty(qu.getCode());
                if (sheng != null && shi != null && qu != null) {
                    if(AreaDao.isMunicipalityCode(sheng.getCode())){
                        addressText.setText(shi.getName().concat(qu.getName()));
                    }else {
                        addressText.setText(sheng.getName().concat(shi.getName().concat(qu.getName())));
                    }
                }
                if (region == null) {
                    region = new Region();
                }
                region.setProvince(sheng.getCode());
                region.setCity(shi.getCode());
                region.setCounty(qu.getCode());
                regionSaver.recommendChopCompany(region, 1);
            } else if (requestCode == 40) {
                // The license-plate area is written to the separate license-plate fields; unlike
                // the address, it does not request a recommendation.
                Area sheng = data.getParcelableExtra("extra_province");
                Area shi = data.getParcelableExtra("extra_city");
                Area qu = data.getParcelableExtra("extra_area");
                chopDetails.setLicensePlateProvince(sheng.getCode());
                chopDetails.setLicensePlateCity(shi.getCode());
                chopDetails.setLicensePlateCounty(qu.getCode());
                if (sheng != null && shi != null && qu != null) {
                    if(AreaDao.isMunicipalityCode(sheng.getCode())){
                        licensePlateText.setText(shi.getName().concat(qu.getName()));
                    }else {
                        licensePlateText.setText(sheng.getName().concat(shi.getName().concat(qu.getName())));
                    }
                }
            } else if (requestCode == 8888) {
                pictureHelper.onPhotosPicked(data);
            } else if (requestCode == 16) {
                if (data != null) {
                    String content = data.getStringExtra("RESULT_CONTENT");
                    telText.setText(content);
                    chopDetails.setServiceTel(content);
                }
            } else if (requestCode == 17) {
                if (data != null) {
                    String content = data.getStringExtra("RESULT_CONTENT");
                    linkmanText.setText(content);
                    chopDetails.setLinkMan(content);
                }
            } else if (requestCode == 18) {
                if (data != null) {
                    // The description is shown rendered as HTML but stored in chopDetails as the
                    // raw string.
                    describeText.setText(Html.fromHtml(data.getStringExtra(
                            "RESULT_CONTENT")));
                    chopDetails.setInfo(data.getStringExtra("RESULT_CONTENT"));
                }
            } else if (requestCode == 20) {
                if (data != null) {
                    // An empty price clears both the display and the stored price. Through
                    // PriceTextWatcher, this switches the active button back to bid.
                    if (!TextUtils.isEmpty(data.getStringExtra("RESULT_CONTENT"))) {
                        priceText.setText(getString(R.string.price_sign)
                                + data.getStringExtra("RESULT_CONTENT"));
                        chopDetails.setPrice(data.getStringExtra("RESULT_CONTENT"));
                    } else {
                        priceText.setText("");
                        chopDetails.setPrice("");
                    }
                }
            } else if (requestCode == 42) {
                // The chosen company arrives as a serializable map with name and store_id keys,
                // the same keys onStoreChanged reads from recommendations.
                Map<String, String> company = (Map<String, String>) data.getSerializableExtra("RESULT_CONTENT");
                if (company != null) {
                    recommendCompanyText.setText(company.get("name"));
                    chopDetails.setRecommendStoreId(company.get("store_id"));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start so the buttons match the price, including a price createListener set
        // before the watcher existed.
        updatePublishButtons(priceText.getText().toString().trim());
        // The region comes from the session, or from the edited record after createListener; the
        // request is sent once per activity.
        if (firstLoad && region != null) {
            regionSaver.recommendChopCompany(region, 1);
            firstLoad = false;
        }
    }

    /**
     * 更新发送或竞价按钮
     */
    public void updatePublishButtons(String price) {
        // Exactly one publish button is active. A non-empty price enables publishPriceText and
        // greys out publishBidText, and an empty price does the reverse. The text passed in still
        // carries the price sign, so any shown price counts as non-empty.
        if (!TextUtils.isEmpty(price)) {
            publishPriceText.setEnabled(true);
            publishPriceText.setTextColor(getResources().getColor(R.color.text_color_white));
            publishBidText.setEnabled(false);
            publishBidText.setTextColor(getResources().getColor(R.color.text_color_deep_gery));
        } else {
            publishBidText.setEnabled(true);
            publishBidText.setTextColor(getResources().getColor(R.color.text_color_white));
            publishPriceText.setEnabled(false);
            publishPriceText.setTextColor(getResources().getColor(R.color.text_color_deep_gery));
        }
    }

    /**
     * Keeps the publish buttons in step with every change to priceText, including setText calls
     * from onActivityResult.
     */
    public class PriceTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updatePublishButtons(s.toString());
        }

    }

}
