/*
 * Drives a paged list of waste orders and a publish check. handleEvent takes DeliveryRequest
 * actions to load a page, store a classify filter, store a sort type or start the check.
 * WasteOrderLoadTask queries WasteRequests with the stored filter, sort and listType, then appends
 * or replaces adapter rows and sends the page state as a WasteOrderEvent. PublishCheckTask asks
 * the server about the current user and either opens PublishWasteActivity or shows the server's
 * message. onStop reloads an empty list, and onDestroy cancels both tasks.
 */
package app.bid2;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.Adapter.WasteOrderAdapter;
import com.garnevex.chop.ui.home.waste.PublishWasteActivity;

import app.action.Action;
import app.api.WasteRequests;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.task.PermissionAsyncTask;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import http2.RequestResult;
import ui.loading.PagingLoader.PageInfo;

import java.util.ArrayList;

public class WasteOrderListPresenter extends ListController {

	private WasteOrderAdapter adapter;

	private ClassifyFilter classifyInfo;

	private int sortType = -1;
	/**
	 * Passed unchanged to both searches; the one-argument constructor leaves it at -1.
	 */
	private int listType = -1;

	private Activity activity;
	WasteOrderLoadTask loadTask;

	private PublishCheckTask checkTask;

	public ClassifyFilter getClassifyInfo() {
		return classifyInfo;
	}

	public WasteOrderListPresenter(Activity activity) {
		this.activity = activity;
		adapter = new WasteOrderAdapter(activity, new ArrayList<>());
	}

	public WasteOrderListPresenter(Activity activity, int listType) {
		this.activity = activity;
		this.listType = listType;
		adapter = new WasteOrderAdapter(activity, new ArrayList<>());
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
			case "TYPE_WASTE_ORDERS_UPDATE":
				if (builder != null) {
					loadOrders((PageInfo) builder.getTarget());
				}
				break;
			case "TYPE_UPDATE_CLASSIFY":
				classifyInfo = (ClassifyFilter) builder.getTarget();
				break;
			case "TYPE_CHECK_PERMISSION":
				checkPermission();
				break;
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

	private void checkPermission() {
		// Like loadOrders, a check already running causes later requests to be ignored.
		if (checkTask == null || !checkTask.isAlive()) {
			checkTask = new PublishCheckTask(activity);
			checkTask.execute(new Void[0]);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// An empty list is refetched with a null filter, which means page 1, size 10 and a full
		// replace of the rows.
		if (adapter != null && adapter.getCount() == 0) {
			loadOrders(null);
		}
	}

	public void loadOrders(PageInfo filter) {
		if (loadTask == null || !loadTask.isAlive()) {
			loadTask = null;
			loadTask = new WasteOrderLoadTask(activity, filter);
			loadTask.execute(new Void[0]);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (checkTask != null) {
			checkTask.cancel(true);
			checkTask = null;
		}
	}

	/**
	 * 获取回收订单
	 */
	private class WasteOrderLoadTask extends RecyclableAsyncTask {
		/**
		 * Set at the start of fetchOrders and cleared at the end of showOrders; isAlive returns
		 * it, and loadOrders uses that to refuse overlapping loads.
		 */
		private boolean loading = false;;
		private PageInfo filter;
		private PageRequest page;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchOrders((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showOrders((ArrayList) result);
		}

		public WasteOrderLoadTask(Activity activity, PageInfo filter) {
			super(activity);
			this.filter = filter;
		}

		public boolean isAlive() {
			return loading;
		}

		protected ArrayList<WasteDetails> fetchOrders(Void... params) {
			loading = true;

			// Defaults used when no PageInfo is given, such as the null filter passed from onStop.
			int index = 1;
			int size = 10;
			page = new PageRequest();
			page.setTimestamp(System.currentTimeMillis());
			if (filter != null) {
				index = filter.getPage();
				size = filter.getPageSize();
				page.setPageSize(filter.getPageSize());
			}
			RequestResult result = null;
			try {
				// The plain search is used only when no classify filter is stored and sortType is
				// still -1, its initial value here.
				if (classifyInfo == null && sortType == -1) {
					result = WasteRequests.searchWasteList(activity, "", index,
							size, listType, 1);
				} else {
					result = WasteRequests.searchWasteByClassify(activity,
							classifyInfo, sortType, index, size, listType, 1);
				}

				if (result != null && result.isSuccess()) {
					page.setPageIndex(0);
					// Data is returned without a null check; showOrders treats null the same as an
					// empty list.
					return (ArrayList<WasteDetails>) result.getData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void showOrders(ArrayList<WasteDetails> result) {
			super.onPostExecute(result);
			if (page != null) {
				if (result != null && result.size() > 0) {
					// Reloading the same page replaces the rows, and a different page appends
					// them.
					if (filter != null && !filter.isSamePage()) {
						adapter.addItems(result);
					} else {
						adapter.replaceItems(result);
					}
					// The state then reports how many orders actually arrived rather than the
					// requested size.
					page.setPageSize(result.size());
				} else {
					if (page.getPageIndex() == 0) {
						page.setPageIndex(1);
						page.setToken(activity.getString(R.string.nodata_error));
					}
					// An empty result clears the view only for a filterless load or a repeat of
					// the same page.
					if (filter == null
							|| (filter != null && filter.isSamePage()))
						adapter.reload();
				}
			}
			// The page state is sent even when page is null. The event is an Event, so
			// BasePresenter.handleEvent(Event) posts it on the EventBus to the screen.
			WasteOrderEvent ev = new WasteOrderEvent(
					"TYPE_WASTE_ORDERS_UPDATE");
			ev.setState(page);
			handleEvent(ev);
			loading = false;
		}
	}

	public class WasteOrderEvent extends BasePresenter.Event {
		private RequestResult result;
		private PageRequest state;

		public RequestResult getResult() {
			return result;
		}

		public void setResult(RequestResult result) {
			this.result = result;
		}

		public PageRequest getState() {
			return state;
		}

		public void setState(PageRequest state) {
			this.state = state;
		}

		public WasteOrderEvent(String type) {
			super(type);
		}

	}

	private class PublishCheckTask extends PermissionAsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			return checkOnServer((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCheckResult((RequestResult) result);
		}

		public PublishCheckTask(Activity activity) {
			super(activity);
		}

		/**
		 * The user id comes from the current session. A thrown exception leaves the result null.
		 */
		protected RequestResult checkOnServer(Void... params) {
			setRunning(true);
			RequestResult result = null;
			try {
				result = WasteRequests
						.loadSupplyingPage(taskActivity, UserSession
								.getUserIdAsInt(SessionResolver
										.getSession(taskActivity)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * A null result shows nothing. Success opens the publish screen, and any other result
		 * shows the server text in a dialog with no cancel option.
		 */
		protected void onCheckResult(RequestResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isSuccess()) {
					ActivityIntents.startActivityFromContext(taskActivity,
							PublishWasteActivity.class);
				} else {
					DialogHelper.showMessageNoCancel(taskActivity, result.getText());
				}
			}
			setRunning(false);
		}
	}
}
