/*
 * Shows one paged product list for a store. Page types 0 and 1 serve as tabs in
 * MyProductManageActivity, and type 2 serves inside SearchMyProductActivity. Loading is indirect:
 * ProductListController.fetchPage asks a DeliverySender for a page through the dispatcher, and the
 * reply comes back as a ProductManageMessage to onStoreChanged. onStoreChanged updates the list
 * controller, dismisses the loading dialog and pushes the tab counts to the host activity. The
 * rows live in the presenter's adapter, so the row count and emptiness checks read it.
 */
package com.garnevex.chop.ui.user.myProductManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.ui.base.BaseFragment;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;

import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.ProductManagePresenter;

import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;

import app.util.LoadingDialog;

import app.util2.ToastUtil;

import hk.taldazo.common.log.Logger;

/**
 * Description 我的产品管理
 *
 */

public class ProductListFragment extends BaseFragment implements SearchMyProductActivity.SearchListener {
    private static final String TAG = ProductListFragment.class.getSimpleName();

    protected View refreshLayout;
    private ProductListController listController;
    private DeliverySender productAdapter;
    private ProductManagePresenter productPresenter;
    private int storeId;
    private int currentIndex;
    private String searchKeyword;
    /**
     * Set in onAttach and never cleared; it gates the reloads in setUserVisibleHint and onStart.
     */
    private boolean attached;

