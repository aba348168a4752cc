/*
 * Lists auction items in a paged, pull-to-refresh list and opens the details screen when an item
 * is tapped. BidListHelper asks DeliverySender to fetch a page tagged WHOLE_CAR_BID_TYPE. The
 * CarBidPresenter store then posts a CarBidMessage, and onStoreChanged uses it to report success
 * or failure back to the helper. The list adapter belongs to the presenter, so the helper reads
 * emptiness from it. onCreate builds the three objects, onActivityCreated binds the helper to the
 * refresh view, and onDestroyView unbinds it.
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
import app.bid2.CarBidPresenter;

import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;

import app.util.ActivityIntents;

/**
 * 竞价商品列表
 * 
 */
public class WholeCarBidFragment extends BaseFragment {

	private static final String WHOLE_CAR_BID_TYPE = "TYPE_WHOLE_CAR_BID";

	private BidListHelper listHelper;
	private CarBidPresenter listLoader;
	private DeliverySender presenter;
	private ItemClickListener itemClickListener = new ItemClickListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// dispatcher is inherited from BaseFragment; page requests from fetchPage go out through
		// it.
		presenter = new DeliverySender(dispatcher);
		listLoader = new CarBidPresenter(getActivity());
		// The helper is built with pull-to-load on; onActivityCreated switches it off until a
		// first page succeeds.
		listHelper = new BidListHelper(getActivity(), true);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view survives view recreation. On reuse it is detached from its old parent,
		// because a View can have only one parent and adding it again would throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_carbid, null);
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
		// Binding must come before refresh, since fetchPage skips the request while the view is
		// unbound.
		listHelper.bindView(refreshView);
		listHelper.setAdapter(listLoader.getAdapter());
		listHelper.setOnItemClickListener(itemClickListener);
		listHelper.setPullLoadEnabled(false);
		// Auto-refresh runs only when the presenter's adapter is empty, so a recreated view keeps
		// the items it already has.
		if (listHelper.isListEmpty())
			listHelper.refresh(true);
	}

	@Override
	protected int getPageType() {
		return 0;
	}

	@Override
	public RefreshDelegate getRefreshController() {
		return listHelper;
	}

	@Override
	public void onStoreChanged(Object message) {
		if (message instanceof CarBidPresenter.CarBidMessage) {
			final CarBidPresenter.CarBidMessage updateMessage = (CarBidPresenter.CarBidMessage) message;

			if ("TYPE_CARBID_UPDATE".equals(updateMessage.getType())) {
				PageRequest record = updateMessage.getRecord();
				if (record != null) {
					// In this message a page index of 0 is handled as a successful load and 1 as a
					// failure; any other value is ignored.
					if (0 == record.getPageIndex()) {
						listHelper.onLoadSuccess(record.getPageSize(), false, record.getTimestamp());
						if (listHelper.canLoadMore()) {
							listHelper.setPullLoadEnabled(true);
						} else {
							listHelper.setPullLoadEnabled(true);
						}
					} else if (1 == record.getPageIndex()) {
						// The record's token is handed to the helper's failure handling.
						listHelper.onFailure(record.getToken());
					}
				}
			}

		}

	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows are cast to ChopDetatils, and the tapped one is passed as a parcelable to
			// WholeChopDetailsActivity.
			ChopDetatils chopDetails = (ChopDetatils) parent.getItemAtPosition(position);
			if (chopDetails != null) {
				ActivityIntents.startActivityWithParcelableNoResult(getActivity(), WholeChopDetailsActivity.class,
				        chopDetails);
			}

		}

	}

	private class BidListHelper extends ListPagedDelegate {

		public BidListHelper(Activity activity, boolean pullLoadEnabled) {
			super(activity, pullLoadEnabled);
		}

		@Override
		protected boolean fetchPage(ListPageLoad load) {
			// Once unbound, no request is sent, but true is still returned.
			if (!isViewUnbound()) {
				presenter.updateCarBid(load, WHOLE_CAR_BID_TYPE);
			}
			return true;
		}

		@Override
		protected boolean isListEmpty() {
			// Emptiness comes from the presenter's adapter, which holds the loaded rows.
			return (listLoader.getAdapter().getCount() == 0);
		}

	}

	@Override
	public BasePresenter getStore() {
		return listLoader;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (listHelper != null) {
			// After unbinding, any later fetchPage call sends nothing.
			listHelper.unbindView();
		}

	}

}
