/*
 * Shows one paged list of search results and opens a detail screen when a row is tapped. onCreate
 * reads the list type, search index and optional store id from the arguments and builds a
 * ChopSearchPresenter that owns the list adapter. It also builds a paging helper whose fetchPage
 * sends the request through DeliverySender. Results come back as events to onStoreChanged, which
 * reports success or failure to the helper and attaches the list adapter. Detail screens opened
 * with request code 8 that return RESULT_OK make this fragment finish its host activity with a
 * result.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.ComponentStoreDetails;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WasteStoreDetails;
import com.garnevex.chop.ui.base.BaseFragment;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentWantBuyDetailActivity;
import com.garnevex.chop.ui.home.component.PublishBidComponentActivity;
import com.garnevex.chop.ui.home.waste.PublishWasteDetailsActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.ChopSearchPresenter;

import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;

import app.util.ActivityIntents;

import app.util.DialogHelper;

import app.util2.ToastUtil;

public class SearchResultFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Sends search requests through the base fragment's dispatcher; replies arrive as events in
     * onStoreChanged.
     */
    private DeliverySender dataSource;
    private ChopSearchPresenter loader;
    /**
     * Paging and refresh helper wrapped around the list view, not the list adapter itself; the
     * rows live in loader.getAdapter().
     */
    private PullRefreshHelper adapter;
    /**
     * Chooses which request fetchPage sends and which incoming events this fragment accepts.
     */
    private int type;
    /**
     * After onCreate this holds the presenter's searchMode rather than the argument value, and
     * onItemClick branches on it.
     */
    private int currentIndex;
    /**
     * -1 means no store filter.
     */
    private int storeId = -1;

    private String contentType;

    public static SearchResultFragment newInstance(Bundle args) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new DeliverySender(dispatcher);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("INTENT_TYPE");
            currentIndex = bundle.getInt("INTENT_CURRENT_INDEX");
            storeId = bundle.getInt("INTENT_STOREID");
        }
        // Bundle.getInt returns 0 for a missing key, so both 0 and the -1 default pick the
        // constructor without a store id.
        if (storeId == -1 || storeId == 0) {
            loader = new ChopSearchPresenter(getActivity(), type, currentIndex);
        } else {
            loader = new ChopSearchPresenter(getActivity(), type, currentIndex, storeId);
        }

        adapter = new PullRefreshHelper(getActivity(), true);
        // Replaces the argument value, so the presenter decides which item classes onItemClick
        // will cast rows to.
        currentIndex = loader.searchMode;
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated. A reused
        // view is first detached from its old parent, because a view cannot be added to a second
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_content, null);
            adapter.bindView(rootView.findViewById(R.id.layout_refresh));
            adapter.setPullEnabled(false);
            adapter.setOnItemClickListener(this);

            // Only in search mode 2 does the list show a message whose click runs
            // publishClickListener.
            if (loader.getSearchMode() == 2) {
                adapter.showMessage(getString(R.string.myWantOrder), publishClickListener);
            }
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so binding is repeated here, and the presenter's list adapter
        // is attached now because onCreateView did not attach it.
        adapter.bindView(rootView.findViewById(R.id.layout_refresh));
        adapter.setPullEnabled(false);
        adapter.setAdapter(loader.getAdapter());
        adapter.setOnItemClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            contentType = bundle.getString("contant_type");
        }

        // Starts the first search with the keyword passed under "contant_type"; a missing argument
        // passes null.
        setSearchKeyword(contentType);
    }

    private class PullRefreshHelper extends ListPagedDelegate {

        public PullRefreshHelper(Activity activity, boolean loadOnResume) {
            super(activity, loadOnResume);
        }

        /**
         * Type 2 sends a batch search, type 0 a plain search, and any other type the retry
         * variant. When the view is unbound no request is sent, yet the method still returns true.
         */
        @Override
        protected boolean fetchPage(ListPageLoad page) {
            if (!isViewUnbound()) {
                if (type == 2) {
                    dataSource.searchWantBuyBatch(page);
                } else {
                    if (type == 0) {
                        dataSource.searchWantBuy(page);
                    } else {
                        dataSource.searchWantBuyRetry(page);
                    }
                }
            }
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            return loader.getAdapter().getCount() == 0;
        }

    }

    @Override
    public RefreshDelegate getRefreshController() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row class depends on both currentIndex and type, and each cast below must match what
        // the presenter's adapter holds for that pair. Any currentIndex other than 1, 2 or 3 makes
        // a tap do nothing.
        if (currentIndex == 1) {
            if (type == 0) {
                ChopDetatils details = (ChopDetatils) loader.getAdapter().getItem(position);
                if (details == null)
                    return;
                // Quick posts open nothing.
                if (details.getIsQuickPost() == 1) {
                    return;
                }
                String saleWay = details.getSaleWay();
                // A sale way of "0" opens the price detail screen for a result with code 8; any
                // other value opens the whole-item screen with no result expected.
                if (saleWay.equals(String.valueOf(0))) {
                    ActivityIntents.startActivityWithParcelableForResult(getActivity(), ChopPriceDetailsActivity.class,
                            details, 8);
                } else {
                    ActivityIntents.startActivityWithParcelableNoResult(getActivity(), WholeChopDetailsActivity.class,
                            details);
                }
            } else {
                ChopStoreDetatils details = (ChopStoreDetatils) loader.getAdapter().getItem(position);
                if (details == null)
                    return;
                Bundle bundle = new Bundle();
                // StoreDetailActivity reads INTENT_TYPE, 1, 2 or 3 across these branches, to know
                // which store class INTENT_TYPE_PAR holds.
                bundle.putInt("INTENT_TYPE", 1);
                bundle.putParcelable("INTENT_TYPE_PAR", details);
                ActivityIntents.startActivityWithBundleFromContext(getActivity(), StoreDetailActivity.class, bundle);
            }
        } else if (currentIndex == 2) {
            if (type == 0) {
                ComponentDetails details = (ComponentDetails) loader.getAdapter().getItem(position);
                if (details == null)
                    return;
                ActivityIntents.startActivityWithParcelableForResult(getActivity(), ComponentDetailsActivity.class,
                        details, 8);
            } else if (type == 1) {
                ComponentDetails details = (ComponentDetails) loader.getAdapter().getItem(position);
                if (details == null) return;
                ComponentWantBuyDetailActivity.startForPublish(getActivity(), details.getProductId());
            } else {
                ComponentStoreDetails details = (ComponentStoreDetails) loader.getAdapter().getItem(position);
                if (details == null)
                    return;
                Bundle bundle = new Bundle();
                bundle.putInt("INTENT_TYPE", 2);
                bundle.putParcelable("INTENT_TYPE_PAR", details);
                // Unlike the other store branches, this one starts the store screen with request
                // code 8, so a RESULT_OK from it reaches onActivityResult.
                ActivityIntents.startActivityWithBundle(getActivity(), StoreDetailActivity.class, 8,
                        bundle);
            }
        } else if (currentIndex == 3) {
            if (type == 0) {
                WasteDetails details = (WasteDetails) loader.getAdapter().getItem(position);
                if (details == null)
                    return;
                ActivityIntents.startActivityWithParcelableNoResult(getActivity(), WasteBidDetailsActivity.class,
                        details);
            } else if (type == 1) {
                WasteDetails details = (WasteDetails) loader.getAdapter().getItem(position);
                if (details == null) return;
                ActivityIntents.startActivityWithParcelableNoResult(getActivity(), PublishWasteDetailsActivity.class, details);
            } else {
                WasteStoreDetails details = (WasteStoreDetails) loader.getAdapter().getItem(position);
                if (details == null) return;
                Bundle bundle = new Bundle();
                bundle.putInt("INTENT_TYPE", 3);
                bundle.putParcelable("INTENT_TYPE_PAR", details);
                ActivityIntents.startActivityWithBundleFromContext(getActivity(), StoreDetailActivity.class, bundle);
            }
        }
    }

    @Override
    public void onStoreChanged(Object event) {
        if (event instanceof ChopSearchPresenter.SearchItem) {
            ChopSearchPresenter.SearchItem item = (ChopSearchPresenter.SearchItem) event;
            if (item == null)
                return;
            // Events for other list types are dropped, so fragments with different types can
            // receive the same events without touching each other's lists.
            if (item.getListType() != type)
                return;
            if ("TYPE_SEARCH_COMPLETE".equals(item.getType())) {
                PageRequest pageInfo = item.getPageInfo();
                if (pageInfo == null)
                    return;
                // A page index of 0 is reported as a successful load with its page size and
                // timestamp, and the list adapter is attached if it is not yet set. Any other
                // index goes to onFailure with the page token.
                if (pageInfo.getPageIndex() == 0) {
                    adapter.onLoadSuccess(pageInfo.getPageSize(), false, pageInfo.getTimestamp());
                    if (!adapter.isAdapterSet()) {
                        adapter.setAdapter(loader.getAdapter());
                    }
                } else {
                    adapter.onFailure(pageInfo.getToken());
                }

                // Pull-to-load is turned off while canLoadMore reports true and turned on when it
                // reports false.
                if (adapter.canLoadMore()) {
                    adapter.setPullLoadEnabled(false);
                } else {
                    adapter.setPullLoadEnabled(true);
                }
            } else if ("TYPE_DATA_REFRESH".equals(item.getType())) {
                // A data-changed event reloads the list from the start through the helper.
                adapter.refresh(true);
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return loader;
    }

    /**
     * Results are not returned here; they arrive later as a TYPE_SEARCH_COMPLETE event in
     * onStoreChanged.
     */
    public void setSearchKeyword(String keyword) {
        dataSource.searchRecheck(keyword);
    }

    private View.OnClickListener publishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A network connection is checked first and then login, and only when both pass does
            // the publish screen open; with no network a toast is shown instead.
            if (ToastUtil.isNetworkConnected(getActivity())) {
                if (DialogHelper.checkLoginOrPrompt(getActivity())) {

                    ActivityIntents.startActivityFromContext(getActivity(),
                            PublishBidComponentActivity.class);
                }
            } else {
                ToastUtil.showMessage(getActivity(), getString(R.string.network_error));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the code used above when opening detail and store screens, so a
        // confirmed result there closes the host activity with a result as well.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 8) {
            ActivityIntents.finishWithResult(getActivity(), null, true);
        }
    }
}
