/*
 * Shows one waste-material listing: it loads the detail through DetailStore, fills the page when
 * the store reports back, and turns the taps on the page into calls to the store or to
 * DeliverySender. onCreate builds the store and the views. onStart reads the launching intent and
 * asks the store to load, so the intent is read again on each start. Results come back through
 * onStoreChanged: a details event feeds showDetails, which sets prices, labels, the order button's
 * state and an optional countdown. Later events open the bid or order screen, or flip the collect
 * button. Most fields are view references, plus the loaded WasteDetails that onClick reads.
 */
package com.garnevex.chop.ui.home.waste;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.scrollview.ObservableScrollView;
import com.garnevex.chop.ui.widget.scrollview.ScrollTitleHelper;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.DetailStore;

import app.util.AppUtils;
import app.util.ActivityIntents;
import app.util.ContactUtil;
import app.util.CountdownHelper;
import app.util.DialogHelper;
import app.util.NumberUtils;
import app.util.SpanUtils;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import rx.Observer;
import rx.Subscription;

import app.chop.helper.SessionResolver;

import java.util.Date;

public class WasteBidDetailsActivity extends BaseFluxActivity implements View.OnClickListener {

    /**
     * Passed as the second argument of every detailStore.loadDetail call in readIntent.
     */
    public static final int BID_TYPE = 0x2;

    private ScrollTitleHelper scrollHelper;
    private ObservableScrollView scrollView;

    /**
     * Set to true only when the activity was opened with an ActivitiesListInfo and a boolean extra
     * that is true. It switches showDetails between the activity time window and the plain bidding
     * time.
     */
    private Boolean isActivity = false;
    /**
     * Non-null only when the launching intent carried an ActivitiesListInfo. When set, it is
     * forwarded to WasteBidPriceActivity, and it lets an order go ahead on a non-trading day.
     */
    private ActivitiesListInfo activityInfo;

    private RelativeLayout rlLeastNum;
    private RelativeLayout rlBidTime;
    private RelativeLayout rlLookTime;

    private TextView tvDescribe;
    private TextView tvPrice;
    private TextView tvDetails;
    private TextView tvAddress;
    private TextView tvStoreNum;
    private TextView tvUpdateTime;
    private TextView tvShopName;
    private TextView tvTelPerson;
    private TextView tvContact;
    private TextView tvOrigin;
    private TextView tvSpecifications;
    private TextView tvUnderShelf;
    private TextView tvMakeOrder;
    private TextView tvDeliveryMethod;
    private TextView tvDelivery;
    private TextView tvTimeBid;
    private TextView tvLookGoods;
    private TextView tvTimeType;
    private TextView tvBidInfo;

    private RelativeLayout rlBottom;
    private RelativeLayout rlDeliveryMethod;

    /**
     * Sends the permission check and the collect toggle from onClick, built on the base class's
     * dispatcher.
     */
    private DeliverySender bidPresenter;
    /**
     * The last detail delivered by the store, or null until the first details event arrives. Every
     * click handler that needs listing data checks it for null first.
     */
    private WasteDetails wasteDetails;
    private long productId;
    /**
     * String from the "contant_type" extra, passed to loadDetail as a long when present.
     */
    private String contactType;
    private TextView tvLeastNum;
    private TextView tvTelPhone;
    private LinearLayout llOrder;
    private TextView tvHighPrice;
    private RelativeLayout rlHighPrice;
    private ImageView ivRight;
    private RelativeLayout rlLoading;
    private LinearLayout llMain;
    DetailStore detailStore;
    /**
     * Becomes true the first time showDetails gets a non-null detail. Until then a tap on order
     * for a sale way of "2" shows a busy toast instead of the permission check.
     */
    private boolean detailsLoaded = false;

    /**
     * Holds the running countdown so that it can be replaced by a later showDetails call and
     * cancelled in onDestroy.
     */
    private Subscription countDownTask;

    private TextView tvCountDown;
    private PreferenceStore session;
    private TextView tvCollect;
    /**
     * Stays 0 when no user is logged in. The owner check in showDetails requires it to be
     * non-zero.
     */
    private int userId;

