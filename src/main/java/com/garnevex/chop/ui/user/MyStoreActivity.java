/*
 * Shows the dashboard of a component store: logo, name, today's income, visitor count, monthly
 * orders and monthly income. It also shows a selection section that a StoreSelectionBase holder
 * fills into selectionLayout. onCreate builds the views and resolves the signed-in user. It then
 * fills the screen either from a ComponentStoreDetails parcel in the intent or from a network
 * load, and finally installs pull-to-refresh. Network loads run ChopApi2.loadStoreDetails on an io
 * thread and apply the result on the main thread through showStoreDetails and the holder.
 * storeDetail holds the store last received, which a tap on the store header opens.
 */
package com.garnevex.chop.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.session.UserSession;
import app.chop.helper.SessionResolver;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util.AppUtils;
import app.util2.ToastUtil;
import app.api.ChopApi2;

import store.selection.StoreSelectionBase;
import store.selection.StoreSelectionFactory;

import http2.RequestResult;

import rx.Observable;
import rx.Subscriber;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyStoreActivity extends BaseActivity implements View.OnClickListener {

    public PtrClassicFrameLayout refreshLayout;

    private TopTitleView titleView;
    private ImageView logoView;
    private TextView incomeTodayView;
    private TextView accessView;
    private TextView orderCountView;
    private TextView monthIncomeView;
    private TextView storeNameView;
    private TextView storeTypeView;

    private LinearLayout selectionLayout;
    private StoreDetail storeDetail;
    private User currentUser;

    private StoreSelectionFactory storeFactory;
    private StoreSelectionBase storeHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_store);

        storeFactory = new StoreSelectionFactory(this);

        // initViews must come first because the intent path binds the holder into selectionLayout;
        // loadCurrentUser must precede setupPullRefresh, which installs its handler only when a
        // user was found.
        initViews();
        loadCurrentUser();
        loadStoreFromIntent();
        setupPullRefresh();

    }

    public void loadCurrentUser() {
        // When not logged in, a prompt offers login: cancelling finishes the activity, while
        // confirming starts LoginActivity and leaves this screen open with currentUser null.
        // onCreate carries on to load the store either way.
        if (UserSession.isLoggedIn(this)) {
            currentUser = UserSession.getCurrentUser(SessionResolver.getSession(this));
        } else {// 提示登录
            // 跳转登录
            DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.setCancelListener(new DialogHelper.DialogButtonListener() {
                @Override
                public void onAction(Context context, View v) {
                    MyStoreActivity.this.finish();
                }
            });

            dialogHelper.setOkListener(new DialogHelper.DialogButtonListener() {
                @Override
                public void onAction(Context context, View v) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            });

            dialogHelper.showPrompt(getString(R.string.pls_login));
        }
    }

    // 从intent中加载店铺信息
    private void loadStoreFromIntent() {
        // instanceof is false for a missing extra, so a null parcel falls through to loading by
        // id.
        boolean isDetail = getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof StoreDetail;
        if (isDetail) {
            storeDetail = (StoreDetail) getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            // A StoreDetail that is not a ComponentStoreDetails is kept in storeDetail but shows
            // nothing and leaves storeHeader null.
            if (storeDetail != null && storeDetail instanceof ComponentStoreDetails) {
                ComponentStoreDetails detail = (ComponentStoreDetails) storeDetail;
                // Holder kind 2 is used at all three creation points: here, on the id path, and
                // lazily in loadStore.
                storeHeader = storeFactory.createHolder(2);
                storeHeader.bindDetail(detail, selectionLayout);
                // 更新界面显示
                showStoreDetails(detail);
            }

        } else {
            // 拉取店铺信息
            int storeId = getIntent().getIntExtra("INTENT_STOREID", 0);
            // The holder is created before the request so that the response only needs to bind it;
            // a missing "INTENT_STOREID" gives 0.
            storeHeader = storeFactory.createHolder(2);
            loadStore(storeId);
        }
    }

    public void setupPullRefresh() {
        // Without a signed-in user no refresh handler is set, since the handler reads
        // currentUser's store id.
        if (currentUser != null) {
            refreshLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadStore(currentUser.getStoreId());// 读取店铺的信息。需要根据店铺信息初始化界面
                    // refreshComplete runs as soon as the request is scheduled, so the indicator
                    // closes before the response arrives; the views update later on the main
                    // thread.
                    refreshLayout.refreshComplete();
                }
            });
        }
    }

    private void initViews() {
        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        logoView = (ImageView) findView(R.id.iv_logo);
        storeNameView = (TextView) findView(R.id.tv_store_name);
        storeTypeView = (TextView) findView(R.id.tv_store_type);
        incomeTodayView = (TextView) findView(R.id.tv_incometoday);
        accessView = (TextView) findView(R.id.tv_access);
        orderCountView = (TextView) findView(R.id.tv_order_number);
        monthIncomeView = (TextView) findView(R.id.tv_income_month);
        selectionLayout = (LinearLayout) findView(R.id.ll_selection);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.common_pulltorefresh_layout);

        findView(R.id.rl_store).setOnClickListener(this);
    }

    private void showStoreDetails(ComponentStoreDetails detail) {
        // Replacing storeDetail makes a header tap open the store shown most recently.
        storeDetail = detail;
        ImageLoader.load(this, logoView, detail.getLogo(), true);
        storeNameView.setText(detail.getTitle());
        storeTypeView.setText(R.string.component_store);
        incomeTodayView.setText(detail.getIncomeToday());
        // Appending "" hands setText a text value, so a numeric count is displayed rather than
        // treated as a string resource id.
        accessView.setText(detail.getUv() + "");
        orderCountView.setText(detail.getOrdersMonth() + "");
        monthIncomeView.setText(detail.getIncomeMonth());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.rl_store) {
            // Until a store has been received, the header tap does nothing.
            if (storeDetail != null) {
                AppUtils.startStoreDetailForResult(this, storeDetail.getIndex(), 2, 8);
            }
        }
    }

    // 加载店铺信息
    public void loadStore(final int storeId) {

        // The storeId parameter is not used: loadStoreDetails takes a store type, and 2 is the
        // component store, loaded for the current user.
        Observable.create(new Observable.OnSubscribe<RequestResult>() {

            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // This runs on an io thread; onNext is delivered on the main thread, where the
                // views can be touched.
                RequestResult response = ChopApi2.loadStoreDetails(MyStoreActivity.this, 2);
                subscriber.onNext(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {

                    @Override
                    public void call(RequestResult response) {
                        // A null response shows the network error, a failed one shows the server's
                        // text, and a successful one with no data changes nothing.
                        if (response != null) {
                            if (response.isSuccess()) {
                                // 显示数据
                                ComponentStoreDetails store = (ComponentStoreDetails) response.getData();
                                if (store != null) {
                                    showStoreDetails(store);
                                    // The holder is created here when neither intent path made
                                    // one, as after a non-component parcel followed by a
                                    // pull-to-refresh.
                                    if (storeHeader == null) {
                                        storeHeader = storeFactory.createHolder(2);
                                    }
                                    storeHeader.bindDetail(store, selectionLayout);
                                }
                            } else {
                                ToastUtil.showMessage(MyStoreActivity.this, response.getText());
                            }
                        } else {
                            ToastUtil.showMessage(MyStoreActivity.this, R.string.network_error);
                        }
                    }
                });
    }
}
