/*
 * Shows the signed-in user's own published listings of one content type, chosen by the
 * "contant_type" intent extra, and routes taps to publishing and detail screens. onCreate reads
 * the type, builds the views, restores any saved rows into listData, and only then hands the list,
 * the saved bundle, the StockSender and the session store to ProductListPresenter. The presenter's
 * adapter and loader drive the list. The edit button opens the publish screen for the type and
 * sets needsRefresh, which onStart consumes to reload once. A row tap picks a detail screen from
 * the row's model class and, for components, from the content type.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.Adapter.ComponentSupplyAdapter;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.chop.PublishChopActivity;
import com.garnevex.chop.ui.home.component.MyComSupplyDetailActivity;
import com.garnevex.chop.ui.home.component.MyComWantBuyDetailsActivity;
import com.garnevex.chop.ui.home.component.PublishBidComponentActivity;
import com.garnevex.chop.ui.home.component.PublishComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.PublishComponentSupplyActivity;
import com.garnevex.chop.ui.home.component.PublishFlashComponentActivity;
import com.garnevex.chop.ui.home.waste.PublishWasteDetailsActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import app.bid.StockSender;

import app.bid2.BasePresenter;
import app.bid2.ProductListPresenter;

import app.loadmore.RefreshListController;

import app.util.DialogHelper;
import app.util.ActivityIntents;

import app.util2.ToastUtil;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class MyPublishListActivity extends BaseFluxActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Values of the "contant_type" extra; they pick the title, the publish target and the detail
     * screen for component rows.
     */
    public static final String COMPONENT_TYPE = "component";
    public static final String CHOP_TYPE = "chop";
    public static final String WASTE_TYPE = "waste";
    public static final String SUPPLY_TYPE = "TYPE_COMPONENT_SUPPLY";
    public static final String FLASH_SALE_TYPE = "TYPE_COMPONENT_FLASH_SALE";
    public static final String SALE_WAY_PRICE = "0";
    public static final String SALE_WAY_BID = "2";

    private static final int DEFAULT_FLAG = 1;
    /**
     * Shared with ProductListPresenter by reference, so rows restored here are the ones the controller
     * starts from.
     */
    private final List<Parcelable> listData = new ArrayList<Parcelable>();
    private PreferenceStore dataHelper;
    private QLXListView listView;
    private ComponentSupplyAdapter listAdapter;
    private RefreshListController reloader;
    private StockSender requester;
    private String contentType;
    /**
     * A publish click sets this and onStart clears it after one reload, so returning from other
     * screens does not refetch.
     */
    private boolean needsRefresh = false;
    private ProductListPresenter listController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refreshlist);
        dataHelper = SessionResolver.getSession(this);
        // Read before initViews, which picks the title from it; when it is null, no title branch
        // matches.
        contentType = getIntent().getStringExtra("contant_type");
        requester = new StockSender(dispatcher);

        // Runs before the presenter is built so that listView exists when its adapter is set
        // below.
        initViews();
        // 从保存的状态恢复列表数据
        if (savedInstanceState != null) {
            List<Parcelable> data = savedInstanceState.getParcelableArrayList("state_listdata");
            // onSaveInstanceState writes this key only for a non-empty list, so a missing key or
            // an empty list leaves listData empty.
            if (data != null && !data.isEmpty()) {
                listData.addAll(data);
            }
        }

        // listData must be filled before this call, since the presenter receives the same list
        // object together with the bundle the loader wrote in onSaveInstanceState.
        listController = new ProductListPresenter(this, contentType, savedInstanceState, requester, dataHelper, listData);
        reloader = listController.getLoader();
        // The adapter comes from the presenter for the current content type, and its rows are what
        // onItemClick later reads through getItemAtPosition.
        listView.setAdapter(listController.getAdapter(contentType));

    }

    @Override
    protected void onStart() {
        super.onStart();
        // reloader is the presenter's loader, so the list reloads once after returning from a
        // publish screen.
        if (reloader != null && needsRefresh) {
            reloader.reload();
            needsRefresh = false;
        }
    }

    private void initViews() {
        TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        // An unrecognised content type leaves the title as laid out.
        if (COMPONENT_TYPE.equals(contentType)) {
            titleView.setTitle(R.string.my_componentsOrder);
        } else if (WASTE_TYPE.equals(contentType)) {
            titleView.setTitle(R.string.my_wastOrder);
        } else if (CHOP_TYPE.equals(contentType)) {
            titleView.setTitle(R.string.my_chop);
        } else if (FLASH_SALE_TYPE.equals(contentType)) {
            titleView.setTitle(R.string.componentsFlashSale);
        } else if (SUPPLY_TYPE.equals(contentType)) {
            titleView.setTitle(R.string.component_supply);
        }

        listView = (QLXListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前数据
        if (!listData.isEmpty()) {
            // The cast holds because listData is always the ArrayList created at its declaration;
            // nothing is written when it is empty, which matches the check in onCreate.
            outState.putParcelableArrayList("state_listdata", (ArrayList<Parcelable>) listData);
        }
        // Loader state goes into the same bundle that onCreate later passes back to the presenter.
        if (listController.getLoader() != null) {
            listController.getLoader().saveState(outState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left) {
            finish();
        } else if (viewId == R.id.btn_edit) {
            // Network is checked before login, so offline users see the network error without a
            // login prompt.
            if (ToastUtil.isNetworkAvailable(activity)) {
                // When this returns false, nothing is opened and needsRefresh is left unchanged.
                if (DialogHelper.checkLoginOrPrompt(activity)) {
                    if (COMPONENT_TYPE.equals(contentType)) {
                        ActivityIntents.startActivityFromContext(activity, PublishBidComponentActivity.class);
                    } else if (WASTE_TYPE.equals(contentType)) {
                        // 发布废料
                        this.requestList();
                    } else if (CHOP_TYPE.equals(contentType)) {
                        // 发布拆车
                        ActivityIntents.startActivityFromContext(activity, PublishChopActivity.class);
                    } else if (SUPPLY_TYPE.equals(contentType)) {
                        // 供应
                        ActivityIntents.startActivityFromContext(activity, PublishComponentSupplyActivity.class);
                    } else if (FLASH_SALE_TYPE.equals(contentType)) {
                        // 闪购
                        startActivity(new Intent(this, PublishFlashComponentActivity.class));
                    }
                    // 返回时刷新列表
                    needsRefresh = true;
                }
            } else {
                ToastUtil.showMessage(activity, getString(R.string.network_error));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object model = parent.getItemAtPosition(position);
        if (model instanceof ChopDetatils) {
            ChopDetatils chopDetatils = (ChopDetatils) model;
            // A sale way of "0", the value of SALE_WAY_PRICE, opens the fixed-price chop detail;
            // any other value, such as SALE_WAY_BID "2", opens WholeChopDetailsActivity.
            if (chopDetatils.getSaleWay().equals(String.valueOf(0))) {
                startDetailActivity(ChopPriceDetailsActivity.class, chopDetatils);
            } else {
                startDetailActivity(WholeChopDetailsActivity.class, chopDetatils);
            }
        } else if (model instanceof ComponentDetails) {
            ComponentDetails det = (ComponentDetails) model;
            // Component rows open a detail screen chosen by the list's content type; for any other
            // type the tap does nothing.
            if (SUPPLY_TYPE.equals(contentType)) {
                ActivityIntents.startActivityWithParcelableNoResult(this, MyComSupplyDetailActivity.class, det);
            } else if (COMPONENT_TYPE.equals(contentType)) {
                ActivityIntents.startActivityWithParcelableNoResult(this, PublishComponentDetailsActivity.class, det);
            } else if (FLASH_SALE_TYPE.equals(contentType)) {
                ActivityIntents.startActivityWithParcelableNoResult(this, MyComWantBuyDetailsActivity.class, det);
            }
        } else if (model instanceof WasteDetails) {
            WasteDetails wasteDetail = (WasteDetails) model;
            // Waste rows open their detail screen whatever the content type.
            ActivityIntents.startActivityWithParcelableNoResult(this, PublishWasteDetailsActivity.class, wasteDetail);
        }
    }

    @Override
    public void onStoreChanged(Object event) {
    }

    @Override
    public BasePresenter getStore() {
        // Returns the presenter as this screen's store.
        return listController;
    }

    public void startDetailActivity(Class<?> clazz, ChopDetatils chopDetatils) {
        // Detail screens for chop rows receive the type under "INTENT_TYPE" and the row itself
        // under "INTENT_TYPE_PAR".
        Intent intent = new Intent(this, clazz);
        intent.putExtra("INTENT_TYPE", CHOP_TYPE);
        intent.putExtra("INTENT_TYPE_PAR", chopDetatils);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void requestList() {
        // Used by the waste publish click instead of opening a screen directly; sends a
        // checkPermission request with the arguments -1L and 5 through the StockSender built in
        // onCreate.
        requester.checkPermission(-1L, 5);
    }
}
