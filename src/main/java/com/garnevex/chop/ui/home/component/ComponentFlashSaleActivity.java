/*
 * Shows a paged list of flash-sale components under a title bar. initView connects the adapter to
 * the inner PageLoader and calls reload. The loader then calls back into loadData with a page
 * descriptor. loadData runs the search request on the io scheduler and applies the result on the
 * main thread. Page 1, or a null page info, replaces the adapter's items, and later pages append
 * to them. Empty or failed responses go to the loader's error display. Tapping a row opens the
 * want-buy detail screen for that row's product id.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.Adapter.FlashSaleAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ChopApi2;

import app.util2.ToastUtil;

import http2.RequestResult;

import ui.loading.PagingLoader;

import ui.refresh.ListLoader;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class ComponentFlashSaleActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Created in initView before the first reload; the result callback reports onLoaded or
     * showError through it.
     */
    private PageLoader pageLoader;

    private BaseListAdapter adapter;
    /**
     * Holds the request in flight, so each new page load can cancel the one before it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_header_refresh);
        initView();
    }

    private void initView() {
        TopTitleView topTitleView = new TopTitleView(this);
        topTitleView.setTitle(getString(R.string.componentFlashSale));
        // The title view reports its clicks here, and onClick closes the screen for the btn_left
        // id.
        topTitleView.setTopTitleViewClickListener(this);
        LinearLayout mainLayout = (LinearLayout) findView(R.id.ll_main);
        mainLayout.addView(topTitleView);

        View pageLayout = findViewById(R.id.layout_refresh);
        adapter = new FlashSaleAdapter(this, new ArrayList<ComponentDetails>());
        pageLoader = new PageLoader(ComponentFlashSaleActivity.this);
        pageLoader.setView(pageLayout);
        pageLoader.setAdapter(adapter);
        pageLoader.setOnItemClickListener(ComponentFlashSaleActivity.this);
        // reload starts the first page load, which reaches loadData through PageLoader.loadData.
        pageLoader.reload();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }


    private void loadData(final PagingLoader.PageInfo info) {
        // Cancelling a request that is still running keeps a late response for an older page from
        // reaching the adapter after a newer request has started.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // Runs synchronously on the io thread. Only the page number and page size come
                // from the loader; the other arguments are fixed.
                RequestResult requestResult = ChopApi2.searchProductPartsFiltered(ComponentFlashSaleActivity.this,
                        -1, 1,
                        7, info.getPage(), info.getPageSize());
                subscriber.onNext(requestResult);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (null != result) {
                    if (result.isSuccess()) {
                        List<ComponentDetails> componentDetailses = (List<ComponentDetails>) result.getData();
                        // An empty page goes through showError with the server's text, the same as
                        // a failed response, so the loader gets no onLoaded call for it.
                        if (componentDetailses == null || componentDetailses.size() == 0) {
                            pageLoader.showError(result.getText());
                        } else {
                            // For example, page 1 clears the list and shows the new rows, while
                            // page 3 adds its rows below those already shown.
                            if (info == null || info.getPage() == 1) {
                                adapter.replaceItems(componentDetailses);
                            } else {
                                adapter.addItems(componentDetailses);
                            }
                            // Reports the number of rows this page delivered to the loader, with
                            // false as the second argument.
                            pageLoader.onLoaded(componentDetailses.size(), false);
                        }
                    } else {
                        pageLoader.showError(result.getText());
                    }
                } else {
                    // A null result means no response came back, so the error view and a toast
                    // both show the network error text.
                    pageLoader.showError(getString(R.string.network_error));
                    ToastUtil.showToast(ComponentFlashSaleActivity.this, getString(R.string.network_error));
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is used directly as the adapter index, and that row's product id
        // selects the detail screen.
        ComponentDetails componentDetails = (ComponentDetails) adapter.getItem(position);
        ComponentWantBuyDetailActivity.start(this, componentDetails.getProductId());
    }


    /**
     * Connects ListLoader's page requests to the activity's loadData, so every page load shares
     * the one subscription field and its cancel step.
     */
    private class PageLoader extends ListLoader {
        public PageLoader(Context context) {
            super(context);
        }

        @Override
        public void loadData(final PagingLoader.PageInfo info) {
            ComponentFlashSaleActivity.this.loadData(info);
        }
    }
}
