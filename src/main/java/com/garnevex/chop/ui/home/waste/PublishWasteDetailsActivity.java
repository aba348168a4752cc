/*
 * Shows one waste listing, loaded by WastePublishHandler from a product id taken from a
 * WasteDetails parcel or a long extra, and fills the views when the handler posts
 * TYPE_PWASTE_UPATE. When the listing's uid equals the logged-in user's id, the publish row is
 * swapped for the message row and an action button. That button's text holds the state: "stop bid"
 * ends the listing through DeliverySender, and "again publish" opens PublishWasteActivity with the
 * loaded details. Back and share work without login. Calling, offering a price, messages,
 * collecting and contact first require login and then a network connection. Handler messages for
 * end, collect and uncollect update the button texts in place.
 */
package com.garnevex.chop.ui.home.waste;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.MessageActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.DeliverySender;

import app.bid2.WastePublishHandler;
import app.bid2.WastePublisher;
import app.bid2.BasePresenter;

import app.chop.helper.SessionResolver;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.ContactUtil;
import app.util.DialogHelper;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import java.util.ArrayList;

public class PublishWasteDetailsActivity extends BaseFluxActivity implements View.OnClickListener {
    private LinearLayout publishLayout, pictureLayout;
    private TextView categoryText, addressText, priceText, hintText, collectButton;
    private TextView describeText, phoneText, messageCountText, dateText, photoCountText;
    private TextView contactText;
    private ImageButton shareButton;
    private RelativeLayout messageLayout, loadingLayout;
    private Button actionButton;
    private WasteDetails wasteDetails;
    private WastePublishHandler detailStore;
    private DeliverySender wasteActions;
    private PreferenceStore session;
    /**
     * Stays 0 when not logged in; the owner checks also require a non-zero uid, so a guest never
     * matches.
     */
    private int myUid;
    /**
     * Reused as a carrier for share extras: max price 3 and min count 1 set in loadDetails, and
     * the share URL and product id set on each share click.
     */
    private ChopSearchFilter shareParams;
    private long productId;

