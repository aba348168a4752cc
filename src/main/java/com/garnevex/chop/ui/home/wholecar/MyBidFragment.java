/*
 * Shows a paged list of bid entries, fetched only after a login check, whose rows open
 * WholeChopDetailsActivity. BidListHelper drives paging: its fetchPage sends a page request
 * through DeliverySender, and update events arrive in onStoreChanged, which tells the helper
 * whether the page succeeded or failed and whether pull-to-load stays on. Rows come from the
 * MyBidPresenter adapter, which is created once in onCreate and outlives the view, so a new view
 * only triggers a load when that adapter is empty. The helper is bound to the refresh layout in
 * onActivityCreated and unbound in onDestroyView.
 */
package com.garnevex.chop.ui.home.wholecar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.base.BaseFragment;

import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.MyBidPresenter;
import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;
import app.util.ActivityIntents;
import app.util.DialogHelper;

public class MyBidFragment extends BaseFragment {
    private MyBidPresenter bidProvider;
    private DeliverySender bidRequester;
    private BidItemClickListener itemClickListener = new BidItemClickListener();
    private BidListHelper listHelper;

    /**
     * Tag passed with every page request to DeliverySender.updateMyBid.
     */
    private static final String TYPE_TAG = "TYPE_WHOLE_MY_BID";

    private class BidListHelper extends ListPagedDelegate {

        public BidListHelper(Activity activity, boolean isInRefreshLayout) {
            super(activity, isInRefreshLayout);
        }

        @Override
        protected boolean fetchPage(ListPageLoad pageLoadRequest) {
            if (isViewUnbound()) {
                return true;
            }

            if (DialogHelper.checkLoginOrPrompt(MyBidFragment.this.getActivity())) {
                bidRequester.updateMyBid(pageLoadRequest, TYPE_TAG);

                return true;
            } else {
                showNoNetwork();
            }

            return false;
        }

        @Override
        protected boolean isListEmpty() {
            // Emptiness is judged by the presenter's adapter, so rows kept from an earlier view
            // count as content.
            return bidProvider.getAdapter().getCount() == 0;
        }
    }

    private class BidItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item at the tapped position opens nothing.
            ChopDetatils chopDetatil = (ChopDetatils) bidProvider.getAdapter().getItem(position);
            if (chopDetatil == null) {
                return;
            }
            if (chopDetatil != null) {
                ActivityIntents.startActivityWithParcelableNoResult(getActivity(), WholeChopDetailsActivity.class, chopDetatil);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests go out through the dispatcher inherited from BaseFragment, while events typed
        // by MyBidPresenter are handled in onStoreChanged.
        bidRequester = new DeliverySender(dispatcher);
        bidProvider = new MyBidPresenter(getActivity());
        listHelper = new BidListHelper(getActivity(), false);
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view re-creation; a reused root is first detached from
        // its old parent, because an Android View can have only one parent and adding it again
        // would throw.
        if (rootView == null) {
            // Inflated without a parent, so the layout root's parameters are not resolved against
            // the container.
            rootView = inflater.inflate(R.layout.fragment_mybid, null);

            refreshView = rootView.findViewById(R.id.layout_refresh);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listHelper.bindView(refreshView);
        listHelper.setPullEnabled(false);
        listHelper.setOnItemClickListener( itemClickListener );

        listHelper.setAdapter(bidProvider.getAdapter());
        // Only an empty adapter triggers a load, and pull-to-load stays off until a first page
        // brings rows.
        if (listHelper.isListEmpty()) {
            listHelper.setPullLoadEnabled(false);
            listHelper.refresh(true);
        }
    }

    @Override
    public RefreshDelegate getRefreshController() {
        return listHelper;
    }

    @Override
    public void onStoreChanged(Object data) {
        if (data instanceof MyBidPresenter.MyBidUpdateEvent) {
            MyBidPresenter.MyBidUpdateEvent evt = (MyBidPresenter.MyBidUpdateEvent) data;
            if ("TYPE_MYBID_UPDATE".equals(evt.getType())) {
                PageRequest pageResult = evt.getPageRequest();
                // Events without a PageRequest are ignored entirely, including the pull-load
                // update below.
                if (pageResult == null) {
                    return;
                }

                // Page index 0 reports success with the page size and timestamp and turns
                // pull-to-load on if rows now exist; index 1 reports failure with the token; any
                // other index skips both and only reaches the final pull-load decision.
                if (pageResult.getPageIndex() == 0) {
                    listHelper.onLoadSuccess(pageResult.getPageSize(), false, pageResult.getTimestamp());

                    if (!listHelper.isListEmpty()) {
                        listHelper.setPullLoadEnabled(true);
                    }
                } else if (1 == pageResult.getPageIndex()) {
                    listHelper.onFailure(pageResult.getToken());
                }

                // Pull-to-load ends up on only when an adapter is set and canLoadMore() returns
                // false; otherwise it is turned off, overriding the setting made just above.
                if (listHelper.isAdapterSet() && listHelper.canLoadMore() == false) {
                    listHelper.setPullLoadEnabled(true);
                } else {
                    listHelper.setPullLoadEnabled(false);
                }
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return bidProvider;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the helper from the destroyed view's refresh layout; it is bound again in
        // onActivityCreated once a new view exists.
        if (listHelper!= null) {
            listHelper.unbindView();
        }
    }
}
