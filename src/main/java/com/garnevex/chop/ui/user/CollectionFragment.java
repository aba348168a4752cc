/*
 * Shows one page of the user's saved items as a paged list, where the index argument picks the
 * kind: index 0 pairs with the product empty message and index 1 with the store one.
 * CollectionController owns the list data and its BaseAdapter, and DeliverySender sends page and
 * cancel requests. CollectionAdapter drives refresh and paging over a list view inside a cached
 * layout. A load starts in CollectionAdapter.fetchPage, the controller answers through
 * onStoreChanged, and showCollectionData turns each PageRequest into success, failure or idle
 * states plus an empty-message header.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.CollectionController;
import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.base.BaseFragment;
import com.garnevex.chop.ui.tab.MainActivity;

/**
 * 我的收藏
 */
public class CollectionFragment extends BaseFragment implements
		View.OnClickListener, MyCollectionActivity.OnEditModeListener {
	private static final String ARG_INDEX = "index";
	private int index;
	private CollectionController dataManager;
	private CollectionAdapter adapter;
	private TextView cancelButton;
	/**
	 * Stays false until the first onStart, so the first start does not refresh again after
	 * onActivityCreated has already decided whether to refresh.
	 */
	private boolean started = false;
	/**
	 * Tracks whether noCollectionView is currently added as a list header, so it is added at most
	 * once and removed only when present.
	 */
	private boolean headerShown;
	private LinearLayout mainLayout;
	private View noCollectionView;
	private View headerView;
	private DeliverySender presenter;

	/**
	 * onCreate reads the index back from the arguments, so fragments must be built here or given
	 * the same argument; without arguments getArguments() returns null there.
	 */
	public static CollectionFragment newInstance(int index) {
		CollectionFragment fragment = new CollectionFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getArguments().getInt(ARG_INDEX);

		// The presenter, controller and adapter are created in onCreate rather than with the view,
		// so they and their data outlive a rebuilt view.
		presenter = new DeliverySender(dispatcher);
		dataManager = new CollectionController(this, index);
		adapter = new CollectionAdapter(getActivity(), true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept in headerView and reused when the view is rebuilt; it is
		// first detached from its old parent, since Android refuses to add a view that already has
		// one.
		if (headerView == null) {
			headerView = inflater.inflate(R.layout.view_header_refresh,
					container, false);

			mainLayout = (LinearLayout) headerView.findViewById(R.id.ll_main);
			cancelButton = (TextView) headerView
					.findViewById(R.id.tv_cancel_collect);
			cancelButton.setOnClickListener(this);
			refreshView = headerView.findViewById(R.id.layout_refresh);
			adapter.bindView(refreshView);
			adapter.setPullEnabled(false);
			noCollectionView = View.inflate(getActivity(),
					R.layout.view_header_no_collection, null);
		} else {
			ViewGroup parent = (ViewGroup) headerView.getParent();
			if (parent != null) {
				parent.removeView(headerView);
			}
		}
		return headerView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		adapter.setAdapter(dataManager.getStoreAdapter());
		// An empty list detaches the adapter and starts a refresh, while a list that already has
		// rows just goes idle.
		if (adapter.isListEmpty()) {
			adapter.setAdapter((BaseAdapter) null);
			adapter.showNoNetwork();
			adapter.refresh(true);
		} else {
			adapter.showIdle();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Every start after the first triggers a refresh, so the list catches up after the user
		// returns to this screen.
		if (adapter != null && started) {
			adapter.refresh(true);
		}
		started = true;
		// Registers again on each start so the current MyCollectionActivity routes edit-mode
		// changes to this fragment.
		if (getActivity() instanceof MyCollectionActivity)
			((MyCollectionActivity) getActivity()).setEditModeListener(this);
	}

	@Override
	public void onStoreChanged(Object result) {
		// Only actions of type TYPE_UPDATE_STORE are handled; any other result is ignored.
		if (result instanceof CollectionController.CollectionAction) {
			CollectionController.CollectionAction action = (CollectionController.CollectionAction) result;
			if ("TYPE_UPDATE_STORE".equals(action.getType())) {
				showCollectionData(action.getPageRequest());
			}
		}
	}

	public void showCollectionData(PageRequest request) {
		if (request != null) {
			// The page index acts as a status code here: 0 reports a successful load and
			// reattaches the store adapter if onActivityCreated had detached it, 1 reports a
			// failure with the token text, and 3 resets to idle only when rows exist.
			if (request.getPageIndex() == 0) {
				adapter.onLoadSuccess(request.getPageSize(), false,
						request.getTimestamp());
				if (!adapter.isAdapterSet())
					adapter.setAdapter(dataManager.getStoreAdapter());
			} else if (1 == request.getPageIndex()) {
				adapter.onFailure(request.getToken());
			} else if (3 == request.getPageIndex()
					&& !adapter.isListEmpty()) {
				adapter.resetToIdle();
			}

			// Pull-to-load-more is on only from five rows upward; for example, 4 rows turn it off
			// and 5 rows turn it on.
			if (adapter.isAdapterSet() && adapter.getAdapter().getCount() >= 5) {
				adapter.setPullLoadEnabled(true);
			} else {
				adapter.setPullLoadEnabled(false);
			}

			// A non-empty token equal to this fragment's empty-collection message adds the message
			// header once; any other non-empty token leaves the header as it is, and an empty
			// token removes it.
			if (!TextUtils.isEmpty(request.getToken())) {
				if ((request.getToken().equals(
						getActivity().getString(R.string.no_collection_product)) && index == 0)
						|| (request.getToken()
								.equals(getActivity().getString(
										R.string.no_collection_store)) && index == 1)) {

					((TextView) noCollectionView
							.findViewById(R.id.tv_no_collection_header))
							.setText(index == 0 ? R.string.no_collection_product
									: R.string.no_collection_store);
					if (!headerShown) {
						adapter.addHeaderView(noCollectionView);
						headerShown = true;
					}
				}
			} else {
				if (headerShown) {
					adapter.getListView().removeHeaderView(noCollectionView);
					headerShown = false;
				}
			}
		}
	}

	private class CollectionAdapter extends ListPagedDelegate {

		public CollectionAdapter(Activity activity, boolean pullToRefresh) {
			super(activity, pullToRefresh);
		}

		/**
		 * Requests go out only while the view is bound, but true is returned either way.
		 */
		@Override
		protected boolean fetchPage(ListPagedDelegate.ListPageLoad request) {
			if (!isViewUnbound())
				presenter.updateStore(request);
			return true;
		}

		/**
		 * Emptiness comes from the controller's adapter, not the one attached to the list, so it
		 * still holds while the list adapter is detached.
		 */
		@Override
		protected boolean isListEmpty() {
			return dataManager.getStoreAdapter().getCount() == 0;
		}
	}

	@Override
	public RefreshDelegate getRefreshController() {
		return adapter;
	}

	@Override
	protected int getPageType() {
		return index;
	}

	@Override
	public BasePresenter getStore() {
		return dataManager;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds the refresh view so later fetchPage calls stop sending requests.
		if (adapter != null) {
			adapter.unbindView();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 8 returning RESULT_OK reopens MainActivity with INTENT_TYPE 2.
		if (resultCode == Activity.RESULT_OK && requestCode == 8) {
			Intent intent = new Intent(getActivity(), MainActivity.class);
			intent.putExtra("INTENT_TYPE", 2);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onEditModeChanged(boolean editMode) {
		// Edit mode is pushed to the controller's adapter and redrawn, and the cancel button is
		// visible only while editing.
		if (dataManager.getStoreAdapter() != null) {
			dataManager.getStoreAdapter().setEditMode(editMode);
			dataManager.getStoreAdapter().notifyDataSetChanged();
			cancelButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_collect:
			presenter.cancelStore();
			break;
		default:
			break;
		}
	}
}