    private LoadingDialog loadingHelper;
    /**
     * The tapped position indexes the presenter's adapter directly, and the product id found there
     * is passed on to ComponentDetailsActivity.
     */
    private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent intent = new Intent();
            intent.putExtra("INTENT_PRODUCT_ID", ((ComponentDetails) productPresenter.getAdapter().getItem(position)).getProductId());
            intent.setClass(getActivity(), ComponentDetailsActivity.class);
            startActivity(intent);
        }
    };


    /**
     * The arguments carry the store id and the page type; the type chooses the request path in
     * fetchPage and the messages accepted in onStoreChanged.
     */
    public static ProductListFragment newInstance(int storeId, int pageType) {
        ProductListFragment listFragment = new ProductListFragment();

        Bundle args = new Bundle();
        args.putInt("INTENT_STOREID", storeId);
        args.putInt("INTENT_CURRENT_INDEX", pageType);

        listFragment.setArguments(args);
        return listFragment;
    }


    /**
     * The presenter, controller and dialog are built here once per fragment instance, so they
     * outlive view recreation. The dialog cannot be cancelled by the user; only onStoreChanged or
     * onDestroy dismisses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeId = getArguments().getInt("INTENT_STOREID");
        currentIndex = getArguments().getInt("INTENT_CURRENT_INDEX");
        productAdapter = new DeliverySender(dispatcher);
        productPresenter = new ProductManagePresenter(this, storeId, currentIndex);
        listController = new ProductListController(getActivity(), true);
        loadingHelper = new LoadingDialog(getActivity());
        loadingHelper.setCancelable(false);

    }


    /**
     * The inflated view is kept and reused. On reuse it is first removed from its old parent,
     * because Android refuses to add a view that already has one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.view_header_refresh, container, false);
            refreshLayout = rootView.findViewById(R.id.layout_refresh);
            listController.bindView(refreshLayout);
            listController.setPullLayoutEnabled(false);
            listController.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
            // The 5 dp gap between rows is converted to pixels for this screen.
            listController.getListView().setDividerHeight(ToastUtil.dip2px(getActivity(), 5));
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }


    /**
     * With no rows yet, the adapter is taken off so the controller shows its loading state;
     * onStoreChanged sets it back after the first successful page. Only a visible page or the
     * search page starts loading here.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listController.setAdapter(productPresenter.getAdapter());
        if (listController.isListEmpty()) {
            listController.setAdapter((android.widget.BaseAdapter) null);
            listController.startLoading();
            if (isVisible || currentIndex == 2) {
                listController.refresh(true);
            }
        } else {
            listController.showContent();
        }

    }

    /**
     * When a tab becomes visible, it reloads only if its row count differs from the count the
     * activity holds for it. For example, 8 rows on the selling tab against a selling count of 9
     * shows the dialog and refreshes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.e(TAG, "setUserVisibleHint:" + isVisibleToUser + "   " + currentIndex + "   " + (productPresenter == null));
        if (isVisibleToUser && attached && getActivity() instanceof MyProductManageActivity) {
            if ((productPresenter.getAdapter().getCount() != ((MyProductManageActivity) getActivity()).getRepertoryCount() && currentIndex == 1) ||
                    (productPresenter.getAdapter().getCount() != ((MyProductManageActivity) getActivity()).getSellingCount() && currentIndex == 0)) {
                loadingHelper.show(null);
                listController.refresh(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(getTabTag(), getPageType() + " onResume");
    }


    /**
     * The dialog is dismissed and dropped so it does not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadingHelper != null) {
            loadingHelper.dismiss();
            loadingHelper = null;
        }
    }

    public LoadingDialog getLoadingHelper() {
        return loadingHelper;
    }

    @Override
    public RefreshDelegate getRefreshController() {
        return listController;
    }

    @Override
    protected int getPageType() {
        return currentIndex;
    }

    /**
     * Only update messages whose status filter equals this page type are handled. The pager's
     * index selects the outcome: 0 records a loaded page and restores the adapter, 1 reports
     * failure with the token, and 3 shows the empty view when there are no rows. Tab counts are
     * pushed only when both are not -1. Pull-load is then enabled only when an adapter is set and
     * canLoadMore() is false.
     */
    @Override
    public void onStoreChanged(Object eventBean) {
        if (eventBean instanceof ProductManagePresenter.ProductManageMessage) {
            ProductManagePresenter.ProductManageMessage event = (ProductManagePresenter.ProductManageMessage) eventBean;
            if (event.getStatusFilter() == currentIndex) {
                if ("TYPE_UPDATE_MY_PRODUCT_MANAGE".equals(event.getType())) {
                    PageRequest pageRequest = event.getPager();
                    if (pageRequest != null) {
                        if (pageRequest.getPageIndex() == 0) {
                            listController.onLoadSuccess(pageRequest.getPageSize(), false, pageRequest.getTimestamp());
                            if (!listController.isAdapterSet()) {
                                listController.setAdapter(productPresenter.getAdapter());
                            }
                        } else if (1 == pageRequest.getPageIndex()) {
                            listController.onFailure(pageRequest.getToken());
                        } else if (3 == pageRequest.getPageIndex() && listController.isListEmpty()) {
                            listController.showEmpty();
                        }
                        loadingHelper.dismiss();

                        if (getActivity() instanceof MyProductManageActivity && event.getSellingCount() != -1 && event.getStorageCount() != -1) {
                            ((MyProductManageActivity) getActivity()).updateTabCount(MyProductManageActivity.TAB_SELLING, event.getSellingCount());
                            ((MyProductManageActivity) getActivity()).updateTabCount(MyProductManageActivity.TAB_REPERTORY, event.getStorageCount());
                        }

                        if (listController.isAdapterSet() && !listController.canLoadMore()) {
                            listController.setPullLoadEnabled(true);
                        } else {
                            listController.setPullLoadEnabled(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return productPresenter;
    }

    /**
     * Hosted by the search screen, the fragment registers itself there so that search input
     * reaches onSearch.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        attached = true;
        if (activity instanceof SearchMyProductActivity) {
            ((SearchMyProductActivity) activity).setSearchListener(this);
        }
    }

    /**
     * Tab pages reload with the dialog on each start while visible. The search page is left to
     * onActivityCreated and onSearch.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.e(getTabTag(), getPageType() + " onStart");
        if (isVisible && attached && currentIndex != 2) {
            loadingHelper.show(null);
            listController.refresh(true);
        }
    }

    /**
     * The keyword is stored before the refresh because fetchPage reads it when it sends the search
     * request.
     */
    @Override
    public void onSearch(String keyword) {
        this.searchKeyword = keyword;
        listController.refresh(true);
    }


    private class ProductListController extends ListPagedDelegate {


        public ProductListController(Activity activity, boolean loadOnStart) {
            super(activity, loadOnStart);
        }


        /**
         * Always returns true, even when the view is unbound and nothing is sent.
         */
        @Override
        protected boolean fetchPage(ListPageLoad pageLoad) {
            if (!isViewUnbound()) {
                // Both tabs' presenters share the dispatcher: the tab that asks takes it, so that
                // its own presenter gets the request.
                dispatcher.updatePending(productPresenter);
                // Only a visible tab page uses the product-list request. Every other case,
                // including the search page, sends searchMyProduct with the current keyword, which
                // is null until the first search.
                if (isVisible && currentIndex != 2) {
                    productAdapter.updateMyProductManage(pageLoad, currentIndex);
                } else {
                    productAdapter.searchMyProduct(pageLoad, currentIndex, searchKeyword);
                }
            }
            return true;
        }

        /**
         * Emptiness is judged by the presenter's adapter, not the list view.
         */
        @Override
        protected boolean isListEmpty() {
            return productPresenter.getAdapter().getCount() == 0;
        }
    }


}
