/*
 * Drives a shopping cart screen. It keeps cart stores in three groups by product type and tracks
 * the count and total of checked items. It reports them to the UI as SummaryEvents on the shared
 * bus. Cart actions arrive in handleEvent(Action) and branch into mode toggling, select-all, group
 * switching, reload, delete, quantity change and checkout. Network work runs as rx chains stored
 * in task, and each new chain cancels the previous one. loadGroup sets both currentIndex and
 * items, and most paths read the active group through it.
 */
package app.bid2;

import android.content.Intent;
import android.support.v4.app.Fragment;

import app.action.Action;
import app.api.ApiClient;
import app.api.CartOrderApi;
import app.bid.CartAction;
import app.bid.CartController;
import app.chop.helper.SessionResolver;
import app.home.cart.StoreListParser;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.LoadingDialog;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.CartItem;
import com.garnevex.chop.model.ChopOrderList;
import com.garnevex.chop.model.ProductCount;
import com.garnevex.chop.ui.Adapter.ShopExpandableAdapter;
import com.garnevex.chop.ui.shoppingcar.OrderPayActivity;
import http2.RequestResult;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartPresenter extends BasePresenter {

    public ShopExpandableAdapter getAdapter() {
        return adapter;
    }
    private ShopExpandableAdapter adapter;
    /**
     * The same map instance is handed to the adapter, so check state written by either side is
     * seen by both.
     */
    private final Map<Integer, Boolean> checkedMap;
    private double total = 0;
    private int count = 0;
    private boolean selectAll = false;
    /**
     * 0 is checkout mode and 1 is the mode whose title uses the shopping_del string;
     * TYPE_CHANGE_MODEL flips between them.
     */
    private int mode = 0;
    /**
     * Selects the active group: 1 reads goodsOne, 2 reads goodsTwo, and any other value reads
     * goodsThree.
     */
    private int currentIndex = 1;
    private final PreferenceStore session;
    private String token;
    private List<ChopOrderList> items;
    private List<ChopOrderList> goodsOne;
    private List<ChopOrderList> goodsTwo;
    private List<ChopOrderList> goodsThree;
    private Fragment fragment;
    private final LoadingDialog loadingDialog;

    public CartPresenter(Fragment fragment, CartController controller) {
        this.fragment = fragment;
        checkedMap = new HashMap<>();
        this.adapter = new ShopExpandableAdapter(fragment.getActivity(), this, controller, checkedMap);
        session = SessionResolver.getSession(fragment.getActivity());
        token = UserSession.getCurrentUserId(session);
        if (token != null) {
            adapter.setShops(getItems());
            adapter.notifyDataSetChanged();
        }
        loadingDialog = new LoadingDialog(fragment.getActivity());
    }

    public int getCount() {
        return count;
    }

    public boolean isSelectAll() {
        return selectAll;
    }

    public int getMode() {
        return mode;
    }

    public List<ChopOrderList> getItems() {
        return items;
    }

    public void setItems(List<ChopOrderList> items) {
        this.items = items;
    }

    public boolean isEmpty() {
        // True only when all three groups are null or empty, whichever group is currently shown.
        return (goodsTwo == null || goodsTwo.size() <= 0) && (goodsOne == null || goodsOne.size() <= 0) && (goodsThree == null || goodsThree.size() <= 0);
    }

    private void refreshSelection(boolean selectAll) {
        // Starts from zero so that repeated select-all actions do not add the shop totals twice.
        resetTotals();
        if (selectAll) {
            adapter.checkAll();
            addAllTotals();
        } else {
            adapter.uncheckAll();
        }
        updateSummary(selectAll);
    }

    private void addAllTotals() {
        // Only total is summed here. count keeps the zero set by resetTotals.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            adjustTotal("TYPE_ADD", adapter.getShops().get(i).getTotal());
        }
    }

    public void adjustTotal(String type, double amount) {
        if ("TYPE_ADD".equals(type)) {
            // Going through Double.toString and BigDecimal keeps decimal sums exact, so 0.1 plus
            // 0.2 gives 0.3 rather than 0.30000000000000004.
            total = new BigDecimal(Double.toString(this.total)).add(new BigDecimal(Double.toString(amount))).doubleValue();
        } else if ("TYPE_REMOVE".equals(type)) {
            total = new BigDecimal(Double.toString(this.total)).subtract(new BigDecimal(Double.toString(amount))).doubleValue();
        } else {
            // An unknown type falls back to adding, the same as TYPE_ADD.
            total = new BigDecimal(Double.toString(this.total)).add(new BigDecimal(Double.toString(amount))).doubleValue();
        }
    }

    /**
     * TYPE_GROUPADD adds amount. Single add and remove ignore amount, and unknown types leave count
     * unchanged.
     */
    public void adjustCount(String type, int amount) {
        if ("TYPE_ADD".equals(type)) {
            count++;
        } else if ("TYPE_REMOVE".equals(type)) {
            count--;
        } else if ("TYPE_GROUPADD".equals(type)) {
            count += amount;
        }
    }

    private void resetTotals() {
        clearTotals(false);
    }

    private void clearTotals(boolean notify) {
        count = 0;
        total = 0;
        if (notify) {
            // Posting with selectAll false also clears the select-all flag shown to the UI.
            updateSummary(false);
        }
    }

    public void updateSummary(boolean selectAll) {
        this.selectAll = selectAll;
        // Any summary refresh ends a pending quantity or delete request's dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        SummaryEvent summaryEvent = new SummaryEvent("TYPE_UPDATE");
        if (mode == 1) {
            summaryEvent.setTitle(fragment.getActivity().getString(R.string.shopping_del, new Object[]{Integer.valueOf(count)}));
        } else {
            // Negatives are clamped only in checkout mode. In mode 1 the title shows count as it
            // stands, while the price still shows total unclamped.
            if (count < 0) {
                count = 0;
            }
            if (total < 0) {
                total = 0;
            }
            summaryEvent.setTitle(fragment.getActivity().getString(R.string.shopping_count, new Object[]{Integer.valueOf(count)}));
        }
        // A total of 12.5 is shown as "￥12.50".
        summaryEvent.setPrice("￥" + String.format("%.2f", Double.valueOf(total)));
        postSummary(summaryEvent);
    }

    @Override
    public Event createEvent(String type) {
        return new SummaryEvent(type);
    }

    public class SummaryEvent extends Event {
        private String price;
        private String title;

        public SummaryEvent(String type) {
            super(type);
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    private void postSummary(final SummaryEvent summaryEvent) {
        // A detached fragment returns no activity, and then the summary is dropped without
        // redrawing.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    handleEvent(summaryEvent);
                }
            });
        }
    }

    @Override
    public void handleEvent(Action action) {
        // Actions whose data is not a CartActionBuilder are ignored for every type.
        if (action.getData() instanceof CartAction.CartActionBuilder) {
            CartAction.CartActionBuilder cartActionBuilder = (CartAction.CartActionBuilder) action.getData();
            switch (action.getType()) {
                case "TYPE_CHANGE_MODEL":
                    if (mode == 0) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }
                    postType("TYPE_CHANGE_MODEL");
                    break;
                case "TYPE_SELECT_ALL":
                    refreshSelection(cartActionBuilder.isSelectAll());
                    break;
                case "TYPE_REFRESH":
                    reloadFromServer();
                    break;
                case "TYPE_CHANGE_INDEX":
                    // Switching groups first clears checks and totals, posting a zero summary, and
                    // forces checkout mode before the new group's stores are shown.
                    adapter.uncheckAll();
                    adapter.setMode(cartActionBuilder.getIndex());
                    clearTotals(true);
                    //選取商品回到預設狀態，結帳模式
                    mode = 0;
                    postType("TYPE_CHANGE_MODEL");
                    switchIndex(cartActionBuilder.getIndex());
                    break;
                case "TYPE_DELETE":
                    delete();
                    break;
                case "TYPE_CHANGE_PRODUCTNUM":
                    updateQuantity(cartActionBuilder.getProductNum(), cartActionBuilder.getItemId(), cartActionBuilder.getKey());
                    break;
                case "TYPE_GO_ORDERPAY":
                    goToPay();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void goToPay() {
        // loadGroup also sets currentIndex and items, here to the same group that is already
        // active.
        List<ChopOrderList> loadGroup = loadGroup(currentIndex);
        ArrayList arrayList = new ArrayList();
        for (ChopOrderList chopOrderList : loadGroup != null ? loadGroup : new ArrayList<ChopOrderList>()) {
            if (chopOrderList.getItems() != null && chopOrderList.getItems().size() > 0) {
                for (CartItem cartItem : chopOrderList.getItems()) {
                    if (cartItem.isSelected()) {
                        // One selected item with status 0 or below aborts checkout with a sold-out
                        // toast, and no ids are passed on.
                        if (cartItem.getStatus() <= 0) {
                            ToastUtil.showToast(fragment.getActivity(), cartItem.getTitle() + fragment.getActivity().getResources().getString(R.string.sold_out));
                            return;
                        }
                        arrayList.add(cartItem.getItemId());
                    }
                }
            }
        }

        Intent intent = new Intent(fragment.getActivity(), OrderPayActivity.class);
        // The ids are the item ids of the selected items in the active group only.
        intent.putIntegerArrayListExtra("INTENT_ID_LIST", arrayList);
        fragment.getActivity().startActivity(intent);
    }

    private void updateQuantity(final int quantity, final int itemId, final String totalType) {
        // Cancels any running load so only one request owns task.
        cancelLoad();
        // The request runs on a background scheduler. The loading dialog and the result handling
        // run on AndroidSchedulers.mainThread().
        task = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                try {
                    subscriber.onNext(CartOrderApi.updateProductNum(fragment.getActivity(), UserSession.getCurrentUserId(SessionResolver.getSession(fragment.getActivity())), quantity, itemId));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    // A failed call emits null, which the subscriber below routes to
                    // ApiClient.handleResult.
                    subscriber.onNext(null);
                }
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).doOnSubscribe(new rx.functions.Action0() {
            @Override
            public void call() {
                if (loadingDialog != null) {
                    loadingDialog.show("");
                }
            }
        }).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                CartItem applyUpdateResult = null;
                if (requestResult == null || !requestResult.isSuccess()) {
                    ApiClient.handleResult(fragment.getActivity(), requestResult);
                } else {
                    applyUpdateResult = applyUpdateResult(requestResult, itemId, totalType);
                }
                // Only a checked item changes the total, so only then is a full summary posted.
                // Otherwise the list is just redrawn.
                if (applyUpdateResult == null || !applyUpdateResult.isChecked()) {
                    adapter.notifyDataSetChanged();
                } else {
                    updateSummary(selectAll);
                }
            }
        });
    }

    private void switchIndex(final int index) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because the adapter's data and redraw must change
                    // there.
                    adapter.setShops(loadGroup(index));
                    adapter.notifyDataSetChanged();
                    postType("TYPE_CHANGE_INDEX");
                }
            });
        }
    }

    private List<ChopOrderList> loadGroup(int index) {
        // Has side effects: besides returning the group, it makes index the active group and
        // stores it in items. For example, index 0 selects goodsThree.
        currentIndex = index;
        if (index == 1) {
            setItems(goodsOne);
        } else if (index == 2) {
            setItems(goodsTwo);
        } else {
            setItems(goodsThree);
        }
        return items;
    }

    private void applyGroups(RequestResult requestResult) {
        // Each parser entry carries one product type's stores. A null or empty list leaves all
        // three groups as they were.
        List<StoreListParser> list = (List<StoreListParser>) requestResult.getData();
        if (list != null && list.size() > 0) {
            for (StoreListParser storeListParser : list) {
                // Type 2 fills goodsTwo, type 1 fills goodsOne, and any other type fills
                // goodsThree. A later entry of the same type overwrites an earlier one.
                if (storeListParser.getProductType() == 2) {
                    goodsTwo = storeListParser.getStores();
                } else if (storeListParser.getProductType() == 1) {
                    goodsOne = storeListParser.getStores();
                } else {
                    goodsThree = storeListParser.getStores();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The inherited teardown disposes task and subscription first, so no result can reopen the
        // dialog after it is dismissed here.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * quantity holds the absolute change, so going from 5 to 3 gives 2. The sign comes from
     * totalType. Returns null when the id is not in the current group.
     */
    private CartItem applyUpdateResult(RequestResult requestResult, int itemId, String totalType) {
        ProductCount productCount = (ProductCount) requestResult.getData();
        for (ChopOrderList chopOrderList : loadGroup(currentIndex)) {
            // Going from 3 to 5 at price 10 gives a change of 2, so total moves by 20 in the
            // direction of totalType.
            for (CartItem cartItem : chopOrderList.getItems()) {
                if (cartItem.getItemId() == itemId) {
                    double quantity = (double) (productCount.getProNum() - cartItem.getQuantity());
                    if (quantity < 0) {
                        quantity = Math.abs(quantity);
                    }
                    cartItem.setQuantity(productCount.getProNum());
                    // The server's stock figure goes into status, which goToPay treats as sold out
                    // when it is 0 or below.
                    cartItem.setStatus(productCount.getQuantity());
                    if (cartItem.isChecked()) {
                        adjustTotal(totalType, cartItem.getPrice() * quantity);
                    }
                    return cartItem;
                }
            }
        }
        return null;
    }

    private void reloadFromServer() {
        // The totals are zeroed without posting a summary. The TYPE_REFRESH event below tells
        // listeners the data changed.
        count = 0;
        total = 0;
        cancelLoad();
        task = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(CartOrderApi.getCartList(fragment.getActivity()));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {
                if (requestResult == null || !requestResult.isSuccess()) {
                    ApiClient.handleResult(fragment.getActivity(), requestResult);
                } else {
                    applyGroups(requestResult);
                    // The group that was active before the reload stays active with the fresh
                    // data.
                    adapter.setShops(loadGroup(currentIndex));
                    adapter.notifyDataSetChanged();
                }
                // Posted on failure as well, so listeners always learn that the refresh ended.
                postType("TYPE_REFRESH");
            }
        });
    }

    private void delete() {
        cancelLoad();
        task = rx.Observable.create(new rx.Observable.OnSubscribe<List<Integer>>() {
            @Override
            public void call(rx.Subscriber<? super List<Integer>> subscriber) {
                // Collecting the ids runs on the io scheduler along with the delete request.
                subscriber.onNext(getSelectedIds());
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1<List<Integer>, RequestResult>() {
            @Override
            public RequestResult call(List<Integer> list) {
                // Nothing selected yields a null result. The subscriber then treats this as a
                // failure, reloads the cart and passes null to ApiClient.handleResult.
                if (list == null || list.size() <= 0) {
                    return null;
                }
                return CartOrderApi.delete(fragment.getActivity(), UserSession.getCurrentUserId(SessionResolver.getSession(fragment.getActivity())), currentIndex, list);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).doOnSubscribe(new rx.functions.Action0() {
            @Override
            public void call() {
                if (loadingDialog != null) {
                    loadingDialog.show("");
                }
            }
        }).subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult requestResult) {
                if (requestResult == null || !requestResult.isSuccess()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    reloadFromServer();
                    ApiClient.handleResult(fragment.getActivity(), requestResult);
                } else {
                    // The delete response carries the updated cart list, so the groups are rebuilt
                    // from it without another request.
                    applyGroups(requestResult);
                    resetAfterDelete();
                    ToastUtil.showToast(fragment.getActivity(), R.string.delete_success);
                }
            }
        });
    }

    private List<Integer> getSelectedIds() {
        List<ChopOrderList> loadGroup = loadGroup(currentIndex);
        // Null means the active group has no stores, while an empty list means that no item is
        // selected.
        if (loadGroup == null || loadGroup.size() <= 0) {
            return null;
        }
        List<Integer> arrayList = new ArrayList<>();
        for (ChopOrderList chopOrderList : loadGroup) {
            if (chopOrderList.getItems() != null && chopOrderList.getItems().size() > 0) {
                for (CartItem cartItem : chopOrderList.getItems()) {
                    if (cartItem.isSelected()) {
                        arrayList.add(cartItem.getItemId());
                    }
                }
            }
        }
        return arrayList;
    }

    private void resetAfterDelete() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        adapter.setShops(loadGroup(currentIndex));
        adapter.notifyDataSetChanged();
        // After a delete the totals are zeroed and TYPE_REFRESH is posted, as after a reload.
        count = 0;
        total = 0;
        postType("TYPE_REFRESH");
    }

    private String buildTitle(ArrayList<String> arrayList) {
        StringBuilder sb;
        if (arrayList.size() == 0) {
            return null;
        }
        sb = new StringBuilder();
        // Two or more names produce the first name, a fixed joining text and the count, so
        // ["A","B"] gives "A等2件商品".
        if (arrayList.size() > 1) {
            sb.append(arrayList.get(0)).append("等").append(arrayList.size()).append("件商品");
        } else if (arrayList.size() == 1) {
            sb.append(arrayList.get(0));
        }
        // A longer result keeps its first 16 characters followed by "...", so a 20-character title
        // becomes 19 characters.
        if (sb.toString().length() > 15) {
            return sb.toString().substring(0, 16) + "...";
        }
        return sb.toString();
    }
}
