/*
 * Drives a screen that shows one component's details and a paged list of bids (or user messages in
 * mode 3), plus a store toggle. handleEvent maps DeliveryRequest types to loaders. Each loader
 * runs its API call on the io scheduler, switches to the main thread, and passes the outcome back
 * through handleEvent as a ComponentEvent with the same type string. The details load is held in
 * the inherited task field and replaced through cancelLoad. List loads are held in
 * loadSubscription, so a newer list request unsubscribes the older one. The mode given at
 * construction fixes both the list source and the adapter type.
 */
package app.bid2;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentWantBuy;
import com.garnevex.chop.ui.Adapter.BidListAdapter;
import com.garnevex.chop.ui.Adapter.MessageAdapter;
import com.garnevex.chop.ui.base.BaseListAdapter;

import app.action.Action;
import app.api.ChopApi2;
import app.api.CollectionApi;
import app.api.MessageApi;
import app.bid.DeliveryRequest;
import app.chop.helper.SessionResolver;
import app.loadmore.ListPagedDelegate.ListPageLoad;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util2.ToastUtil;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class ComponentBidPresenter extends ListController {
    private Activity activity;
    /**
     * 3 selects message loading and MessageAdapter. Any other value uses bid loading and
     * BidListAdapter.
     */
    private int mode;
    /**
     * Holds only the latest list load. Details loading uses the separate task field, so a list
     * load and a details load do not cancel each other.
     */
    rx.Subscription loadSubscription;

    @Override
    public Event createEvent(String typeId) {
        return null;
    }

    @Override
    public void handleEvent(Action action) {
        if (action instanceof DeliveryRequest) {
            DeliveryRequest request = (DeliveryRequest) action;
            DeliveryRequest.DeliveryRequestBuilder content = request.getData();
            switch (action.getType()) {
                case "TYPE_COMPONENT_BID_DETAILS":
                    // In every case of this switch, the builder's timestamp field carries the item
                    // id.
                    loadDetails(content.getTimestamp());
                    break;
                case "TYPE_COMPONENT_BID_LIST":
                    // Both branches emit the same TYPE_COMPONENT_BID_LIST event, so listeners
                    // handle both sources the same way.
                    if (mode == 3) {
                        loadOrderBids(content.getTimestamp(), (ListPageLoad) content.getTarget());
                    } else {
                        loadBids(content.getTimestamp(), (ListPageLoad) content.getTarget());
                    }
                    break;
                case "TYPE_STORE":
                    setStore(content.getTimestamp(), true);
                    break;
                case "TYPE_CANCEL_STORE":
                    setStore(content.getTimestamp(), false);
                    break;
            }
        }
    }

    private void loadDetails(final long id) {
        // Stops the previous details load before the new subscription is stored in task.
        cancelLoad();
        task = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                // A null result from the API is still delivered. It produces an event with no
                // details or category set.
                subscriber.onNext(ChopApi2.loadProductPartInfo(activity, id, ComponentDetails.BUILDER));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult componentDetailsRequestResult) {
                ComponentEvent event = new ComponentEvent("TYPE_COMPONENT_BID_DETAILS");
                if (componentDetailsRequestResult != null) {
                    event.setDetails((ComponentDetails) componentDetailsRequestResult.getData());
                    // The result's text is placed in the event's category field.
                    event.setCategory(componentDetailsRequestResult.getText());
                }
                ComponentBidPresenter.this.handleEvent(event);
            }
        });
    }

    private void loadBids(final long id, final ListPageLoad pageInfo) {
        // Unsubscribing the earlier list load stops its result from reaching handleEvent after a
        // newer page has been requested.
        if (loadSubscription != null) {
            if (!loadSubscription.isUnsubscribed()) {
                loadSubscription.unsubscribe();
            }
        }
        loadSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                subscriber.onNext(ChopApi2.loadBidList(activity, id, pageInfo.getPage(), pageInfo.getPageSize(), ComponentWantBuy.jsonParser));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult listRequestResult) {
                ComponentEvent event = new ComponentEvent("TYPE_COMPONENT_BID_LIST");
                if (listRequestResult != null) {
                    event.setBids((List) listRequestResult.getData());
                    event.setCategory(listRequestResult.getText());
                    // The requested page number travels in sortType, so the receiver can tell
                    // which page these rows belong to.
                    event.setSortType(pageInfo.getPage());
                }
                ComponentBidPresenter.this.handleEvent(event);
            }
        });
    }

    private void loadOrderBids(final long id, final ListPageLoad pageInfo) {
        if (loadSubscription != null) {
            if (!loadSubscription.isUnsubscribed()) {
                loadSubscription.unsubscribe();
            }
        }
        loadSubscription = rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                // The session lookup runs inside the subscription on the io thread, so the user id
                // is read when the request executes.
                PreferenceStore session = SessionResolver.getSession(activity);
                String uid = UserSession.getCurrentUserId(session);
                subscriber.onNext(MessageApi.getUserMessages(activity, uid, id, 3, pageInfo.getPage(), pageInfo.getPageSize()));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult listRequestResult) {
                ComponentEvent event = new ComponentEvent("TYPE_COMPONENT_BID_LIST");
                if (listRequestResult != null) {
                    event.setBids((List) listRequestResult.getData());
                    event.setCategory(listRequestResult.getText());
                    event.setSortType(pageInfo.getPage());
                }
                ComponentBidPresenter.this.handleEvent(event);
            }
        });
    }

    private void setStore(final long id, final boolean store) {
        // Not tracked in task or loadSubscription, so toggling is never cancelled by a later load
        // or by cancelLoad.
        rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(rx.Subscriber<? super RequestResult> subscriber) {
                // The store flag is sent as 1 when storing and 0 when cancelling. The 2 is a fixed
                // argument.
                subscriber.onNext(CollectionApi.collectProduct(activity, id, 2, store ? 1 : 0));
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
                if (result != null) {
                    if (result.isSuccess()) {
                        // An event is raised only on success, with the same type string as the
                        // request. The result text is shown in a toast either way.
                        ComponentBidPresenter.this.handleEvent(new ComponentEvent(store ? "TYPE_STORE" : "TYPE_CANCEL_STORE"));
                    }
                    ToastUtil.show(activity, result.getText());
                } else {
                    // A null result has no server text, so a fixed message is shown instead.
                    ToastUtil.show(activity, "\u7f51\u7edc\u9519\u8bef");
                }
            }
        });
    }

    public ComponentBidPresenter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    private BaseListAdapter adapter;

    @Override
    public BaseAdapter getAdapter() {
        return ensureAdapter();
    }

    /**
     * The adapter is created on first use, so the mode set in the constructor decides its type.
     * Later calls return the same instance.
     */
    public BaseListAdapter ensureAdapter() {
        if (adapter == null) {
            if (mode == 3) {
                adapter = new MessageAdapter(new ArrayList<>());
            } else {
                adapter = new BidListAdapter(new ArrayList<>());
            }
        }
        return adapter;
    }

    /**
     * Carries loader results back through handleEvent. Which fields are set depends on the type:
     * details and category for the details load, bids, category and page for list loads, and none
     * for store toggles.
     */
    public class ComponentEvent extends Event {
        private int sortType;
        private ComponentDetails details;

        public ComponentDetails getDetails() {
            return details;
        }

        public List getBids() {
            return bids;
        }

        private List bids;
        private String category;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public int getSortType() {
            return sortType;
        }

        public void setSortType(int sortType) {
            this.sortType = sortType;
        }

        public void setDetails(ComponentDetails details) {
            this.details = details;
        }

        public void setBids(List bids) {
            this.bids = bids;
        }

        public ComponentEvent(String typeId) {
            super(typeId);
        }
    }


}
