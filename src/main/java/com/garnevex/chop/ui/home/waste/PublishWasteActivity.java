/*
 * Collects the fields of a waste listing and publishes them through WastePublisher, either from a
 * blank form or prefilled from a WasteDetails parcel in a "BUNDLE" extra. Each row opens another
 * screen for a result, and onActivityResult writes the returned text to its view and any ids into
 * the shared wasteDetails object. onCreate must resolve the session and check login before
 * bindViews, then fill from the intent and then from the saved region. submit validates the views,
 * copies their text into wasteDetails and hands it to the store. onStoreChanged then re-enables
 * the button, fills the date, or opens the user's publish list on success.
 */
package com.garnevex.chop.ui.home.waste;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.User;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.CityActivity;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.photo.SelectPictureActivity;
import com.garnevex.chop.ui.user.MyPublishListActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.DeliverySender;

import app.bid2.WastePublisher;
import app.bid2.BasePresenter;

import app.chop.helper.DetailPhotoPicker;
import app.chop.helper.PublishPhotoPicker;
import app.chop.helper.SessionResolver;

import app.util.ActivityIntents;
import app.util.NumberUtils;

import app.contact.ContactUtils;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

public class PublishWasteActivity extends BaseFluxActivity implements View.OnClickListener {

    private TextView categoryText, addressText, priceText, hintText, contactText;
    private TextView describeText, remarkText, phoneText, countText, dateText;
    private Button publishButton;
    /**
     * Taken from publishStore in onCreate; region and category ids are written here as they are
     * chosen, view text is copied in by submit, and the whole object is passed back to
     * publishWaste.
     */
    WasteDetails wasteDetails;
    private Area area;
    private PreferenceStore session;
    WastePublisher publishStore;
    /**
     * Holds photos newly picked on this screen; pictureGrid below holds images already attached to
     * a listing and exists only when the intent carried some.
     */
    private PublishPhotoPicker pictureSelector;
    private DeliverySender wasteActions;
    private DetailPhotoPicker pictureGrid;
    private User user;
    private TextView titleText;
    /**
     * Non-zero only when the form was prefilled from an intent parcel; submit copies it into
     * wasteDetails only in that case.
     */
    private long productId;
    public static final String PRICE_KEY = "PW_PRICE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_wast);

        // Resolved first because checkLogin, fillRegion and submit all read from it.
        session = SessionResolver.getSession(this);
        // Receives the saved bundle so its picks can be restored; onSaveInstanceState writes them
        // back through saveState.
        pictureSelector = new PublishPhotoPicker(this, savedInstanceState);

        // Must run before bindViews, which reads user to prefill the phone field; when not logged
        // in, user stays null and that field is left empty.
        checkLogin();

        wasteActions = new DeliverySender(dispatcher);

