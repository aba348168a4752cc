/*
 * Shows one published component listing, loaded by product id through ComponentPresenter, and
 * offers actions on it. The id comes from a parceled ComponentDetails or a long extra; the load
 * result arrives in onStoreChanged, which passes it to showDetails to fill the views. When the
 * logged-in user id matches the listing's uid, owner controls replace the buyer controls, in
 * initData, showDetails and again in onStart. Change-button and collect clicks go out through
 * DeliverySender, and their replies come back to onStoreChanged as type strings that update button
 * labels.
 */
package com.garnevex.chop.ui.home.component;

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
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.PublishCompomentDetails;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.MessageActivity;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.DeliverySender;

import app.bid2.ComponentPresenter;
import app.bid2.ComponentPublisher;
import app.bid2.BasePresenter;

import app.chop.helper.SessionResolver;
import app.chop.helper.DateTextCache;

import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.AppUtils;
import app.util.ContactUtil;

import app.util2.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PublishComponentDetailsActivity extends BaseFluxActivity implements View.OnClickListener {

    /**
     * Product type written into the share parameters built in initData.
     */
    public static final int PRODUCT_TYPE = 2;

    /**
     * Last loaded details; null until the first TYPE_PCOM_UPATE result, and most click actions do
     * nothing while it is null.
     */
    PublishCompomentDetails publishDetails;
    ComponentPresenter detailsStore;
    private TextView typeText;
    private TextView numText;
    private TextView describeText;
    private LinearLayout pictureLayout;
    private LinearLayout publishLayout;
    private RelativeLayout loadingLayout;
    private TextView dateText;
    private DeliverySender detailsPresenter;
    private TextView msgCountText;
    private RelativeLayout messageLayout;
    private TextView photoLabel;
    private TextView deadlineText;
    private Button changeButton;
    private ImageButton shareButton;
    private long productId;
    /**
     * Set only when the intent carried a ComponentDetails parcel; the offer-price click prefers it
     * over publishDetails.
     */
    private ComponentDetails componentDetails;
    private TextView collectButton;
    private PreferenceStore loginSession;
    private ChopSearchFilter shareParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_component_details);
        detailsPresenter = new DeliverySender(dispatcher);
        detailsStore = new ComponentPresenter(this);
        loginSession = SessionResolver.getSession(this);
        // The network dialog does not stop the rest of onCreate: views are still set up and the
        // load still requested.
        checkNetwork();
        // initViews must precede initData, which toggles the layouts and button it looks up.
        initViews();
        initData();
    }

    private void checkNetwork() {
        if (!ToastUtil.isNetworkConnected(this))
            DialogHelper.showNetworkErrorFinish(this);
    }

    /**
     * Stays 0 when no one is logged in, and every owner check also requires a nonzero id, so a
     * logged-out viewer never gets owner controls.
     */
    private int userId;

    private void initData() {
        if (UserSession.isLoggedIn(loginSession))
            userId = Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(this)));
        // instanceof is false for a missing extra, so both a missing parcel and another type fall
        // through to the long product id extra, which defaults to 0.
        if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof ComponentDetails) {
            componentDetails = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (componentDetails == null)
                return;
            // Owner controls are shown here from the parcel so they appear before the load
            // returns.
            if (userId != 0 && userId == componentDetails.getUid()) {
                publishLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                changeButton.setVisibility(View.VISIBLE);
            }
            productId = componentDetails.getProductId();
            detailsStore.loadPublishDetails(componentDetails.getProductId());

        } else {
            productId = getIntent().getLongExtra("INTENT_PRODUCT_ID", 0);
            detailsStore.loadPublishDetails(productId);
        }
        // The share parameters are built only when initData runs to the end; the early return for
        // a null parcel leaves them null, which the share click checks.
        shareParams = new ChopSearchFilter();
        shareParams.setProductType(PRODUCT_TYPE);
        shareParams.setTradeType(1);
    }

    private void initViews() {
        typeText = (TextView) findViewById(R.id.pcd_type);
        numText = (TextView) findViewById(R.id.pcd_num);
        // deadlineText and dateText both bind pcd_date; showDetails writes the deadline through
        // deadlineText.
        deadlineText = (TextView) findViewById(R.id.pcd_date);
        describeText = (TextView) findViewById(R.id.pcd_describe);
        dateText = (TextView) findViewById(R.id.pcd_date);
        pictureLayout = (LinearLayout) findViewById(R.id.ll_picture);
        publishLayout = (LinearLayout) findViewById(R.id.ll_publish);
        photoLabel = (TextView) findViewById(R.id.tv_photo);
        messageLayout = (RelativeLayout) findViewAndSetListener(R.id.rl_msg, this);
        msgCountText = (TextView) findViewById(R.id.tv_msg_num);
        changeButton = (Button) findViewAndSetListener(R.id.btn_change, this);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
        collectButton = (TextView) findViewAndSetListener(R.id.tv_collect_publish, this);
        shareButton = (ImageButton) findViewAndSetListener(R.id.ib_share, this);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.tv_contact_tel).setOnClickListener(this);
        findViewById(R.id.tv_offer_price).setOnClickListener(this);
    }


    @Override
    public void onStoreChanged(Object result) {
        // TYPE_PCOM_UPATE carries the loaded details and images, TYPE_END and TYPE_SUCCESS switch
        // the change button between republish and stop, and TYPE_STORE and TYPE_CANCEL_STORE set
        // the collect state.
        if (result instanceof ComponentPresenter.ComponentResult) {
            ComponentPresenter.ComponentResult publishResult = (ComponentPresenter.ComponentResult) result;
            if ("TYPE_PCOM_UPATE".equals(publishResult.getType())) {
                publishDetails = publishResult.getPublishDetails();
                if (publishDetails != null)
                    showDetails(publishDetails, publishResult.getImages());

            } else if ("TYPE_END".equals(publishResult.getType()))
                changeButton.setText(R.string.again_publish);

            else if ("TYPE_STORE".equals(publishResult.getType())) {
                collectButton.setText(R.string.collected);
                collectButton.setSelected(true);

            } else if ("TYPE_CANCEL_STORE".equals(publishResult.getType())) {
                collectButton.setText(R.string.collect);
                collectButton.setSelected(false);
            }
        } else if (result instanceof ComponentPublisher.ComponentMessage) {
            ComponentPublisher.ComponentMessage addResult = (ComponentPublisher.ComponentMessage) result;
            if ("TYPE_SUCCESS".equals(addResult.getType()))
                changeButton.setText(R.string.stop_bid);
        }
    }

    /**
     * Fills every field from loaded details and hides the loading overlay, with its own fallback
     * for each missing value.
     */
    public void showDetails(PublishCompomentDetails details, ArrayList<ImageView> photos) {
        loadingLayout.setVisibility(View.GONE);
        if (details.getTitle() != null)
            typeText.setText(details.getTitle());
        // dateAdd is in seconds and is multiplied by 1000L to get milliseconds for Date, so 90
        // becomes 90000; 0 or less shows "--". The format uses the device's default time zone.
        if (details.getDateAdd() > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            numText.setText(format.format(new Date(details.getDateAdd() * 1000L)));

        } else
            numText.setText("--");
        if (details.getInfo() != null)
            describeText.setText(details.getInfo());
        else
            hideDescription();
        msgCountText.setText(details.getMessageCount() + "");
        if (details.getDeadLine() != 0)
            deadlineText.setText(DateTextCache.formatDate(details.getDeadLine()));

        if (details.getUid() != 0 && details.getUid() == userId) {
            publishLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);
            // Status 0 leaves the button label as it is; 1 offers stop, and any other nonzero
            // value offers republish.
            if (details.getStatus() != 0)
                if (details.getStatus() == 1)
                    changeButton.setText(getString(R.string.stop_bid));
                else
                    changeButton.setText(getString(R.string.again_publish));

        }

        if (photos != null && photos.size() > 0) {
            // Existing children are removed before the images are added in list order.
            pictureLayout.removeAllViews();
            for (int i = 0; i < photos.size(); i++) {
                pictureLayout.addView(photos.get(i), i);
            }
        } else {
            photoLabel.setVisibility(View.GONE);
            pictureLayout.setVisibility(View.GONE);
        }
        // isCollect 1 means collected; any other value shows the uncollected state.
        collectButton.setSelected(details.getIsCollect() == 1);
        collectButton.setText(details.getIsCollect() == 1 ? R.string.collected : R.string.collect);

    }


    @Override
    public BasePresenter getStore() {
        return detailsStore;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            finish();
        } else if (view.getId() == R.id.rl_msg && publishDetails != null) {
            Intent intent = new Intent(this, MessageActivity.class);
            intent.putExtra("constant_id", publishDetails.getProductId());
            intent.putExtra("contant_type", 3);
            startActivity(intent);

        } else if (view.getId() == R.id.btn_change) {

            // The button label is the state: its text decides whether a click ends the listing or
            // opens the republish screen, and onStoreChanged flips it.
            if (changeButton.getText().toString().equals(getString(R.string.stop_bid))) {
                if (publishDetails != null)
                    detailsPresenter.endRequest(publishDetails.getUid(), publishDetails.getProductId());

            } else if (changeButton.getText().toString().equals(getString(R.string.again_publish)))
                if (publishDetails != null)
                    ActivityIntents.startActivityWithParcelableNoResult(this, PublishBidComponentActivity.class, publishDetails);

        } else if (view.getId() == R.id.ib_share) {
            if (publishDetails != null && shareParams != null) {
                String desc = publishDetails.getShareInfo();
                String url = publishDetails.getShareUrl();
                shareParams.setShareUrl(url);
                // The long product id is cast to int, so ids above Integer.MAX_VALUE wrap.
                shareParams.setProductId((int) publishDetails.getProductId());
                // A fast repeat tap is ignored, and sharing needs both description and url or
                // shows an error toast.
                if (!AppUtils.isDoubleClick()) {
                    if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(url))
                        ToastUtil.showToastRes(this, R.string.share_error);
                    else
                        ShareUtils.showShareDialog(this, publishDetails.getShareTitle(), desc, url, publishDetails.getShareImgUrl(), shareParams);
                }
            }

        } else if (UserSession.isLoggedIn(loginSession)) {
            // Reached only when logged in; any click not matched above goes to the login prompt
            // instead.
            if (view.getId() == R.id.tv_contact_tel) {//联系电话
                // Dialing needs a network connection and a non-empty service number; otherwise a
                // dialog or toast explains why.
                if (ToastUtil.isNetworkConnected(this))
                    if (publishDetails != null && !TextUtils.isEmpty(publishDetails.getServiceTel()))
                        ContactUtil.dial(this, publishDetails.getServiceTel());
                    else
                        ToastUtil.showToast(this, getString(R.string.none_phone_number));
                else
                    DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));

            } else if (view.getId() == R.id.tv_offer_price) {  // 出价
                // A parceled ComponentDetails is passed on whole; otherwise only the loaded
                // product id is sent under "INTENT_PRODUCT_ID".
                if (componentDetails != null)
                    ActivityIntents.startActivityWithParcelableNoResult(this, ComponentPriceActivity.class, componentDetails);
                else if (publishDetails != null) {
                    Intent i = new Intent(this, ComponentPriceActivity.class);
                    i.putExtra("INTENT_PRODUCT_ID", publishDetails.getProductId());
                    startActivity(i);
                }

            } else if (view.getId() == R.id.tv_collect_publish && publishDetails != null) {//收藏
                // Selected means already collected, so a click sends false to uncollect; the label
                // and state change only when TYPE_STORE or TYPE_CANCEL_STORE comes back.
                if (collectButton.isSelected()) {
                    detailsPresenter.toggleStore(false, publishDetails.getProductId());
                } else
                    detailsPresenter.toggleStore(true, publishDetails.getProductId());

            } else if (view.getId() == R.id.tv_contact) {//联系客服
                ContactUtil.dial(this, getString(R.string.service_number));
            }

        } else
            DialogHelper.promptLogin(this);
    }

    private void hideDescription() {
        findViewById(R.id.tv_des).setVisibility(View.GONE);
        findViewById(R.id.pcd_describe).setVisibility(View.GONE);
        findViewById(R.id.line_des).setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // Reapplies the owner controls each time the screen becomes visible, from the last loaded
        // details without reloading them.
        super.onStart();
        if (publishDetails != null) {
            if (publishDetails.getUid() != 0 && publishDetails.getUid() == userId) {
                publishLayout.setVisibility(View.GONE);
                messageLayout.setVisibility(View.VISIBLE);
                changeButton.setVisibility(View.VISIBLE);
                if (publishDetails.getStatus() != 0)
                    if (publishDetails.getStatus() == 1)
                        changeButton.setText(getString(R.string.stop_bid));
                    else
                        changeButton.setText(getString(R.string.again_publish));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows the default back handling.
        finish();
    }
}
