/*
 * Shows one component purchase request with its quotes listed below it. When opened for a
 * published entry, it shows buttons to call, message, collect or quote instead of the bid button.
 * A banner and a details panel sit as headers above a single-page list driven by
 * BidListController. Each onStart asks bidDataSource for the details and, through
 * listHelper.refresh, for the quote list. Answers arrive as ComponentEvent objects in
 * onStoreChanged, which fills the header through bindDetails and the list through showBidList. The
 * details field starts as the optional intent parcelable and is replaced by each fresh details
 * event, and the click handlers act only when it is non-null.
 */
package com.garnevex.chop.ui.home.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.helpdesk.KFLoginActivity;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentWantBuy;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.base.BaseRefreshFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.area.AreaDao;
import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.ComponentBidPresenter;
import app.chop.helper.BannerView;
import app.chop.helper.SessionResolver;
import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.ContactUtil;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComponentWantBuyDetailActivity extends BaseRefreshFluxActivity implements View.OnClickListener {

    /**
     * INTENT_TYPE value that switches to the published-entry layout, which hides the bid button
     * and changes which texts bindDetails shows.
     */
    public static final int TYPE_PUBLISH = 3;
    private TextView bidInfoView;
    /**
     * Banner pager heading the list; bindDetails gives it the product images, and onStop and
     * onDestroy stop and release it.
     */
    BannerView loader;
    /**
     * Holds the list adapter and is also the store that getStore returns.
     */
    private ComponentBidPresenter listAdapter;
    private BidListController listHelper;
    private long productId;
    private TextView userNameView;
    private TextView locationView;
    private TextView infoView;
    private TextView deadlineView;
    private TextView bidTitleView;
    private TextView noBidView;
    /**
     * Sends the details, quote list and collect requests, built on the activity's dispatcher.
     */
    private DeliverySender bidDataSource;
    private List<ComponentWantBuy> bidList;
    private ComponentDetails details;
    private ImageView avatarView;
    private TextView bidButton;
    private int type;


    /**
     * Used only to carry share data into ShareUtils; the product id and share link are written
     * into it just before each share dialog.
     */
    private ChopSearchFilter shareHelper;
    /**
     * Found only in the published layout; the collect click and the store and cancel-store events
     * read or set its selected state.
     */
    private View collectView;

    public static void start(Context context, long id) {
        context.startActivity(new Intent(context, ComponentWantBuyDetailActivity.class).putExtra("INTENT_PRODUCT_ID", id));
    }

    public static void startForPublish(Context context, long id) {
        context.startActivity(new Intent(context, ComponentWantBuyDetailActivity.class)
                .putExtra("INTENT_PRODUCT_ID", id).putExtra("INTENT_TYPE", TYPE_PUBLISH));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_wantbuy_detail);

        // The id comes from INTENT_PRODUCT_ID, or else from the parcelable's product id. With
        // neither, the screen closes before any helper or view is built, so listHelper stays null,
        // which onStart checks.
        productId = getIntent().getLongExtra("INTENT_PRODUCT_ID", 0);
        details = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        type = getIntent().getIntExtra("INTENT_TYPE", 0);
        if (productId <= 0 && details == null) {
            ToastUtil.showToastRes(this, R.string.product_not_exist_error);
            finish();
        } else {

            if (details != null && productId == 0)
                productId = details.getProductId();

            bidDataSource = new DeliverySender(dispatcher);
            listAdapter = new ComponentBidPresenter(this, type);
            listHelper = new BidListController(this, true);
            initViews();
        }
    }

    private void initViews() {
        TopTitleView titleView = findView(R.id.topTitleView);
        titleView.setTitle(R.string.want_buy_detail);
        titleView.setTopTitleViewClickListener(this);
        titleView.setVisibility(View.VISIBLE);

        // Built before the header list is assembled, because its banner view is added as the first
        // header.
        loader = new BannerView(this);
        loader.initHomeBanner();

        shareHelper = new ChopSearchFilter();
        shareHelper.setMaxPrice(2);
        shareHelper.setMinCount(1);

        // header view for banner and details
        View header = View.inflate(this, R.layout.header_component_want_by_detail, null);
        avatarView = (ImageView) header.findViewById(R.id.iv_icon);
        userNameView = (TextView) header.findViewById(R.id.tv_user_name);
        locationView = (TextView) header.findViewById(R.id.tv_location);
        infoView = (TextView) header.findViewById(R.id.tv_info);
        deadlineView = (TextView) header.findViewById(R.id.tv_deadline);
        bidTitleView = (TextView) header.findViewById(R.id.tv_bid_title);
        bidInfoView = (TextView) header.findViewById(R.id.tv_bid_info);
        noBidView = (TextView) header.findViewById(R.id.tv_no_bid);


        // buttons
        bidButton = (TextView) findViewById(R.id.btn_bid);
        bidButton.setVisibility(View.VISIBLE);
        bidButton.setText(getString(R.string.I_want_bid));
        bidButton.setOnClickListener(this);

        // Published entries swap the bid button for the ll_publish action row, and the empty-list
        // text reads as no messages instead of no quotes.
        if (type == TYPE_PUBLISH) {
            View mView = findView(R.id.ll_publish);
            bidButton.setVisibility(View.GONE);
            mView.setVisibility(View.VISIBLE);

            findViewAndSetListener(R.id.tv_contact_tel, this);
            findViewAndSetListener(R.id.tv_collect, this);
            findViewAndSetListener(R.id.tv_contact, this);
            findViewAndSetListener(R.id.tv_offer_price, this);
            collectView = findView(R.id.tv_collect);
            noBidView.setText(R.string.no_messages);
        }

        // list view
        View contentView = findViewById(R.id.ll_refresh);

        listHelper.bindView(contentView);
        // Pull-to-refresh and pull-to-load are both off, so the list is filled only by the refresh
        // in onStart.
        listHelper.setPullEnabled(false);
        // 设置是否可以下拉刷新
        listHelper.setPullLayoutEnabled(false);
        listHelper.addHeaderView(loader.getBannerView());
        listHelper.addHeaderView(header);
        listHelper.setAdapter(listAdapter.ensureAdapter());
        listHelper.setPullLoadEnabled(false);
    }

    private void bindDetails(ComponentDetails product) {
        // With no images, one placeholder drawn from the app's own drawables is stored into the
        // product, so the banner always gets at least one image and later binds reuse it.
        if (product.getImageInfoList() == null || product.getImageInfoList().size() == 0) {

            ArrayList<ImageInfo> images = new ArrayList<>();
            ImageInfo imageInfo = new ImageInfo();

            imageInfo.setImageUrl("android.resource://" + this.getPackageName() + "/drawable/default_loading");
            imageInfo.setSmallUrl("android.resource://" + this.getPackageName() + "/drawable/default_loading_small");

            images.add(imageInfo);

            product.setImageInfoList(images);
        }
        loader.setImagesWithTimer(product.getImageInfoList());

        ImageLoader.loadWithPortraitFallback(this, avatarView, product.getAvatar());
        // header;
        bidTitleView.setText(product.getName());
        // Published entries show the phone number; others show the contact user.
        userNameView.setText(type == TYPE_PUBLISH ? product.getPhone() : product.getContactUser());
        String cityStr = AreaDao.getFullNameByCode(this, product.getCounty());
        // The county code resolves to a full area name; an empty result falls back to the raw
        // address.
        locationView.setText(TextUtils.isEmpty(cityStr)?product.getAddress():cityStr);
        infoView.setText(product.getInfo());
        // Defaults to a dash. A published entry with a positive added time shows it as a publish
        // time; the value is seconds, so it is multiplied by 1000 for Date. Otherwise a deadline
        // is shown unless Date.getYear, which counts from 1900, gives 70, meaning a date in 1970
        // such as epoch time zero.
        String deadline = "--";
        if (type == TYPE_PUBLISH && product.getDateAdded() > 0) {
            deadline = getString(R.string.publish_time_format, DateTimeUtil.formatMinuteDateTime(new Date(product.getDateAdded() * 1000L)));
        } else if(product.getDeadLine().getYear() != 70){
            deadline = getString(R.string.deadline) + DateTimeUtil.formatMinuteDateTime(product.getDeadLine());
        }
        deadlineView.setText(deadline);

        // Hides rl_publish when the logged-in user is the one who posted this entry.
        if (UserSession.getUserIdAsInt(SessionResolver.getSession(this)) == product.getUid()) {
            findViewById(R.id.rl_publish).setVisibility(View.GONE);
        }

        // Both modes show the count from getMessage; only the format string differs.
        bidInfoView.setText(getString(type == TYPE_PUBLISH ? R.string.message_with_num : R.string.bidInfo_with_num, product.getMessage()));
    }

    private void showBidList(List<ComponentWantBuy> list, int page) {
        if (list != null && list.size() > 0) {
            noBidView.setVisibility(View.GONE);
            if (page == 1)
                listAdapter.ensureAdapter().replaceItems(list);
            else
                listAdapter.ensureAdapter().addItems(list);
        } else if (listAdapter.ensureAdapter().getCount() < 1) {
            noBidView.setVisibility(View.VISIBLE);
            listHelper.showEmpty();
        }
        // Success is reported even for a null list, with a count of 0.
        listHelper.onLoadSuccess(list == null ? 0 : list.size(), false, System.currentTimeMillis());
    }

    @Override
    public RefreshDelegate getRefreshDelegate() {
        return listHelper;
    }

    @Override
    public void onStoreChanged(Object event) {

        // The event's type string picks the action: details, quote list, or the outcome of a
        // collect or uncollect request.
        if (event instanceof ComponentBidPresenter.ComponentEvent) {
            ComponentBidPresenter.ComponentEvent componentEvent = (ComponentBidPresenter.ComponentEvent) event;
            if ("TYPE_COMPONENT_BID_DETAILS".equals(componentEvent.getType())) {
                if (componentEvent.getDetails() != null) {
                    details = componentEvent.getDetails();
                    bindDetails(details);
                } else {
                    ToastUtil.showToast(this, TextUtils.isEmpty(componentEvent.getCategory()) ? getString(R.string.common_load_fail) : componentEvent.getCategory());
                }
            } else if ("TYPE_COMPONENT_BID_LIST".equals(componentEvent.getType())) {
                if (componentEvent.getBids() != null) {
                    bidList = componentEvent.getBids();
                    // The event's getSortType value serves as the page number, so 1 replaces the
                    // rows and anything else appends.
                    showBidList(bidList, componentEvent.getSortType());
                } else {
                    ToastUtil.showToast(this, TextUtils.isEmpty(componentEvent.getCategory()) ? getString(R.string.common_load_fail) : componentEvent.getCategory());
                }
            } else if ("TYPE_STORE".equals(componentEvent.getType())) {
                // The collect button's state changes only on these confirmations, not on the tap
                // itself.
                collectView.setSelected(true);
            }else if ("TYPE_CANCEL_STORE".equals(componentEvent.getType())) {
                collectView.setSelected(false);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads both details and quotes, so coming back from the quote or publish
        // screens shows current data.
        if (listHelper != null) {
            bidDataSource.componentBidDetails(productId);
            listHelper.refresh(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loader != null) {
            loader.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loader != null) {
            loader.release();
        }
    }

    @Override
    public BasePresenter getStore() {
        return listAdapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.tv_collect:
                // Sends the opposite of the button's current selected state, and only when logged
                // in, not double-tapped and with details loaded.
                if (DialogHelper.checkLoginOrPrompt(this)
                        && !AppUtils.isDoubleClick() && details != null)
                    bidDataSource.toggleStore(v.isSelected() ? false : true, details.getProductId());
                break;
            case R.id.tv_contact:
                if (DialogHelper.checkLoginOrPrompt(this) && details != null) {
                    details.setSourceUi("FROM_PUBLISH_COMPONENT_DETAIL");
                    KFLoginActivity.launch(this, "FROM_PUBLISH_COMPONENT_DETAIL", details);
                }
                break;
            case R.id.tv_contact_tel:
                // Offline shows a network dialog. Online, the number is dialled only when the user
                // is logged in, details are loaded and the service number is non-empty; every
                // other case shows the no-phone toast.
                if (!ToastUtil.isNetworkConnected(this))
                    DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
                else if (DialogHelper.checkLoginOrPrompt(this) && details != null && !TextUtils.isEmpty(details.getServiceTel())) {
                    ContactUtil.callPhone(this, details.getServiceTel());
                } else {
                    ToastUtil.showToast(this, getString(R.string.none_phone_number));
                }
                break;
            case R.id.tv_offer_price:
                if (DialogHelper.checkLoginOrPrompt(this) && details != null)
                    ActivityIntents.startActivityWithParcelableNoResult(this, ComponentPriceActivity.class, details);
                break;
            case R.id.btn_bid:
                if (DialogHelper.checkLoginOrPrompt(this) && details != null) {
                    // Bidding needs getHasStore to be 1; the publish screen is then opened with 1
                    // as its third argument, and otherwise a tip dialog explains that a store is
                    // needed.
                    if (details.getHasStore() == 1) {
                        PublishComponentSupplyActivity.start(this, details, 1);
                    } else {
                        DialogHelper.showMessageNoCancel(this, getString(R.string.no_component_store_tip));
                    }
                }
                break;
            case R.id.tv_right:
                if (details != null && shareHelper != null) {
                    String msg = details.getShareInfo();
                    String imageUrl = details.getShareUrl();
                    if (!AppUtils.isDoubleClick()) {
                        // Sharing needs both the share text and the image URL; if either is empty,
                        // a share error is shown and nothing else happens.
                        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(imageUrl)) {
                            ToastUtil.showToastRes(this, R.string.share_error);
                            return;
                        }

                        shareHelper.setMaxCount((int) details.getProductId()); // 商品编号
                        shareHelper.setUnit(details.getShareUrl()); // 分享链接
                        ShareUtils.showShareDialog(this, details.getShareTitle(), msg, imageUrl, details.getShareImgUrl(), shareHelper);
                    }
                }
            default:
                break;
        }
    }

    private class BidListController extends ListPagedDelegate {
        public BidListController(Activity activity, boolean manuallyDeterminateLoadMore) {
            super(activity, manuallyDeterminateLoadMore);
        }

        @Override
        protected boolean fetchPage(ListPageLoad load) {
            // Quotes are requested only while the view is still bound; the result arrives later as
            // a list event.
            if (!isViewUnbound())
                bidDataSource.componentBidList(productId, load);
            return true;
        }

        @Override
        public boolean canLoadMore() {
            return false;
        }

        @Override
        protected boolean isListEmpty() {
            // Never empty: the request's details head the list, with or without quotes under them.
            return false;
        }
    }
}
