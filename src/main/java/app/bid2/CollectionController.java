/*
 * Pages the user's collected products or stores into a CollectionAdapter and deletes selected
 * entries after a confirmation prompt. handleEvent routes DeliveryRequest actions.
 * TYPE_UPDATE_STORE leads to loadCollection, which queries on an io thread and applies the page on
 * the main thread. TYPE_CANCEL_STORE opens the delete dialog, and TYPE_UPDATE_CLASSIFY stores a
 * filter. Each loaded page is summarised in a PageRequest, wrapped in a CollectionAction and
 * handed back to handleEvent. The tokenEmpty flag is set by the first page and read by every later
 * page.
 */
package app.bid2;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;

import app.action.Action;
import app.api.CollectionApi;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.bid.DeliveryRequest.DeliveryRequestBuilder;
import app.loadmore.ListPagedDelegate;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.CollectionResult;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.Adapter.CollectionAdapter;
import com.garnevex.chop.ui.user.CollectionFragment;
import com.garnevex.chop.ui.user.MyCollectionActivity;
import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

public class CollectionController extends ListController {

	/**
	 * Set only by TYPE_UPDATE_CLASSIFY and exposed through getClassify.
	 */
	private ClassifyFilter classify;

	private Fragment fragment;

	private CollectionAdapter adapter;

	/**
	 * 0 selects collected products; any other value selects collected stores.
	 */
	private int collectType = 0;

	/**
	 * Records whether the first page came back with an empty message. Later pages read this flag
	 * to decide whether their items are shown.
	 */
	private boolean tokenEmpty = true;

	/**
	 * Fulfils the ListController contract by returning the same CollectionAdapter as
	 * getStoreAdapter.
	 */
	@Override
	public BaseAdapter getAdapter() {
		return getStoreAdapter();
	}

	/**
	 * Subscription of the latest delete request, unsubscribed before another delete starts.
	 */
	Subscription storeAdapterHolder;

	/**
	 * The adapter is created before collectType is set because building the adapter does not
	 * depend on it.
	 */
	public CollectionController(Fragment fragment, int collectType) {
		this.fragment = fragment;
		initAdapter();
		this.collectType = collectType;
	}

	public ClassifyFilter getClassify() {
		return classify;
	}

	/**
	 * Creates the adapter once, starting from an empty list.
	 */
	private void initAdapter() {//初始化适配器
		if (adapter == null) {
			adapter = new CollectionAdapter(fragment, new ArrayList<Object>());
		}
	}

	public void fetchPage(ListPagedDelegate.ListPageLoad target) {
		loadCollection(target);
	}

	@Override
	public Event createEvent(String type) {
		return null;
	}

	/**
	 * Only DeliveryRequest actions are handled, and their builder comes from getData.
	 */
	@Override
	public void handleEvent(Action action) {
		String type = action.getType();
		if (action instanceof DeliveryRequest) {
			DeliveryRequestBuilder builder = (DeliveryRequestBuilder) action
					.getData();
			switch (type) {
			case "TYPE_UPDATE_STORE":
				// An update with a null builder is ignored.
				if (builder != null) {
					fetchPage((ListPagedDelegate.ListPageLoad) builder.getTarget());
				}
				break;
			case "TYPE_CANCEL_STORE":
				// With nothing selected, a toast appears instead of the confirmation dialog.
				if (getStoreAdapter().getSelectedItems().size() == 0) {
					ToastUtil.showToast(fragment.getActivity(),
							R.string.no_selected_collection_error);
				} else {
					confirmDelete();
				}
				break;
			case "TYPE_UPDATE_CLASSIFY":
				classify = (ClassifyFilter) builder.getTarget();
				break;
			}
		}
	}

	public CollectionAdapter getStoreAdapter() {
		return adapter;
	}

