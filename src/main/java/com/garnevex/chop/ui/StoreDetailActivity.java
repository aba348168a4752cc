/*
 * Store detail screen whose content comes from a StoreDetailPresenter and is shown as a list with
 * a header view. onCreate builds the presenter from one of three Intent forms and closes the
 * screen when none is valid. setupRefresh then wires the list delegate to the presenter's header
 * and adapter. Presenter events arrive in onStoreChanged, which reports page results to the
 * delegate or closes the screen on failure. The delegate's page requests go to the DeliverySender
 * built on the base class dispatcher.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.StoreDetail;
import com.garnevex.chop.ui.base.BaseRefreshFluxActivity;

import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.StoreDetailPresenter;
import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;
import app.util.ActivityIntents;

public class StoreDetailActivity extends BaseRefreshFluxActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);

		// The adapter field has to exist before setupRefresh, because the refresher's fetchPage
		// calls it.
		this.adapter = new DeliverySender(dispatcher);

		StoreDetail storeDetail = null;
		int storeID;

		// Intent forms are checked in the order INTENT_UID, BUNDLE, INTENT_STOREID, and the first
		// key present wins. An id of -1, the default, counts as missing and closes the screen.
		if (getIntent().hasExtra("INTENT_UID")) {
			storeID = getIntent().getIntExtra("INTENT_UID", -1);
			if (storeID == -1) {
				this.finish();
				return;
			}

			if (getIntent().hasExtra("INTENT_TYPE_PAR")) {
				storeDetail = getIntent().getParcelableExtra(
						"INTENT_TYPE_PAR");
			}

			this.detailLoader = new StoreDetailPresenter(this, storeID,
					storeDetail);
		} else if (getIntent().hasExtra("BUNDLE")) {
			Bundle bundle = getIntent().getBundleExtra("BUNDLE");
			if (bundle == null) {
				this.finish();
				return;
			}

			storeDetail = (StoreDetail) bundle
					.getParcelable("INTENT_TYPE_PAR");
			// Here the store comes only from the bundle's parcelable, with the bundle's
			// INTENT_TYPE int, which Bundle.getInt returns as 0 when it is absent.
			this.detailLoader = new StoreDetailPresenter(this, storeDetail,
					bundle.getInt("INTENT_TYPE"));
		} else if (getIntent().hasExtra("INTENT_STOREID")) {
			storeID = getIntent().getIntExtra("INTENT_STOREID",
					-1);
			if (storeID == -1) {
				this.finish();
				return;
			}

			// The type defaults to 2 when INTENT_TYPE is absent, and no prefetched StoreDetail is
			// passed.
			this.detailLoader = new StoreDetailPresenter(this, storeID,
					getIntent().getIntExtra("INTENT_TYPE", 2),
					null);
		} else {
			this.finish();
			return;
		}

		// This is reached only after a presenter exists, because every failing branch returns
		// first. setupRefresh dereferences the presenter.
		setupRefresh();
	}

	private void setupRefresh() {
		findViewAndSetListener(R.id.ib_back, this);

		// Pull-to-refresh and load-more both start disabled, and the load-more setting is changed
		// later in onStoreChanged.
		refresher = new StoreDetailRefresher(this, false);
		refresher.bindView(findView(R.id.layout_refresh));
		refresher.setPullEnabled(false);
		refresher.addHeaderView(this.detailLoader.getHeaderView());
		refresher.setAdapter(this.detailLoader.getAdapter());
		refresher.setPullLoadEnabled(false);
	}

	@Override
	public void onStoreChanged(Object event) {
		if (event instanceof StoreDetailPresenter.DetailEvent) {
			StoreDetailPresenter.DetailEvent storeDetailEvent = (StoreDetailPresenter.DetailEvent) event;

			if ("TYPE_STOREDETAIL_UPDATE".equals(storeDetailEvent.getType())) {
				PageRequest pr = storeDetailEvent.getResult();

				if (pr != null) {
					// The page index acts as a status code. 0 reports a successful load with page
					// size and timestamp, 1 reports a failure with the token, and any other value
					// reports nothing to the delegate.
					if (pr.getPageIndex() == 0) {
						refresher.onLoadSuccess(pr.getPageSize(), false,
								pr.getTimestamp());
					} else if (1 == pr.getPageIndex()) {
						refresher.onFailure(pr.getToken());
					}
				}

				if (refresher.canLoadMore()) {
					refresher.setPullLoadEnabled(false);
				} else {
					refresher.setPullLoadEnabled(true);
				}
			} else if ("TYPE_FAILED".equals(storeDetailEvent.getType())) {
				this.finish();
			}
		}
	}

	@Override
	public BasePresenter getStore() {
		return this.detailLoader;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			this.finish();
			break;
		}
	}

	StoreDetailRefresher refresher;
	private DeliverySender adapter;
	private StoreDetailPresenter detailLoader;

	@Override
	public RefreshDelegate getRefreshDelegate() {
		return refresher;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request code 8 makes this screen finish with a result as well, through
		// ActivityIntents.
		if (resultCode == RESULT_OK && requestCode == 8) {
			ActivityIntents.finishWithResult(this, null, true);
		}
	}

	private class StoreDetailRefresher extends
			ListPagedDelegate {

		public StoreDetailRefresher(Activity activity, boolean pullEnabled) {
			super(activity, pullEnabled);
		}

		/**
		 * Each page request is forwarded to the DeliverySender unless the delegate's view is
		 * unbound, and the method returns true in both cases.
		 */
		@Override
		protected boolean fetchPage(ListPageLoad pageLoad) {
			if (!this.isViewUnbound()) {
				adapter.updateStoreDetail(pageLoad);
			}
			return true;
		}

		/**
		 * Emptiness is judged by the presenter's adapter, the same one the list displays.
		 */
		@Override
		protected boolean isListEmpty() {
			return StoreDetailActivity.this.detailLoader.getAdapter()
					.getCount() == 0;
		}

	}

}
