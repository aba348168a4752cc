/*
 * Shows a pull-to-refresh list of car bids backed by the adapter of CarBidPresenter. BidListView
 * is a paged list delegate that asks DeliverySender for pages. Results return as CarBidMessage
 * through onStoreChanged, which reports success or failure to the delegate. The root view and the
 * delegate are kept across view recreation, and a first load starts only when the adapter is
 * empty. Tapping a row opens ChopBidDetailsActivity with that row's ChopDetatils.
 */
package com.garnevex.chop.ui.home.chop;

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
import app.bid2.CarBidPresenter;
import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;
import app.util.ActivityIntents;
import app.util.AppUtils;

public class CarBidFragment extends BaseFragment {

    /**
     * Type string passed to DeliverySender.updateCarBid with every page request.
     */
    private static final String TYPE_CAR_BID_FIELD = "TYPE_CAR_BID";
    private ItemClickListener itemClickListener = new ItemClickListener();
    private DeliverySender bidApi;
    private BidListView bidListView;
    private CarBidPresenter bidPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sender, the presenter and the list delegate are built once per fragment, so they
        // outlive the view being destroyed and rebuilt.
        bidApi = new DeliverySender(dispatcher);
        bidPresenter = new CarBidPresenter(getActivity());
        // Keeping the delegate here, rather than in onCreateView, preserves its paging state;
        // onActivityCreated rebinds it to the new view.
        bidListView = new BidListView(getActivity(),true);
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused. On reuse it is first removed from its old
        // parent, because Android refuses to add a view that still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_carbid, null);
            refreshLayout = rootView.findViewById(R.id.layout_refresh);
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
        bidListView.bindView(refreshLayout);
        bidListView.setAdapter(bidPresenter.getAdapter());
        bidListView.setOnItemClickListener(itemClickListener);
        // Load-more stays off until the first page result arrives in onStoreChanged.
        bidListView.setPullLoadEnabled(false);

        // A refresh starts only when the adapter is empty, so returning to a reused view with data
        // does not fetch again.
        if(bidListView.isListEmpty()){
            bidListView.refresh(true);
        }
    }

    @Override
    public RefreshDelegate getRefreshController() {
        return bidListView;
    }

    @Override
    public void onStoreChanged(Object message) {
        // The pageIndex of the record is read as a status. A value of 0 reports success with the
        // page size and timestamp, and 1 reports failure with the token. Other values, other
        // message types and a null record are ignored.
        if(message instanceof CarBidPresenter.CarBidMessage){
            CarBidPresenter.CarBidMessage carBidMessage = (CarBidPresenter.CarBidMessage)message;
            if("TYPE_CARBID_UPDATE".equals(carBidMessage.getType())){
                PageRequest record = carBidMessage.getRecord();
                if (record != null) {
                    if(record.getPageIndex() == 0){
                        bidListView.onLoadSuccess(record.getPageSize(), false, record.getTimestamp());
                        if(bidListView.canLoadMore()){
                            bidListView.setPullLoadEnabled(true);
                        }else {
                            bidListView.setPullLoadEnabled(true);
                        }
                    }
                    else if(1 == record.getPageIndex()){
                        bidListView.onFailure(record.getToken());
                    }
                }
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return bidPresenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bidListView != null) {
            // Releases the delegate when the view goes; the delegate object is kept for the next
            // onActivityCreated.
            bidListView.release();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rapid repeat taps are dropped so the details screen is not opened twice.
            if (AppUtils.isDoubleClick()) {
                return;
            }
            // A null item opens nothing.
            ChopDetatils item = (ChopDetatils) parent.getItemAtPosition(position);
            if (item != null) {
                ActivityIntents.startActivityWithParcelableNoResult(getActivity(),ChopBidDetailsActivity.class,item);
            }
        }
    }


    private class BidListView extends ListPagedDelegate {
        public BidListView(Activity rootView, boolean init) {
            super(rootView, init);
        }

        @Override
        protected boolean fetchPage(ListPageLoad page) {
            // A page is requested only when the delegate is not busy, which avoids overlapping
            // requests; true is returned either way.
            if (!isBusy()) {
                bidApi.updateCarBid(page, TYPE_CAR_BID_FIELD);
            }
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            // Emptiness is judged by the presenter's adapter, the same one bound to the list in
            // onActivityCreated.
            return bidPresenter.getAdapter().getCount() == 0;
        }

    }
}
