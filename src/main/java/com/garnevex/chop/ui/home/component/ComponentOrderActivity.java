/*
 * Lists component orders under a classify-and-sort header, loading pages through a
 * ListPagedDelegate subclass and receiving results as store events. OrderListPresenter holds the
 * list adapter and the current filters. DeliverySender sends page, sort and classify requests
 * through the dispatcher, and onStoreChanged feeds each update event back into the refresh helper.
 * Changing the sort or classify detaches the adapter, sends the new criterion and refreshes from
 * the start. Each onStart refreshes as well. Search, publishing and item clicks start other
 * screens.
 */
package com.garnevex.chop.ui.home.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.ClassifyActivty;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.base.BaseRefreshFluxActivity;

import app.bid.ClassifyFilter;
import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.OrderListPresenter;

import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;

import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.SelectionPopup;

import app.util2.ToastUtil;

/**
 * 配件列表
 */

public class ComponentOrderActivity extends BaseRefreshFluxActivity implements View.OnClickListener {
    private LinearLayout mainLayout;

    /**
     * Serves as the store returned by getStore. It owns the adapter the helper displays and
     * supplies the current category id and classify info.
     */
    private OrderListPresenter dataManager;

    private OrderRefreshHelper refreshHelper;
    /**
     * Sends page, sort and classify requests through the base class's dispatcher; the results
     * arrive as OrderListPresenter events in onStoreChanged.
     */
    private DeliverySender orderAdapter;

    /**
     * Created on the first sort click and reused afterwards; onKeyDown closes it when back is
     * pressed.
     */
    private SelectionPopup sortPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        orderAdapter = new DeliverySender(dispatcher);

