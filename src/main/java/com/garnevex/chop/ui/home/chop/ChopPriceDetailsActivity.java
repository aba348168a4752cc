/*
 * Shows one chop listing and changes what the user can do with it depending on whether they
 * published it. onCreate builds the presenter from the launching intent, binds the views, then
 * picks a product id from the intent and asks the presenter to load it. initViews must run before
 * loadIntentData, because the load path may already hide orderLayout and the header view comes
 * from the presenter. Results return as typed ActionItem events that fill the fields, copy ids and
 * price into the shared MakeOrder and switch button states. Every click except back, share and
 * more needs network and login first, and the change button's action is picked by matching its
 * current label.
 */
package com.garnevex.chop.ui.home.chop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.ChopApplication;
import com.garnevex.chop.R;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.Evaluate;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.ui.OrderImmediatelyActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.MyOrderCommentActivity;
import com.garnevex.chop.ui.widget.scrollview.ObservableScrollView;
import com.garnevex.chop.ui.widget.scrollview.ScrollTitleHelper;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.ChopDetailPresenter;
import app.bid2.ChopDetailPresenter.ActionItem;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.chop.helper.SessionResolver;

import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;

import app.util2.ToastUtil;

/**
 * Detail screen for one chop listing. It loads through ChopDetailPresenter, renders results in
 * onStoreChanged, and sends cart, order, collect and status actions through DeliverySender.
 */
public class ChopPriceDetailsActivity extends BaseFluxActivity implements View.OnClickListener {
    /**
     * Stays null until the first details update arrives; every click handler that acts on the
     * listing checks it, so taps made before loading finishes do nothing.
     */
    ChopDetatils chopDetail;
    private TextView descriptionText;
    private TextView priceText;
    private TextView detailsText;
    private TextView modelText;

