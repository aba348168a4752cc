/*
 * Checkout screen for an immediate order. It takes a MakeOrder from the intent or from saved state
 * and closes at once if there is none. The screen builds an OrderSender on the inherited
 * dispatcher and an OrderImmediatelyPresenter over that sender. It asks the sender to refresh the
 * order on every onStart. Results come back through onStoreChanged as typed messages: a refresh
 * redraws the whole summary, an update redraws only the count and totals, and an address update
 * redraws the address block. Quantity changes, address picks (request 24) and submission are all
 * sent through the sender, never applied to views directly.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MakeOrder;
import com.garnevex.chop.model.OrderImmediatelyInfo;
import com.garnevex.chop.model.UserAddress;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.shoppingcar.QuantityDialog;
import com.garnevex.chop.ui.user.AddressManagerActivity;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.OrderSender;

import app.bid2.BasePresenter;
import app.bid2.OrderImmediatelyPresenter;

import app.util.ActivityIntents;
import app.util.ImageLoader;
import app.util.NumberUtils;

import app.util2.ToastUtil;

import app.chop.helper.SessionResolver;

/**
 * 立即下单
 */
public class OrderImmediatelyActivity extends BaseFluxActivity implements
        View.OnClickListener {

    /**
     * Saved under "make_order" in onSaveInstanceState, so a recreated activity reads it back
     * instead of the intent.
     */
    private MakeOrder makeOrder;

    private ImageView backButton;
    private LinearLayout addressLayout;
    private LinearLayout buyerInfoLayout;
    private TextView defaultTag;
    private TextView buyerNameView;
    private TextView phoneView;
    private TextView addressView;
    private TextView totalPriceView;
    private TextView submitButton;

    private TextView shopNameView;
    private ImageView productIcon;
    private TextView productTitleView;
    private TextView vipPriceView;
    private TextView productCountView;
    private TextView deliveryMethodView;
    private TextView shipCostView;
    private TextView totalCountView;
    private ImageView countAddButton;
    private ImageView countSubtractButton;
    private RelativeLayout changeNumLayout;
    private TextView productNumView;

    /**
     * The sender carries requests out. The presenter keeps the latest OrderImmediatelyInfo, which
     * onClick reads to decide what is allowed.
     */
    private OrderSender orderActions;
    private OrderImmediatelyPresenter orderStore;
    private PreferenceStore fluxHelper;

    /**
     * renderInfo compares getLogisticsMode() against these same values, written there as the
     * literals 1 and 3.
     */
    private static final int LOGISTICS_EXPRESS = 3;
    private static final int LOGISTICS_NONE = 1;

    /**
     * Becomes true after the first refresh that carries a complete address. Later refreshes then
     * leave the address block as it is, so it keeps whatever the last address update set.
     */
    private boolean addressShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first launch reads the order from the intent. After recreation, the saved copy is
        // used.
        if (savedInstanceState == null) {
        	makeOrder = (MakeOrder) getIntent().getParcelableExtra(
                    "INTENT_TYPE_PAR");
        } else {
            makeOrder = savedInstanceState.getParcelable("make_order");
        }

        // Returning here skips the layout and all wiring. onStart and onSaveInstanceState
        // therefore guard against a null makeOrder.
        if (makeOrder == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_order_immediately);

        // The presenter is given this same sender, so actions sent here reach that presenter.
        orderActions = new OrderSender(dispatcher);
        orderStore = new OrderImmediatelyPresenter(this,orderActions);
        fluxHelper = SessionResolver.getSession(this);

        bindViews();
        bindOrder(makeOrder);
        addressShown = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (makeOrder != null) {
            outState.putParcelable("make_order", makeOrder);
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        buyerInfoLayout = (LinearLayout) findViewById(R.id.ll_buyer_info);
        defaultTag = (TextView) findViewById(R.id.tv_default);
        buyerNameView = (TextView) findViewById(R.id.tv_buyer_name);
        phoneView = (TextView) findViewById(R.id.tv_phone_num);
        addressView = (TextView) findViewById(R.id.tv_address);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        submitButton = (TextView) findViewById(R.id.btn_submit);

        shopNameView = (TextView) findViewById(R.id.tv_shop_name);
        productIcon = (ImageView) findViewById(R.id.iv_product_icon);
        productTitleView = (TextView) findViewById(R.id.tv_product_title);
        vipPriceView = (TextView) findViewById(R.id.tv_vip_price);
        productCountView = (TextView) findViewById(R.id.tv_product_count);
        deliveryMethodView = (TextView) findViewById(R.id.tv_delivery_method);
        shipCostView = (TextView) findViewById(R.id.tv_shipcost);
        totalCountView = (TextView) findViewById(R.id.tv_total_count);
        changeNumLayout = (RelativeLayout) findViewById(R.id.rl_change_pronum);
        productNumView = (TextView) findViewById(R.id.tv_product_num);
        countAddButton = (ImageView) findViewById(R.id.iv_count_add);
        countSubtractButton = (ImageView) findViewById(R.id.iv_count_subtract);
    }

    private void bindOrder(MakeOrder order) {
        // Only order type 2 shows the quantity stepper and gets its listeners. Other types hide
        // it, so the count cannot be changed.
        if(order.getOrderType() == 2){
            changeNumLayout.setVisibility(View.VISIBLE);
            productNumView.setOnClickListener(this);
            countAddButton.setOnClickListener(this);
            countSubtractButton.setOnClickListener(this);
        }else{
            changeNumLayout.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        // Runs on every return to the screen, such as after the address picker closes, so the info
        // is reloaded each time.
        super.onStart();
        if (makeOrder != null) {
            orderActions.refreshOrder(makeOrder);
        }
    }

    /**
     * True only when all three fields are non-empty. TextUtils.isEmpty treats null as empty.
     */
    private boolean isAddressComplete(String addressUser, String addressTel,
            String address) {
        return !(TextUtils.isEmpty(addressUser) || TextUtils
                .isEmpty(addressTel) || TextUtils.isEmpty(address));
    }

    @Override
    public void onStoreChanged(Object data) {
        // Messages of any other class, or with a type other than the three handled, are ignored.
        if (data != null
                && data instanceof OrderImmediatelyPresenter.OrderImmediatelyMessage) {
            if (((OrderImmediatelyPresenter.OrderImmediatelyMessage) data).getType().equals(
                    "TYPE_REFRESH")) {
                OrderImmediatelyInfo info = ((OrderImmediatelyPresenter.OrderImmediatelyMessage) data)
                        .getOrderInfo();
                renderInfo(info);
            } else if (((OrderImmediatelyPresenter.OrderImmediatelyMessage) data).getType().equals(
                    "TYPE_UPDATE")) {
                OrderImmediatelyInfo info = ((OrderImmediatelyPresenter.OrderImmediatelyMessage) data)
                        .getOrderInfo();
                updateOrderInfo(info);
            } else if (((OrderImmediatelyPresenter.OrderImmediatelyMessage) data).getType().equals(
                    "TYPE_UPDATE_ADDRESS")) {
                OrderImmediatelyInfo info = ((OrderImmediatelyPresenter.OrderImmediatelyMessage) data)
                        .getOrderInfo();
                // Unlike renderInfo, this path ignores addressShown and always redraws the address
                // block. An incomplete address hides the buyer info and shows the default tag
                // instead.
                if (isAddressComplete(info.getAddressUser(),
                        info.getAddressTel(), info.getAddress())) {
                    showAddress(info.getAddressUser(), info.getAddressTel(),
                            info.getAddress());
                } else {
                    buyerInfoLayout.setVisibility(View.GONE);
                    defaultTag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateOrderInfo(OrderImmediatelyInfo info) {
        if (info != null) {
            // For a count of 3, the item line shows "x3" and the stepper shows "3". Both totals
            // use the same total price, and the count string's first argument is fixed at 1.
            productCountView.setText("x" + info.getProNum());
            productNumView.setText(String.valueOf(info.getProNum()));
            totalCountView.setText(getString(R.string.order_total_price, 1,
                    NumberUtils.formatMoney(info.getTotalPrice())));
            totalPriceView.setText(getString(R.string.price_format,
                    NumberUtils.formatMoney(info.getTotalPrice())));
        }
    }

    private void renderInfo(OrderImmediatelyInfo info) {
        // Any exception while rendering, including a null info, is printed and closes the screen.
        try {
            if (!addressShown) {
                String addressUser = info.getAddressUser();
                String addressTel = info.getAddressTel();
                String address = info.getAddress();
                if (isAddressComplete(addressUser, addressTel, address)) {
                    showAddress(addressUser, addressTel, address);
                    addressShown = true;
                } else {
                    buyerInfoLayout.setVisibility(View.GONE);
                    defaultTag.setVisibility(View.VISIBLE);
                }
            }
            shopNameView.setText(info.getStoreName());
            ImageLoader.loadWithSmallPlaceholder(this, productIcon,
            		info.getImage());
            productTitleView.setText(info.getName());
            vipPriceView.setText(getString(R.string.price_format,
                    NumberUtils.formatMoney(info.getProPrice())));

            // Logistics modes other than 1 or 3 leave the delivery text at its previous value.
            if (info.getLogisticsMode() == 1) {
                deliveryMethodView.setText(R.string.delivery_method_none);
            } else if (info.getLogisticsMode() == 3) {
                deliveryMethodView.setText(R.string.delivery_method_express);
            }
            shipCostView.setText(getString(R.string.price_format,
                    NumberUtils.formatMoney(info.getPostage())));

            updateOrderInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void showAddress(String userName, String phone, String address) {
        buyerInfoLayout.setVisibility(View.VISIBLE);
        defaultTag.setVisibility(View.GONE);
        buyerNameView.setText(getString(R.string.receicer_format, userName));
        phoneView.setText(phone);
        addressView.setText(address);
    }

    @Override
    public BasePresenter getStore() {
        return orderStore;
    }

    @Override
    public void onClick(View view) {
        // Back works at any time. Every other click requires a logged-in user and loaded order
        // info, and is silently ignored otherwise.
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (UserSession.isLoggedIn(this)) {
            OrderImmediatelyInfo info = orderStore.getOrderInfo();
            if (info != null) {
                if (view.getId() == R.id.ll_address) {
                    // Request code 24 is matched in onActivityResult, which reads the picked
                    // address.
                    ActivityIntents.startActivityWithType(this,
                            AddressManagerActivity.class, 24, AddressManagerActivity.MODE_PICK);
                } else if (view.getId() == R.id.btn_submit) {
                    // An order is submitted only with a complete address. Otherwise a toast is
                    // shown and nothing is sent.
                    if (isAddressComplete(info.getAddressUser(),
                            info.getAddressTel(), info.getAddress())) {
                        orderActions.saveOrder();
                    } else {
                        ToastUtil.showToast(this, R.string.address_is_empty);
                    }
                } else if (view.getId() == R.id.iv_count_add) {
                    increaseCount(info);
                } else if (view.getId() == R.id.iv_count_subtract) {
                    decreaseCount(info);
                } else if (view.getId() == R.id.tv_product_num) {
                    showNumberPicker(info);
                }
            }
        }
    }

    private void showNumberPicker(OrderImmediatelyInfo info) {
        // Opens the picker at the current count, bounded by getQuantity(), the same upper limit
        // that increaseCount checks.
        QuantityDialog quantityDialog = new QuantityDialog(this, info.getProNum(),
                info.getQuantity(), new QuantityDialog.QuantityChangeListener() {
            @Override
            public void onNumChanged(String quantity, int count) {
                orderActions.changeProductNum(count);
            }
        });
        quantityDialog.show();
    }

    private void decreaseCount(OrderImmediatelyInfo info) {
        // With a count of 1, the new count is 0, so a toast appears and the view is reset to "1".
        // With a count of 3, a change to 2 is requested. The view itself changes only when the
        // presenter posts an update.
        int count = info.getProNum() - 1;
        if(count < 1){
            ToastUtil.showToast(this, R.string.num_less_than_one);
            productNumView.setText("1");
        }else{
            orderActions.changeProductNum(count);
        }
    }

    private void increaseCount(OrderImmediatelyInfo info) {
        // With a quantity of 5, a count of 5 gives a toast and redisplays "5". A count of 4
        // requests 5.
        int count = info.getProNum();
        if (count >= info.getQuantity()) {
            ToastUtil.showToast(this, R.string.num_more_than_quantity);
            productNumView.setText(String.valueOf(info.getProNum()));
        } else {
            count++;
            orderActions.changeProductNum(count);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. For request 24, a non-null UserAddress from the
        // "INTENT_TYPE_PAR" extra is handed to the sender.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 24) {
            UserAddress userAddress = (UserAddress) data.getParcelableExtra(
                    "INTENT_TYPE_PAR");
            if (userAddress != null) {
                orderActions.updateAddress(userAddress);
            }
        }
    }

}
