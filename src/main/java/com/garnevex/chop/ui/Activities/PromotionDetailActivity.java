/*
 * Shows one promotion passed in as a Parcelable extra, with a title bar, a share button and a
 * paged list whose content depends on the promotion's type. For type 3 the list holds waste items
 * loaded by loadWastes, and for type 2 it holds product items loaded by loadComponents. For any
 * other type no adapter is built and fetchPage loads nothing. PromotionDetailRefresher decides
 * when a page is needed and calls fetchPage, which picks one of the two loaders by type. Each
 * loader runs its request on an io thread, fills the shared adapter on the main thread and reports
 * back to the refresher. The header image is created on the first response, and whether it exists
 * changes both isListEmpty and how click positions map to adapter items.
 */
package com.garnevex.chop.ui.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesComponent;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.Adapter.ActivitiesImageAdapter;
import com.garnevex.chop.ui.Adapter.WasteAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.loadmore.ListPagedDelegate;

import app.util.AppUtils;

import app.util.ImageLoader;

import app.util2.ToastUtil;

import app.json.parsers.ProductDetailParsers;

import app.api.ActivityApi;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class PromotionDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Promotion read from the intent extra; its type (2 or 3) selects the adapter, the request,
     * the share values and the click target everywhere below.
     */
    private ActivitiesListInfo activity;

    /**
     * A WasteAdapter for type 3 and an ActivitiesImageAdapter for type 2; it stays null for any
     * other type.
     */
    private BaseListAdapter adapter;
    private PromotionDetailRefresher refresher;

    /**
     * The request in flight; each loader unsubscribes the previous one first, so only the latest
     * page request can still deliver into the adapter.
     */
    private Subscription subscription;
    /**
     * Null until the first response arrives, then built once and reused; isListEmpty and the type
     * 3 branch of onItemClick both test it for null.
     */
    private ImageView headerImage;
    private ChopSearchFilter shareParams;

    /**
     * The extra key must match the one onCreate reads; the same key also carries the promotion on
     * to WasteBidDetailsActivity.
     */
    public static void start(Context context, Parcelable parcelable) {
        context.startActivity(new Intent(context, PromotionDetailActivity.class)
                .putExtra("INTENT_TYPE_PAR", parcelable));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_header_refresh);

        // A missing extra yields null, and the activity then closes with a toast before any view
        // is built.
        activity = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        if (activity == null) {
            ToastUtil.showToast(this, getString(R.string.wrong_activities));
            finish();
        } else {
            setupViews();
        }
    }

    private void setupViews() {
        TopTitleView topTitleView = new TopTitleView(this);
        TextView tvTitle = (TextView) topTitleView.findViewById(R.id.tv_title);
        // Limits the title to the screen width minus 100dp, converted to pixels, so a long title
        // stays on one line and ends in an ellipsis; for example 1080px at density 3 gives 1080 -
        // 300 = 780px.
        tvTitle.setMaxWidth(ToastUtil.getScreenWidth(this) - ToastUtil.dp2px(this, 100));
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);

        topTitleView.setTitle(activity.getTitle());
        topTitleView.setRightButtonDrawable(R.drawable.icon_share);
        topTitleView.setTopTitleViewClickListener(this);

        LinearLayout llMain = (LinearLayout) findView(R.id.ll_main);
        llMain.setOrientation(LinearLayout.VERTICAL);
        llMain.addView(topTitleView);

        View refreshLayout = findViewById(R.id.layout_refresh);
        // The second argument is passed through as toggleLoading to ListPagedDelegate.
        refresher = new PromotionDetailRefresher(this, true);
        if (activity.getType() == 3) {
            adapter = new WasteAdapter(this, new ArrayList<WasteDetails>());
        } else if (activity.getType() == 2) {
            adapter = new ActivitiesImageAdapter(this, new ArrayList<ActivitiesComponent.ProductItem>());
        }

        // The layout is bound before refresh is called, because fetchPage loads nothing while the
        // view is unbound.
        refresher.bindView(refreshLayout);
        // Pull-to-refresh is turned off here; pull-load is enabled or disabled again after every
        // response.
        refresher.setPullEnabled(false);
        refresher.setAdapter(adapter);
        refresher.refresh(true);
        refresher.setOnItemClickListener(this);

        // Built empty; its fields are filled on every share click.
        shareParams = new ChopSearchFilter();
    }

    @Override
    public void onClick(View v) {
        // btn_left and tv_right are the TopTitleView buttons, because this activity is their click
        // listener.
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.tv_right) {

            if (activity == null || shareParams == null) {
                return;
            }

            String shareInfo = activity.getShareInfo();
            String shareUrl = activity.getShareUrl();

            // Set again on each click, so the filter always carries the current promotion: min
            // count 4, the activity id as max count, the share URL as unit, and the type (3 or 2)
            // as max price; for any other type max price is left untouched.
            shareParams.setMinCount(4);
            shareParams.setMaxCount(activity.getActivityId());
            shareParams.setUnit(shareUrl);
            if (activity.getType() == 3) {
                shareParams.setMaxPrice(3);
            } else if (activity.getType() == 2) {
                shareParams.setMaxPrice(2);
            }

            // Rapid repeat taps are ignored; the dialog opens only when both share info and URL
            // are non-empty, otherwise a share error toast is shown.
            if (!AppUtils.isDoubleClick()) {
                if (!TextUtils.isEmpty(shareInfo) && !TextUtils.isEmpty(shareUrl)) {
                    ShareUtils.showShareDialog(this, activity.getShareTitle(),
                            shareInfo, shareUrl, activity.getShareImage(), shareParams);
                } else {
                    ToastUtil.showToast(this, R.string.share_error);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on header rows fail this check and do nothing, because list positions count the
        // header views first.
        if (position >= refresher.getListView().getHeaderViewsCount()) {
            // The offset is 0 before headerImage exists and 1 afterwards, so with the header in
            // place list position 1 maps to adapter index 0.
            if (activity.getType() == 3) {
                // the waste list only carries the image header
                WasteDetails item = (WasteDetails) adapter.getItem(
                        position - (headerImage == null ? 0 : 1));
                startActivity(new Intent().setClass(this, WasteBidDetailsActivity.class)
                        .putExtra("INTENT_PRODUCT_ID", item.getProductId())
                        .putExtra("INTENT_TYPE_BOOLEAN", true)
                        .putExtra("INTENT_TYPE_PAR", activity));
            } else if (activity.getType() == 2) {
                // Type 2 adds two headers (image and text), so the full header count is
                // subtracted; list position 2 maps to adapter index 0.
                ActivitiesComponent.ProductItem item = (ActivitiesComponent.ProductItem) adapter.getItem(
                        position - refresher.getListView().getHeaderViewsCount());
                Intent intent = new Intent(PromotionDetailActivity.this,
                        ComponentDetailsActivity.class);
                intent.putExtra("INTENT_PRODUCT_ID", item.getProductId());
                startActivity(intent);
            }
        }
    }

    /**
     * Paging delegate bound to this activity's state; it reads the outer adapter and headerImage
     * rather than holding its own.
     */
    class PromotionDetailRefresher extends ListPagedDelegate {
        public PromotionDetailRefresher(Activity hostActivity, boolean toggleLoading) {
            super(hostActivity, toggleLoading);
        }

        @Override
        protected boolean fetchPage(ListPageLoad pageLoad) {
            // Nothing is requested while the view is unbound; true is returned in every case, and
            // the outcome is reported later through onLoadSuccess, onFailure or onCancel.
            if (!isViewUnbound()) {
                if (PromotionDetailActivity.this.activity.getType() == 3) {
                    loadWastes(pageLoad);
                } else if (PromotionDetailActivity.this.activity.getType() == 2) {
                    loadComponents(pageLoad);
                }
            }
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            // Once the header image exists the list never counts as empty, even with zero adapter
            // items.
            return (PromotionDetailActivity.this.adapter == null || PromotionDetailActivity.this.adapter.getCount() == 0)
                    && PromotionDetailActivity.this.headerImage == null;
        }
    }

    /**
     * Loads one page of waste items for a type 3 promotion; page number and size come from the
     * delegate's pageLoad.
     */
    private void loadWastes(ListPagedDelegate.ListPageLoad pageLoad) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The blocking API call runs on the io scheduler, and the result is handled on the main
        // thread, where the adapter and views may be touched.
        subscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ActivityApi.getActivityProducts(PromotionDetailActivity.this,
                        activity.getActivity_key(), null, -1, -1, -1, -1, null, null, null, null,
                        null, null, null, pageLoad.getPage(), pageLoad.getPageSize(),
                        activity.getType() == 3 ? ProductDetailParsers.wasteDetailParser : ProductDetailParsers.componentDetailParser));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {

                        // A failed or data-less response cancels the load and leaves the items
                        // already shown unchanged.
                        if (result == null || !result.isSuccess() || result.getData() == null) {
                            refresher.onCancel();
                            return;
                        }

                        List hasCodes = null;
                        // For waste promotions a positive bid end time on the first item
                        // overwrites the promotion's end date; this is the same object later
                        // passed to WasteBidDetailsActivity.
                        if (activity.getType() == 3) {
                            hasCodes = (List<WasteDetails>) result.getData();
                            if (hasCodes.size() > 0) {
                                WasteDetails details = (WasteDetails) hasCodes.get(0);
                                if (details.getBidTimeEnd() > 0) {
                                    activity.setDate_end(details.getBidTimeEnd());
                                }
                            }
                        } else if (activity.getType() == 2) {
                            hasCodes = (List<ActivitiesComponent.ProductItem>) result.getData();
                        }

                        // The first page replaces the adapter's items and later pages append to
                        // them; an empty page reports the server text as a failure and, on the
                        // first page, moves the delegate to its idle state.
                        if (hasCodes != null && hasCodes.size() > 0) {
                            if (pageLoad != null && !pageLoad.isFirstPage()) {
                                adapter.addItems(hasCodes);
                            } else {
                                adapter.replaceItems(hasCodes);
                            }
                            refresher.onLoadSuccess(hasCodes.size(), false,
                                    System.currentTimeMillis());
                        } else {
                            refresher.onFailure(result.getText());
                            if (pageLoad.isFirstPage()) {
                                refresher.showIdle();
                            }
                        }

                        // Recomputed after every response from the delegate's current state.
                        refresher.setPullLoadEnabled(refresher.isAdapterSet() && !refresher.canLoadMore());

                        // The header is built once, full width and 450px tall, with center-crop
                        // scaling; later responses only reload its image.
                        if (headerImage == null) {
                            headerImage = new ImageView(PromotionDetailActivity.this);
                            headerImage.setLayoutParams(new AbsListView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 450));
                            headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            refresher.addHeaderView(headerImage);
                        }
                        // For status 2 the publication image is used unless it is empty, in which
                        // case the activity image is used; for every other status the activity
                        // image is used.
                        ImageLoader.loadWithDefaultPlaceholder(PromotionDetailActivity.this, headerImage,
                                activity.getStatus() == 2 ? (TextUtils.isEmpty(activity.getPublication_image()) ? activity.getActivity_image() : activity.getPublication_image()) :
                                        activity.getActivity_image());
                    }
                });

    }

    /**
     * Loads one page of products for a type 2 promotion; the response is one ActivitiesComponent
     * holding the page's product list and the header image URL.
     */
    private void loadComponents(ListPagedDelegate.ListPageLoad pageLoad) {

        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ActivityApi.searchMallActivityProducts(PromotionDetailActivity.this,
                        activity.getActivityId(), "desc", pageLoad.getPage(), pageLoad.getPageSize()));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {

                        // Same cancel path as loadWastes: items already shown stay in place.
                        if (result == null || !result.isSuccess() || result.getData() == null) {
                            refresher.onCancel();
                            return;
                        }

                        ActivitiesComponent component = null;
                        if (activity.getType() == 2) {
                            component = (ActivitiesComponent) result.getData();
                        }

                        // Same replace-or-append rule as loadWastes, applied to the component's
                        // product list.
                        if (component != null && component.getProductList() != null && component.getProductList().size() > 0) {
                            if (pageLoad != null && !pageLoad.isFirstPage()) {
                                adapter.addItems(component.getProductList());
                            } else {
                                adapter.replaceItems(component.getProductList());
                            }
                            refresher.onLoadSuccess(component.getProductList().size(), false,
                                    System.currentTimeMillis());
                        } else {
                            refresher.onFailure(result.getText());
                            if (pageLoad.isFirstPage()) {
                                refresher.showIdle();
                            }
                        }

                        refresher.setPullLoadEnabled(refresher.isAdapterSet() && !refresher.canLoadMore());

                        // Two headers are added, the image and a text view; this is why type 2
                        // clicks subtract the full header count.
                        if (headerImage == null) {
                            headerImage = new ImageView(PromotionDetailActivity.this);
                            headerImage.setLayoutParams(new AbsListView.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 450));
                            headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            refresher.addHeaderView(headerImage);
                            refresher.addHeaderView(View.inflate(PromotionDetailActivity.this,
                                    R.layout.view_text_promotion, null));
                        }
                        // The header image comes from the component, so it is reloaded on every
                        // successful page.
                        ImageLoader.loadWithDefaultPlaceholder(PromotionDetailActivity.this, headerImage,
                                component.getImageUrl());
                    }
                });

    }
}