    private TextView addressText;
    private TextView numAreaText;
    private TextView numberText;
    private TextView contactPersonText;
    private TextView telNumText;
    private ChopDetailPresenter controller;
    private LinearLayout orderLayout;
    private RelativeLayout orderContainer, wasteProgressLayout, loadingLayout;
    /**
     * This is the same object as controller.order, so whatever showDetails writes into it is also
     * seen through the presenter; the cart and order-success paths send it.
     */
    private MakeOrder makeOrder;
    private Button addCartButton, orderButton, changeButton, statusButton;
    private DeliverySender orderOperator;
    private TextView collectText, cancelFlagText;
    private PreferenceStore userSession;
    private LinearLayout mainLayout;
    /**
     * currentUid stays 0 when nobody is logged in, and both owner checks treat 0 as no user.
     * isCancel and status are copied from the details and later passed to the progress screen.
     */
    private int currentUid, isCancel, status;
    /**
     * Null when the INTENT_TYPE extra is absent; null selects which of the change and status
     * buttons the owner sees and turns on the sold-out and off-shelf checks.
     */
    private String contactType, intentType;
    private ObservableScrollView scrollView;
    private ScrollTitleHelper scrollHelper;
    private TextView contactText, goodsNumberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chop_price_details);
        setStatusBarTinted(true);
        orderOperator = new DeliverySender(dispatcher);
        // The presenter is created before initViews because initViews adds the presenter's header
        // view to the main layout.
        controller = new ChopDetailPresenter(this, getIntent());
        makeOrder = controller.order;
        userSession = SessionResolver.getSession(this);

        // With no network a dialog is shown, but onCreate still goes on to bind the views and
        // request the load.
        checkNetwork();
        initViews();
        loadIntentData();

    }

    private void checkNetwork() {
        //检测网络
        if (!ToastUtil.isNetworkAvailable(ChopApplication.getContext())) {
            DialogHelper.showNetworkErrorFinish(this);
        }
    }

    private void loadIntentData() {
        if (UserSession.isLoggedIn(userSession)) {
            // The stored user id is parsed from a string, so an id that is not numeric throws
            // NumberFormatException here.
            currentUid = Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(this)));
        }
        // The product id is taken from the first source present: a ChopDetatils parcelable, then a
        // non-empty contant_type string, then the INTENT_PRODUCT_ID extra, which defaults to 0.
        if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof ChopDetatils) {
            ChopDetatils chopDetatils = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (getIntent().hasExtra("INTENT_TYPE")) {
                intentType = getIntent().getStringExtra("INTENT_TYPE");
            } else {
                intentType = null;
            }
            if (chopDetatils != null) {
                // The owner's order bar is hidden before details arrive so it does not flash;
                // showDetails repeats the same check with the loaded uid.
                if (currentUid != 0 && currentUid == chopDetatils.getUid()) {
                    orderLayout.setVisibility(View.GONE);
                }
                controller.loadChopDetails(chopDetatils.getProductId(), "TYPE_CHOP_DRTAILS_UPDATE", 0L);
            }
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("contant_type"))) {
            contactType = getIntent().getStringExtra("contant_type");
            // contant_type is parsed with Long.valueOf and passed as the third load argument, e.g.
            // "3" becomes 3L, and text that is not numeric throws. intentType is not set on this
            // path, so it stays null.
            controller.loadChopDetails(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0L), "TYPE_CHOP_DRTAILS_UPDATE", Long.valueOf(contactType));
        } else {
            if (getIntent().hasExtra("INTENT_TYPE")) {
                intentType = getIntent().getStringExtra("INTENT_TYPE");
            } else {
                intentType = null;
            }
            controller.loadChopDetails(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0L), "TYPE_CHOP_DRTAILS_UPDATE", 0L);
        }
    }

    private void initViews() {
        findViewById(R.id.ib_share).setOnClickListener(this);
        findViewById(R.id.iv_buycar_gray).setOnClickListener(this);
        findViewById(R.id.iv_buycar_white).setOnClickListener(this);
        findViewById(R.id.iv_more_white).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        scrollView = (ObservableScrollView) findViewById(R.id.cpd_sv);
        scrollHelper = new ScrollTitleHelper(this, scrollView);
        addCartButton = (Button) findViewAndSetListener(R.id.btn_add_shoppingcar, this);
        changeButton = (Button) findViewAndSetListener(R.id.btn_change, this);
        statusButton = (Button) findViewById(R.id.btn_status);
        orderButton = (Button) findViewAndSetListener(R.id.btn_order, this);
        cancelFlagText = (TextView) findViewById(R.id.tv_flag_cancle);

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
        orderContainer = (RelativeLayout) findViewById(R.id.rl_order);
        descriptionText = (TextView) findViewById(R.id.cpd_descirbe);
        priceText = (TextView) findViewById(R.id.cpd_price);
        detailsText = (TextView) findViewById(R.id.cpd_details);
        modelText = (TextView) findViewById(R.id.cpd_model);
        addressText = (TextView) findViewById(R.id.cpd_address);
        numAreaText = (TextView) findViewById(R.id.cpd_num_area);
        numberText = (TextView) findViewById(R.id.cpd_number);
        contactPersonText = (TextView) findViewById(R.id.cpd_telperson);
        telNumText = (TextView) findViewById(R.id.cpd_telnum);

        orderLayout = (LinearLayout) findViewById(R.id.ll_order);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        wasteProgressLayout = (RelativeLayout) findViewById(R.id.rl_waste_progress);

        goodsNumberText = (TextView) findViewById(R.id.tv_goods_number);
        // The presenter supplies the header view and it is appended to the main layout.
        mainLayout.addView(controller.getHeaderView());
        collectText = (TextView) findViewAndSetListener(R.id.btn_collect, this);
        contactText = (TextView) findViewAndSetListener(R.id.tv_contact, this);

    }

    @Override
    public void onStoreChanged(Object item) {
        // Only ActionItem events are handled; the type string on each one selects which part of
        // the screen to update.
        if (item instanceof ActionItem) {
            ActionItem actionItem = (ActionItem) item;
            if ("TYPE_CHOP_DRTAILS_UPDATE" == actionItem.getType()) {
                // A null details object leaves the screen as it was, and chopDetail becomes null
                // again, so later clicks are ignored.
                chopDetail = actionItem.getDetails();
                if (chopDetail != null) {
                    showDetails(chopDetail, actionItem);
                }
            } else if ("TYPE_ADDSHOPPINGCAR" == actionItem.getType()) {
                // After an item is added to the cart, the presenter redraws the bottom bar.
                controller.refreshBottomBar();
            } else if ("TYPE_PAY_NUMBER".equals(actionItem.getType())) {
                changeButton.setText(R.string.buyer_close_car);
                // Disabling the button after the action succeeds blocks a second submit; the new
                // label matches none of the branches in onClick.
                changeButton.setEnabled(false);
            } else if ("TYPE_ISRECEIPT".equals(actionItem.getType())) {
                changeButton.setText(R.string.platform_pay);
                changeButton.setEnabled(false);
            } else if ("TYPE_SUCCESS".equals(actionItem.getType())) {
                // Opens the order screen with the MakeOrder that showDetails filled in, with count
                // 1 and discount 1.0.
                if (makeOrder != null)
                    ActivityIntents.startActivityWithParcelableNoResult(this, OrderImmediatelyActivity.class, makeOrder);
            } else if ("TYPE_STORE".equals(actionItem.getType())) {
                collectText.setText(R.string.collected);
                // The selected state is what onClick reads to decide which way to toggle the
                // collect flag, so it must track the label.
                collectText.setSelected(true);
            } else if ("TYPE_CANCEL_STORE".equals(actionItem.getType())) {
                collectText.setText(R.string.collect);
                collectText.setSelected(false);
            }
        }
    }

    public void showDetails(ChopDetatils chopDetatils, ActionItem item) {
        loadingLayout.setVisibility(View.GONE);
        descriptionText.setText(chopDetatils.getTitle());
        scrollHelper.setTitle(getString(R.string.chop_details));
        // The price string is shown after the currency-sign resource and is not formatted further.
        priceText.setText(getString(R.string.price_sign) + chopDetatils.getPrice());
        detailsText.setText(chopDetatils.getInfo());
        goodsNumberText.setText(chopDetatils.getCode());
        // The quantity is joined to a string before setText, because setText with an int is read
        // as a resource id.
        numberText.setText("" + chopDetatils.getQuantity());
        contactPersonText.setText(chopDetatils.getLinkMan());
        telNumText.setText(chopDetatils.getServiceTel());
        addressText.setText(chopDetatils.getCityName());
        // The licence name and car type replace the layout's default text only when they are
        // non-empty.
        if (!TextUtils.isEmpty(chopDetatils.getLicenseName())) {
            numAreaText.setText(chopDetatils.getLicenseName());
        }

        String carData = controller.getCarTypeName(chopDetatils.getCarType());
        if (!TextUtils.isEmpty(carData)) {
            modelText.setText(carData);
        }
        isCancel = chopDetatils.getIsCancel();
        // Values of isCancel other than 0 and 1 leave the flag text unchanged.
        if (isCancel == 0) {
            cancelFlagText.setText(getString(R.string.no));
        } else if (isCancel == 1) {
            cancelFlagText.setText(getString(R.string.yes));
        }

        status = chopDetatils.getStatus();
        // When status is non-zero, the presenter's message decides the change button: empty hides
        // it, otherwise it sets the label and enabled state. That label later chooses the action
        // in onClick.
        if (status != 0) {
            if (TextUtils.isEmpty(item.getMessage())) {
                changeButton.setVisibility(View.GONE);
            } else {
                changeButton.setVisibility(View.VISIBLE);
                changeButton.setText(item.getMessage());
                changeButton.setEnabled(item.isEnabled());
            }
        }

        // Only non-zero ids and non-empty strings overwrite the order, so values already set
        // survive a response that lacks them.
        if (chopDetatils.getUid() != 0) {
            makeOrder.setUid(chopDetatils.getUid());
        }
        if (chopDetatils.getProductId() != 0) {
            makeOrder.setProductId(chopDetatils.getProductId());
        }
        if (!TextUtils.isEmpty(chopDetatils.getPrice())) {
            makeOrder.setPrice(chopDetatils.getPrice());
        }
        if (!TextUtils.isEmpty(chopDetatils.getStoreId())) {
            makeOrder.setStoreId(chopDetatils.getStoreId());
        }
        // Each details update resets the order to one item at full price (discount 1.0).
        makeOrder.setCount(1);
        makeOrder.setDiscount(1.0);

        // For the publisher, the order bar is replaced by a clickable progress row. With no
        // intentType the change button is hidden, otherwise the status button is hidden.
        if (chopDetatils.getUid() != 0 && chopDetatils.getUid() == currentUid) {
            orderLayout.setVisibility(View.GONE);
            wasteProgressLayout.setVisibility(View.VISIBLE);
            wasteProgressLayout.setOnClickListener(this);

            if (intentType == null) {
                changeButton.setVisibility(View.GONE);
            } else {
                statusButton.setVisibility(View.GONE);
            }

        }

        // Sold out takes precedence over bid status 3, so a listing with soldOut 1 and bidStatus 3
        // shows the sold-out label. Neither check runs when an intentType was passed.
        if (intentType == null) {
            if (chopDetatils.getSoldOut() == 1) {
                statusButton.setVisibility(View.VISIBLE);
                statusButton.setText(R.string.details_sold_out);
                statusButton.setEnabled(false);
            } else if (chopDetatils.getBidStatus() == 3) {
                statusButton.setVisibility(View.VISIBLE);
                statusButton.setText(R.string.under_shelf);
                statusButton.setEnabled(false);
            }
        }
        // The collect label and selected state come from the loaded details, so reopening the
        // screen shows the stored choice.
        collectText.setSelected(chopDetatils.getIsCollected());
        collectText.setText(chopDetatils.getIsCollected() ? R.string.collected : R.string.collect);
    }

    @Override
    public BasePresenter getStore() {
        return controller;
    }

    @Override
    public void onClick(View v) {
        // Back, share and more need neither network nor login; share passes 1 and more passes 2 to
        // the same presenter call.
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ib_share) {
            if (chopDetail != null)
                controller.showBottomBar(chopDetail, 1);
        } else if (v.getId() == R.id.iv_more_white) {
            if (chopDetail != null)
                controller.showBottomBar(chopDetail, 2);
        } else {
            //        网络
            if (!ToastUtil.isNetworkAvailable(ChopApplication.getContext())) {
                //无网络显示dialog
                DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
                return;
            }
//        登陆
            if (!UserSession.isLoggedIn(userSession)) {
                DialogHelper.promptLogin(this);
                return;
            }
            if (v.getId() == R.id.btn_add_shoppingcar) {
                if (chopDetail != null) {
                    // Taps that come too quickly after the last one are dropped, so the cart does
                    // not get duplicate adds.
                    if (AppUtils.isDoubleClick()) {
                        //截断多次点击
                        return;
                    }
                    orderOperator.addToShoppingCar(makeOrder);
                }

            } else if (v.getId() == R.id.btn_order) {
                if (chopDetail != null) {
                    orderOperator.checkPermissionFor(3, chopDetail.getProductId());
                }
            } else if (v.getId() == R.id.rl_waste_progress) {
                // The keys is_cancel and status are the ones ChopWasteProgressActivity reads from
                // its bundle.
                Bundle bundle = new Bundle();
                bundle.putInt("is_cancel", isCancel);
                bundle.putInt("status", status);
                ActivityIntents.startActivityWithBundleFromContext(this, ChopWasteProgressActivity.class, bundle);
            } else if (v.getId() == R.id.btn_change) {
                if (chopDetail != null) {
                    // The action is chosen by comparing the visible label with string resources,
                    // so labels set elsewhere must match these resources exactly. A label that
                    // matches none does nothing.
                    String btnmsg = changeButton.getText().toString();
                    if (btnmsg.equals(getString(R.string.deliver_car))) {
                        orderOperator.payNumber(chopDetail.getUid(), chopDetail.getProductId());
                    } else if (btnmsg.equals(getString(R.string.receive_receipt))) {
                        orderOperator.receiptStatus(chopDetail.getUid(), chopDetail.getProductId());
                    } else if (btnmsg.equals(getString(R.string.evaluate))) {
                        Evaluate evaluate = new Evaluate();
                        evaluate.setUid(chopDetail.getUid());
                        // The product id is cast to int for the Evaluate object, so values outside
                        // the int range are truncated.
                        evaluate.setProductId((int)(chopDetail.getProductId()));
                        // Request code 200 is matched in onActivityResult to mark the evaluation
                        // done.
                        ActivityIntents.startActivityWithParcelableForResult(this, MyOrderCommentActivity.class, evaluate, 200);
                    } else if (btnmsg.equals(getString(R.string.order_confirm_receipt))) {
                        orderOperator.receiptMoney(chopDetail.getOrderId(), 1);
                    } else if (btnmsg.equals(getString(R.string.stop_publish))) {
                        // Stopping a listing sends the logged-in user's id, not the listing's uid.
                        int buyerId = UserSession.getUserIdAsInt(userSession);
                        orderOperator.endRequest(buyerId, chopDetail.getProductId());
                    } else if (btnmsg.equals(getString(R.string.again_publish))) {
                        if (chopDetail != null) {
                            ActivityIntents.startActivityWithParcelableNoResult(this, PublishChopActivity.class, chopDetail);
                        }
                    }
                }
            } else if (v.getId() == R.id.btn_collect) {
                if (chopDetail != null) {
                    // A selected control means the listing is already collected, so the tap asks
                    // to remove it. The label changes only when TYPE_STORE or TYPE_CANCEL_STORE
                    // comes back.
                    if (collectText.isSelected())
                        orderOperator.toggleStore(false, chopDetail.getProductId());
                    else
                        orderOperator.toggleStore(true, chopDetail.getProductId());
                }
            } else if (v.getId() == R.id.tv_contact) {
                if (chopDetail != null) {
                    // A second login check is made here, and it gates opening the contact screen.
                    if (DialogHelper.checkLoginOrPrompt(this)) {
                        KFLoginActivity.launch(this, "FROM_CHOP_DETAIL", chopDetail);
                    }
                }
            } else if (v.getId() == R.id.iv_buycar_gray || v.getId() == R.id.iv_buycar_white) {
                // The cart index is saved before opening the main activity, so the index is
                // already stored when it starts.
                userSession.setShoppingCarIndex(this, 1);
                AppUtils.startMainActivity(this, 2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the evaluation screen (request 200) locks the change
        // button with the finish label.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                changeButton.setText(getString(R.string.finish));
                changeButton.setEnabled(false);
            }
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
        // The image banner auto-scrolls only when there is more than one image. On the first start
        // chopDetail is still null, so nothing happens until the screen comes back to the
        // foreground.
        if (controller != null) {
            if (chopDetail != null) {
                if(chopDetail.getImageInfoList() != null && chopDetail.getImageInfoList().size() > 1){
                    controller.getTitleBar().startAutoScroll();
                }
            }
        }
    }
}
