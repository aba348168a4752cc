/*
 * Lists chop stores page by page, with classify, search and publish entry points in the header.
 * Paging goes through CompanyFluxList, whose fetchPage asks DeliverySender to send an update for
 * the requested page. ChopStoreListPresenter is returned from getStore, and its ChopStoreEvent
 * comes back through onStoreChanged, which tells the list whether the page loaded or failed. The
 * first refresh waits for the window's first focus change. A classify result clears the adapter,
 * passes the new filter on and refreshes; an OK result from search or store detail finishes this
 * activity too.
 */
package com.garnevex.chop.ui.home.chop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.ClassifyActivty;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.base.BaseRefreshFluxActivity;

import app.bid.ClassifyFilter;
import app.bid.DeliverySender;
import app.bid2.BasePresenter;
import app.bid2.ChopStoreListPresenter;
import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;
import app.util.ActivityIntents;
import app.util.SelectionPopup;

public class ChopCompanysActivity extends BaseRefreshFluxActivity implements View.OnClickListener {

	/**
	 * companyManager sends page requests and classify changes through the base class dispatcher;
	 * storeDataSource owns the adapter that the list shows.
	 */
	private DeliverySender companyManager;
	private ChopStoreListPresenter storeDataSource;
	private StoreItemClickListener itemClickListener = new StoreItemClickListener();
	private SelectionPopup backHandler;
	/**
	 * Makes the first load run once, on the first window focus change, rather than on every focus
	 * change.
	 */
	private boolean hasFocused;

	private LinearLayout mainLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chop_companys);
		companyManager = new DeliverySender(dispatcher);
		storeDataSource = new ChopStoreListPresenter(this);
		initViews();
		initList();
	}

	private void initViews() {
		mainLayout = (LinearLayout) findView(R.id.ll_main);
		View headerView = View.inflate(this, R.layout.header_classify_sort, null);
		mainLayout.addView(headerView);
		// 头部状态栏Layout初始化
		findView(R.id.ib_back).setOnClickListener(this);
		findViewById(R.id.ib_search).setOnClickListener(this);
		findViewById(R.id.ib_edit).setOnClickListener(this);

		findView(R.id.ll_classify).setOnClickListener(this);
		findView(R.id.ll_sort).setOnClickListener(this);

		findViewById(R.id.btn_edit).setOnClickListener(this);

	}

	private CompanyFluxList companyList;

	private void initList() {

		companyList = new CompanyFluxList(this, true);
		companyList.bindView(findView(R.id.layout_refresh));
		companyList.setAdapter(storeDataSource.getAdapter());
		// Pull-to-refresh is off: the list loads on first focus and after a classify change, and
		// load-more is switched in onStoreChanged.
		companyList.setPullEnabled(false);
		companyList.setOnItemClickListener(itemClickListener);
	}

	private class CompanyFluxList extends ListPagedDelegate {

		public CompanyFluxList(Activity activity, boolean isListView) {
			super(activity, isListView);
		}

		/**
		 * Returns true whether or not a request was sent; while the view is unbound no update is
		 * sent.
		 */
		@Override
		protected boolean fetchPage(ListPageLoad pageLoad) {
			if (!isViewUnbound()) {
				companyManager.notifyChopCompanyUpdate(pageLoad);
			}
			return true;
		}

		@Override
		protected boolean isListEmpty() {
			// Emptiness is read from the presenter's adapter, which may hold items even while the
			// list has no adapter set.
			return storeDataSource.getAdapter().getCount() == 0;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocused) {
			hasFocused = true;
			companyList.refresh(true);
		}
	}

	@Override
	public RefreshDelegate getRefreshDelegate() {
		return companyList;
	}

	@Override
	public void onStoreChanged(Object e) {
		if (e instanceof ChopStoreListPresenter.ChopStoreEvent) {
			ChopStoreListPresenter.ChopStoreEvent event = (ChopStoreListPresenter.ChopStoreEvent) e;
			String type = event.getType();
			if ("TYPE_CHOP_COMPANY_UPDATE".equals(type)) {
				PageRequest request = event.getState();
				if (request != null) {
					// Page index 0 is handled as success, using the page size and timestamp, and
					// index 1 as failure, using the token. Any other index only updates the
					// load-more setting. For example, index 0 with size 20 calls onLoadSuccess(20,
					// false, timestamp).
					if (request.getPageIndex() == 0) {
						companyList.onLoadSuccess(request.getPageSize(), false, request.getTimestamp());
						// Reattaches the adapter that a classify change detached, once new data
						// arrives.
						if (!companyList.isAdapterSet()) {
							companyList.setAdapter(storeDataSource.getAdapter());
						}
					} else if (1 == request.getPageIndex()) {
						companyList.onFailure(request.getToken());
					}
					// Load-more stays off while no adapter is set and is turned on only when the
					// adapter has items. With an adapter but no items, it keeps its previous
					// setting.
					if (!companyList.isAdapterSet()) {
						companyList.setPullLoadEnabled(false);
					} else if (!companyList.isListEmpty()) {
						companyList.setPullLoadEnabled(true);
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request code 8 is used for both search and store detail; an OK result from either
			// finishes this screen too, with no data.
			if (requestCode == 8) {
				ActivityIntents.finishWithResult(this, null, true);
			} else if (requestCode == 10) {
				// Request code 10 is the classify screen. Its filter replaces the current one, and
				// the adapter stays detached until onStoreChanged sets it again.
				if (data != null) {
					ClassifyFilter classifyInfo = data.getParcelableExtra("INTENT_TYPE_PAR");
					companyList.setAdapter((BaseAdapter) null);
					companyManager.updateClassify(classifyInfo);
					companyList.refresh(true);
				}
			}
		}
	}

	@Override
	public BasePresenter getStore() {
		return storeDataSource;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (viewId == R.id.ib_back) {
			finish();
		} else if (viewId == R.id.ib_search) {
			Intent intent = new Intent(this, SearchPreviewActivity.class);
			intent.putExtra("INTENT_TYPE", 1);
			intent.putExtra("SEARCH_TYPE", 2);
			intent.putExtra("INTENT_CURRENT_INDEX", 1);
			startActivityForResult(intent, 8);
		} else if (viewId == R.id.btn_edit || viewId == R.id.ib_edit) {
			ActivityIntents.startActivityFromContext(this, PublishChopActivity.class);
		} else if (viewId == R.id.ll_classify) {
			Bundle bundle = new Bundle();
			bundle.putInt("INTENT_TYPE", 10);
			// The current classify info goes to the classify screen, which returns its choice
			// under request code 10.
			bundle.putParcelable("INTENT_TYPE_PAR", (ClassifyInfo) storeDataSource.getClassifyInfo());
			ActivityIntents.startActivityWithBundle(this, ClassifyActivty.class, 10, bundle);
		} else if (viewId == R.id.ll_sort) {


		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open popup and is consumed, instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && backHandler != null && backHandler.isShowing()) {
			backHandler.dismiss();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	class StoreItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items are read from the presenter's adapter by list position; the same item is read
			// again for the bundle.
			ChopStoreDetatils detatilsInfo = (ChopStoreDetatils) storeDataSource
				.getAdapter().getItem(position);
			if (detatilsInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("INTENT_TYPE", 1);
				bundle.putParcelable("INTENT_TYPE_PAR", (ChopStoreDetatils) storeDataSource
					.getAdapter().getItem(position));
				ActivityIntents.startActivityWithBundle(ChopCompanysActivity.this, StoreDetailActivity.class,
					8, bundle);
			}
		}
	}

}
