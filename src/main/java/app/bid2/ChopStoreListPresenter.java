/*
 * Drives a paged store list: handleEvent takes DeliveryRequest actions that start a page load,
 * store a classify filter or store a sort type, and loadStores runs a ChopStoreLoadTask unless one
 * is still alive. The task queries ChopApi off the main thread, then on completion appends or
 * replaces adapter rows and passes a ChopStoreEvent carrying the page state to handleEvent. Filter
 * and sort only shape the next request, so they must be set before loadStores; onDestroy cancels a
 * pending load.
 */
package app.bid2;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.Adapter.ChopStoreAdapter;

import app.action.Action;
import app.api.ChopApi;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.loadmore.ListPagedDelegate.ListPageLoad;
import app.task.ActivityAsyncTask;
import http2.RequestResult;

import java.util.ArrayList;

public class ChopStoreListPresenter extends ListController {

	private ChopStoreAdapter adapter;

	private ClassifyFilter classifyInfo;
	
	/**
	 * Starts at 1, so the plain searchStoresByPage branch is only taken after a TYPE_SORET action
	 * sets it to -1 and no classify filter is stored.
	 */
	private int sortType = 1;

	private Activity activity;
	ChopStoreLoadTask loadTask;

	public ClassifyFilter getClassifyInfo() {
		return classifyInfo;
	}

	public ChopStoreListPresenter(Activity activity) {
		this.activity = activity;
		adapter = new ChopStoreAdapter(activity,
				new ArrayList<ChopStoreDetatils>());
	}

	public int getSortType() {
		return sortType;
	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public BasePresenter.Event createEvent(String type) {
		return null;
	}

	@Override
	public void handleEvent(Action action) {
		if (action instanceof DeliveryRequest) {
			DeliveryRequest.DeliveryRequestBuilder builder = ((DeliveryRequest.DeliveryRequestBuilder) action
					.getData());
			switch (action.getType()) {
			case "TYPE_CHOP_COMPANY_UPDATE":
				if (builder != null) {
					loadStores((ListPageLoad) builder.getTarget());
				}
				break;
			case "TYPE_UPDATE_CLASSIFY":
				// This only stores the filter for the next loadStores call. A missing builder is
				// ignored.
				if (builder != null) {
					classifyInfo = (ClassifyFilter) builder.getTarget();
				}
				break;
			// Only records builder.getCount() as the sort type; no reload is started here.
			case "TYPE_SORET":
				if (builder != null && sortType != builder.getCount()) {
					sortType = builder.getCount();
				}
				break;
			default:
				break;
			}
		}
	}

	public void loadStores(ListPageLoad filter) {
		// A new task starts only when none exists or the last one is not alive; calls made while a
		// load runs are dropped, not queued.
		if (loadTask == null || !loadTask.isAlive()) {
			loadTask = null;
			loadTask = new ChopStoreLoadTask(activity, filter);
			loadTask.execute(new Void[0]);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			// Cancels any load in progress and drops the reference so a later loadStores creates a
			// fresh task.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	/**
	 * Returns the item's index value, or 0 when the entry at position is null.
	 */
	public int getStoreDistance(int position) {
		int index=0;
		ChopStoreDetatils detatils = (ChopStoreDetatils) adapter.getItems().get(position);
		if(detatils!=null){
			index=detatils.getIndex();
		}
		
		return index;
	}
	
	
	/**
	 * 分页获取店铺列表
	 */
	private class ChopStoreLoadTask extends ActivityAsyncTask {
		private PageRequest state;
		private ListPageLoad filter;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchStores((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showStores((ArrayList) result);
		}

		public ChopStoreLoadTask(Activity activity) {
			super(activity);
		}

		public ChopStoreLoadTask(Activity activity, ListPageLoad filter) {
			super(activity);
			this.filter = filter;
		}

		/**
		 * Without a filter, page and size stay 0 and are sent as is. Any exception or unsuccessful
		 * result ends in null, which showStores treats like an empty page.
		 */
		protected ArrayList<ChopStoreDetatils> fetchStores(Void... params) {
			setRunning(true);
			int page = 0;
			int size = 0;
			state = new PageRequest();
			state.setTimestamp(System.currentTimeMillis());
			if (filter != null) {
				page = filter.getPage();
				size = filter.getPageSize();
				state.setPageSize(filter.getPageSize());
			}
			RequestResult result = null;
			try {

				if (classifyInfo == null && sortType == -1) {
					result = ChopApi.searchStoresByPage(taskActivity, page, size);
				} else {
					result = ChopApi.searchStoresByClassify(taskActivity,
							classifyInfo, sortType, page, size);
				}

				if (result != null && result.isSuccess()) {
					// showStores reads this 0: an empty response with index 0 becomes index 1 with
					// the no-data message as token.
					state.setPageIndex(0);
					return result.getData() != null ? (ArrayList<ChopStoreDetatils>) result
							.getData() : null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * state is set by fetchStores, so it is null only if fetching never ran. Rows are appended
		 * for pages after the first and replaced for the first page or when no filter was given.
		 */
		protected void showStores(ArrayList<ChopStoreDetatils> result) {
			super.onPostExecute(result);
			if (state != null) {
				if (result != null && result.size() > 0) {
					if (filter != null && !filter.isFirstPage()) {
						adapter.addItems(result);
					} else {
						adapter.replaceItems(result);
					}
					// Overwrites the requested page size with the number received, e.g. 20
					// requested and 7 returned gives 7.
					state.setPageSize(result.size());
				} else {
					if (state.getPageIndex() == 0) {
						state.setPageIndex(1);
						state.setToken(taskActivity.getString(R.string.nodata_error));
					}
					// Empty later pages leave existing rows alone; only a first page or filterless
					// load reloads the adapter.
					if (filter == null
							|| (filter != null && filter.isFirstPage()))
						adapter.reload();
				}
			}

			ChopStoreEvent ev = new ChopStoreEvent(
					"TYPE_CHOP_COMPANY_UPDATE");
			ev.setState(state);
			handleEvent(ev);
			// Cleared last, after the event is handled, so another loadStores can start only once
			// this one has fully finished.
			setRunning(false);
		}
	}

	public class ChopStoreEvent extends BasePresenter.Event {
		private PageRequest state;

		public PageRequest getState() {
			return state;
		}

		public void setState(PageRequest state) {
			this.state = state;
		}

		public ChopStoreEvent(String type) {
			super(type);
		}

	}
}
