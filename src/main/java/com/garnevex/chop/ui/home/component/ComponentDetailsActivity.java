/*
 * Shows one component's details and lets the user add it to the cart, order it, call or message
 * the seller, collect it and open its store. onCreate builds the order controller from the
 * launching intent, takes its MakeOrder, resolves the session and requests the details. The
 * controller's actions arrive in onStoreChanged, which fills the screen through showDetails and
 * updates the collect button. showDetails also copies product id, store id and price into the
 * shared MakeOrder that the cart and order buttons use. onStart, onStop and onDestroy start, stop
 * and release the controller's image banner.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.ui.OrderImmediatelyActivity;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.scrollview.ObservableScrollView;
import com.garnevex.chop.ui.widget.scrollview.ScrollTitleHelper;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.OrderController;

import app.chop.helper.SessionResolver;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.ContactUtil;
import app.util.DialogHelper;

import app.util2.ToastUtil;

public class ComponentDetailsActivity extends BaseFluxActivity implements
        View.OnClickListener {

    private OrderController detailsPresenter;
    private ComponentDetails component;
    private DeliverySender orderRequester;
    private LinearLayout mainLayout;
    private TextView titleView, priceView, detailsView, addressView, numView, storeNameView,
            telPersonView, telPhoneView;
    private RelativeLayout loadingLayout;
    private ObservableScrollView scrollView;
    private ScrollTitleHelper scrollHelper;
    private PreferenceStore userSession;
    private TextView goodsNumberView;
    private LinearLayout orderLayout;
    private TextView collectButton, contactButton;
    private TextView sourceView, underShelfView, oemView;
    private RelativeLayout oemLayout;
    /**
     * This is the same object as detailsPresenter.order, so values set here are visible to the
     * controller.
     */
    private MakeOrder makeOrder;
    private RelativeLayout bottomLayout;
    /**
     * Stays 0 when no user is logged in. showDetails compares it with the listing's uid.
     */
    private int ownerUid;
    /**
     * Read from the "contant_type" extra and parsed as a long for the details request.
     */
    private String contactType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_details);

        setStatusBarTinted(true);
        orderRequester = new DeliverySender(dispatcher);
        detailsPresenter = new OrderController(this, getIntent());
        makeOrder = detailsPresenter.order;
        userSession = SessionResolver.getSession(this);
        // Runs before the views and the details request. When offline, it shows the helper's
        // network error dialog.
        checkNetworkOrExit();
        initViews();
        // Called after initViews because the details result fills those views.
        loadDetails();
    }

    private void checkNetworkOrExit() {
        if (!ToastUtil.isNetworkAvailable(this)) {
            DialogHelper.showNetworkErrorFinish(this);
        }
    }

    private void loadDetails() {
        if (UserSession.isLoggedIn(userSession)) {
            // Integer.valueOf throws NumberFormatException if the stored user id is not numeric.
            ownerUid = Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(this)));
        }

        // The product id comes from one of three sources: a ComponentDetails parcelable, an id
        // plus contact type, or an id alone. A missing INTENT_PRODUCT_ID becomes 0.
        if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof ComponentDetails) {
            ComponentDetails compontent = getIntent().getParcelableExtra(
                    "INTENT_TYPE_PAR");
            detailsPresenter.loadDetails(compontent.getProductId(), 0);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("contant_type"))) {
            contactType = getIntent().getStringExtra("contant_type");
            // Long.valueOf throws NumberFormatException when the contact type is not numeric.
            detailsPresenter.loadDetails(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0),
                    Long.valueOf(contactType));
        } else {
            detailsPresenter.loadDetails(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0), 0);
        }
    }

    private void initViews() {
        findViewById(R.id.cd_make_order).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.cd_tel_seller).setOnClickListener(this);
        findViewById(R.id.tv_make_order).setOnClickListener(this);
        findViewById(R.id.ib_share).setOnClickListener(this);

        findViewById(R.id.iv_buycar_gray).setOnClickListener(this);
        findViewById(R.id.iv_buycar_white).setOnClickListener(this);
        findViewById(R.id.iv_more_white).setOnClickListener(this);
        bottomLayout = (RelativeLayout) findView(R.id.rl_bottom);
        orderLayout = (LinearLayout) findViewById(R.id.rl_order);

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        // The controller supplies its own view, which is added to the main layout before the field
        // lookups.
        mainLayout.addView(detailsPresenter.getView());
        titleView = (TextView) findViewById(R.id.cd_title);
        priceView = (TextView) findViewById(R.id.cd_price);
        detailsView = (TextView) findViewById(R.id.cd_details);
        addressView = (TextView) findViewById(R.id.cd_address);
        numView = (TextView) findViewById(R.id.cd_num);
        storeNameView = (TextView) findViewById(R.id.cd_store_name);
        telPersonView = (TextView) findViewById(R.id.cd_telperson);
        telPhoneView = (TextView) findViewById(R.id.cd_tel_phonenum);
        goodsNumberView = (TextView) findViewById(R.id.tv_goods_number);
        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
        oemLayout = (RelativeLayout) findViewById(R.id.rl_oem);
        collectButton = (TextView) findViewAndSetListener(R.id.tv_collect, this);
        contactButton = (TextView) findViewAndSetListener(R.id.tv_contact, this);
        sourceView = (TextView) findView(R.id.tv_source);
        underShelfView = (TextView) findView(R.id.tv_under_shelf);
        oemView = (TextView) findView(R.id.tv_oem);

        scrollView = (ObservableScrollView) findViewById(R.id.sll_scrollview);
        // The helper is tied to the scroll view. showDetails sets its title later.
        scrollHelper = new ScrollTitleHelper(this, scrollView);
    }

    @Override
    public void onStoreChanged(Object item) {
        if (item instanceof OrderController.ComponentAction) {
            OrderController.ComponentAction action = (OrderController.ComponentAction) item;
            if ("TYPE_COMPONENT_DETAILS" == action.getType()) {
                component = action.getDetails();
                // A null details result closes the screen instead of showing an empty page.
                if (component == null) {
                    finish();
                } else {
                    showDetails(component);
                }
            } else if ("TYPE_ADDSHOPPINGCAR" == action.getType()) {
                // After an add-to-cart action, the controller's detail view is hidden.
                detailsPresenter.hideDetail();
            } else if ("TYPE_STORE".equals(action.getType())) {
                // The collect button follows the server's confirmation, and onClick reads its
                // selected state to choose the next toggle.
                collectButton.setText(R.string.collected);
                collectButton.setSelected(true);
            } else if ("TYPE_CANCEL_STORE".equals(action.getType())) {
                collectButton.setText(R.string.collect);
                collectButton.setSelected(false);
            }
        }
    }

    public void showDetails(ComponentDetails detail) {
        // The loading overlay is hidden once details arrive. Empty fields then keep whatever text
        // the layout already holds.
        loadingLayout.setVisibility(View.GONE);

        scrollHelper.setTitle(getString(R.string.component_detail));
        if (!TextUtils.isEmpty(detail.getTitle())) {
            titleView.setText(detail.getName());
        }
        if (!TextUtils.isEmpty(detail.getInfo())) {
            detailsView.setText(detail.getInfo());
        }

        if (!TextUtils.isEmpty(detail.getPrice())) {
            // The price gets the price sign in front and the negotiable text after it when pending
            // status is 1. For example, "120" with status 1 shows the sign, "120" and the
            // negotiable text.
            priceView.setText(getString(R.string.price_sign) + detail.getPrice()
                    + (detail.getPendingStatus() == 1 ? getString(R.string.negotiable) : ""));
        }

        if (!TextUtils.isEmpty(detail.getCode())) {
            goodsNumberView.setText(detail.getCode());
        }

        if (!TextUtils.isEmpty(detail.getCity())) {
            addressView.setText(detail.getCity());
        }

        // A quantity of 0 is shown. A negative quantity leaves the view unchanged.
        if (detail.getQuantity() >= 0) {
            numView.setText(detail.getQuantity() + "");
        }

        if (!TextUtils.isEmpty(detail.getStoreName())) {
            storeNameView.setText(detail.getStoreName());
        }

        if (!TextUtils.isEmpty(detail.getLinkman())) {
            telPersonView.setText(detail.getLinkman());
        }

        if (!TextUtils.isEmpty(detail.getServiceTel())) {
            telPhoneView.setText(detail.getServiceTel());
        }

        // Hide the purchase bar when the logged-in user owns this listing
        if (detail.getUid() != 0 && detail.getSoldOut() != 1 && detail.getStatus() == 1) {
            // The owner check runs only for a listing that is on sale, meaning nonzero uid, not
            // sold out and status 1. Since ownerUid is 0 when logged out, a logged-out user keeps
            // the purchase bar.
            if (ownerUid != 0 && detail.getUid() == ownerUid) {
                bottomLayout.setVisibility(View.GONE);
            }
        }

        // Order fields are copied only when present, so otherwise MakeOrder keeps the values it
        // already held.
        if (detail.getProductId() != 0) {
            makeOrder.setProductId(detail.getProductId());
        }

        if (!TextUtils.isEmpty(detail.getStoreId())) {
            makeOrder.setStoreId(detail.getStoreId());
        }

        if (!TextUtils.isEmpty(detail.getPrice())) {
            makeOrder.setPrice(detail.getPrice());
        }

        // Original 0 shows second-hand, and any other value shows all-new.
        if (detail.getProductOriginal() == 0) {
            sourceView.setText(R.string.second_hand);
        } else {
            sourceView.setText(R.string.all_new);
        }

        if (!TextUtils.isEmpty(detail.getOemCode())) {
            oemView.setText(detail.getOemCode());
        } else {
            oemLayout.setVisibility(View.GONE);
        }

        // Each showDetails call resets the order to quantity 1 and order type 2.
        makeOrder.setQuantity(1.0);
        makeOrder.setOrderType(2);

        // Collect value 1 means collected. Any other value shows the uncollected state.
        collectButton.setSelected(detail.getCollect() == 1 ? true : false);
        collectButton.setText(detail.getCollect() == 1 ? R.string.collected : R.string.collect);

        // Sold-out is checked first, so a listing that is both sold out and off shelf shows the
        // sold-out label.
        if (detail.getSoldOut() == 1) {
            orderLayout.setVisibility(View.GONE);
            underShelfView.setVisibility(View.VISIBLE);
            underShelfView.setText(getString(R.string.details_sold_out));
            underShelfView.setEnabled(false);
        } else if (detail.getStatus() != 1) {
            orderLayout.setVisibility(View.GONE);
            underShelfView.setVisibility(View.VISIBLE);
            underShelfView.setText(getString(R.string.under_shelf));
            underShelfView.setEnabled(false);
        }
    }

    @Override
    public BasePresenter getStore() {
        return detailsPresenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            ActivityIntents.finishWithResult(this, null, false);
            finish();
        } else if (v.getId() == R.id.tv_more) {
            // The store id is parsed as an int, which throws NumberFormatException when it is not
            // numeric. Request code 8 lets an OK result from the store screen finish this one.
            if (component != null && !TextUtils.isEmpty(component.getStoreId())) {
                ComponentStoreDetails storeDetails = new ComponentStoreDetails();
                storeDetails.setIndex(Integer.parseInt(component.getStoreId()));
                Bundle option = new Bundle();
                option.putInt("INTENT_TYPE", 2);
                option.putParcelable("INTENT_TYPE_PAR", storeDetails);
                ActivityIntents.startActivityWithBundle(this,
                        StoreDetailActivity.class, 8, option);
            } else {
                ToastUtil.showText(this, getString(R.string.store_none_info));
            }
        } else if (v.getId() == R.id.ib_share) {
            if (component != null) {
                // The share button passes mode 1 to the controller and the white more icon passes
                // mode 2. Both need loaded details.
                detailsPresenter.showDetail(component, 1);
            }
        } else if (v.getId() == R.id.iv_more_white) {
            if (component != null) {
                detailsPresenter.showDetail(component, 2);
            }
        } else if (!UserSession.isLoggedIn(userSession)) {
            // The remaining actions require a logged-in user
            DialogHelper.promptLogin(this);
        } else if (v.getId() == R.id.cd_make_order) {
            // The network check only shows a message, and the add-to-cart request is still sent.
            // isDoubleClick drops rapid repeat taps.
            checkNetwork();
            if (!AppUtils.isDoubleClick()) {
                orderRequester.addToShoppingCar(makeOrder);
            }
        } else if (v.getId() == R.id.cd_tel_seller) {
            checkNetwork();
            if (component != null && !TextUtils.isEmpty(component.getServiceTel())) {
                // Any failure while dialling is caught and printed, so the screen stays open.
                try {
                    ContactUtil.dial(this, component.getServiceTel());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showText(this, getString(R.string.none_phone_number));
            }
        } else if (v.getId() == R.id.tv_make_order) {
            if (component != null) {
                // Ordering needs a store id. MakeOrder is passed to the order screen with whatever
                // showDetails copied into it.
                if (TextUtils.isEmpty(component.getStoreId())) {
                    ToastUtil.showTextRes(this, R.string.no_store_id);
                } else if (makeOrder != null) {
                    ActivityIntents.startActivityWithParcelableNoResult(this,
                            OrderImmediatelyActivity.class, makeOrder);
                }
            }
        } else if (v.getId() == R.id.tv_collect) {
            if (component != null) {
                // The toggle direction comes from the button's current selected state. The button
                // itself changes only when the store or cancel-store action arrives.
                if (collectButton.isSelected()) {
                    orderRequester.toggleStore(false, component.getProductId());
                } else {
                    orderRequester.toggleStore(true, component.getProductId());
                }
            }
        } else if (v.getId() == R.id.tv_contact) {
            // A second login check runs here even though the branch is already behind the
            // logged-in test above.
            if (component != null && DialogHelper.checkLoginOrPrompt(this)) {
                KFLoginActivity.launch(this, "FROM_COMPONENT_DETAIL", component);
            }
        } else if (v.getId() == R.id.iv_buycar_gray || v.getId() == R.id.iv_buycar_white) {
            // Shopping car index 2 is stored in the session before the main activity is opened
            // with 2.
            userSession.setShoppingCarIndex(this, 2);
            AppUtils.startMainActivity(this, 2);
        }
    }

    public void checkNetwork() {
        if (!ToastUtil.isNetworkAvailable(this)) {
            DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the store details screen, opened with request code 8, finishes this screen
        // with OK.
        if (resultCode == RESULT_OK && requestCode == 8) {
            ActivityIntents.finishWithResult(this, null, true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-scroll starts only when details are loaded and there is more than one image. An
        // onStart that runs before the details arrive skips it.
        if (detailsPresenter != null && component != null && component.getImages() != null && component.getImages().size() > 1) {
            detailsPresenter.getImageBanner().startAutoScroll();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (detailsPresenter != null) {
            // Banner scrolling is stopped whenever the screen stops, whether or not details ever
            // loaded.
            detailsPresenter.getImageBanner().stopAutoScroll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailsPresenter != null) {
            // The banner is released as the activity is destroyed.
            detailsPresenter.getImageBanner().release();
        }
    }
}
