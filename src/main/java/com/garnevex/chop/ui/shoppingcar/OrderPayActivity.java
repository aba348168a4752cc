/*
 * Lets the user confirm an order for payment, built from a list of ids that comes from the intent
 * or from saved state. If that list is missing or empty, the screen closes at once. The activity
 * wires an OrderAddressSender onto the base class dispatcher and wraps it in an OrderPayPresenter
 * store. The sender reloads the order on every start and forwards picked addresses. The store
 * replies through onStoreChanged: "TYPE_REFRESH" fills the address, the total and the expanded
 * list, and "TYPE_UPDATE_ADDRESS" replaces the address. Submitting creates the order only for a
 * logged-in user with a complete address.
 */
package com.garnevex.chop.ui.shoppingcar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.OrderPayInfo;
import com.garnevex.chop.model.UserAddress;
import com.garnevex.chop.ui.Adapter.OrderPayAdapter;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.user.AddressManagerActivity;

import app.session.PreferenceStore;
import app.session.UserSession;

import app.bid.OrderAddressSender;

import app.bid2.BasePresenter;
import app.bid2.OrderPayPresenter;
import app.bid2.OrderPayPresenter.OrderPayMessage;

import app.util.ActivityIntents;
import app.util.AppUtils;

import app.util2.ToastUtil;

import app.chop.helper.SessionResolver;

import java.util.ArrayList;

/**
 * @ClassName: OrderPayActivity
 * @Description: 订单支付确认
 */
public class OrderPayActivity extends BaseFluxActivity implements View.OnClickListener {

    private ImageView backButton;
    private LinearLayout addressLayout;
    private LinearLayout buyerInfoLayout;
    private TextView defaultTagView;
    private TextView buyerNameView;
    private TextView phoneView;
    private TextView addressView;
    private ExpandableListView orderList;
    private TextView totalPriceView;
    private TextView submitButton;

