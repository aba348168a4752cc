/*
 * Paged list of waste stores with a category filter and a sort popup. CompanyPageDelegate asks for
 * pages through a DeliverySender built on the screen's dispatcher. Results come back as
 * StoreListEvents from WasteStoreController, whose adapter holds the rows, and onStoreChanged
 * tells the delegate how the load went and turns load-more on or off. Changing the filter or sort
 * empties the list, sends the new setting, drops any held load and refreshes. The first load waits
 * for window focus, and tapping a row opens the store's detail screen.
 */
package com.garnevex.chop.ui.home.waste;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.ClassifyActivty;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.base.BaseRefreshFluxActivity;

import app.bid.ClassifyFilter;
import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.WasteStoreController;

import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;

import app.util.ActivityIntents;
import app.util.SelectionPopup;

import hk.taldazo.common.log.Logger;

/**废料商铺列表*/
public class WasteCompanyActivity extends BaseRefreshFluxActivity implements View.OnClickListener {

    private LinearLayout headerContainer;
    private CompanyPageDelegate pageDelegate;
    private DeliverySender deliverySender;
    private WasteStoreController presenter;
    private SelectionPopup selectionPopup;

    /**
     * Makes sure the first focus gain starts the initial load only once.
     */
    private boolean hasFocused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_components_company);
        deliverySender = new DeliverySender(dispatcher);
        presenter = new WasteStoreController(this);

        initViews();
        initPageDelegate();
    }

    private void initViews() {
        headerContainer = (LinearLayout) findView(R.id.ll_main);

        // The header is added before ll_classify and ll_sort are looked up, because those views
        // live in it.
        View header = View.inflate(this, R.layout.header_classify_sort, null);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.ib_search).setOnClickListener(this);
        headerContainer.addView(header);
        findView(R.id.ll_classify).setOnClickListener(this);
        findView(R.id.ll_sort).setOnClickListener(this);

    }

    private void initPageDelegate() {
        pageDelegate = new CompanyPageDelegate(this, true);
        pageDelegate.bindView(findView(R.id.layout_refresh));
        pageDelegate.setAdapter(presenter.getAdapter());
        // Pull-to-refresh is off; load-more is switched on and off later in onStoreChanged.
        pageDelegate.setPullEnabled(false);
        pageDelegate.setOnItemClickListener(new StoreItemClickListener());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first load starts once the window first gains focus, after layout.
        if (!hasFocused) {
            hasFocused = true;
            pageDelegate.refresh(true);
        }
    }

    @Override
    public RefreshDelegate getRefreshDelegate() {
        return pageDelegate;
    }

    @Override
    public void onStoreChanged(Object event) {
        if (event instanceof WasteStoreController.StoreListEvent) {
            WasteStoreController.StoreListEvent e = (WasteStoreController.StoreListEvent) event;
            if ("TYPE_WASTE_COMPANYS_UPDATE".equals(e.getType())) {
                PageRequest req = e.getPageRequest();
                if (req != null) {
                    // Index 0 reports a successful load and puts the adapter back if a filter or
                    // sort change removed it; index 1 reports a failure with the request's token;
                    // any other index does neither.
                    if (req.getPageIndex() == 0) {
                        pageDelegate.onLoadSuccess(req.getPageSize(), false, req.getTimestamp());
                        if (!pageDelegate.isAdapterSet()) {
                            pageDelegate.setAdapter(presenter.getAdapter());
                        }
                    } else if (1 == req.getPageIndex()) {
                        pageDelegate.onFailure(req.getToken());
                    }
                    // Load-more is turned off when no more pages remain and on only when more
                    // remain and the list has rows; otherwise it is left as it was.
                    if (!pageDelegate.hasMore()) {
                        pageDelegate.setPullLoadEnabled(false);
                    } else if (!pageDelegate.isListEmpty()) {
                        pageDelegate.setPullLoadEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            this.finish();
        } else if (v.getId() == R.id.ib_search) {
            startActivityForResult(new Intent(this, SearchPreviewActivity.class).putExtra("INTENT_TYPE",
                    3).putExtra("SEARCH_TYPE", 2).putExtra("INTENT_CURRENT_INDEX", 2), 8);
        } else if (v.getId() == R.id.ll_classify) {
            Bundle data = new Bundle();
            data.putInt("INTENT_TYPE", 12);
            // Passes the current category so the picker can show it; request code 12 matches
            // onActivityResult.
            data.putParcelable("INTENT_TYPE_PAR", (ClassifyInfo) presenter.getClassify());
            ActivityIntents.startActivityWithBundle(this, ClassifyActivty.class, 12, data);
        } else if (v.getId() == R.id.ll_sort) {
            final String[] items = getResources().getStringArray(R.array.sort_component_company);
            int index = presenter.getSortType();
            // A sort type of -1 means none was chosen, so the first option gets the check mark.
            if (index != -1) {
                items[index] = items[index].concat(" √");
            } else {
                items[0] = items[0].concat(" √");
            }

            if (selectionPopup == null) {
                selectionPopup = new SelectionPopup(this);
            }
            selectionPopup.showSelection(v, items, new SelectionPopup.SelectListener() {

                @Override
                public void onSelect(int clickPos) {
                    int old = presenter.getSortType();
                    // Picking the current sort, or a position equal to the item count, does
                    // nothing.
                    if (clickPos != old && items.length != clickPos) {
                        // Removing the adapter clears the old rows at once; it is put back on the
                        // next index-0 event.
                        pageDelegate.setAdapter((BaseAdapter) null);
                        deliverySender.requestSort(clickPos);
                        // A load still held (one that the screen's stop cut off) would make
                        // refresh drop this one, so it is cleared first, as the home does.
                        pageDelegate.clearCurrentLoad();
                        pageDelegate.refresh(true);
                    }

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 12 && data != null) {
                // Same reset as a sort change: empty the list, send the new category, drop any
                // held load and refresh.
                ClassifyFilter classify = data.getParcelableExtra("INTENT_TYPE_PAR");
                pageDelegate.setAdapter((BaseAdapter) null);
                deliverySender.updateClassify(classify);
                pageDelegate.clearCurrentLoad();
                pageDelegate.refresh(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open sort popup first and keeps the screen open.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != selectionPopup && selectionPopup.isShowing()) {
            selectionPopup.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class CompanyPageDelegate extends ListPagedDelegate {

        public CompanyPageDelegate(Activity activity, boolean supportLoadMore) {
            super(activity, supportLoadMore);
        }

        @Override
        protected boolean fetchPage(ListPageLoad load) {
            // Sends no request once the view is unbound, but still returns true in both cases.
            if (!isViewUnbound()) {
                if (load != null) {
                    Logger.log("AbsXListViewPageDelegate", load.toString());
                }
                deliverySender.updateWasteCompanys(load);
            }
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            // Emptiness is judged from the controller's adapter, not from the list view.
            return (presenter.getAdapter().getCount() == 0);
        }

    }

    class StoreItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Bundle bundle = new Bundle();
            bundle.putInt("INTENT_TYPE", 3);
            // The row at the tapped position is passed to the detail screen with INTENT_TYPE 3.
            bundle.putParcelable("INTENT_TYPE_PAR", (WasteStoreDetails) presenter.getAdapter().getItem(position));
            ActivityIntents.startActivityWithBundleFromContext(WasteCompanyActivity.this, StoreDetailActivity.class, bundle);
        }

    }

}