        // The optional INTENT_TYPE extra selects the presenter constructor. The -1 default of
        // getIntExtra is never returned here, because hasExtra has already confirmed that the
        // extra exists.
        if (getIntent().hasExtra("INTENT_TYPE")) {
            dataManager = new OrderListPresenter(this, getIntent().getIntExtra("INTENT_TYPE", -1));
        } else {
            dataManager = new OrderListPresenter(this);
        }
        initView();
        initRefresh();
    }

    private void initView() {
        mainLayout = (LinearLayout) findView(R.id.ll_main);
        findViewById(R.id.ib_back).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.component_selection_1));
        findViewById(R.id.ib_search).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        findViewById(R.id.ib_edit).setOnClickListener(this);
        // The classify and sort bar is a header added to the main layout, as on the other lists.
        mainLayout.addView(View.inflate(this, R.layout.header_classify_sort, null));
        findView(R.id.ll_classify).setOnClickListener(this);
        findView(R.id.ll_sort).setOnClickListener(this);
    }

    private void initRefresh() {
        refreshHelper = new OrderRefreshHelper(this, true);
        refreshHelper.bindView(findView(R.id.layout_refresh));
        refreshHelper.setAdapter(dataManager.getAdapter());
        // Pull-to-refresh stays off; pull-to-load is switched on and off in onStoreChanged as
        // results arrive.
        refreshHelper.setPullEnabled(false);
        refreshHelper.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes on every onStart, so the list reloads whenever the screen returns from search,
        // publish or a detail screen.
        refreshHelper.refresh(true);
    }

    @Override
    public void onStoreChanged(Object data) {
        if (data instanceof OrderListPresenter.OrderEvent) {
            OrderListPresenter.OrderEvent orderEvent = (OrderListPresenter.OrderEvent) data;
            if ("TYPE_COMPONENTS_ORDERS_UPDATE".equals(orderEvent.getType())) {
                final PageRequest pageRequest = orderEvent.getData();
                if (null != pageRequest) {
                    // The page index selects the outcome: 0 is handled as a loaded page, using the
                    // request's page size and timestamp, and 1 as a failure, using its token. Any
                    // other value reaches neither call.
                    if (pageRequest.getPageIndex() == 0) {
                        refreshHelper.onLoadSuccess(pageRequest.getPageSize(), false, pageRequest.getTimestamp());
                        // Sort and classify changes set the adapter to null before refreshing, so
                        // the first successful page attaches it again.
                        if (!refreshHelper.isAdapterSet()) {
                            refreshHelper.setAdapter(dataManager.getAdapter());
                        }
                    } else if (1 == pageRequest.getPageIndex()) {
                        refreshHelper.onFailure(pageRequest.getToken());
                    }
                    // Load-more is off while no adapter is attached and turns on once the attached
                    // list has rows; an attached but empty list leaves the setting unchanged.
                    if (!refreshHelper.isAdapterSet()) {
                        refreshHelper.setPullLoadEnabled(false);
                    } else if (!refreshHelper.isListEmpty()) {
                        refreshHelper.setPullLoadEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return dataManager;
    }

    @Override
    public RefreshDelegate getRefreshDelegate() {
        return refreshHelper;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        } else if (v.getId() == R.id.ib_search) {
            // Request code 8 is matched in onActivityResult, where RESULT_OK from search also ends
            // this screen.
            startActivityForResult(new Intent(this, SearchPreviewActivity.class)
                            .putExtra("INTENT_TYPE", 2)
                            .putExtra("SEARCH_TYPE", 3)
                            .putExtra("INTENT_CURRENT_INDEX", 1),
                    8);
        } else if (v.getId() == R.id.btn_edit || v.getId() == R.id.ib_edit) {
            // The network check comes before the login prompt, and both must pass before the
            // publish screen opens.
            if (ToastUtil.isNetworkConnected(this)) {
                if (DialogHelper.checkLoginOrPrompt(this)) {
                    ActivityIntents.startActivityFromContext(this, PublishBidComponentActivity.class);
                }
            } else {
                ToastUtil.showToast(this, getString(R.string.network_error));
            }
        } else if (v.getId() == R.id.ll_classify) {
            Bundle bundle = new Bundle();
            bundle.putInt("INTENT_TYPE", 13);
            // The current classify is passed in so the picker can start from it; the picker's
            // result returns under request code 13.
            final ClassifyInfo classifyInfo = (ClassifyInfo) dataManager.getClassify();
            bundle.putParcelable("INTENT_TYPE_PAR", classifyInfo);
            ActivityIntents.startActivityWithBundle(this,
                    ClassifyActivty.class, 13, bundle);
        } else if (v.getId() == R.id.ll_sort) {
            final String[] sortItems = getResources().getStringArray(R.array.sort_component);
            // The category id indexes the sort labels so the current choice gets a " √" suffix.
            // For example, id 2 marks the third label, and -1 marks the first.
            int categoryId = dataManager.getCategoryId();
            if (-1 != categoryId) {
                sortItems[categoryId] = sortItems[categoryId].concat(" \u221a");
            } else {
                sortItems[0] = sortItems[0].concat(" \u221a");
            }
            if (sortPopup == null) {
                sortPopup = new SelectionPopup(this);
            }

            sortPopup.showSelectionByCount(v, sortItems, new SelectionPopup.SelectListener() {
                @Override
                public void onSelect(int which) {
                    // Choosing the sort already in use, or an index equal to the label count,
                    // changes nothing; any other choice clears the list and reloads it.
                    if (which != dataManager.getCategoryId() && which != sortItems.length) {
                        // 清空列表后按新排序重新加载
                        refreshHelper.setAdapter((BaseAdapter) null);
                        orderAdapter.requestSort(which);
                        refreshHelper.refresh(true);
                    }
                }
            });

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 13) {
                if (null != data) {
                    final ClassifyFilter classifyFilter =
                            data.getParcelableExtra("INTENT_TYPE_PAR");
                    // 清空列表后按新分类重新加载
                    refreshHelper.setAdapter((BaseAdapter) null);
                    orderAdapter.updateClassify(classifyFilter);
                    refreshHelper.refresh(true);
                }
            } else if (requestCode == 8) {
                // A RESULT_OK from the search screen closes this screen too, through
                // finishWithResult.
                ActivityIntents.finishWithResult(this, null, true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the sort popup is showing, back closes only the popup and consumes the key.
        if(keyCode==KeyEvent.KEYCODE_BACK && sortPopup != null && sortPopup.isShowing()){
            sortPopup.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 配件列表内点击事件
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row is read through the AdapterView rather than the presenter's adapter, and a
            // null row opens nothing.
            final ComponentDetails item =
                    (ComponentDetails) parent.getItemAtPosition(position);
            if (null != item) {
                startActivity(new Intent(ComponentOrderActivity.this, ComponentWantBuyDetailActivity.class)
                        .putExtra("INTENT_PRODUCT_ID", item.getProductId())
                        .putExtra("INTENT_TYPE", 3));
            }
        }
    }


    private class OrderRefreshHelper extends ListPagedDelegate {

        public OrderRefreshHelper(Activity activity, boolean cacheEnabled) {
            super(activity, cacheEnabled);
        }

        @Override
        protected boolean fetchPage(ListPagedDelegate.ListPageLoad pageLoad) {
            if (!isViewUnbound()) {
                orderAdapter.updateComponentsOrders(pageLoad);
            }
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            // Emptiness is judged from the presenter's adapter, even while the helper has no
            // adapter attached.
            return dataManager.getAdapter().getCount() == 0;
        }
    }
}
