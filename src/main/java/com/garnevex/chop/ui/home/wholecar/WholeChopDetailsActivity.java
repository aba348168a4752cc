/*
 * Shows one auction item and a single action button whose label and behaviour follow the item's
 * auction status. ChopDetailPresenter loads the item by id. The id comes from the Intent's
 * ChopDetatils, or otherwise from INTENT_PRODUCT_ID. When the presenter posts a
 * TYPE_CHOP_DRTAILS_UPDATE item, onStoreChanged stores chopDetails and calls showDetails. The
 * button is gated by login and network in onClick. It then signs up through DeliverySender, opens
 * PayBondActivity, or opens WholeChopPriceActivity, and a TYPE_SIGN_UP update afterwards marks it
 * as signed up. The presenter's title bar is started, stopped and released with the activity
 * lifecycle.
 */
package com.garnevex.chop.ui.home.wholecar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.scrollview.ObservableScrollView;
import com.garnevex.chop.ui.widget.scrollview.ScrollTitleHelper;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.ChopDetailPresenter;

import app.chop.helper.SessionResolver;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.util.ActivityIntents;
import app.util.DialogHelper;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Date;

/**
 * 竞拍商品详情
 */
public class WholeChopDetailsActivity extends BaseFluxActivity implements View.OnClickListener {

	public PtrClassicFrameLayout refreshLayout;
	/**
	 * Loads the data and also supplies the header view and the image title bar used in the
	 * lifecycle methods.
	 */
	ChopDetailPresenter detailsLoader;

	private TextView describeView, priceView, highPriceView, quantityView;
	private TextView detailsView, addressView, contactView, telView;
	private TextView codeView, bidTimeView, brandView, headerView;

	private RelativeLayout loadingLayout, topLayout;
	private Button actionButton;
	private LinearLayout mainLayout;

	private DeliverySender signUpHelper;
	/**
	 * Set only in onStoreChanged; null until the first details update arrives.
	 */
	ChopDetatils chopDetails;
	private int cancelFlag;
	private PreferenceStore userStateCache;

