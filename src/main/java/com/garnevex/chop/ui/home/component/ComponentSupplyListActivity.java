/*
 * Shows a paged list of component supply entries fetched from ChopApi2.searchProductPartsByWay,
 * and opens a detail screen when one is tapped. The inner SupplyListController is the list
 * widget's loader. When the widget asks for data, the controller calls back into loadData, which
 * runs the request on an IO thread and returns to the main thread. There the result goes to
 * updateList, or to the controller's empty and error states. The shared adapter has its items
 * replaced on page 1 and appended on later pages, and each new load or onStop unsubscribes the
 * previous request so only one is live.
 */
package com.garnevex.chop.ui.home.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.Adapter.ComponentListAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.ChopApi2;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util2.ToastUtil;
import ui.refresh.ListLoader;
import ui.loading.PagingLoader;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.functions.Action1;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

import http2.RequestResult;

import java.util.ArrayList;

/**
 * <p/>
 * 零配件供应信息列表
 */
public class ComponentSupplyListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page length sent with every request; updateList also passes it to onLoaded after each
     * non-empty page.
     */
    private static final int PAGE_SIZE = 10;

    private SupplyListController listController;
    /**
     * Handle of the request in flight; a newer load unsubscribes it, so results of a superseded
     * page are dropped instead of reaching the list.
     */
    private Subscription loadRequest;
    private ItemClickListener itemClickListener;
    private ComponentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_supply_list);
        // The controller must exist before initViews, which hands it the content view, and before
        // initListController attaches the adapter.
        listController = new SupplyListController(this);
        itemClickListener = new ItemClickListener();
        initViews();
        initListController();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads only when nothing has been loaded yet or a refresh was under way, so coming back
        // from the detail screen keeps an already filled list. The adapter is detached here, and
        // updateList attaches it again once data arrives.
        if (listController != null && (listController.isEmpty() || listController.isRefreshing())) {
            listController.setAdapter(null);
            listController.reload();
        }
    }


    private void initListController() {
        adapter = new ComponentListAdapter(this);
        listController.setAdapter(adapter);
        listController.setOnItemClickListener(itemClickListener);
    }

    private void initViews() {
        // title view
        ((TopTitleView) findViewById(R.id.top_title)).setTopTitleViewClickListener(this);
        View mContentView = findViewById(R.id.layout_refresh);
        // list content view.
        listController.setView(mContentView);
    }

    @Override
    public void onClick(View v) {
        // Taps arriving too soon after the previous one are ignored.
        if (AppUtils.isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            default:
                break;
        }
    }

    private void refresh() {
        // Always asks for page 1, which makes updateList replace the adapter's items rather than
        // append to them.
        loadData(1, PAGE_SIZE);
    }

    private void loadData(final int page, final int pageSize) {
        if (loadRequest != null) {
            loadRequest.unsubscribe();
        }

        loadRequest = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // Runs on the IO scheduler and emits exactly one result; the main-thread handler
                // below checks it for null.
                RequestResult result = ChopApi2.searchProductPartsByWay(ComponentSupplyListActivity.this, 8, page, pageSize);
                subscriber.onNext(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null && result.isSuccess()) {
                    ArrayList<ComponentDetails> dataList = (ArrayList<ComponentDetails>) result.getData();
                    // A non-empty page goes to updateList. An empty page during load-more resets
                    // the controller and shows a no-data toast while the rows already shown stay;
                    // with nothing loaded, the empty state is shown instead.
                    if (dataList != null && dataList.size() > 0) {
                        updateList(page, dataList);
                    }else {
                        if(listController.isLoadingMore()){
                            listController.refresh();
                            ToastUtil.showToast(ComponentSupplyListActivity.this, getString(R.string.nodata_error));
                        }else {
                            listController.showState(3, getString(R.string.common_loading_empty));
                        }
                    }
                } else {
                    // A failed or null result shows the error state, then hands the result to
                    // ApiClient.handleResult.
                    listController.showError(getString(R.string.nodata_error));
                    ApiClient.handleResult(ComponentSupplyListActivity.this, result);
                }
            }
        });

    }


    private void updateList(int page, ArrayList<ComponentDetails> dataList) {
        // Page 1 replaces the items and any later page appends, so a second page of 10 after a
        // first of 10 gives 20 rows; a page below 1 changes nothing.
        if (page == 1) { // refresh.
            adapter.setComponents(dataList);
        } else if (page > 1) {
            adapter.addComponents(dataList);
        }

        // Attaches the adapter again after a refresh or when the list is empty, which undoes the
        // setAdapter(null) done in onStart; during load-more the attached adapter is left alone.
        if (!listController.isLoadingMore() || listController.isEmpty()) {
            listController.setAdapter(adapter);
        }
        listController.onLoaded(PAGE_SIZE, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadRequest != null) {
            loadRequest.unsubscribe();
        }
    }

    /**
     * Opens the detail screen with the tapped item as a parcelable, using request code 8, the code
     * onActivityResult matches.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ComponentDetails itemEntity = (ComponentDetails) adapter.getItem(position);
            ActivityIntents.startActivityWithParcelableForResult(ComponentSupplyListActivity.this, ComponentSupplyDetailActivity.class, itemEntity, 8);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 8 acts: MainActivity is opened with INTENT_TYPE 2;
        // cancelled results do nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 8:

                    Intent intent = new Intent(ComponentSupplyListActivity.this, MainActivity.class);
                    intent.putExtra("INTENT_TYPE", 2);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }


    private class SupplyListController extends ListLoader {

        public SupplyListController(Context context) {
            super(context);
        }

        @Override
        public void loadData(PagingLoader.PageInfo pageInfo) {
            // A null page info means a first load, which goes through refresh and page 1;
            // otherwise the page and size the widget asks for are used.
            if (pageInfo == null) {
                ComponentSupplyListActivity.this.refresh();
            } else {
                ComponentSupplyListActivity.this.loadData(pageInfo.getPage(), pageInfo.getPageSize());
            }
        }
    }
}