    /**
     * Set once the first "TYPE_REFRESH" with a complete address has been shown, so later refreshes
     * leave the address block alone; picked addresses arrive through "TYPE_UPDATE_ADDRESS"
     * instead.
     */
    private boolean addressShown;
    private OrderAddressSender orderPresenter;
    private OrderPayPresenter orderStore;
    private PreferenceStore orderHelper;
    /**
     * Ids from the "INTENT_ID_LIST" extra or the saved "idList" entry; null or empty makes
     * onCreate finish, and the other lifecycle methods then skip their work.
     */
    private ArrayList<Integer> selectedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //第一次进来时，拿到传递的值
        if (savedInstanceState == null) {
            selectedIds = getIntent().getIntegerArrayListExtra("INTENT_ID_LIST");
        } else {
            //恢复数据
            selectedIds = savedInstanceState.getIntegerArrayList("idList");
        }
        // With no ids the activity finishes before a layout, sender or store exists, which is why
        // onStart and onSaveInstanceState repeat the same size check.
        if (selectedIds == null || selectedIds.size() == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_orderpay);
            // The store must be created before initViews, because initViews asks it for the list
            // adapter.
            orderPresenter = new OrderAddressSender(dispatcher);
            orderStore = new OrderPayPresenter(this, orderPresenter);
            orderHelper = SessionResolver.getSession(this);
            initViews();
            initListeners();
            addressShown = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (selectedIds != null && selectedIds.size() > 0) {
            // Reloads the order on every start, including a return from the address picker; the
            // result comes back through onStoreChanged.
            orderPresenter.refreshOrderIds(selectedIds);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedIds != null && selectedIds.size() > 0) {
            // Saved under a different key than the intent extra; onCreate reads "idList" whenever
            // a saved state exists.
            outState.putIntegerArrayList("idList", selectedIds);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        addressLayout = (LinearLayout) findViewById(R.id.ll_address);
        buyerInfoLayout = (LinearLayout) findViewById(R.id.ll_buyer_info);
        defaultTagView = (TextView) findViewById(R.id.tv_default);
        buyerNameView = (TextView) findViewById(R.id.tv_buyer_name);
        phoneView = (TextView) findViewById(R.id.tv_phone_num);
        addressView = (TextView) findViewById(R.id.tv_address);
        orderList = (ExpandableListView) findViewById(R.id.epdlv_order);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        submitButton = (TextView) findViewById(R.id.btn_submit);

        OrderPayAdapter adapter = orderStore.getStoreAdapter();
        // If the store has no adapter yet, the list is left without one.
        if (adapter != null) {
            orderList.setAdapter(adapter);
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onStoreChanged(Object eventData) {
        // Messages are told apart by their type string; any other type or object is ignored.
        if (eventData != null && eventData instanceof OrderPayPresenter.OrderPayMessage) {
            if (((OrderPayMessage) eventData).getType().equals("TYPE_REFRESH")) {
                OrderPayMessage msg = (OrderPayMessage) eventData;
                OrderPayInfo orderPayInfo = msg.getOrderPayInfo();
                if (!addressShown) {
                    String addressUser = orderPayInfo.getAddressUser();
                    String addressTel = orderPayInfo.getAddressTel();
                    String address = orderPayInfo.getAddress();
                    if (isAddressComplete(addressUser, addressTel, address)) {
                        showAddress(addressUser, addressTel, address);
                        addressShown = true;
                    } else {
                        buyerInfoLayout.setVisibility(View.GONE);
                        defaultTagView.setVisibility(View.VISIBLE);
                    }

                }
                //设置总价
                String price = msg.getTransactionId();
                // The formatted total takes the message's transaction id value as its price
                // argument.
                totalPriceView.setText(getString(R.string.price_format, price));

                // Every group is expanded after each refresh so all items are visible at once;
                // with zero groups nothing happens.
                if (orderStore.getStoreAdapter().getGroupCount() > 0) {
                    for (int i = 0; i < orderStore.getStoreAdapter().getGroupCount(); i++) {
                        orderList.expandGroup(i);                //初始化时，默认展开所有ExpandableListView条目
                    }
                }
            } else if (((OrderPayMessage) eventData).getType().equals("TYPE_UPDATE_ADDRESS")) {
                OrderPayInfo orderPayInfo = ((OrderPayMessage) eventData).getOrderPayInfo();
                // Unlike "TYPE_REFRESH", this branch runs every time and leaves addressShown as it
                // is, so a newly picked address always replaces the one on screen.
                if (orderPayInfo != null) {
                    if (isAddressComplete(orderPayInfo.getAddressUser(), orderPayInfo.getAddressTel(), orderPayInfo.getAddress())) {
                        showAddress(orderPayInfo.getAddressUser(), orderPayInfo.getAddressTel(), orderPayInfo.getAddress());
                    } else {
                        buyerInfoLayout.setVisibility(View.GONE);
                        defaultTagView.setVisibility(View.VISIBLE);
                    }

                }
            }
        }
    }

    /**
     * True only when name, phone and address are all non-null and non-empty; a blank phone, for
     * example, hides the buyer block and shows the default tag instead.
     */
    private boolean isAddressComplete(String addressUser, String addressTel, String address) {
        return !(TextUtils.isEmpty(addressUser) || TextUtils.isEmpty(addressTel) || TextUtils.isEmpty(address));
    }

    @Override
    public BasePresenter getStore() {
        return orderStore;
    }

    @Override
    public void onClick(View v) {
        // Repeated quick taps are dropped; back works without a login, while address picking and
        // submit need a logged-in user and otherwise do nothing.
        if (!AppUtils.isDoubleClick()) {
            if (v.getId() == R.id.iv_back) {
                finish();
            } else {
                if (UserSession.isLoggedIn(this)) {
                    if (v.getId() == R.id.ll_address) {
                        // Request code 24 is the one onActivityResult checks when it reads the
                        // picked address.
                        ActivityIntents.startActivityWithType(this, AddressManagerActivity.class, 24, AddressManagerActivity.MODE_PICK); //选择收货地址
                    } else if (v.getId() == R.id.btn_submit) {
                        OrderPayInfo orderPayInfo = orderStore.getOrderPayInfo();
                        if (orderPayInfo != null) {
                            // Submit re-checks the store's current info, so the address must be
                            // complete at that moment; when the info is null, nothing happens.
                            if (isAddressComplete(orderPayInfo.getAddressUser(), orderPayInfo.getAddressTel(), orderPayInfo.getAddress())) {
                                orderPresenter.saveOrder();       //创建订单
                            } else {
                                ToastUtil.show(this, R.string.address_is_empty);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 24) {
            // The picked address is read from the "INTENT_TYPE_PAR" extra and handed to the
            // sender, and its update returns as "TYPE_UPDATE_ADDRESS".
            UserAddress userAddress = data.getParcelableExtra("INTENT_TYPE_PAR");
            if (userAddress != null) {
                orderPresenter.updateAddress(userAddress);
            }
        }
    }

    /**
     * Shows the buyer block and hides the default tag, the reverse of the incomplete-address
     * branches.
     */
    private void showAddress(String addressUser, String addressTel, String address) {
        buyerInfoLayout.setVisibility(View.VISIBLE);
        defaultTagView.setVisibility(View.GONE);
        buyerNameView.setText(getString(R.string.receicer_format, addressUser));
        phoneView.setText(addressTel);
        addressView.setText(address);
    }
}
