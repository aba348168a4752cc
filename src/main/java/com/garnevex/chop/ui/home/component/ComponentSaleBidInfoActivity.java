/*
 * Lists the bids for one product page by page and lets the user accept a bid through a row's
 * button. start builds the intent with the product id and an ORIGINAL flag. onCreate closes the
 * screen with a toast when the id is missing or not positive. The inner PageLoader shows a
 * blocking dialog and calls loadData, which fetches the bid page on the io scheduler. The dialog
 * is dismissed on the main thread before the adapter or loader is updated. Accepting a bid runs
 * the same way, and on success marks the button as traded and reloads the list.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentWantBuy;
import com.garnevex.chop.ui.Adapter.BidListAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ChopApi2;
import app.api.MallApi;

import app.chop.helper.SessionResolver;

import app.session.UserSession;

import app.util.LoadingDialog;

import app.util2.ToastUtil;

import ui.loading.PagingLoader;

import ui.refresh.ListLoader;

import http2.RequestResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class ComponentSaleBidInfoActivity extends BaseActivity implements View.OnClickListener, BidListAdapter.OnItemClickListener {
    /**
     * Sets both extras this screen reads; a product id of 0 or less makes onCreate close the
     * screen at once.
     */
    public static void start(Context context, long productId, boolean isOriginal) {
        context.startActivity(new Intent(context, ComponentSaleBidInfoActivity.class)
                .putExtra("INTENT_PRODUCT_ID", productId)
                .putExtra("ORIGINAL", isOriginal));

    }

    private PageLoader pageLoader;

    private BidListAdapter adapter;
    private long productId;
    /**
     * Holds the page request in flight, which loadData cancels before starting another.
     */
    private Subscription subscription;


    private boolean isOriginal;

    /**
     * Cannot be cancelled by the user; it is shown before each page load and dismissed when that
     * load's result arrives.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_header_refresh);
        productId = getIntent().getLongExtra("INTENT_PRODUCT_ID", 0);
        // getLongExtra returns 0 when the extra is absent, so a missing id also ends here.
        if (productId <= 0) {
            ToastUtil.showToast(this, getString(R.string.product_not_exist_error));
            finish();
        } else {
            initView();
        }
    }

    private void initView() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
        }
        TopTitleView topTitleView = new TopTitleView(this);
        topTitleView.setTitle(getString(R.string.waste_bid_info));
        topTitleView.setTopTitleViewClickListener(this);
        LinearLayout mainLayout = (LinearLayout) findView(R.id.ll_main);
        mainLayout.addView(topTitleView);

        View pageLayout = findViewById(R.id.layout_refresh);
        adapter = new BidListAdapter(new ArrayList<>());
        adapter.setOnItemClickListener(this);
        pageLoader = new PageLoader(ComponentSaleBidInfoActivity.this);
        pageLoader.setView(pageLayout);
        pageLoader.setAdapter(adapter);
        // Rows take no item clicks; bids are handled through onItemClick.
        pageLoader.setOnItemClickListener((AdapterView.OnItemClickListener) null);
        pageLoader.reload();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }


    private void loadData(final PagingLoader.PageInfo info) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // ComponentWantBuy.jsonParser shapes the rows into ComponentWantBuy items, which
                // onItemClick later casts from the adapter.
                RequestResult requestResult = ChopApi2.loadBidList(ComponentSaleBidInfoActivity.this,
                        productId, info.getPage(),
                        info.getPageSize(), ComponentWantBuy.jsonParser);
                subscriber.onNext(requestResult);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                // Dismissed before any check, so the dialog closes on success, an empty page,
                // failure and a null result alike.
                loadingDialog.dismiss();
                if (null != result) {
                    if (result.isSuccess()) {
                        List bidInfoList = (List) result.getData();
                        // An empty page puts the loader in its empty state with the empty-list
                        // message, rather than showing an error.
                        if (bidInfoList == null || bidInfoList.size() == 0) {
                            pageLoader.switchState(PageLoader.STATE_EMPTY);
                            pageLoader.showState(3, getString(R.string.common_loading_empty));
                        } else {
                            // Page 1, or a null page info, replaces the rows; any later page
                            // appends to them.
                            if (info == null || info.getPage() == 1) {
                                adapter.replaceItems(bidInfoList);
                            } else {
                                adapter.addItems(bidInfoList);
                            }
                            pageLoader.onLoaded(bidInfoList.size(), false);
                        }
                    } else {
                        pageLoader.showError(result.getText());
                    }
                } else {
                    pageLoader.showError(getString(R.string.network_error));
                    ToastUtil.showToast(ComponentSaleBidInfoActivity.this, getString(R.string.network_error));
                }
            }
        });
    }

    @Override
    public void onItemClick(final View v, final int position) {

        // Not kept in the subscription field, so a page reload does not cancel an accept request
        // already under way.
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // The bid at the clicked position is accepted, with the fixed product type 2.
                RequestResult requestResult = MallApi.acceptLimitTimeBuying(ComponentSaleBidInfoActivity.this,
                        UserSession.getUserIdAsInt(SessionResolver.getSession(ComponentSaleBidInfoActivity.this)),
                        ((ComponentWantBuy) adapter.getItem(position)).getBidId(), 2);
                subscriber.onNext(requestResult);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {
                if (requestResult != null) {
                    if (requestResult.isSuccess()) {
                        // Only a Button gets the traded label and is disabled, and only then is
                        // the list reloaded from the server.
                        if (v instanceof Button) {
                            ((Button) v).setText(R.string.traded);
                            v.setEnabled(false);
                            pageLoader.reload();
                        }
                        // This toast appears only when the response reports success.
                        ToastUtil.showToast(ComponentSaleBidInfoActivity.this, getString(R.string.bid_success));
                    } else {
                        // A failed accept shows the server's own text.
                        ToastUtil.showToast(ComponentSaleBidInfoActivity.this, requestResult.getText());
                    }
                } else {
                    ToastUtil.showToast(ComponentSaleBidInfoActivity.this, getString(R.string.network_error));
                }
            }
        });
    }


    private class PageLoader extends ListLoader {
        public PageLoader(Context context) {
            super(context);
        }

        @Override
        public void loadData(final PagingLoader.PageInfo info) {
            // Shown before every page request, including the first one started by reload.
            loadingDialog.show(null);
            ComponentSaleBidInfoActivity.this.loadData(info);
        }
    }
}
