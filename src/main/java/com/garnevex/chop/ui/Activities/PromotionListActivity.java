/*
 * Lists the promotions for one key and type in pages, showing each row as a banner image with its
 * title, date range and a status label. Tapping a row opens PromotionDetailActivity with that
 * row's ActivitiesListInfo. The key and type come from the intent, and a missing type closes the
 * screen. PromotionListRefresher.fetchPage calls loadActivityInfo, which fetches a V2 response on
 * an io thread, keeps it in listInfo for sharing and fills the adapter on the main thread. The
 * share button stays hidden until a non-empty page arrives, and a share tap before any response
 * has been stored does nothing.
 */
package com.garnevex.chop.ui.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.ActivitiesListInfoV2;
import com.garnevex.chop.model.ChopSearchFilter;
import com.garnevex.chop.share.ShareUtils;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.loadmore.ListPagedDelegate;

import app.util.AppUtils;

import app.util.ImageLoader;

import app.util2.ToastUtil;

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

public class PromotionListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Holds ActivitiesListInfo rows; onItemClick casts each row to Parcelable to pass it on.
     */
    private BaseListAdapter adapter;
    private PromotionListRefresher refresher;

    /**
     * Only the latest request is kept; a new load unsubscribes an earlier one that is still
     * running.
     */
    private Subscription subscription;

    private String activityKey;
    private int activityType;
    private ChopSearchFilter shareParams;
    /**
     * The most recent V2 response; share title, info, URL and image are read from it, so they
     * follow the last page loaded.
     */
    private ActivitiesListInfoV2 listInfo;

    /**
     * The title bar's tv_right share button; it is visible only while the latest page had rows.
     */
    private TextView headerTip;

    /**
     * Both extra keys must match the ones read in onCreate.
     */
    public static void start(Context context, String activityKey, int activityType) {
        context.startActivity(new Intent(context, PromotionListActivity.class)
                .putExtra("zcjpm", activityKey)
                .putExtra("activity:zcjpm", activityType));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_header_refresh);

        activityKey = getIntent().getStringExtra("zcjpm");
        // -1 is the default when the extra is absent and causes a close; activityKey is not
        // checked and may be null.
        activityType = getIntent().getIntExtra("activity:zcjpm", -1);
        if (activityType == -1) {
            ToastUtil.showToast(this, getString(R.string.wrong_activities));
            finish();
        } else {
            setupViews();
        }
    }

    private void setupViews() {
        TopTitleView topTitleView = new TopTitleView(this);
        topTitleView.setTitle(getString(R.string.promotion_activities));
        topTitleView.setRightButtonDrawable(R.drawable.icon_share);
        headerTip = (TextView) topTitleView.findViewById(R.id.tv_right);
        // Hidden at first, so the share button cannot be tapped before any data has loaded.
        headerTip.setVisibility(View.INVISIBLE);
        topTitleView.setTopTitleViewClickListener(this);

        LinearLayout main = (LinearLayout) findView(R.id.ll_main);
        main.addView(topTitleView);

        View refreshLayout = findViewById(R.id.layout_refresh);
        refresher = new PromotionListRefresher(this, true);
        adapter = new PromotionListAdapter(new ArrayList<ActivitiesListInfo>());

        refresher.bindView(refreshLayout);
        refresher.setPullEnabled(false);
        // Rows are separated by transparent 5dp gaps.
        refresher.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        refresher.getListView().setDividerHeight(ToastUtil.dp2px(this, 5));
        // The empty and error states show the same icon.
        refresher.getStateView().setEmptyIcon(R.drawable.icon_sale);
        refresher.getStateView().setErrorIcon(R.drawable.icon_sale);
        refresher.getStateView().setEmptyText(getString(R.string.tip_no_activities));
        refresher.setAdapter(adapter);
        refresher.refresh(true);
        refresher.setOnItemClickListener(this);

        shareParams = new ChopSearchFilter();
        // Set once here: types 1, 2 and 3 map to max price 1, 2 and 3, and any other type leaves
        // max price unset.
        shareParams.setMinCount(6);
        if (activityType != -1) {
            if (activityType == 1) {
                shareParams.setMaxPrice(1);
            } else if (activityType == 2) {
                shareParams.setMaxPrice(2);
            } else if (activityType == 3) {
                shareParams.setMaxPrice(3);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.tv_right) {

            // Does nothing until the first successful response has set listInfo.
            if (listInfo == null || shareParams == null) {
                return;
            }

            String shareInfo = listInfo.getShareInfo();
            String shareUrl = listInfo.getShareUrl();

            // Refreshed on each click with the latest share URL, and max count is reset to 0.
            shareParams.setUnit(shareUrl);
            shareParams.setMaxCount(0);

            if (!AppUtils.isDoubleClick()) {
                // The dialog needs both a share URL and share info, otherwise a share error toast
                // is shown; rapid repeat taps are ignored.
                if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareInfo)) {
                    ShareUtils.showShareDialog(this, listInfo.getShareTitle(),
                            shareInfo, shareUrl, listInfo.getShareImage(), shareParams);
                } else {
                    ToastUtil.showToast(this, R.string.share_error);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as the adapter index, and the row is passed as the detail
        // screen's Parcelable extra.
        PromotionDetailActivity.start(this, (Parcelable) adapter.getItem(position));
    }

    class PromotionListRefresher extends ListPagedDelegate {
        public PromotionListRefresher(Activity hostActivity, boolean toggleLoading) {
            super(hostActivity, toggleLoading);
        }

        /**
         * Skips loading while the view is unbound; true is returned in every case, and the outcome
         * arrives later through onLoadSuccess or onFailure.
         */
        @Override
        protected boolean fetchPage(ListPageLoad pageLoad) {
            if (!isViewUnbound()) {
                loadActivityInfo(pageLoad);
            }
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            // Empty means the adapter holds no rows.
            return PromotionListActivity.this.adapter.getCount() == 0;
        }
    }

    private void loadActivities(ListPagedDelegate.ListPageLoad pageLoad) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ActivityApi.getActivitiesList(PromotionListActivity.this,
                        activityKey, activityType, pageLoad.getPage(), pageLoad.getPageSize()));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        if (result == null || !result.isSuccess()) {
                            refresher.onFailure(getString(R.string.network_error));
                            return;
                        }

                        List<ActivitiesListInfo> list = (List<ActivitiesListInfo>) result.getData();
                        if (list != null && list.size() > 0) {
                            if (pageLoad != null && !pageLoad.isFirstPage()) {
                                adapter.addItems(list);
                            } else {
                                adapter.replaceItems(list);
                            }
                            refresher.onLoadSuccess(list.size(), false, System.currentTimeMillis());
                        } else {
                            refresher.onFailure(getString(R.string.none_data));
                        }

                        refresher.setPullLoadEnabled(refresher.isAdapterSet() && !refresher.canLoadMore());
                    }
                });
    }

    /**
     * Fetches one page of the V2 response, which wraps the activity list together with the share
     * data.
     */
    private void loadActivityInfo(ListPagedDelegate.ListPageLoad pageLoad) {

        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ActivityApi.getActivitiesListV2(PromotionListActivity.this,
                        activityKey, activityType, pageLoad.getPage(), pageLoad.getPageSize()));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {
                    @Override
                    public void call(RequestResult result) {
                        // On a network failure listInfo and the share button keep their previous
                        // state.
                        if (result == null || !result.isSuccess()) {
                            refresher.onFailure(getString(R.string.network_error));
                            return;
                        }

                        // listInfo is replaced before the list is checked, so even an empty page
                        // updates the share data.
                        listInfo = (ActivitiesListInfoV2) result.getData();
                        List<ActivitiesListInfo> list = listInfo.getActivitiesList();
                        // The first page replaces the rows and later pages append; a page with
                        // rows shows the share button, and an empty page reports tip_no_activities
                        // and hides it.
                        if (list != null && list.size() > 0) {
                            if (pageLoad != null && !pageLoad.isFirstPage()) {
                                adapter.addItems(list);
                            } else {
                                adapter.replaceItems(list);
                            }
                            headerTip.setVisibility(View.VISIBLE);
                            refresher.onLoadSuccess(list.size(), false, System.currentTimeMillis());
                        } else {
                            refresher.onFailure(getString(R.string.tip_no_activities));
                            headerTip.setVisibility(View.INVISIBLE);
                        }

                        refresher.setPullLoadEnabled(refresher.isAdapterSet() && !refresher.canLoadMore());
                    }
                });
    }

    /**
     * Row adapter: every row's content area uses the same precomputed size.
     */
    class PromotionListAdapter extends BaseListAdapter {

        private LinearLayout.LayoutParams itemLayoutParams;

        public PromotionListAdapter(List data) {
            super(data);
            int contentWidth = ToastUtil.getScreenWidth(PromotionListActivity.this);
            // Height is width * 20 / 33 in integer math; for example a 1080px screen gives 21600 /
            // 33 = 654px.
            itemLayoutParams = new LinearLayout.LayoutParams(contentWidth, contentWidth * 20 / 33);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActivityItemHolder holder;
            // Inflates a row only when there is no recycled view and caches its child views in a
            // holder stored as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ActivityItemHolder();
                convertView = View.inflate(PromotionListActivity.this,
                        R.layout.item_activities_list, null);
                holder.contentLayout = convertView.findViewById(R.id.fl_content);
                holder.activityImage = (ImageView) convertView.findViewById(R.id.iv_activity);
                holder.stateImage = (ImageView) convertView.findViewById(R.id.iv_activities_state);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
                holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);

                // One LayoutParams instance is shared by all rows.
                holder.contentLayout.setLayoutParams(itemLayoutParams);

                convertView.setTag(holder);
            } else {
                holder = (ActivityItemHolder) convertView.getTag();
            }

            ActivitiesListInfo item = (ActivitiesListInfo) getItem(position);
            ImageLoader.loadWithDefaultPlaceholder(parent.getContext(), holder.activityImage, item.getActListsImage());
            holder.titleText.setText(item.getTitle());
            // Start and end timestamps are formatted and joined by the separator character in the
            // literal.
            holder.dateText.setText(AppUtils.formatTimestamp(item.getDate_start()) + "至" + AppUtils
                    .formatTimestamp(item.getDate_end()));
            // Status 0, 1 and 2 pick the coming, ongoing and ended corner labels; any other status
            // sets resource 0, which leaves the label empty.
            holder.stateImage.setImageResource(item.getStatus() == 0 ? R.drawable.corner_label_coming : (
                    item.getStatus() == 1 ? R.drawable.corner_label_ongoing :
                            (item.getStatus() == 2 ? R.drawable.corner_label_end : 0)));
            return convertView;
        }

        /**
         * Child views cached per row so getView can skip repeated findViewById calls.
         */
        class ActivityItemHolder {
            View contentLayout;
            ImageView activityImage;
            ImageView stateImage;
            TextView titleText;
            TextView dateText;
        }
    }
}