	/**
	 * cancelLoad runs before the new subscription replaces task. The query runs on the io
	 * scheduler and the result is handled on the Android main thread.
	 */
	private void loadCollection(final ListPagedDelegate.ListPageLoad target) {
		cancelLoad();
		task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {

				// A null target loads the first page with the default size.
				int pageNo = target == null ? 1 : target.getPage();
				// A null target falls back to page 1 with a size of 10.
				int pageSize = target == null ? 10 : target.getPageSize();
				// Starting from the first page clears the delete selection, because the list is
				// about to be replaced.
				if (target == null || target.isFirstPage()) {// 初始页面就把集合清除
					adapter.getSelectedItems().clear();
				}


				// collectType decides which endpoint is queried with the same page number and
				// size.
				subscriber.onNext(collectType == 0 ? CollectionApi.getCollectedProducts(fragment.getActivity(),
						pageNo, pageSize):CollectionApi.getCollectedStores(fragment.getActivity(),
						pageNo, pageSize));
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<RequestResult>() {
					@Override
					public void call(RequestResult result) {
						// A fresh PageRequest is stamped with the current time for every response.
						PageRequest pageRequest = new PageRequest();
						pageRequest.setTimestamp(System.currentTimeMillis());
						if (result != null && result.isSuccess()) {
							// Page index 0 marks success. The empty branches below switch it to 1
							// and put the no-data text in the token.
							pageRequest.setPageIndex(0);
							CollectionResult storeResult = (CollectionResult) result
									.getData();
							// Only a first page, or a call with a null target, updates tokenEmpty:
							// a non-empty message sets it false and an empty message sets it true.
							if (null != storeResult && !storeResult.getMessage().equals("") && (target == null || target.isFirstPage())){
								tokenEmpty = false;
							}
							else if (null != storeResult && storeResult.getMessage().equals("") && (target == null || target.isFirstPage())){
								tokenEmpty = true;
							}
							// Items are shown unless tokenEmpty is true while this page carries a
							// message. For example, if the first page had message "" and page 2
							// has "x", page 2 is treated as no data.
							if (null!= storeResult && !(tokenEmpty && !storeResult.getMessage().equals(""))) {
								// Later pages append to the list, while a first page or a null
								// target replaces it.
								if (storeResult.getItems().size() > 0) {
									if (target != null
											&& !target.isFirstPage()) {
										getStoreAdapter().addItems(
												storeResult.getItems());
									} else {
										getStoreAdapter().replaceItems(
												storeResult.getItems());
									}
									// Page size reports how many items actually arrived, and the
									// token carries the server message.
									pageRequest.setPageSize(storeResult
											.getItems().size());
									pageRequest.setToken(storeResult.getMessage());
								} else {
									if (pageRequest.getPageIndex() == 0) {
										pageRequest.setPageIndex(1);
										pageRequest.setToken(fragment
												.getString(R.string.nodata_error));
									}
								}
							} else {
								if (pageRequest.getPageIndex() == 0) {
									pageRequest.setPageIndex(1);
									pageRequest.setToken(fragment
											.getString(R.string.nodata_error));
								}
							}
						} else {
							// A null or failed result only marks index 1 and sets no token.
							pageRequest.setPageIndex(1);
						}
						// The page summary goes back through handleEvent as a TYPE_UPDATE_STORE
						// CollectionAction.
						CollectionAction action = new CollectionAction(
								"TYPE_UPDATE_STORE");
						action.setPageRequest(pageRequest);
						handleEvent(action);
					}
				});
	}

	/**
	 * The delete runs only when the user confirms the prompt.
	 */
	private void confirmDelete() {
		DialogHelper dialog = new DialogHelper(fragment.getActivity());
		dialog.setOkListener(new DialogHelper.DialogButtonListener() {

			@Override
			public void onAction(Context context, View view) {
				deleteCollection();
			}
		});
		dialog.showPrompt(fragment.getString(R.string.confirm_delete_collection));
	}

	private void deleteCollection() {
		if (storeAdapterHolder != null && !storeAdapterHolder.isUnsubscribed()) {
			storeAdapterHolder.unsubscribe();
		}
		storeAdapterHolder = Observable.create(new Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				// Sends the selection as it stands when the io thread runs the request.
				subscriber.onNext(CollectionApi.batchDelCollectedItems(
						fragment.getActivity(), getStoreAdapter()
								.getSelectedItems()));
			}
		})
		.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<RequestResult>() {
					@Override
					public void call(RequestResult result){
						if (result != null) {
							// On success the selected items leave the list, the hosting
							// MyCollectionActivity leaves edit mode, and a CollectionFragment's
							// adapter is put into edit mode.
							if (result.isSuccess()) {
								getStoreAdapter().getItems().removeAll(getStoreAdapter().getSelectedItems());
								if (fragment.getActivity() instanceof MyCollectionActivity)
									((MyCollectionActivity)fragment.getActivity()).setEditMode(false);
								if (fragment instanceof CollectionFragment)
									getStoreAdapter().setEditMode(true);

								}
							// The server text is shown whether the delete succeeded or failed.
							ToastUtil.showToast(fragment.getActivity(),
									result.getText());
						} else {
							ToastUtil.showToast(fragment.getActivity(),
									R.string.network_error);
						}
					}
				});
	}

	/**
	 * Event that carries the PageRequest summary of one loaded page.
	 */
	public class CollectionAction extends Event {

		private PageRequest pageRequest;


		public CollectionAction(String type) {
			super(type);
		}

		public PageRequest getPageRequest() {
			return pageRequest;
		}

		public void setPageRequest(PageRequest pageRequest) {
			this.pageRequest = pageRequest;
		}

	}

}