	/**
	 * Stays 0 when no user is logged in; onActionClick skips the own-item check when it is 0.
	 */
	private int myUid;
	private ObservableScrollView scrollView;
	private ScrollTitleHelper scrollHelper;
	private PreferenceStore userState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whole_chop_details);
		// Sign-up requests from onActionClick go out through the inherited dispatcher.
		signUpHelper = new DeliverySender(dispatcher);
		detailsLoader = new ChopDetailPresenter(this, this.getIntent());
		userState = SessionResolver.getSession(this);
		// Without a network an error dialog is shown, and the views are still set up afterwards.
		checkNetwork();
		initViews();
	}

	private void checkNetwork() {
		if (!ToastUtil.isNetworkAvailable(this)) {
			DialogHelper.showNetworkErrorFinish(this);
		}
	}

	private void loadDetailsFromIntent() {
		if (UserSession.isLoggedIn(userState)) {
			// Read on each onStart, so a user who logs in while this screen is open gets myUid on
			// the next start.
			myUid = Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(this)));
		}
		// instanceof is false for a missing extra, so that case falls to the else branch and reads
		// INTENT_PRODUCT_ID, which defaults to 0.
		if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof ChopDetatils) {
			ChopDetatils chop = (ChopDetatils) getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if (chop == null) {
				finish();
			} else {
				detailsLoader.loadChopDetails(chop.getProductId(), "TYPE_CHOP_DRTAILS_UPDATE", 0);
			}
		} else {
			long productId = getIntent().getLongExtra("INTENT_PRODUCT_ID", 0);
			detailsLoader.loadChopDetails(productId, "TYPE_CHOP_DRTAILS_UPDATE", 0);
		}
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		describeView = (TextView) findViewById(R.id.cbd_descirbe);
		priceView = (TextView) findViewById(R.id.tv_price);
		detailsView = (TextView) findViewById(R.id.cbd_details);
		quantityView = (TextView) findViewById(R.id.cbd_num);
		contactView = (TextView) findViewById(R.id.cbd_telperson);
		telView = (TextView) findViewById(R.id.cbd_telnum);
		addressView = (TextView) findViewById(R.id.cbd_address);
		brandView = (TextView) findViewById(R.id.cbd_brand);
		highPriceView = (TextView) findViewById(R.id.tv_hight_price);
		actionButton = (Button) findViewById(R.id.btn_change);
		codeView = (TextView) findViewById(R.id.tv_goods_number);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
		bidTimeView = (TextView) findViewById(R.id.tv_bid_time);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		// The presenter's header view is added into the main layout before any data arrives.
		mainLayout.addView(detailsLoader.getHeaderView());
		actionButton.setOnClickListener(this);

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.common_pulltorefresh_layout);
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull refreshes only once details exist; refreshComplete is called right after
				// the load is requested.
				if (chopDetails != null) {
					detailsLoader.loadChopDetails(chopDetails.getProductId(), "TYPE_CHOP_DRTAILS_UPDATE", 0);
					refreshLayout.refreshComplete();
				}
			}
		});

		// 滚动事件
		scrollView = (ObservableScrollView) findViewById(R.id.sll_scrollview);
		// Ties the title to scrolling; showDetails sets its text once data arrive.
		scrollHelper = new ScrollTitleHelper(this, scrollView);
	}

	@Override
	public void onStoreChanged(Object type) {

		if (type instanceof ChopDetailPresenter.ActionItem) {
			final ChopDetailPresenter.ActionItem updateType = (ChopDetailPresenter.ActionItem) type;

			if ("TYPE_CHOP_DRTAILS_UPDATE".equals(updateType.getType())) {
				// Stored even when null, but only non-null details are shown.
				chopDetails = updateType.getDetails();
				if (chopDetails != null) {
					showDetails(chopDetails);
				}
			} else if ("TYPE_SIGN_UP".equals(updateType.getType())) {
				// The button changes here, but chopDetails keeps its old status until the next
				// reload.
				actionButton.setText(getString(R.string.status_signup));
				actionButton.setEnabled(false);
			}
		}

	}

	/**
	 * 显示数据
	 * 
	 */
	public void showDetails(ChopDetatils chop) {

		// The loading layout is hidden on the first details shown.
		loadingLayout.setVisibility(View.GONE);
		scrollHelper.setTitle(getString(R.string.chop_details));
		// 商品标题
		if (!TextUtils.isEmpty(chop.getTitle())) {
			describeView.setText(chop.getTitle());
		}
		highPriceView.setVisibility(View.VISIBLE);
		// 自己已出价，显示我的出价和最高价
		if (!TextUtils.isEmpty(chop.getPrice()) && !TextUtils.isEmpty(chop.getMyAuctionPrice())
		        && !chop.getMyAuctionPrice().equals("0.00")) {
			// An own bid counts only when non-empty and not the string "0.00"; for example price
			// "1200" with myAuctionPrice "0.00" goes to the next branch and shows no own bid.
			priceView.setText(getString(R.string.whole_myprice) + "\t" + getString(R.string.price_sign)
			        + chop.getMyAuctionPrice());
			highPriceView.setText(getString(R.string.whole_highest_price) + "\t" + getString(R.string.price_sign)
			        + chop.getPrice() + ")");

		} else if (!TextUtils.isEmpty(chop.getPrice())
		        && (TextUtils.isEmpty(chop.getMyAuctionPrice()) || chop.getMyAuctionPrice().equals("0.00"))) {// 有人出价，自己未出价
			priceView.setText(getString(R.string.whole_myprice) + "无");
			highPriceView.setText(getString(R.string.whole_highest_price) + "\t" + getString(R.string.price_sign)
			        + chop.getPrice() + ")");
		} else if (TextUtils.isEmpty(chop.getPrice())) {// 暂无人出价
			// With no price at all, only the no-bid text is shown and the highest-price line is
			// hidden.
			priceView.setText(getString(R.string.whole_none_price));
			highPriceView.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(chop.getCode())) {
			codeView.setText(chop.getCode());
		}
		if (!TextUtils.isEmpty(chop.getInfo())) {
			detailsView.setText(chop.getInfo());
		}
		// 地址
		if (!TextUtils.isEmpty(chop.getCity())) {
			addressView.setText(chop.getCity());
		}
		// 品牌车型
		if (!TextUtils.isEmpty(chop.getBrandName()) && !TextUtils.isEmpty(chop.getModelName())) {
			brandView.setText(chop.getBrandName() + chop.getModelName());
		}
		// 竞拍截止时间
		if (chop.getDeadLine() != 0) {
			// The deadline is multiplied by 1000L to get milliseconds, so 90 becomes 90000; the
			// long factor makes the product long arithmetic.
			String countDown = DateTimeUtil.formatChineseDateTime(new Date(chop.getDeadLine() * 1000L));
			bidTimeView.setText(getString(R.string.whole_bid_endtime) + countDown);
		}
		cancelFlag = chop.getIsCancel();

		// Status 0 leaves the button as it was.
		int currentRound = chop.getAuctionStatus();
		if (currentRound != 0) {
			actionButton.setVisibility(View.VISIBLE);
			updateActionButton(currentRound);
		}
		// Concatenating with "" turns the quantity into text for setText.
		quantityView.setText("" + chop.getQuantity());
		contactView.setText(chop.getLinkMan());
		telView.setText(chop.getServiceTel());

	}

	@Override
	public BasePresenter getStore() {
		return detailsLoader;
	}

	/**
	 * 根据条件设置下方按钮状态
	 */
	public void updateActionButton(int status) {
		// Only statuses 1, 5 and 6 enable the button, matching the three branches of
		// onActionClick; other values leave it unchanged.
		switch (status) {
		case 1:// 未报名
			actionButton.setText(R.string.status_nosignup);
			actionButton.setEnabled(true);
			break;
		case 2:// 竞价中
			actionButton.setText(R.string.status_biding);
			actionButton.setEnabled(false);
			break;
		case 3:// 竞价结束
			actionButton.setText(R.string.status_end_bid);
			actionButton.setEnabled(false);
			break;
		case 4:// 已报名
			actionButton.setText(R.string.status_signup);
			actionButton.setEnabled(false);
			break;
		case 5:// 支付保证金
			actionButton.setText(R.string.status_no_pay);
			actionButton.setEnabled(true);
			break;
		case 6:// 去竞价
			actionButton.setText(R.string.status_go_bid);
			actionButton.setEnabled(true);
			break;
		case 7:// 竞价成功
			actionButton.setText(R.string.status_success_bid);
			actionButton.setEnabled(false);
			break;
		case 8:// 竞价失败
			actionButton.setText(R.string.status_fails_bid);
			actionButton.setEnabled(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			// Every other click id needs a logged-in user and a network, and only btn_change then
			// acts.
			if (UserSession.isLoggedIn(userState)) {
				if (!ToastUtil.isNetworkAvailable(this)) {
					DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));
				} else {
					switch (v.getId()) {
					case R.id.btn_change:
						onActionClick();
						break;
					}
				}
			} else {
				DialogHelper.promptLogin(this);
			}
			break;
		}

	}

	/**
	 * 根据拍卖状态报名、支付保证金或进入出价页面
	 */
	public void onActionClick() {
		// Uses the status from the last loaded details. In each branch the user is blocked, with a
		// message, from acting on an item whose uid is their own.
		if (chopDetails != null) {
			int currentRound = chopDetails.getAuctionStatus();

			if (currentRound == 1) {// 报名
				// myUid of 0 means no user id was read, so the own-item check is skipped.
				if (myUid != 0 && myUid == chopDetails.getUid()) {
					DialogHelper.showMessageFinish(this, getString(R.string.self_signup));
				} else {
					signUpHelper.signUp(chopDetails.getProductId());
				}
			} else if (currentRound == 5) {// 支付保证金
				if (myUid != 0 && myUid == chopDetails.getUid()) {
					DialogHelper.showMessageFinish(this, getString(R.string.self_pay));
				} else {
					ActivityIntents.startActivityWithParcelableNoResult(this, PayBondActivity.class, chopDetails);
				}
			} else if (currentRound == 6) {// 去竞价
				if (myUid != 0 && myUid == chopDetails.getUid()) {
					DialogHelper.showMessageFinish(this, getString(R.string.self_bid));
				} else {
					ActivityIntents.startActivityWithParcelableNoResult(this, WholeChopPriceActivity.class, chopDetails);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (detailsLoader != null) {
			// Auto-scroll is stopped while the screen is hidden and released on destroy.
			detailsLoader.getTitleBar().stopAutoScroll();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (detailsLoader != null) {
			detailsLoader.getTitleBar().release();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 数据加载
		loadDetailsFromIntent();
		// chopDetails is set only in onStoreChanged, so this check sees null on the first start
		// unless an update has already arrived.
		if (detailsLoader != null && chopDetails != null && chopDetails.getImageInfoList() != null
		        && chopDetails.getImageInfoList().size() > 1) {
			detailsLoader.getTitleBar().startAutoScroll();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