        publishStore = new WastePublisher(this);
        // Every later setter in this class writes to this same instance, so it must be fetched
        // before fillFromIntent and fillRegion run.
        wasteDetails = publishStore.getDetails();
        bindViews();
        fillFromIntent();
        // Runs after fillFromIntent, so a complete saved region replaces the city, county,
        // province and address text copied from the intent.
        fillRegion();
    }

    private void fillFromIntent() {
        // Nothing is prefilled unless the extra bundle exists and holds a WasteDetails under
        // "INTENT_TYPE_PAR"; either null returns early and leaves a blank form.
        if (getIntent().hasExtra("BUNDLE")){
            Bundle bundle = getIntent().getBundleExtra("BUNDLE");
            if (bundle == null){
                return;
            }
            WasteDetails wastes = bundle.getParcelable("INTENT_TYPE_PAR");
            if (wastes == null){
                return;
            }
            // Most values only go to views, because submit reads them back from the views; region
            // and category ids are not shown and so are copied straight into wasteDetails.
            productId = wastes.getProductId();
            categoryText.setText(wastes.getCategoryName());
            addressText.setText(wastes.getCity());
            wasteDetails.setCity(wastes.getCity());
            wasteDetails.setCounty(wastes.getCounty());
            wasteDetails.setProvince(wastes.getProvince());
            if (!TextUtils.isEmpty(wastes.getTitle())) {
                titleText.setText(wastes.getTitle());
            }
            dateText.setText(DateTimeUtil.formatDatePattern(wastes.getDeadLine()));
            describeText.setText(wastes.getInfo());
            phoneText.setText(wastes.getServiceTel());
            wasteDetails.setCategoryId(wastes.getCategoryId());
            // ll_photo was hidden by bindViews, which runs first; it is shown only when the parcel
            // has at least one image, and those images are managed by a separate
            // DetailPhotoPicker.
            if (wastes.getImageInfoArrayList() != null && wastes.getImageInfoArrayList().size() > 0){
                findView(R.id.ll_photo).setVisibility(View.VISIBLE);
                pictureGrid = new DetailPhotoPicker(this);
                pictureGrid.bind(findView(R.id.ll_photo), wastes.getImageInfoArrayList());
            }
        }

    }

    private void checkLogin() {
        // Opens the login screen and finishes this one; otherwise caches the current user for the
        // phone prefill.
        if (!UserSession.isLoggedIn(session)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            user = UserSession.getCurrentUser(session);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pictureSelector.saveState(outState);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        ((TopTitleView) findView(R.id.rl_title)).setTopTitleViewClickListener(this);
        findViewById(R.id.pw_rl_type).setOnClickListener(this);
        findViewById(R.id.pw_rl_address).setOnClickListener(this);
        findViewById(R.id.pw_rl_date).setOnClickListener(this);
        findViewById(R.id.add_pic).setOnClickListener(this);
        findViewById(R.id.rl_describe).setOnClickListener(this);
        findViewById(R.id.rl_tel).setOnClickListener(this);
        findViewById(R.id.rl_waste_title).setOnClickListener(this);

        // Hidden by default so an empty existing-photo area does not show; fillFromIntent makes it
        // visible when there are images.
        findView(R.id.ll_photo).setVisibility(View.GONE);

        publishButton = (Button) findViewAndSetListener(R.id.pw_ok_publish, this);
        categoryText = (TextView) findViewById(R.id.pw_type);
        addressText = (TextView) findViewById(R.id.pw_address);
        titleText = (TextView) findViewAndSetListener(R.id.tv_waste_title, this);
        dateText = (TextView) findViewById(R.id.pw_date);
        describeText = (TextView) findViewAndSetListener(R.id.pw_describe, this);
        phoneText = (TextView) findViewAndSetListener(R.id.pw_telnum, this);
        //显示用户的电话号码
        if(user != null) {
            phoneText.setText(user.getTelNumber());
        }

        pictureSelector.bind(findView(R.id.ll_picture));
    }

    private void fillRegion() {
        Region region = session.getActualRegion(this);
        // Skips unless all four of city, county and their display names are non-empty, so a
        // partial region leaves the address as the intent set it.
        if (region == null || TextUtils.isEmpty(region.getCity()) || TextUtils.isEmpty(region.getCounty()) || TextUtils.isEmpty(region.getCityName()) || TextUtils.isEmpty(region.getCountyName())) {
            return;
        }
        wasteDetails.setCity(region.getCity());
        wasteDetails.setCounty(region.getCounty());
        wasteDetails.setProvince(region.getProvince());
        // For example, city name "A" and county name "B" show as "A B".
        addressText.setText(region.getCityName().concat(" " + region.getCountyName()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 选择品类
        if (requestCode == 5) {
            categoryText.setText(data.getStringExtra("RESULT_CONTENT"));
            // A missing "RESULT_ID" stores category id 0.
            wasteDetails.setCategoryId(data.getIntExtra("RESULT_ID", 0));
        } else if (requestCode == 0) {
            // 选择城市
            Region region = data.getParcelableExtra("INTENT_TYPE_PAR");
            if (region == null) {
                return;
            }
            wasteDetails.setCity(region.getCity());
            wasteDetails.setProvince(region.getProvince());
            wasteDetails.setCounty(region.getCounty());
            // The address shows the city name alone, and the county name is appended only when
            // both the county code and county name are present.
            if (!TextUtils.isEmpty(region.getCityName())) {
                addressText.setText(region.getCityName());

                if (!TextUtils.isEmpty(region.getCounty()) && !TextUtils.isEmpty(region.getCountyName())) {

                    addressText.setText(region.getCityName().concat(" " + region.getCountyName()));

                }
            }

        } else if (requestCode == 8888) {
            // 拍照回调
            pictureSelector.onPhotosPicked(data);
        } else if (requestCode == 16) {
            // 更改手机
            if (data != null) {
                phoneText.setText(data.getStringExtra("RESULT_CONTENT"));
            }
        } else if (requestCode == 18) {
            // 详情的回调
            if (data != null) {
                describeText.setVisibility(View.VISIBLE);
                describeText.setText(data.getStringExtra("RESULT_CONTENT"));
            }
        } else if (requestCode == 26){
            if (data != null){
                titleText.setText(data.getStringExtra("RESULT_CONTENT"));
            }
        }
    }
    /**
     * 发布请求
     */
    public void submit() {
        if (TextUtils.isEmpty(categoryText.getText())) {
            ToastUtil.showToast(this, getString(R.string.choice_category));
            return;
        }
        if (TextUtils.isEmpty(addressText.getText())) {
            ToastUtil.showToast(this, getString(R.string.choice_city));
            return;
        }
        if (TextUtils.isEmpty(titleText.getText())) {
            ToastUtil.showToast(this, getString(R.string.waste_title_null));
            return;
        }
        if (TextUtils.isEmpty(dateText.getText())) {
            ToastUtil.showToast(this, getString(R.string.choice_time));
            return;
        }
        if (TextUtils.isEmpty(describeText.getText())) {
            ToastUtil.showToast(this, getString(R.string.input_info));
            return;
        }
        String userid = UserSession.getCurrentUserId(session);
        if (!TextUtils.isEmpty(userid))
            wasteDetails.setUid(Integer.valueOf(userid));
        if (!TextUtils.isEmpty(titleText.getText())) {
            wasteDetails.setPublishTitle(titleText.getText().toString());
        }
        if (!TextUtils.isEmpty(categoryText.getText())) {
            wasteDetails.setCategoryName(categoryText.getText().toString());
        }
        if (!TextUtils.isEmpty(dateText.getText())) {
            wasteDetails.setPublishDeadLine(dateText.getText().toString());
        }
        if (!TextUtils.isEmpty(titleText.getText())) {
            // The title view feeds both the publish title and the name.
            wasteDetails.setName(titleText.getText().toString());
        }
        // The deadline is parsed back from the date text already copied in, so the date view's
        // format must be one parseDateMillis reads.
        long time = DateTimeUtil.parseDateMillis(wasteDetails.getPublishDeadLine());
        // Adds 86,399,000 ms (23 h 59 min 59 s). If the parsed time is the start of the chosen
        // day, a deadline of today passes until the last second of today, and yesterday's fails.
        if (NumberUtils.add(time, 86399000L) < System.currentTimeMillis()) {
            ToastUtil.showToast(PublishWasteActivity.this, getString(R.string.time_out));
            return;
        }

        if (!TextUtils.isEmpty(describeText.getText())) {
            wasteDetails.setInfo(describeText.getText().toString());
        }
        // A number that is not a valid mobile is cleared from the view and not copied, but
        // publishing still goes on.
        if (!TextUtils.isEmpty(phoneText.getText()) && ContactUtils.isMobileNumber(phoneText.getText().toString())) {
            wasteDetails.setContactTel(phoneText.getText().toString());
        }else{
            phoneText.setText("");
        }
        if (productId != 0) {
            wasteDetails.setProductId(productId);
        }
        // The five-photo limit counts existing plus new photos and is checked only when
        // pictureGrid exists; for example, 3 existing and 3 new gives 6, so a toast shows and
        // nothing is sent.
        if (pictureGrid != null && (pictureGrid.getCount() + pictureSelector.getPhotoPaths().size() > 5)) {
            ToastUtil.showToast(this, getString(R.string.picture_count));
        } else {
            // Image ids removed from the existing grid are sent as the image id list; with none
            // removed the list is left as it was.
            if (pictureGrid != null && !pictureGrid.getRemovedIds().isEmpty()) {
                wasteDetails.setImageIdList(pictureGrid.getRemovedIds());
            }
            wasteDetails.setmPhotoList(pictureSelector.getPhotoPaths());
            publishStore.publishWaste(this, wasteDetails);
            // Disabled until onStoreChanged reports TYPE_SUCCESS or TYPE_FAILED, or onStart runs
            // again, so the request is not sent twice.
            publishButton.setEnabled(false);
        }
    }

    @Override
    public void onStoreChanged(Object o) {
        if (o instanceof WastePublisher.WasteMessage) {
            WastePublisher.WasteMessage message = (WastePublisher.WasteMessage) o;
            if ("TYPE_TIME_UPDATE".equals(message.getType())) {
                // After the date row calls predictTime, the date text is set from the store here;
                // submit later reads it back.
                dateText.setText(publishStore.getPublishTime());
            } else if ("TYPE_SUCCESS".equals(message.getType())) {
                publishButton.setEnabled(true);
                Intent intent = new Intent(this, MyPublishListActivity.class);
                intent.putExtra("contant_type", "waste");
                startActivity(intent);
                // On success, the user's publish list opens and this form closes.
                finish();
            } else if ("TYPE_FAILED".equals(message.getType())) {
                publishButton.setEnabled(true);
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        // The same WastePublisher that submit publishes through and whose messages onStoreChanged
        // handles.
        return publishStore;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pw_rl_type) {
            Intent intent = new Intent(this, WasteCategoryActivity.class);
            startActivityForResult(intent, 5);
            //产地
        } else if (view.getId() == R.id.pw_rl_address) {
            // Uses request code 0, matching the city branch of onActivityResult.
            ActivityIntents.startActivityWithBoolean(this, CityActivity.class, 0, true);
        } else if (view.getId() == R.id.btn_left) {
            finish();
            //日期
        } else if (view.getId() == R.id.pw_rl_date) {
            wasteActions.predictTime();
            // 发布
        } else if (view.getId() == R.id.pw_ok_publish) {//发布按钮
            if (ToastUtil.isNetworkConnected(PublishWasteActivity.this)) {
                submit();
            } else {
                ToastUtil.showToast(this, getString(R.string.common_loading_net_error));
            }
        } else if (view.getId() == R.id.add_pic) {
            ActivityIntents.startActivityFromContext(this, SelectPictureActivity.class);
        } else if (view.getId() == R.id.rl_describe || view.getId() == R.id.pw_describe) {
            openInput(describeText.getText().toString(), "DESCRIBE", 18);
        } else if (view.getId() == R.id.rl_tel || view.getId() == R.id.pw_telnum) {
            openInput(phoneText.getText().toString(), "PHONE_NUMBER", 16);
        } else if (view.getId() == R.id.rl_waste_title || view.getId() == R.id.tv_waste_title){
            openInput(titleText.getText().toString(), "WASTE_NAME", 26);
        }
    }


    /**
     * Opens InputActivity with the current text under "contant_type", sent only when non-empty.
     * "INTENT_TYPE" names the field, and result_code is the request code under which the edited
     * "RESULT_CONTENT" comes back.
     */
    public void openInput(String str, String type, int result_code) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(str)) {
            bundle.putString("contant_type", str);
        }
        bundle.putString("INTENT_TYPE", type);//传递跳转类型
        ActivityIntents.startActivityWithBundle(this, InputActivity.class, result_code, bundle);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-enables publishing each time the screen starts, including on return from the input
        // and picker screens.
        publishButton.setEnabled(true);
    }
}
