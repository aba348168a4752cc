/*
 * Backs one status tab of the user's mall product management list. Events whose count matches this
 * presenter's request code start a background search, and the result is written into a
 * ProductManageAdapter. After each search, the paging state and the selling and storage counts are
 * packed into a ProductManageMessage and passed back through handleEvent. Row callbacks from the
 * adapter record the row and an action code, show a confirm prompt chosen by that code, and on OK
 * send a status update and then refresh the host. Editing instead loads the product detail and
 * opens the publish screen with it.
 */
package app.bid2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentList;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.SearchInfo;
import com.garnevex.chop.ui.Adapter.ProductManageAdapter;
import com.garnevex.chop.ui.base.BaseFragment;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.PublishComponentActivity;
import com.garnevex.chop.ui.user.myProductManager.ProductListFragment;

import app.action.Action;
import app.api.ApiClient;
import app.api.ChopApi2;
import app.bid.ClassifyFilter;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.loadmore.ListPagedDelegate;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util2.ToastUtil;

import http2.RequestResult;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ProductManagePresenter extends ListController implements ProductManageAdapter.ProductActionListener {
    /**
     * These codes serve three purposes: the tab filter in requestPage, the index into the confirm
     * tip array, and the action code sent to the status update API.
     */
    private static final int STATUS_ON_SALE = 0;
    private static final int STATUS_OFF_SALE = 1;
    private static final int STATUS_ALL = 2;
    private static final int STATUS_SOLD_OUT = 3;
    /**
     * Replaced on every search run. The message built afterwards carries it out as paging state.
     */
    PageRequest pager;
    private int category;
    /**
     * The row callbacks save the row and action code here, and confirmListener reads them later,
     * so the update acts on the row that opened the prompt.
     */
    private int selectedPosition = -1;
    private int actionType = -1;

    private ClassifyFilter classify;

    private DialogHelper.DialogButtonListener confirmListener = new DialogHelper.DialogButtonListener() {
        @Override
        public void onAction(Context context, View v) {
            // The fragment's loading helper is shown only when the host is a ProductListFragment.
            // The stored row is then updated with the stored action code.
            if (host instanceof ProductListFragment) {
                ((ProductListFragment) host).getLoadingHelper().show(null);
            }
            updateProductStatus(((ComponentDetails) getManageAdapter().getItem(selectedPosition)).getProductId(), actionType);
        }
    };
    private String[] confirmTips;
    private BaseFragment host;
    private ProductManageAdapter adapter;

    @Override
    public BaseAdapter getAdapter() {
        return getManageAdapter();
    }

    public ProductManagePresenter(BaseFragment host, int category, int code) {
        this.host = host;
        this.category = category;
        // requestCode decides which events this instance answers. Events with any other count are
        // ignored.
        this.requestCode = code;
        initAdapter();
        // The tip array is indexed by action code, and the prompts use codes 0 to 2, so the array
        // needs at least three entries.
        confirmTips = host.getResources().getStringArray(R.array.product_manage_confirm_tip);
    }

    private void initAdapter() {
        // The adapter is created once. Later calls only re-attach this presenter as its listener.
        if (adapter == null) {
            adapter = new ProductManageAdapter(host.getActivity(), new ArrayList<ComponentDetails>());
        }
        adapter.setListener(this);
    }

    public BaseListAdapter getManageAdapter() {
        return adapter;
    }

    private int requestCode;

    @Override
    public Event createEvent(String type) {
        return null;
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest) {
            DeliveryRequest.DeliveryRequestBuilder data = (DeliveryRequest.DeliveryRequestBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_UPDATE_MY_PRODUCT_MANAGE":
                    // The builder's count must equal requestCode before a reload, and it is then
                    // passed on as the status filter. A search event also passes the builder's
                    // query as the keyword.
                    if (data != null && data.getCount() == requestCode) {
                        reloadPage((ListPagedDelegate.ListPageLoad) data.getTarget(), data.getCount(), null);
                    }
                    break;
                case "TYPE_SEARCH_MY_PRODUCT":
                    if (data != null && data.getCount() == requestCode)
                        reloadPage((ListPagedDelegate.ListPageLoad) data.getTarget(), data.getCount(), data.getQuery());
                    break;
                case "TYPE_UPDATE_CLASSIFY":
                    // The classify filter is stored by every instance, with no request code check.
                    classify = (ClassifyFilter) data.getTarget();
                    break;
            }
        }
    }

    private void reloadPage(ListPagedDelegate.ListPageLoad load, int type, String key) {
        requestPage(load, type, key);
    }

    private void requestPage(final ListPagedDelegate.ListPageLoad load, final int type, final String key) {
        cancelLoad();
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                // Each run makes a fresh pager stamped with the current time.
                pager = new PageRequest();
                pager.setTimestamp(System.currentTimeMillis());
                SearchInfo input = new SearchInfo();
                int page, size;
                // Without a load object, the first page is fetched with the pager's default size.
                if (load == null) {
                    page = 1;
                    size = pager.getPageSize();
                } else {
                    page = load.getPage();
                    size = load.getPageSize();
                }
                // The search object is filled the way the API call expects: page into EndIndex,
                // size into PageNumber and category into StartIndex.
                input.setEndIndex(page);
                input.setPageNumber(size);
                input.setStartIndex(category);
                input.setViewMode(-1);
                input.setSortType(-1);
                // Tab filter: STATUS_ALL sends null, STATUS_ON_SALE sends "1", and any other code,
                // such as 1 or 3, sends "0".
                input.setBrand(type == STATUS_ALL ? null : type == STATUS_ON_SALE ? "1" : "0");
                // The current user id is parsed as an int, so a non-numeric id throws inside the
                // subscription.
                input.setStatus(Integer.parseInt(UserSession.getCurrentUserId
                        (SessionResolver.getSession(host.getActivity()))));
                input.setKeyword(key);
                input.setModel("desc");
                subscriber.onNext(ChopApi2.searchMallProducts(host.getActivity(), input));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {

            @Override
            public void call(RequestResult result) {
                ComponentList data = null;
                if (result != null && result.isSuccess()) {
                    // A page index of 0 marks data present. An index of 1 together with a token
                    // marks an empty or failed state.
                    pager.setPageIndex(0);
                    data = (ComponentList) result.getData();
                    List<ComponentDetails> items = data.getComponents();
                    if (items != null && items.size() > 0) {
                        //本次数据不为空，正常逻辑
                        if (load == null || load.isFirstPage()) {
                            adapter.replaceItems(items);
                        } else {
                            adapter.addItems(items);
                        }
                        pager.setPageSize(items.size());
                    } else {//无数据
                        // With no rows, the list is cleared only for a first-page request, and the
                        // no-data text becomes the token.
                        if (pager.getPageIndex() == 0) {
                            if (load == null || load.isFirstPage())
                                adapter.getItems().clear();
                            pager.setPageIndex(1);
                            pager.setToken(host.getString(R.string.nodata_error));
                        }
                    }
                } else {
                    // A failed or null result clears all rows and sets the network error text as
                    // the token.
                    adapter.getItems().clear();
                    pager.setPageIndex(1);
                    pager.setToken(host.getString(R.string.network_error));
                }
                //发消息通知更新分页等信息
                ProductManageMessage message = new ProductManageMessage("TYPE_UPDATE_MY_PRODUCT_MANAGE");
                message.setPager(pager);
                message.setStatusFilter(type);
                if (data != null) {
                    message.setSellingCount(data.getSelling());
                    message.setStorageCount(data.getStorage());
                }
                handleEvent(message);
            }
        });
    }

    /**
     * Carries the pager, status filter and counts from one search. The counts stay -1 when the
     * search returned no data.
     */
    public class ProductManageMessage extends Event {
        private PageRequest pager;
        private int statusFilter, sellingCount = -1, storageCount = -1;

        public ProductManageMessage(String type) {
            super(type);
        }

        public PageRequest getPager() {
            return pager;
        }

        public void setPager(PageRequest pager) {
            this.pager = pager;
        }

        public void setStatusFilter(int statusFilter) {
            this.statusFilter = statusFilter;
        }

        public int getStatusFilter() {
            return statusFilter;
        }

        public void setSellingCount(int sellingCount) {
            this.sellingCount = sellingCount;
        }

        public int getSellingCount() {
            return sellingCount;
        }

        public void setStorageCount(int storageCount) {
            this.storageCount = storageCount;
        }

        public int getStorageCount() {
            return storageCount;
        }
    }

    @Override
    public void onEdit(int position) {
        selectedPosition = position;
        // Editing shows no prompt: it loads the product detail and opens the publish screen.
        actionType = STATUS_SOLD_OUT;
        ComponentDetails bean = (ComponentDetails) getManageAdapter().getItem(position);
        if (bean != null) {
            republishProduct(bean.getProductId());
        }
    }

    /**
     * 上架
     */
    @Override
    public void onPutOnShelves(int position) {
        selectedPosition = position;
        // Putting on shelves uses code 1, removal uses code 2 and taking down uses code 0. The
        // code selects both the tip and the update action.
        actionType = STATUS_OFF_SALE;
        showActionDialog(actionType);
    }

    /**
     * 删除
     */
    @Override
    public void onRemove(int position) {
        selectedPosition = position;
        actionType = STATUS_ALL;
        showActionDialog(actionType);
    }

    /**
     * 下架
     */
    @Override
    public void onPutDownShelves(int position) {
        selectedPosition = position;
        actionType = STATUS_ON_SALE;
        showActionDialog(actionType);
    }

    @Override
    public void onItemClick(int position) {
        // Opens the detail screen with the row's product id under INTENT_PRODUCT_ID.
        Intent intent = new Intent();
        intent.putExtra("INTENT_PRODUCT_ID",
                ((ComponentDetails) getManageAdapter().getItem(position)).getProductId());
        intent.setClass(host.getActivity(), ComponentDetailsActivity.class);
        host.startActivity(intent);
    }

    private void showActionDialog(int type) {
        DialogHelper dialog = new DialogHelper(host.getActivity());
        dialog.setOkListener(confirmListener);
        dialog.showPrompt(confirmTips[type]);
    }

    private void updateProductStatus(final long productId, final int actionType) {
        // The previous task is unsubscribed before the update replaces it.
        task.unsubscribe();
        task = Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ChopApi2.updateMallProductStatus(host.getActivity(), productId, actionType));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    if (result.isSuccess()) {//success
                        // On success, the host's refresh controller reloads the list. The server
                        // text is shown either way.
                        host.getRefreshController().refresh(true);
                    }
                    ToastUtil.showToastText(host.getActivity(), result.getText());
                } else {
                    ToastUtil.showToast(host.getActivity(), R.string.network_error);
                }
            }
        });
    }

    private void republishProduct(final long productId) {
        // This request is not kept in task, so later loads do not cancel it.
        Observable.create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ChopApi2.loadMallProductDetail(host.getActivity(), productId, 0L));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        ComponentDetails bean = (ComponentDetails) result.getData();
                        if (bean != null) {
                            ActivityIntents.startActivityWithParcelableNoResult(host.getActivity(),
                                    PublishComponentActivity.class, bean);
                        }
                    } else {
                        ApiClient.handleResult(host.getActivity(), result);
                    }
                } else {
                    ToastUtil.showToastText(host.getActivity(), host.getString(R.string.network_error));
                }
            }
        });
    }
}
