/*
 * Shows the details of one waste item and handles calling, ordering and saving it. onCreate builds
 * a DeliverySender on the dispatcher and a DetailStore, then binds the views. Each onStart calls
 * loadDetails, which takes the product id from a WasteDetails parcel, a contact-type extra or a
 * plain id extra and asks the store to load it. The store answers through onStoreChanged, which
 * fills the screen via showDetails, flips the collect button or opens WasteMakeOrderActivity. In
 * onClick, back and store info work for anyone, but call, order, collect and contact need a
 * logged-in session and a network.
 */
package com.garnevex.chop.ui.home.waste;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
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

import app.chop.helper.SessionResolver;

import app.util.DialogHelper;
import app.util.ActivityIntents;
import app.util.NumberUtils;
import app.util.ContactUtil;

import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

/**
 * 废料pack - 价格信息 - 详情数据
 */
public class WastePriceDetailsActivity extends BaseFluxActivity implements View.OnClickListener
{

	/**
	 * Loads the item and reports results as StoreEvent objects to onStoreChanged; it also supplies
	 * the image view added to the main layout and is what getStore returns.
	 */
	DetailStore store;

	private ScrollTitleHelper titleBar;

	private ObservableScrollView scrollView;

	private TextView contactButton;

	private TextView telPersonText;

	private RelativeLayout loadingLayout;

	private TextView describeText;

	private TextView priceText;

	private TextView detailsText;

	private TextView addressText;

	private TextView storeNumText;

	private TextView updateTimeText;

	private TextView shopNameText;

	private TextView telPhoneText;

	private LinearLayout mainLayout;

	private TextView underShelfText;

	private LinearLayout orderLayout;

    private TextView originText,specificationsText,deliveryMethodText;
    private RelativeLayout  deliveryMethodLayout;

	/**
	 * Sends the order permission check and the collect toggle for the loaded item's id.
	 */
	private DeliverySender actionCreator;

	/**必要数据**/
	private WasteDetails wasteDetails;

	/**
	 * Set only on the WasteDetails parcel path of loadDetails.
	 */
	private long productId;

	private TextView leastNumText;

	private TextView collectButton;

	private PreferenceStore loginState;

	/**
	 * Stays 0 when no one is logged in, and showDetails compares it with the seller id.
	 */
	private int currentUserId;

	private TextView makeOrderButton;

	/**
	 * The details type that every loadDetail call from this screen passes.
	 */
	public static final int DETAILS_TYPE = 2;

