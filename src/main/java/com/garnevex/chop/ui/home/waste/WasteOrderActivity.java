/*
 * Shows a paged, refreshable list of waste orders with classify and sort headers. DeliverySender
 * sends requests, and WasteOrderListPresenter acts as the store, built with the INTENT_TYPE extra
 * when present. The WasteRefreshHelper loader asks orderStore for each page, and onStoreChanged
 * feeds the outcome back into that loader. Choosing a new category (result code 14) or a new sort
 * clears the adapter, sends the new criterion through orderStore and reloads the list.
 */
package com.garnevex.chop.ui.home.waste;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.ClassifyActivty;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.base.BaseRefreshFluxActivity;

import app.bid.ClassifyFilter;
import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.WasteOrderListPresenter;

import app.loadmore.RefreshDelegate;

import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.SelectionPopup;

import app.util2.ToastUtil;

import ui.loading.PagingLoader;
import ui.refresh.ListLoader;

public class WasteOrderActivity extends BaseRefreshFluxActivity implements View.OnClickListener {
	private WasteOrderListPresenter actionCreator;
	private DeliverySender orderStore;
	private LinearLayout mainLayout;
	private SelectionPopup sortPopup;
	private WasteRefreshHelper refreshHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		orderStore = new DeliverySender(dispatcher);
		if(getIntent().hasExtra("INTENT_TYPE")){
			// The -1 default applies only if the extra exists but holds no int.
			actionCreator = new WasteOrderListPresenter(this,getIntent().getIntExtra("INTENT_TYPE", -1));
		}else{
			actionCreator = new WasteOrderListPresenter(this);	
		}
		subscribe();
		initRefresh();
	}

	private void subscribe() {
		mainLayout = (LinearLayout) findView(R.id.ll_main);
		findViewById(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ib_search).setOnClickListener(this);
		findViewById(R.id.ib_edit).setOnClickListener(this);
		// The header is inflated with no parent and appended as the last child of ll_main.
		View view = View.inflate(this, R.layout.header_classify_sort, null);
		mainLayout.addView(view);
		
		findView(R.id.ll_classify).setOnClickListener(this);
		findView(R.id.ll_sort).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
	}

	private void initRefresh() {
		refreshHelper = new WasteRefreshHelper(this);
		refreshHelper.setView(findView(R.id.layout_refresh));
		// The list shows the presenter's adapter, which onStoreChanged reattaches after page 0
		// loads.
		refreshHelper.setAdapter(actionCreator.getAdapter());
		refreshHelper.setOnItemClickListener(new WasteItemClickListener());
	}

	class WasteItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping a row opens its detail page with the row's WasteDetails, and null rows are
			// skipped.
			WasteDetails item = (WasteDetails) parent.getItemAtPosition(position);
			if(item!=null){
				ActivityIntents.startActivityWithParcelableNoResult(WasteOrderActivity.this, PublishWasteDetailsActivity.class,item);
			}
		}

	}

	@Override
	public void onStoreChanged(Object event) {
		if (event instanceof WasteOrderListPresenter.WasteOrderEvent) {
			WasteOrderListPresenter.WasteOrderEvent e = (WasteOrderListPresenter.WasteOrderEvent) event;
			String type = e.getType();
			// Here pageIndex 0 means a loaded page: the adapter is reattached unless a load-more
			// is running, then onLoaded gets the page size. Index 1 shows the token as an error,
			// and other values do nothing.
			if ("TYPE_WASTE_ORDERS_UPDATE".equals(type)) {
				PageRequest pageRequest = e.getState();
				if (pageRequest != null) {
					if (pageRequest.getPageIndex() == 0) {
						if (!refreshHelper.isLoadingMore()) {
							refreshHelper.setAdapter(actionCreator.getAdapter());
						}
						refreshHelper.onLoaded(pageRequest.getPageSize(), false);
					} else if (1 == pageRequest.getPageIndex()) {
						refreshHelper.showError(pageRequest.getToken());
					}
				}

			}
		}

	}
	
	@Override
	public BasePresenter getStore() {
		return actionCreator;
	}

	@Override
	public RefreshDelegate getRefreshDelegate() {
		return null;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		} else if (v.getId() == R.id.ib_search) {
			// Search opens with request code 8, which onActivityResult does not act on.
			startActivityForResult(
					new Intent(this, SearchPreviewActivity.class).putExtra("INTENT_TYPE", 3).putExtra("SEARCH_TYPE", 3)
					.putExtra("INTENT_CURRENT_INDEX", 1), 8);
		}else if(v.getId() == R.id.btn_edit || v.getId() == R.id.ib_edit){
			// checkPermission is sent only with a network connection and when checkLoginOrPrompt
			// returns true.
			if(ToastUtil.isNetworkAvailable(this)){
				if(DialogHelper.checkLoginOrPrompt(this)){
					orderStore.checkPermission();
				}
			}else{
				ToastUtil.showToastText(this,getString(R.string.network_error));
			}
		}else if(v.getId() == R.id.ll_classify){
			Bundle bundle = new Bundle();
			bundle.putInt("INTENT_TYPE", 14);
			// The presenter's current ClassifyInfo is passed along, and the chosen filter comes
			// back through onActivityResult with code 14.
			bundle.putParcelable("INTENT_TYPE_PAR", (ClassifyInfo)actionCreator.getClassifyInfo());
			ActivityIntents.startActivityWithBundle(this, ClassifyActivty.class, 14,bundle);
		}else if(v.getId() == R.id.ll_sort){
			// A fresh copy of the array is read on every tap, and the check mark is added to its
			// first entry.
			final String[] sortItems=getResources().getStringArray(R.array.sort_waste_bid);
			sortItems[0] = sortItems[0].concat(" √");
			// The popup is created on the first tap and reused after that.
			if(sortPopup == null){
				sortPopup = new SelectionPopup(this);
			}
			sortPopup.showSelectionByCount(v, sortItems, new SelectionPopup.SelectListener() {
				public void onSelect(int position) {
					// A choice equal to the current sort type, or equal to the item count, is
					// ignored. For example, with the current sort at 0, picking 2 clears the
					// adapter, sends requestSort(2) and reloads.
					if (position != actionCreator.getSortType() && sortItems.length != position) {
						refreshHelper.setAdapter(null);
						orderStore.requestSort(position);
						refreshHelper.reload();
					}
				}
			});
		}
	}
	
	/**
	 * Page loads are forwarded to orderStore.updateWasteOrders, and their results return through
	 * onStoreChanged.
	 */
	private class WasteRefreshHelper extends ListLoader {

		public WasteRefreshHelper(Context context) {
			super(context);
		}
		@Override
		public void loadData(PagingLoader.PageInfo pageInfo) {
			orderStore.updateWasteOrders(pageInfo);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with code 14 and non-null data changes the filter.
		if(resultCode == RESULT_OK){
			if(requestCode == 14 && data != null){
				ClassifyFilter classify = data.getParcelableExtra("INTENT_TYPE_PAR");
				refreshHelper.setAdapter(null);
				orderStore.updateClassify(classify);
				refreshHelper.reload();
			}
		}
	
	}
}