    /**
     * The store must exist before initViews, because initViews adds the store's image view to the
     * layout. The views must exist before onStart's readIntent writes to tvCollect.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wast_details_avtivity);
        session = SessionResolver.getSession(this);
        setStatusBarTinted(true);
        bidPresenter = new DeliverySender(dispatcher);
        detailStore = new DetailStore(this);
        // Shows the network-error dialog but does not return, so view setup still runs behind it.
        checkNetwork();
        initViews();
    }

    private void checkNetwork() {
        if (!ToastUtil.isNetworkAvailable(this)) {
            DialogHelper.showNetworkErrorFinish(this);
        }
    }

    /**
     * Picks the product id and the third load argument from whichever extra the intent carries,
     * checked in this order: a WasteDetails parcel, then an ActivitiesListInfo parcel, then a
     * non-empty "contant_type" string. Otherwise it loads with only "INTENT_PRODUCT_ID". Every
     * path starts one detailStore.loadDetail call, and the result arrives later through
     * onStoreChanged.
     */
    private void readIntent() {
        if (UserSession.isLoggedIn(session)) {
            // The stored user id is a string, and Integer.valueOf throws NumberFormatException if
            // it is not numeric.
            userId = Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(this)));
        }
        if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof WasteDetails) {
            WasteDetails details = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (details != null) {
                productId = details.getProductId();
                detailStore.loadDetail(productId, BID_TYPE, 0);
                // Sets the collect button from the passed-in parcel at once, before the load
                // finishes. showDetails sets it again from the server's copy.
                tvCollect.setSelected(details.getIsCollect() == 1);
                tvCollect.setText(details.getIsCollect() == 1 ? R.string.collected : R.string.collect);
            }
        } else if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof ActivitiesListInfo) {
            activityInfo = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (activityInfo != null) {
                // isActivity changes only when the boolean extra is present, so a missing extra
                // keeps its earlier value.
                if (getIntent().hasExtra("INTENT_TYPE_BOOLEAN")) {
                    isActivity = getIntent().getBooleanExtra("INTENT_TYPE_BOOLEAN", false);
                }
                detailStore.loadDetail(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0), BID_TYPE, 0);

            }
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("contant_type"))) {
            contactType = getIntent().getStringExtra("contant_type");
            // Long.valueOf throws NumberFormatException if the string is not a decimal number. The
            // other paths pass 0 here.
            detailStore.loadDetail(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0), BID_TYPE, Long.valueOf(contactType));
        } else {
            detailStore.loadDetail(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0), BID_TYPE, 0);
        }
    }

    /**
     * Caches every view that showDetails and onClick write to. The back, more, ask and order views
     * get this activity as their click listener.
     */
    private void initViews() {
        scrollView = (ObservableScrollView) findViewById(R.id.sll_scrollview);
        scrollHelper = new ScrollTitleHelper(this, scrollView);

        findViewById(R.id.wd_trade_ask).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.wd_make_order).setOnClickListener(this);

        tvMakeOrder = (TextView) findView(R.id.wd_make_order);
        rlHighPrice = (RelativeLayout) findViewAndSetListener(R.id.rl_highprice, this);
        ivRight = (ImageView) findViewAndSetListener(R.id.wd_right, this);
        llMain = (LinearLayout) findViewById(R.id.ll_main);
        // The image area is created and owned by DetailStore. This activity only attaches it to
        // ll_main, and later starts, stops and releases it through getImageManager().
        View content = detailStore.getImageView();
        llMain.addView(content);
        rlBottom = (RelativeLayout) findView(R.id.rl_bottom);
        llOrder = (LinearLayout) findViewById(R.id.rl_order);
        tvDescribe = (TextView) findViewById(R.id.cd_descirbe);
        tvPrice = (TextView) findViewById(R.id.wd_price);
        tvBidInfo = (TextView) findViewById(R.id.wd_bidinfo);
        tvDetails = (TextView) findViewById(R.id.wd_details);
        tvAddress = (TextView) findViewById(R.id.wd_address);
        tvStoreNum = (TextView) findViewById(R.id.wd_store_num);
        tvUpdateTime = (TextView) findViewById(R.id.wd_update_time);
        tvShopName = (TextView) findViewById(R.id.wd_shop_name);
        tvTelPerson = (TextView) findViewById(R.id.wd_telperson);
        tvTelPhone = (TextView) findViewById(R.id.wd_tel_phonenum);
        tvHighPrice = (TextView) findViewById(R.id.high_price);
        rlLoading = (RelativeLayout) findViewById(R.id.rl_loding);
        tvLeastNum = (TextView) findViewById(R.id.tv_least_num);
        tvCollect = (TextView) findViewAndSetListener(R.id.tv_collect, this);
        tvContact = (TextView) findViewAndSetListener(R.id.tv_contact, this);
        tvOrigin = (TextView) findView(R.id.tv_origin);
        tvSpecifications = (TextView) findView(R.id.tv_specifications);
        tvUnderShelf = (TextView) findViewById(R.id.tv_under_shelf);
        tvDeliveryMethod = (TextView) findView(R.id.tv_delivery_method);
        rlDeliveryMethod = (RelativeLayout) findView(R.id.rl_delivery_method);
        rlLeastNum = (RelativeLayout) findView(R.id.rl_least_num);
        tvTimeBid = (TextView) findView(R.id.tv_time_bid);
        tvLookGoods = (TextView) findView(R.id.tv_look_goods);
        tvTimeType = (TextView) findView(R.id.tv_time_type);
        rlBidTime = (RelativeLayout) findView(R.id.rl_bid_time);
        rlLookTime = (RelativeLayout) findView(R.id.rl_look_time);
        tvDelivery = (TextView) findView(R.id.tv_delivery);

        findViewById(R.id.ib_share).setOnClickListener(this);
        findViewById(R.id.iv_buycar_gray).setOnClickListener(this);
        findViewById(R.id.iv_buycar_white).setOnClickListener(this);
        findViewById(R.id.iv_more_white).setOnClickListener(this);

        tvCountDown = (TextView) findView(R.id.tv_countDownTime);

    }

    /**
     * Receives the answer from WasteBidListActivity, which onClick starts with request code 6. The
     * returned RESULT_CONTENT replaces the shown price, after the price sign.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 6) {
            if (data != null) {
                String content = data.getStringExtra("RESULT_CONTENT");
                tvPrice.setText(getString(R.string.price_sign) + content);
            }
        }
    }

    /**
     * Handles the store's four event types and ignores any other value. Details events rebuild the
     * page, and a success event opens the next screen for the loaded sale way. The store and
     * cancel-store events set the collect button, which is the state onClick reads to decide the
     * next toggle.
     */
    @Override
    public void onStoreChanged(Object value) {
        if (value instanceof DetailStore.StoreEvent) {
            DetailStore.StoreEvent event = (DetailStore.StoreEvent) value;
            if ("TYPE_WASTE_DETAILS" == event.getType()) {
                wasteDetails = event.getDetails();
                showDetails(wasteDetails);
            } else if ("TYPE_SUCCESS".equals(event.getType())) {
                if (wasteDetails != null) {
                    String saleWay = wasteDetails.getSaleWay();
                    if (saleWay != null) {
                        if (saleWay.equals(String.valueOf(2))) {
                            if (activityInfo != null) {
                                Intent intent = new Intent(this, WasteBidPriceActivity.class);
                                intent.putExtra("INTENT_TYPE_PAR", wasteDetails);
                                intent.putExtra("activities_info", activityInfo);
                                startActivity(intent);
                            } else {
                                ActivityIntents.startActivityWithParcelableNoResult(WasteBidDetailsActivity.this, WasteBidPriceActivity.class,
                                        wasteDetails);
                            }
                        } else if (saleWay.equals(String.valueOf(0))) {
                            ActivityIntents.startActivityWithParcelableNoResult(WasteBidDetailsActivity.this,
                                    WasteMakeOrderActivity.class, wasteDetails);
                        }
                    }
                }
            } else if ("TYPE_STORE".equals(event.getType())) {
                // Only the label and the selected flag change here. The next tap on tv_collect
                // reads isSelected() to choose between adding and removing.
                tvCollect.setText(R.string.collected);
                tvCollect.setSelected(true);
            } else if ("TYPE_CANCEL_STORE".equals(event.getType())) {
                tvCollect.setText(R.string.collect);
                tvCollect.setSelected(false);
            }

        }
    }

    /**
     * Fills the page in order: the block for the sale way, then shared text fields, then the owner
     * and shelf checks, and last the countdown. Later steps can overwrite the order button's text
     * and state set by earlier ones. The countdown block runs last, so its disable wins. A null
     * argument leaves the page, and its loading overlay, as they are.
     */
    public void showDetails(WasteDetails details) {
        if (details != null) {
            // Set before any view work, so a tap on order is accepted as soon as one detail has
            // arrived.
            detailsLoaded = true;
            rlLoading.setVisibility(View.GONE);
            scrollHelper.setTitle(getString(R.string.waste_detail));
            String saleWay = details.getSaleWay();
            if (!TextUtils.isEmpty(details.getTitle())) {
                tvDescribe.setText(details.getTitle());
            }
            // Sale way "2" hides the least-quantity row, labels the button as an offer, and shows
            // the bid time row. Every other sale way takes the buy-now branch below.
            if (saleWay.equals(String.valueOf(2))) {
                rlLeastNum.setVisibility(View.GONE);
                tvMakeOrder.setText(R.string.offer_price);
                rlBidTime.setVisibility(View.VISIBLE);
                // Activity mode builds the time text from the detail's start and end timestamps,
                // rather than from the server's bidding-time string.
                if (isActivity) {
                    tvTimeType.setText(R.string.time_activity);
                    if (activityInfo != null) {
                        String startTime = null;
                        String endTime = null;
                        if (details.getBidTimeStart() != 0) {
                            // Start and end are in seconds, so the 1000L factor makes milliseconds
                            // for Date. A value of 0 is treated as unset, and the text is left
                            // null.
                            startTime = DateTimeUtil.formatMinuteDateTime(new Date(details.getBidTimeStart() * 1000L));
                        }
                        if (details.getBidTimeEnd() != 0) {
                            endTime = DateTimeUtil.formatMinuteDateTime(new Date(details.getBidTimeEnd() * 1000L));
                        }
                        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
                            tvTimeBid.setText(startTime + "~" + endTime);
                        } else if (!TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
                            tvTimeBid.setText(startTime + "~--");
                        }
                        // The button state follows the first matching case. Start after the server
                        // time means not open yet, so it is disabled. An end at or before the
                        // start means enabled with no end check. An end before the server time
                        // means ended and disabled. For example, start=100, end=200 and server=150
                        // skip the first three cases and reach the last one.
                        int serverTime = details.getServiceCurrentTime();
                        if (details.getBidTimeStart() > serverTime) {
                            disableOrderButton();
                        } else if (details.getBidTimeEnd() <= details.getBidTimeStart()) {
                            tvMakeOrder.setEnabled(true);
                            tvMakeOrder.setBackgroundColor(getResources().getColor(R.color.main_title_bg));
                        } else if (details.getBidTimeEnd() < serverTime) {
                            tvMakeOrder.setText(R.string.activity_end);
                            disableOrderButton();
                        } else {
                            // In the open case, a sold-out or off-shelf listing swaps the order
                            // bar for a disabled status label. The order button itself is still
                            // enabled afterwards.
                            if (details.getSoldOut() == 1) {
                                llOrder.setVisibility(View.GONE);
                                tvUnderShelf.setVisibility(View.VISIBLE);
                                tvUnderShelf.setText(getString(R.string.details_sold_out));
                                tvUnderShelf.setEnabled(false);
                            } else if (details.getBidStatus() != 1) {
                                llOrder.setVisibility(View.GONE);
                                tvUnderShelf.setVisibility(View.VISIBLE);
                                tvUnderShelf.setText(getString(R.string.under_shelf));
                                tvUnderShelf.setEnabled(false);
                            }
                            tvMakeOrder.setEnabled(true);
                            tvMakeOrder.setBackgroundColor(getResources().getColor(R.color.main_title_bg));
                        }
                    }
                } else {
                    // Outside activities, the bidding flag decides the button: 2 disables it with
                    // the bid-ended text, 1 disables it and keeps the label, and any other value
                    // enables it.
                    if (details.getIsBidding() != 0 && details.getIsBidding() == 2) {
                        tvMakeOrder.setText(R.string.bid_end);
                        disableOrderButton();

                    } else if (details.getIsBidding() != 0 && details.getIsBidding() == 1) {
                        disableOrderButton();
                    } else {
                        tvMakeOrder.setEnabled(true);
                        tvMakeOrder.setBackgroundColor(getResources().getColor(R.color.main_title_bg));
                    }
                }
                // Delivery way 2 also reveals the look-time row, for this sale way only.
                if (details.getDeliveryWay() == 2) {
                    rlLookTime.setVisibility(View.VISIBLE);
                }
                // With no price, the text shows the no-price string and the highest-price row's
                // text is hidden.
                if (!TextUtils.isEmpty(details.getPrice())) {
                    tvPrice.setText(getString(R.string.price_sign) + details.getPrice() + getString(R.string.weight));
                } else {
                    tvPrice.setText(getString(R.string.none_price));
                    tvHighPrice.setVisibility(View.GONE);
                }
            } else {
                // For every sale way other than "2", the button reads buy now, and the
                // highest-price row is disabled with its text and arrow hidden.
                tvMakeOrder.setText(R.string.buy_now);
                rlHighPrice.setEnabled(false);
                tvHighPrice.setVisibility(View.GONE);
                ivRight.setVisibility(View.GONE);
                rlLeastNum.setVisibility(View.VISIBLE);
                // trimTrailingZeros is applied to the quota before the unit is appended, and the
                // same is done for the stored amount below.
                tvLeastNum.setText(NumberUtils.trimTrailingZeros(details.getBuyerQuota()) + "吨");
                if (saleWay.equals(String.valueOf(0))) {
                    if (!TextUtils.isEmpty(details.getPrice())) {
                        tvPrice.setText(getString(R.string.price_sign) + details.getPrice() + getString(R.string.weight));
                    }
                } else if (saleWay.equals(String.valueOf(3))) {
                    // Sale way "3" shows a price only when both the contract price and the premium
                    // discount are non-empty. Otherwise the price view keeps its earlier text.
                    if (!TextUtils.isEmpty(details.getContractPrice()) && !TextUtils.isEmpty(details.getPremiumDiscount())) {
                        tvPrice.setText(details.getContractPrice() + "+升贴水￥" + details.getPremiumDiscount() + "元/吨");
                    }

                }
            }
            // Activity mode has already written its own window into tvTimeBid, so the server's
            // bidding-time string is used only outside activities.
            if (!isActivity) {
                if (!TextUtils.isEmpty(details.getBiddingTime())) {
                    tvTimeBid.setText(details.getBiddingTime());
                } else {
                    tvTimeBid.setText(R.string.time_null);
                }
            }

            if (!TextUtils.isEmpty(details.getLookingTime())) {
                tvLookGoods.setText(details.getLookingTime());
            } else {
                tvLookGoods.setText(R.string.time_null);
            }
            if (!TextUtils.isEmpty(details.getInfo())) {
                tvDetails.setText(details.getInfo());
            }
            if (!TextUtils.isEmpty(details.getAddress())) {
                tvAddress.setText(details.getAddress());
            }
            if (details.getDeliveryWay() == 2) {
                tvDelivery.setText(R.string.waste_physical_delivery);
            } else if (details.getDeliveryWay() == 1) {
                tvDelivery.setText(R.string.waste_warehouse_delivery);
            }
            tvStoreNum.setText(NumberUtils.trimTrailingZeros(details.getAmount()) + "吨");
            if (details.getDeadLine() != null) {
                // A deadline that formats to the same text as the all_start_time resource is shown
                // as the no-deadline string instead of a date.
                if (DateTimeUtil.formatDatePattern(details.getDeadLine()).equals(getString(R.string.all_start_time))) {
                    tvUpdateTime.setText(getString(R.string.dealLimitTime_details_null));
                } else {
                    tvUpdateTime.setText(DateTimeUtil.formatDatePattern(details.getDeadLine()));
                }
            }
            if (!TextUtils.isEmpty(details.getStoreName())) {
                tvShopName.setText(details.getStoreName());
            }
            if (!TextUtils.isEmpty(details.getLinkman())) {
                tvTelPerson.setText(details.getLinkman());
            }
            if (!TextUtils.isEmpty(details.getServiceTel())) {
                tvTelPhone.setText(details.getServiceTel());
            }
            // Hides both bottom bars when the logged-in user's id matches the listing's uid and
            // the listing is on shelf and not sold out. A zero on either side never matches, so
            // guests and listings without a uid keep the bars.
            if (userId != 0 && details.getUid() != 0 && details.getUid() == userId && details.getSoldOut() != 1 && details.getBidStatus() == 1) {
                llOrder.setVisibility(View.GONE);
                rlBottom.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(details.getOrigin())) {
                findViewById(R.id.rl_origin).setVisibility(View.VISIBLE);
                tvOrigin.setText(details.getOrigin());
            }
            if (!TextUtils.isEmpty(details.getSpecifications())) {
                findViewById(R.id.rl_specifications).setVisibility(View.VISIBLE);
                tvSpecifications.setText(details.getSpecifications());
            }
            if (!TextUtils.isEmpty(details.getDeliveryMethod())) {
                rlDeliveryMethod.setVisibility(View.VISIBLE);
                tvDeliveryMethod.setText(details.getDeliveryMethod());
            }
            // Runs again outside activity mode after the sale-way block. The bid-ended case comes
            // first, so a finished bid keeps the disabled button even when the listing is also
            // sold out.
            if (!isActivity) {

                if (details.getIsBidding() != 0 && details.getIsBidding() == 2) {
                    tvMakeOrder.setText(R.string.bid_end);
                    disableOrderButton();

                } else if (details.getSoldOut() == 1) {
                    llOrder.setVisibility(View.GONE);
                    tvUnderShelf.setVisibility(View.VISIBLE);
                    tvUnderShelf.setText(getString(R.string.details_sold_out));
                    tvUnderShelf.setEnabled(false);
                } else if (details.getBidStatus() != 1) {
                    llOrder.setVisibility(View.GONE);
                    tvUnderShelf.setVisibility(View.VISIBLE);
                    tvUnderShelf.setText(getString(R.string.under_shelf));
                    tvUnderShelf.setEnabled(false);
                }
            }

            // The server's collect flag overrides the value readIntent set from the intent parcel.
            tvCollect.setSelected(details.getIsCollect() == 1);
            tvCollect.setText(details.getIsCollect() == 1 ? R.string.collected : R.string.collect);

            // The countdown row is shown for activities and for sale way "2", and hidden for every
            // other case.
            if (!isActivity && !details.getSaleWay().equals("2")) {
                tvCountDown.setVisibility(View.GONE);
            } else {
                tvCountDown.setVisibility(View.VISIBLE);
                // Seconds left until the bid end by the server's clock. For example, end=1000 and
                // server=940 give 60.
                final int second = details.getBidTimeEnd() - details.getServiceCurrentTime();
                if (details.getBidTimeStart() > details.getServiceCurrentTime()) {
                    tvCountDown.setVisibility(View.GONE);
                    disableOrderButton();
                } else if (isActivity && details.getBidTimeEnd() <= details.getBidTimeStart()) {
                    tvCountDown.setVisibility(View.GONE);
                } else if (second > 0) {
                    // 竞价倒计时
                    if (countDownTask != null && !countDownTask.isUnsubscribed()) {
                        // showDetails can run again, for example after the reload on each onStart.
                        // Cancelling the old countdown stops two timers from writing to the same
                        // text view.
                        countDownTask.unsubscribe();
                    }
                    countDownTask = CountdownHelper.countdown(second, new Observer<Object>() {

                        @Override
                        public void onNext(Object value) {
                            // Treats each emitted value as a count of seconds and redraws the
                            // label from it.
                            updateCountDown((Long) value);
                        }

                        @Override
                        public void onCompleted() {
                            // When the countdown finishes, the page is put into the same ended
                            // state as the else branch below: the row is hidden and the button is
                            // disabled with the activity-end or bid-end text.
                            tvCountDown.setText(getString(R.string.activity_already_end));
                            tvCountDown.setVisibility(View.GONE);
                            tvMakeOrder.setText(isActivity ? R.string.activity_end : R.string.bid_end);
                            disableOrderButton();
                        }

                        @Override
                        public void onError(Throwable arg0) {
                            arg0.printStackTrace();
                        }

                        // Splits the seconds into days, hours, minutes and seconds, and pads each
                        // of the last three below 10 with a leading zero. The day part is dropped
                        // when it is 0. For example, 90061 gives day=1, hour=1, minute=1 and
                        // second=1, so "1" + day is followed by "01", "01" and "01" with their
                        // unit strings.
                        void updateCountDown(Long second) {
                            long day = second / 60 / 60 / 24;
                            long hour = second / 60 / 60 % 24;
                            long mine = second / 60 % 60;
                            long seconds = second % 60;
                            StringBuilder countDownTime = new StringBuilder(getString(isActivity ? R.string.activity_count_down_time
                                    : R.string.bid_count_down_time));
                            countDownTime.append((day > 0 ? day + getString(R.string.day) : ""))
                                    .append(hour < 10 ? "0" + hour : "" + hour)
                                    .append(getString(R.string.hours))
                                    .append(mine < 10 ? "0" + mine : "" + mine)
                                    .append(getString(R.string.minutes))
                                    .append(seconds < 10 ? "0" + seconds : "" + seconds)
                                    .append(getString(R.string.seconds));
                            // Colours the characters from index 9 to the end of the built string
                            // with the title colour. The prefix before that index keeps the
                            // default colour.
                            tvCountDown.setText(SpanUtils.foregroundSpanInclusive(countDownTime.toString(),
                                    getResources().getColor(R.color.main_title_bg), 9, countDownTime.length()));
                        }
                    });
                } else {
                    // The end time has already passed (second ≤ 0), so no timer starts and the
                    // ended state is applied at once.
                    tvCountDown.setText(getString(R.string.activity_already_end));
                    tvCountDown.setVisibility(View.GONE);
                    tvMakeOrder.setText(isActivity ? R.string.activity_end : R.string.bid_end);
                    disableOrderButton();
                }
            }
        }
    }

    /**
     * Shared by the not-started, ended and countdown-finished paths. Enabling is done inline
     * elsewhere, with the title background colour.
     */
    public void disableOrderButton() {
        tvMakeOrder.setEnabled(false);
        tvMakeOrder.setBackgroundColor(getResources().getColor(R.color.gray));
    }

    /**
     * Hands detailStore to BaseFluxActivity as this screen's store.
     */
    @Override
    public BasePresenter getStore() {
        return detailStore;
    }

    /**
     * The back, more, highest-price, share and more-menu taps work without login. Every other view
     * first needs a login and then a network check before its own branch runs.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.tv_more) {
            // Opens the store page with INTENT_TYPE 3 and the store id in a WasteStoreDetails
            // index. Integer.parseInt throws if the id is not numeric. An empty id gives a toast
            // instead.
            if (wasteDetails != null && !TextUtils.isEmpty((wasteDetails.getStoreId()))) {
                WasteStoreDetails details = new WasteStoreDetails();
                details.setIndex(Integer.parseInt(wasteDetails.getStoreId()));
                Bundle bundle = new Bundle();
                bundle.putInt("INTENT_TYPE", 3);
                bundle.putParcelable("INTENT_TYPE_PAR", details);
                ActivityIntents.startActivityWithBundleFromContext(this, StoreDetailActivity.class, bundle);
            } else {
                ToastUtil.showToast(this, getString(R.string.store_none_info));
            }
        } else if (view.getId() == R.id.wd_right || view.getId() == R.id.rl_highprice) {
            // Starts WasteBidListActivity with request code 6, which onActivityResult matches to
            // update the price.
            if (!ToastUtil.isNetworkAvailable(this)) {
                DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
            } else if (wasteDetails != null) {
                ActivityIntents.startActivityWithParcelableForResult(this, WasteBidListActivity.class, wasteDetails,
                        6);
            }
        } else if (view.getId() == R.id.ib_share) {
            if (wasteDetails != null) {
                // Both menu buttons call the same store method, with mode 1 for share and 2 for
                // the white more icon.
                detailStore.showMenu(wasteDetails, 1);
            }
        } else if (view.getId() == R.id.iv_more_white) {
            if (wasteDetails != null) {
                detailStore.showMenu(wasteDetails, 2);
            }
        } else {
            // the remaining actions require a logged-in user
            if (UserSession.isLoggedIn(session)) {
                // Logged in but offline: only the network dialog is shown, for every view in this
                // branch.
                if (!ToastUtil.isNetworkAvailable(this)) {
                    DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
                } else if (view.getId() == R.id.wd_trade_ask) {
                    if (wasteDetails != null && !TextUtils.isEmpty(wasteDetails.getServiceTel())) {
                        try {
                            ContactUtil.callPhone(this, wasteDetails.getServiceTel());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.showToast(this, getString(R.string.none_phone_number));
                    }
                } else if (view.getId() == R.id.wd_make_order) {
                    if (wasteDetails != null) {
                        String saleWay = wasteDetails.getSaleWay();
                        // The checks run in order. Sale way "3" only shows a message. A
                        // non-trading day blocks an order unless the page came from an activity.
                        // Sale way "0" then needs a delivery way other than 2 and a store id. Sale
                        // way "2" needs a loaded detail. Any other sale way does nothing.
                        if (saleWay.equals(String.valueOf(3))) {
                            DialogHelper.showMessageNoCancel(this, getString(R.string.waste_goto));
                        } else if (wasteDetails.isTradingDay() == 0 && activityInfo == null) {
                            new DialogHelper(this).showPrompt(getString(R.string.remind_not_trade_day));
                        } else if (saleWay.equals(String.valueOf(0))) {
                            if (wasteDetails.getDeliveryWay() == 2) {
                                DialogHelper.showMessageNoCancel(this, getString(R.string.waste_goto));
                            } else if (TextUtils.isEmpty(wasteDetails.getStoreId())) {
                                ToastUtil.showToastRes(this, R.string.no_store_id);
                            } else {
                                // Both allowed paths send the same permission check for the
                                // product. A later success event from the store makes
                                // onStoreChanged open the matching screen.
                                bidPresenter.checkPermissionFor(1,wasteDetails.getProductId());
                            }
                        } else if (saleWay.equals(String.valueOf(2))) {
                            if (!detailsLoaded) {
                                ToastUtil.showToastRes(this, R.string.system_is_busy);
                            } else {
                                bidPresenter.checkPermissionFor(1,wasteDetails.getProductId());
                            }
                        }
                    }
                } else if (view.getId() == R.id.tv_collect) {
                    if (wasteDetails != null) {
                        // The current selection picks the direction: a selected button asks to
                        // remove, an unselected one asks to add. The label changes only when the
                        // store's event comes back.
                        if (tvCollect.isSelected()) {
                            bidPresenter.toggleStore(false,wasteDetails.getProductId());
                        } else {
                            bidPresenter.toggleStore(true,wasteDetails.getProductId());
                        }
                    }
                } else if (view.getId() == R.id.tv_contact) {
                    if (wasteDetails != null && DialogHelper.checkLoginOrPrompt(this)) {
                        // Fills in the store's image URL when the detail has none, then tags the
                        // source before starting the chat login screen.
                        if (TextUtils.isEmpty(wasteDetails.getImageUrl())) {
                            wasteDetails.setImageUrl(detailStore.getImageUrl());
                        }
                        wasteDetails.setSourceUi("FROM_WASTE_DETAIL");
                        KFLoginActivity.launch(this, "FROM_WASTE_DETAIL", wasteDetails);
                    }
                } else if (view.getId() == R.id.iv_buycar_gray || view.getId() == R.id.iv_buycar_white) {
                    // Stores the cart index 3 in the session, then opens the main screen with
                    // argument 2.
                    session.setShoppingCarIndex(this, 3);
                    AppUtils.startMainActivity(this, 2);
                }
            } else {
                // Any login-only view tapped by a guest shows the login prompt instead.
                DialogHelper.promptLogin(this);
            }

        }
    }

    /**
     * Pauses the image carousel while the screen is not visible. onStart starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (detailStore != null) {
            detailStore.getImageManager().stopAutoScroll();
        }
    }

    /**
     * Releases the image manager and cancels a running countdown, so that no tick or completion
     * writes to views after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailStore != null) {
            detailStore.getImageManager().release();
        }
        if (countDownTask != null && !countDownTask.isUnsubscribed()) {
            countDownTask.unsubscribe();
        }
    }

    /**
     * readIntent runs here rather than in onCreate, so each return to the foreground sends a new
     * load. The carousel restarts only if a detail is already loaded and has more than one image.
     */
    @Override
    protected void onStart() {
        super.onStart();
        readIntent();
        if (detailStore != null && wasteDetails != null && wasteDetails.getImageInfoArrayList() != null
                && wasteDetails.getImageInfoArrayList().size() > 1) {
            detailStore.getImageManager().startAutoScroll();
        }
    }

}