	/**
	 * The contact-type extra kept as text; it is parsed to a long when handed to loadDetail.
	 */
	private String contactType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waste_price_details);
		setStatusBarTinted(true);
		actionCreator = new DeliverySender(dispatcher);
		store = new DetailStore(this);
		loginState = SessionResolver.getSession(this);
		// Shows DialogHelper's network error dialog when there is no network; initViews still runs
		// either way.
		checkNetwork();
		initViews();
	}

	private void checkNetwork()
	{
		if (!ToastUtil.isNetworkAvailable(this))
		{
			DialogHelper.showNetworkErrorFinish(this);
		}
	}

	private void loadDetails()
	{
		// The session's user id is parsed as an Integer so showDetails can compare it with the
		// seller id.
		if (UserSession.isLoggedIn(loginState))
		{
			currentUserId = Integer.valueOf(UserSession.getCurrentUserId(SessionResolver.getSession(this)));
		}
		// Handles three launch forms. A WasteDetails parcel also sets the collect button at once
		// from its flag. A non-empty contact-type extra is parsed to a long and passed as the
		// third argument. A bare product id extra defaults to 0 and is passed with 0 as the third
		// argument.
		if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof WasteDetails)
		{
			WasteDetails parcelDetails = (WasteDetails) getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if (parcelDetails != null)
			{
				productId = parcelDetails.getId();
				store.loadDetail(productId, DETAILS_TYPE, 0L);
				collectButton.setSelected(parcelDetails.getCollectFlag() == 1);
				collectButton.setText(parcelDetails.getCollectFlag() == 1 ? R.string.collected : R.string.collect);
			}
		}
		else if (!TextUtils.isEmpty(getIntent().getStringExtra("contant_type")))
		{
			contactType = getIntent().getStringExtra("contant_type");
			store.loadDetail(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0L), DETAILS_TYPE, Long.valueOf(contactType).longValue());
		}
		else
		{
			store.loadDetail(getIntent().getLongExtra("INTENT_PRODUCT_ID", 0L), DETAILS_TYPE, 0L);
		}
	}

	private void initViews()
	{
		scrollView = (ObservableScrollView) findViewById(R.id.sll_scrollview);
		titleBar = new ScrollTitleHelper(this, scrollView);
		findViewById(R.id.wd_trade_ask).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_more).setOnClickListener(this);
		makeOrderButton = (TextView) findViewAndSetListener(R.id.wd_make_order, this);

		mainLayout = (LinearLayout) findViewById(R.id.ll_main);
		// The store's image view is placed first in the main layout, above the fields bound below.
		mainLayout.addView(store.getImageView());

		orderLayout = (LinearLayout) findViewById(R.id.rl_order);
		describeText = (TextView) findViewById(R.id.cd_descirbe);
		priceText = (TextView) findViewById(R.id.tv_price);

		detailsText = (TextView) findViewById(R.id.wd_details);
		addressText = (TextView) findViewById(R.id.wd_address);
		storeNumText = (TextView) findViewById(R.id.wd_store_num);
		updateTimeText = (TextView) findViewById(R.id.wd_update_time);
		shopNameText = (TextView) findViewById(R.id.wd_shop_name);
		telPersonText = (TextView) findViewById(R.id.wd_telperson);
		telPhoneText = (TextView) findViewById(R.id.wd_tel_phonenum);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
		leastNumText = (TextView) findViewById(R.id.tv_least_num);

        collectButton = (TextView) findViewAndSetListener(R.id.tv_collect, this);
		contactButton = (TextView) findViewAndSetListener(R.id.tv_contact, this);

		underShelfText = (TextView) findView(R.id.tv_under_shelf);

         originText = (TextView) findView(R.id.tv_origin);
         specificationsText=(TextView) findView(R.id.tv_specifications);
         deliveryMethodLayout=(RelativeLayout) findView(R.id.rl_delivery_method);
         deliveryMethodText=(TextView) findView(R.id.tv_delivery_method);
	}

	@Override
	public void onStoreChanged(Object action)
	{
		if (action instanceof DetailStore.StoreEvent)
		{
			DetailStore.StoreEvent storeAction = (DetailStore.StoreEvent) action;
			if ("TYPE_WASTE_DETAILS" == storeAction.getType())
			{
				// The received item is kept for later clicks, and the screen is filled only when
				// it is not null.
				wasteDetails = storeAction.getDetails();
				if (wasteDetails != null) showDetails(wasteDetails);
			}
			else if ("TYPE_STORE".equals(storeAction.getType()))
			{
				// The selected state set here is what onClick reads to decide whether the next tap
				// adds or removes the saved item.
				collectButton.setText(R.string.collected);
				collectButton.setSelected(true);
			}
			else if ("TYPE_CANCEL_STORE".equals(storeAction.getType()))
			{
				collectButton.setText(R.string.collect);
				collectButton.setSelected(false);
			}
			else if ("TYPE_SUCCESS".equals(storeAction.getType()))
			{
				// On a success event the order screen opens with the loaded item, but only if one
				// has been received.
				if (wasteDetails != null)
					ActivityIntents.startActivityWithParcelableFromContext(this, WasteMakeOrderActivity.class, wasteDetails);
			}
		}
	}

	public void showDetails(WasteDetails storeDetails)
	{
		// The loading overlay is hidden as soon as any details arrive.
		loadingLayout.setVisibility(View.GONE);
		titleBar.setTitle(getString(R.string.waste_detail));
		// Each text field is overwritten only when its value is non-empty, so otherwise the
		// layout's default text stays.
		if (!TextUtils.isEmpty(storeDetails.getName()))
		{
			describeText.setText(storeDetails.getName());
		}
		// Type "3" shows the min and max price in one string, e.g. min 5000 and max 200 give
		// "5000+升贴水￥200元/吨". Type "0" shows one price between the currency sign and weight
		// strings, and any other type leaves the price text as it is.
		if (storeDetails.getType().equals(String.valueOf(3)))
		{
			if (!TextUtils.isEmpty(storeDetails.getMinPrice()) && !TextUtils.isEmpty(storeDetails.getMaxPrice()))
			{
				priceText.setText(storeDetails.getMinPrice() + "+升贴水￥" + storeDetails.getMaxPrice() + "元/吨");
			}
		}
		else
		{
			if (storeDetails.getType().equals(String.valueOf(0)))
			{
				if (!TextUtils.isEmpty(storeDetails.getPrice()))
				{
					priceText.setText(getString(R.string.price_sign) + storeDetails.getPrice() + getString(R.string.weight));
				}
			}
		}

		if (!TextUtils.isEmpty(storeDetails.getDetails()))
		{
			detailsText.setText(storeDetails.getDetails());
		}
		if (!TextUtils.isEmpty(storeDetails.getAddress()))
		{
			addressText.setText(storeDetails.getAddress());
		}
		// Both weights are formatted by NumberUtils and shown with a ton suffix, even when they
		// are zero.
		storeNumText.setText(NumberUtils.formatWeight(storeDetails.getStoreWeight()) + "吨");
        leastNumText.setText(NumberUtils.formatWeight(storeDetails.getLeastWeight()) + "吨");
		if (storeDetails.getUpdateTime() != null)
		{
			// The update time is in seconds, so it is multiplied by 1000 before formatting; a time
			// that formats to the epoch day shows the placeholder string instead.
			String time = DateTimeUtil.formatMillis(Long.parseLong(storeDetails.getUpdateTime()) * 1000L, "yyyy-MM-dd");
			if(time.equals("1970-01-01")){
				updateTimeText.setText(getString(R.string.dealLimitTime_details_null));
			}else{
				updateTimeText.setText(DateTimeUtil.formatMillis(Long.parseLong(storeDetails.getUpdateTime()) * 1000L, "yyyy-MM-dd"));
			}

		}
		if (!TextUtils.isEmpty(storeDetails.getShopName()))
		{
			shopNameText.setText(storeDetails.getShopName());
		}

		if (!TextUtils.isEmpty(storeDetails.getTelPerson()))
		{
			telPersonText.setText(storeDetails.getTelPerson());
		}

		if (!TextUtils.isEmpty(storeDetails.getTelPhone()))
		{
			telPhoneText.setText(storeDetails.getTelPhone());
		}
		// A seller viewing their own item gets no order bar; a seller id of 0 never matches, so a
		// logged-out user whose id stays 0 is not taken for the seller.
		if(storeDetails.getSellerId()!=0&&storeDetails.getSellerId()==currentUserId){
			orderLayout.setVisibility(View.GONE);
		}
        // The origin, specifications and delivery method rows are made visible only when their
        // value is non-empty.
        if(!TextUtils.isEmpty(storeDetails.getOrigin())){
            findViewById(R.id.rl_origin).setVisibility(View.VISIBLE);
            originText.setText(storeDetails.getOrigin());
        }
        if(!TextUtils.isEmpty(storeDetails.getSpecifications())){
            findViewById(R.id.rl_specifications).setVisibility(View.VISIBLE);
            specificationsText.setText(storeDetails.getSpecifications());
        }
        if(!TextUtils.isEmpty(storeDetails.getDeliveryMethod())){
            deliveryMethodLayout.setVisibility(View.VISIBLE);
            deliveryMethodText.setText(storeDetails.getDeliveryMethod());
        }
		collectButton.setSelected(storeDetails.getCollectFlag() == 1);
		collectButton.setText(storeDetails.getCollectFlag() == 1 ? R.string.collected : R.string.collect);
        // Status 1 or zero stock hides the order bar and shows a disabled sold-out label.
        // Otherwise any under-shelf value other than 1 shows a disabled under-shelf label. The
        // sold-out case wins when both hold.
        if(storeDetails.getStatus()==1||storeDetails.getStoreWeight()==0){
            orderLayout.setVisibility(View.GONE);
            underShelfText.setVisibility(View.VISIBLE);
            underShelfText.setText(getString(R.string.details_sold_out));
            underShelfText.setEnabled(false);
        }else if (storeDetails.getUnderShelf() != 1)
		{
			orderLayout.setVisibility(View.GONE);
			underShelfText.setVisibility(View.VISIBLE);
			underShelfText.setText(getString(R.string.under_shelf));
			underShelfText.setEnabled(false);
		}
	}

	@Override
	public BasePresenter getStore()
	{
		return store;
	}

	@Override
	public void onClick(View v)
	{
		// Back and store info run without any login or network check.
		if (v.getId() == R.id.iv_back)
		{
			finish();
		}
		else if (v.getId() == R.id.tv_more)
		{
			// The store id is parsed to an int and sent as the index of a WasteStoreDetails, with
			// intent type 3, to StoreDetailActivity; with no item or an empty store id a toast is
			// shown.
			if (wasteDetails != null && !TextUtils.isEmpty(wasteDetails.getStoreId()))
			{
				WasteStoreDetails items = new WasteStoreDetails();
				items.setIndex(Integer.parseInt(wasteDetails.getStoreId()));
				Bundle bundle = new Bundle();
				bundle.putInt("INTENT_TYPE", 3);
				bundle.putParcelable("INTENT_TYPE_PAR", items);
				ActivityIntents.startActivityWithBundleFromContext(this, StoreDetailActivity.class, bundle);
			}
			else
			{
				ToastUtil.showToast(this, getString(R.string.store_none_info));
			}
		}
		else if (UserSession.isLoggedIn(loginState))
		{
			// The remaining buttons need a logged-in session and a network; logged-out users get
			// the login prompt at the end instead.
			if (!ToastUtil.isNetworkAvailable(this))
			{
				DialogHelper.showMessageNoCancel(this, getString(R.string.network_error));

			}
			else
			{
				if (v.getId() == R.id.wd_trade_ask)
				{
					if (wasteDetails != null && !TextUtils.isEmpty(wasteDetails.getTelPhone()))
					{
						// Dialing errors are caught and only printed, so a failed call leaves the
						// screen as it is.
						try
						{
							ContactUtil.dial(this, wasteDetails.getTelPhone());
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						ToastUtil.showToast(this, getString(R.string.none_phone_number));
					}
				}
				else if (v.getId() == R.id.wd_make_order)
				{
					// Checks run in order: type "3" items only show a message, items with zero
					// trade days show a reminder, and otherwise checkPermissionFor is called with
					// 1 and the item id.
					if (wasteDetails != null && wasteDetails.getType().equals(String.valueOf(3)))
					{
						DialogHelper.showMessageNoCancel(this, getString(R.string.waste_goto));
					}
					else
					{
						if (wasteDetails != null && wasteDetails.getTradeDays() == 0)
						{
							new DialogHelper(this).showMessage(getString(R.string.remind_not_trade_day));
						}
						else
						{
							if (wasteDetails != null)
							{
								actionCreator.checkPermissionFor(1, wasteDetails.getId());
							}
						}
					}
				}
				else if (v.getId() == R.id.tv_collect && wasteDetails != null)
				{
					// A selected button means the item is saved, so the tap removes it; an
					// unselected one adds it. The resulting store event then updates the button.
					if (collectButton.isSelected())
					{
						actionCreator.toggleStore(false, wasteDetails.getId());
					}
					else
					{
						actionCreator.toggleStore(true, wasteDetails.getId());
					}
				}
				else if (v.getId() == R.id.tv_contact)
				{
					// Dials the service number string resource.
					ContactUtil.dial(this, getString(R.string.service_number));
				}
			}
		}
		else
		{
			DialogHelper.promptLogin(WastePriceDetailsActivity.this);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Stop and destroy are passed on to the store when it exists.
		if (store != null) store.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (store != null) store.onDestroy();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		// Details are requested again on every start, including on return from another screen.
		loadDetails();
		// store.onStart runs only when an item has already been received and it has more than one
		// image.
		if (store != null && wasteDetails != null && wasteDetails.getImages() != null && wasteDetails.getImages().size() > 1)
		{
			store.onStart();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

}