    public String[] requiredPermissions = new String[] { Manifest.permission.CALL_PHONE };
    private WasteDetails intentWaste;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_wast_details);
        wasteActions = new DeliverySender(dispatcher);
        detailStore = new WastePublishHandler(this);
        session = SessionResolver.getSession(this);
        // The network dialog is shown but setup continues, so bindViews and loadDetails still run.
        checkNetwork();
        // Views must be bound before loadDetails, which can change their visibility straight away.
        bindViews();
        loadDetails();
    }
    // 判断网络
    private void checkNetwork() {
        if (!ToastUtil.isNetworkConnected(PublishWasteDetailsActivity.this)) {
            DialogHelper.showNetworkErrorFinish(PublishWasteDetailsActivity.this);
        }
    }

    private void loadDetails() {
        // myUid is set only for a logged-in user, from the stored id parsed as an int.
        if (UserSession.isLoggedIn(session)){
        String userid = UserSession.getCurrentUserId(SessionResolver.getSession(PublishWasteDetailsActivity.this));
        myUid = Integer.valueOf(userid);
        }
        if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof WasteDetails) {
            intentWaste = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (intentWaste == null) {
                return;
            }
            // Switches to the owner layout from the parcel's uid before the network load finishes.
            if (myUid != 0 && myUid == intentWaste.getUid()) {
                publishLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
            }
            productId = intentWaste.getProductId();
            // A parcel with product id 0 starts no load, so the loading view stays shown.
            if (productId != 0){
                detailStore.loadDetails(productId);
            }
        } else {
            // Without a parcel, the id comes from "INTENT_PRODUCT_ID", defaulting to 0 when
            // absent.
            detailStore.loadDetails(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0L));
        }
        shareParams = new ChopSearchFilter();
        shareParams.setMaxPrice(3);
        shareParams.setMinCount(1);
    }

    // 绑定视图
    private void bindViews() {
        ((TopTitleView) findView(R.id.rl_title)).setTopTitleViewClickListener(this);
        findViewById(R.id.pwd_contact_tel).setOnClickListener(this);
        findViewById(R.id.pwd_offer_price).setOnClickListener(this);
        publishLayout = (LinearLayout) findViewById(R.id.rl_publish);
        pictureLayout = (LinearLayout) findViewById(R.id.ll_picture);
        categoryText = (TextView) findViewById(R.id.pwd_type);
        addressText = (TextView) findViewById(R.id.pwd_address);
        titleText = (TextView) findView(R.id.tv_waste_title);
        dateText = (TextView) findViewById(R.id.pwd_date);
        describeText = (TextView) findViewById(R.id.pwd_describe);
        phoneText = (TextView) findViewById(R.id.pwd_telnum);
        photoCountText = (TextView) findViewById(R.id.tv_photo);
        messageLayout = (RelativeLayout) findViewAndSetListener(R.id.rl_msg, this);
        messageCountText = (TextView) findViewById(R.id.tv_msg_num);
        actionButton = (Button) findViewAndSetListener(R.id.btn_change,this);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
        collectButton = (TextView) findViewAndSetListener(R.id.tv_collect,this);
        contactText = (TextView) findViewAndSetListener(R.id.tv_contact,this);
        shareButton = (ImageButton) findViewAndSetListener(R.id.ib_share,this);
    }

    @Override
    public void onStoreChanged(Object object) {
        if (object instanceof WastePublishHandler.WasteItem) {
            WastePublishHandler.WasteItem wasteItem = (WastePublishHandler.WasteItem) object;
            if ("TYPE_PWASTE_UPATE".equals(wasteItem.getType())) {
                // Details and prebuilt image views arrive together, and a null details object
                // leaves the screen as it is.
                wasteDetails = wasteItem.getDetails();
                if (wasteDetails != null) {
                    showDetails(wasteDetails,wasteItem.getImageViews());
                }
            }else if ("TYPE_SUCCESS".equals(wasteItem.getType())) {
                // A success from the handler opens WastePriceActivity with the loaded details; it
                // is ignored until details have arrived.
                if (wasteDetails != null) {
                    ActivityIntents.startActivityWithParcelableNoResult(this, WastePriceActivity.class, wasteDetails);
                }
            } else if ("TYPE_END".equals(wasteItem.getType())) {
                // After ending, the same button now republishes on its next click.
                actionButton.setText(getString(R.string.again_publish));
            }else if ("TYPE_STORE".equals(wasteItem.getType())){
                collectButton.setText(R.string.collected);
                collectButton.setSelected(true);
            }else if ("TYPE_CANCEL_STORE".equals(wasteItem.getType())){
                collectButton.setText(R.string.collect);
                collectButton.setSelected(false);
            }
        } else if (object instanceof WastePublisher.WasteMessage && "TYPE_SUCCESS".equals(((WastePublisher.WasteMessage) object).getType())){//停止报价成功
            actionButton.setText(getString(R.string.stop_bid));
        }
    }

    public void showDetails(WasteDetails details, ArrayList<ImageView> list) {
        // Hides the loading cover; empty fields keep the layout's text, except an empty
        // description, which hides its whole section.
        loadingLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(details.getCategoryName())) {
            categoryText.setText(details.getCategoryName());
        }
        if (!TextUtils.isEmpty(details.getTitle())){
            titleText.setText(details.getTitle());
        }
        if (!TextUtils.isEmpty(details.getCity())) {
            addressText.setText(details.getCity());
        }
        if (details.getDeadLine() != null) {
            dateText.setText(DateTimeUtil.formatDatePattern(details.getDeadLine()));
        }
        if (!TextUtils.isEmpty(details.getInfo())) {
            describeText.setText(details.getInfo());
        } else {
           hideDescription();
        }

        if(!TextUtils.isEmpty(details.getServiceTel())){
            phoneText.setText(details.getServiceTel());
        }

        //messageCountText废料留言数量
        messageCountText.setText( details.getPublishMessageCount()+"");
        if (details.getUid() != 0 && details.getUid() == myUid) {//废料详情是自己发布过的，那么就把“留言”和“截标”这两部分的布局显示出来
            publishLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            // Status 0 leaves the layout's button text, 1 shows "stop bid", and any other value
            // shows "again publish".
            if (details.getStatus() != 0){
                if (details.getStatus() == 1){
                    actionButton.setText(getString(R.string.stop_bid));
                }else{
                    actionButton.setText(getString(R.string.again_publish));
                }
            }
        }

        if (list != null && list.size() > 0) {
            // Existing children are removed first so that reloads do not duplicate pictures; they
            // are then added in list order.
            pictureLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                pictureLayout.addView(list.get(i), i);
            }
        } else {
            photoCountText.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
        }
        // The server's collect flag 1 both selects the button and sets its text, and any other
        // value clears both.
        collectButton.setSelected(details.getIsCollect() == 1);
        collectButton.setText(details.getIsCollect() == 1 ? R.string.collected : R.string.collect);// 服务器返回的收藏状态为1表示已收藏
    }

    @Override
    public BasePresenter getStore() {
        return detailStore;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            finish();
        } else if (view.getId() == R.id.ib_share) {
            // Sharing needs loaded details and share params, but no login.
            if (wasteDetails == null || shareParams == null) {
                return;
            }
            String shareInfo = wasteDetails.getShareInfo();
            String shareUrl = wasteDetails.getShareUrl();
            shareParams.setUnit(shareUrl);
            // The product id is narrowed to int to fit the filter's max-count field.
            shareParams.setMaxCount((int) wasteDetails.getProductId());
            // isDoubleClick suppresses a second share dialog from a rapid repeat tap.
            if (!AppUtils.isDoubleClick()) {
                if (!TextUtils.isEmpty(shareInfo) && !TextUtils.isEmpty(shareUrl)) {
                    ShareUtils.showShareDialog(this, wasteDetails.getShareTitle(), shareInfo,
                            shareUrl, wasteDetails.getShareImgUrl(), shareParams);
                } else {
                    ToastUtil.showToastRes(this, R.string.share_error);
                }
            }
        } else {
            // Every click other than back and share needs login; without a network only a dialog
            // is shown.
            if (UserSession.isLoggedIn(session)) {
                if (!ToastUtil.isNetworkConnected(this)) {
                    DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
                }else if (view.getId() == R.id.pwd_contact_tel) {
                    if (wasteDetails != null && !TextUtils.isEmpty(wasteDetails.getServiceTel())){
                        ContactUtil.callPhone(this,wasteDetails.getServiceTel());
                    }else{
                        ToastUtil.showToast(this,getString(R.string.none_phone_number));
                    }
                } else if (view.getId() == R.id.pwd_offer_price) {
                    if (wasteDetails == null)
                        return;
                    // Offering a price goes through a permission check with code 2 and the product
                    // id.
                    wasteActions.checkPermissionFor(2, wasteDetails.getProductId());
                }else if (view.getId() == R.id.rl_msg){
                    if (wasteDetails != null){
                        Intent intent = new Intent(this, MessageActivity.class);
                        intent.putExtra("constant_id", wasteDetails.getProductId());
                        intent.putExtra("contant_type", 2);
                        startActivity(intent);
                    }
                }else if (view.getId() == R.id.btn_change){

                    // The action is chosen by comparing the button's visible text with the two
                    // strings; any other text does nothing.
                    if (actionButton.getText().equals(getString(R.string.stop_bid))){
                        if (wasteDetails != null){
                            wasteActions.endRequest(wasteDetails.getUid(), wasteDetails.getProductId());
                        }
                    }else if (actionButton.getText().equals(getString(R.string.again_publish))){
                        if (wasteDetails != null){
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("INTENT_TYPE_PAR" ,wasteDetails);
                            ActivityIntents.startActivityWithBundleFromContext(this, PublishWasteActivity.class, bundle);
                        }
                    }

                }else if (view.getId() == R.id.tv_collect){
                    if (wasteDetails != null){
                        // The button's selected state, set by showDetails and the TYPE_STORE and
                        // TYPE_CANCEL_STORE messages, decides whether this click collects or
                        // uncollects.
                        if (collectButton.isSelected()){
                            wasteActions.toggleStore(false, wasteDetails.getProductId());
                        }else{
                            wasteActions.toggleStore(true, wasteDetails.getProductId());
                        }
                    }
                }else if (view.getId() == R.id.tv_contact){
                    if (wasteDetails != null && DialogHelper.checkLoginOrPrompt(this)){
                        // Before launch, the image URL field is set to the handler's waste type
                        // and the source is tagged.
                        wasteDetails.setImageUrl(detailStore.getWasteType());
                        wasteDetails.setSourceUi("FROM_PUBLISH_WASTE_DETAIL");
                        KFLoginActivity.launch(this,"FROM_PUBLISH_WASTE_DETAIL",wasteDetails);
                    }

                }
            } else {
                DialogHelper.promptLogin(this);
            }
        }

    }

    /**
     * 隐藏废料描述
     */
    private void hideDescription() {
        findViewById(R.id.tv_des).setVisibility(View.GONE);
        findViewById(R.id.pwd_describe).setVisibility(View.GONE);
        findViewById(R.id.line_des).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the owner layout from showDetails each time the screen starts, for example on
        // return from republishing; before the first load wasteDetails is null and nothing
        // changes.
        if (wasteDetails != null && wasteDetails.getUid() != 0 && wasteDetails.getUid() == myUid) {//废料详情是自己发布过的，那么就把“留言”和“截标”这两部分的布局显示出来
            publishLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            if (wasteDetails.getStatus() != 0){
                if (wasteDetails.getStatus() == 1){
                    actionButton.setText(getString(R.string.stop_bid));
                }else{
                    actionButton.setText(getString(R.string.again_publish));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
