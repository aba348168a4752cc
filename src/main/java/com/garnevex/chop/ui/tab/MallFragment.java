/*
 * Shows a paged list of market listings whose kind is set by the presenter's classify type (1, 2
 * or 3), with search, classify filter, sort popup and publish actions. Paging goes one way and
 * results come back another: ListAdapter2.loadData asks DeliverySender for a mall update, and the
 * answer arrives as a ChopUpdateEvent in onStoreChanged. handleListEvent then attaches the
 * presenter's adapter and ends the load or shows an error. Filter and sort changes clear the list,
 * pass the new choice to the DeliverySender and reload. Item clicks and search start screens with
 * request code 8, and onActivityResult answers both that code and the classify codes.
 */
package com.garnevex.chop.ui.tab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.ui.ClassifyActivty;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.PublishBidComponentActivity;
import com.garnevex.chop.ui.home.waste.PublishWasteActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;

import app.bid.ClassifyFilter;
import app.bid.DeliverySender;

import app.bid2.BasePresenter;
import app.bid2.ChopListPresenter;

import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.SelectionPopup;

import app.util2.ToastUtil;

import app.loadmore.ListPagedDelegate;
import ui.loading.PagingLoader;
import ui.refresh.ListLoader;

public class MallFragment extends BaseTabFragment implements View.OnClickListener{
    private ChopListPresenter presenter;
    private ListAdapter2 adapter;
    private String[] titles;
    private TextView titleView;
    private LinearLayout contentLayout;
    private SelectionPopup sortPopup;
    private ImageButton backButton;
    private DeliverySender dataManager;
    /**
     * Created with the fragment, so onActivityCreated can attach it to the list.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();
    private ImageView editButton;
    /**
     * Read from the arguments in onCreate and stays false without them; onCreateView uses it to
     * show the back button.
     */
    private boolean showBackButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the inherited dispatcher and is the only path the list uses to ask for data, sort
        // changes and classify changes.
        dataManager = new DeliverySender(dispatcher);
        presenter = new ChopListPresenter(this);
        adapter = new ListAdapter2(getActivity());
        // Indexed by classify type minus one in setTitle.
        titles = getActivity().getResources().getStringArray(R.array.mail_title_text);
        Bundle bundle = getArguments();
        if(bundle != null ){
            showBackButton = bundle.getBoolean("MALL_SHOW_VIEW", false);
        }
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view recreation. On a later call it is detached from its
        // old parent first, because Android rejects adding a view that already has a parent.
        if(rootView == null ){
            rootView = inflater.inflate(R.layout.fragment_mall, null);
            rootView.findViewById(R.id.ib_search).setOnClickListener(this);
            editButton = (ImageView) rootView.findViewById(R.id.iv_edit);
            editButton.setOnClickListener(this);
            View view = View.inflate(getActivity(), R.layout.header_classify_sort, null);
            contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
            contentLayout.addView(view);
            view.findViewById(R.id.ll_classify).setOnClickListener(this);
            view.findViewById(R.id.ll_sort).setOnClickListener(this);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            refreshView = rootView.findViewById(R.id.layout_refresh);
            // The loader drives the refresh layout, so it must get it before any reload.
            adapter.setView(refreshView);
            if(showBackButton){
                backButton = (ImageButton) rootView.findViewById(R.id.ib_back);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(this);
            }
            // Only the component list (type 2) gets the in-list publish button.
            if(presenter.getClassifyType() == 2){
                adapter.showButton(getString(R.string.myWantOrder), publishClickListener);
            }
        }else{
            ViewGroup parent = ((ViewGroup) rootView.getParent());
            if(parent != null){
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the presenter's adapter and classify type are read below.
        presenter.initClassify();
        adapter.setAdapter(presenter.getAdapter());
        adapter.setOnItemClickListener(itemClickListener);
        setTitle(presenter.getClassifyType());
        editButton.setVisibility(View.GONE);
        // Clears and reloads from the start when nothing is shown, a refresh is still pending or a
        // later page is loaded. For example, coming back with page 3 shown restarts at page 1.
        if(adapter.isEmpty() || adapter.isRefreshing() || adapter.getCurrentPage() != 1){
            adapter.setAdapter((BaseAdapter) null);
            adapter.reload();
        }
        // Only type 2 keeps load-more; the other types show a single page.
        if (presenter.getClassifyType() != 2){
            adapter.setLoadMoreEnabled(false);
        }else{
            adapter.showButton(getString(R.string.myWantOrder), publishClickListener);
        }
    }

    public void setTitle(int type){
        // Type 1 maps to titles[0]. A type below 1 or past the array length throws
        // ArrayIndexOutOfBoundsException.
        titleView.setText(titles[type-1]);
    }

    /**
     * Opens the details screen that matches the classify type, using request code 8, so a
     * RESULT_OK from it is handled in onActivityResult.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(presenter.getClassifyType() == 1){
                ChopDetatils details = (ChopDetatils) presenter.getAdapter().getItem(position);
                // Quick posts (flag 1) open nothing on click.
                if(details.getIsQuickPost() != 1){
                    // Sale way "0" opens the price details screen, and any other value opens the
                    // whole-item details screen.
                    if(details.getSaleWay().equals(String.valueOf(0))){
                        ActivityIntents.startFragmentWithParcelable(getActivity(), MallFragment.this, ChopPriceDetailsActivity.class, 8, details);
                    }else{
                        ActivityIntents.startFragmentWithParcelable(getActivity(), MallFragment.this, WholeChopDetailsActivity.class, 8, details);
                    }
                }
            }else if(presenter.getClassifyType() == 2){
                ComponentDetails details = (ComponentDetails) presenter.getAdapter().getItem(position);
                ActivityIntents.startFragmentWithParcelable(getActivity(), MallFragment.this, ComponentDetailsActivity.class, 8, details);
            }else if(presenter.getClassifyType() == 3){
                WasteDetails details = (WasteDetails) presenter.getAdapter().getItem(position);
                // Only the type 3 branch skips a null item.
                if(details != null){
                    ActivityIntents.startFragmentWithParcelable(getActivity(), MallFragment.this, WasteBidDetailsActivity.class, 8, details);
                }
            }
        }
    }

    /**
     * Connects the ListLoader paging to the DeliverySender. Pages are not returned here but come
     * back later through onStoreChanged.
     */
    private class ListAdapter2 extends ListLoader {

        public ListAdapter2(Context context) {
            super(context);
        }

        @Override
        public void loadData(PagingLoader.PageInfo pageInfo) {
            // A null page info is passed on as a null load. Otherwise the page number and size go
            // into a ListPageLoad.
            if(pageInfo == null){
                dataManager.sendMailUpdate(null);
            }else{
                ListPagedDelegate.ListPageLoad pageLoad = new ListPagedDelegate.ListPageLoad(true, pageInfo.getPage(), pageInfo.getPageSize());
                dataManager.sendMailUpdate(pageLoad);
            }
        }
    }

    @Override
    public void onStoreChanged(Object event) {
        if(event instanceof ChopListPresenter.ChopUpdateEvent){
            ChopListPresenter.ChopUpdateEvent updateEvent = (ChopListPresenter.ChopUpdateEvent) event;
            // Only mall update events change anything. Their page request drives the list.
            if("TYPE_MAIL_UPDATE".equals(updateEvent.getType())){
                handleListEvent(updateEvent.getPageRequest());
            }
        }
    }

    /**
     * Branches on the request's page index: 0 and 3 end the load, passing false and true
     * respectively to onLoaded along with the page size, and 1 shows an error built from the
     * token. Any other index or a null request leaves the list as it is.
     */
    public void handleListEvent(PageRequest event) {
        if(event != null){
            if(event.getPageIndex() == 0){
                // While more rows are loading into a non-empty list, the adapter is not reset, so
                // the rows already shown stay in place.
                if(!adapter.isLoadingMore() || adapter.isEmpty()){
                    adapter.setAdapter(presenter.getAdapter());
                }
                adapter.onLoaded(event.getPageSize(), false);
            }else if(1 == event.getPageIndex()){
                adapter.showError(event.getToken());
            }else if(3 == event.getPageIndex()){
                if(!adapter.isLoadingMore() || adapter.isEmpty()){
                    adapter.setAdapter(presenter.getAdapter());
                }
                adapter.onLoaded(event.getPageSize(), true);
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.ib_search){
            // Passes the current classify type so the search matches the list.
            ActivityIntents.startFragmentWithType(getActivity(), MallFragment.this, SearchPreviewActivity.class, 8, presenter.getClassifyType());
        }else if(view.getId() == R.id.ll_classify){
            Bundle bundle = new Bundle();
            bundle.putInt("INTENT_TYPE", presenter.getClassifyType());
            bundle.putParcelable("INTENT_TYPE_PAR", (ClassifyInfo) presenter.getClassifyInfo());
            // The classify type doubles as the request code, so onActivityResult receives 1, 2 or
            // 3 back from the classify screen.
            ActivityIntents.startFragmentWithBundle(getActivity(),MallFragment.this,  ClassifyActivty.class, presenter.getClassifyType(), bundle);
        }else if (view.getId() == R.id.ll_sort){
            // A check mark is added to the current sort entry, or to the first entry when the sort
            // type is -1. For example, sort type 2 marks the third title.
            final String[] sortTitles = presenter.getSortArray();
            int sortType = presenter.getSortType();
            // Mark the currently selected sort option
            if (sortType != -1) {
                sortTitles[sortType] = sortTitles[sortType].concat(" \u221A");
            } else {
                sortTitles[0] = sortTitles[0].concat(" \u221A");
            }
            if(sortPopup == null){
                sortPopup = new SelectionPopup(getActivity());
            }
            sortPopup.showSelectionByCount(view, sortTitles, new SelectionPopup.SelectListener() {
                @Override
                public void onSelect(int index) {
                    // Picking the current sort does nothing, and so does an index equal to the
                    // array length. With sort type -1, picking 0 still reloads, because 0 differs
                    // from -1.
                    if(index != presenter.getSortType() && sortTitles.length != index){
                        // The list is cleared and the sort is sent before the reload, so the
                        // reload's request goes out after the new sort.
                        adapter.setAdapter((BaseAdapter) null);
                        dataManager.requestSort(index);
                        adapter.reload();
                    }
                }
            });
        }else if(view.getId() == R.id.ib_back){
            getActivity().finish();
        }else if(view.getId() == R.id.iv_edit){
            if(presenter.getClassifyType() == 2){
                // Network is checked first, then login; with no network only a toast is shown.
                if(ToastUtil.isNetworkAvailable(getActivity())){
                    if(DialogHelper.checkLoginOrPrompt(getActivity())){
                        ActivityIntents.startActivityFromContext(getActivity(), PublishBidComponentActivity.class);
                    }
                }else{
                    ToastUtil.showToast(getActivity(), getString(R.string.network_error));
                }
            }else if(presenter.getClassifyType() == 3){
                if(ToastUtil.isNetworkAvailable(getActivity())){
                    if(DialogHelper.checkLoginOrPrompt(getActivity())){
                        ActivityIntents.startActivityFromContext(getActivity(), PublishWasteActivity.class);
                    }
                }else{
                    ToastUtil.showToast(getActivity(), getString(R.string.network_error));
                }
            }
        }
    }

    /**
     * Handler for the button shown in the type 2 list. It always opens the component bid publish
     * screen after the same network and login checks as the edit button.
     */
    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ToastUtil.isNetworkAvailable(MallFragment.this.getActivity())) {
                if (DialogHelper.checkLoginOrPrompt(MallFragment.this.getActivity())) {
                    ActivityIntents.startActivityFromContext(getActivity(), PublishBidComponentActivity.class);
                }
            } else {
                ToastUtil.showToast(MallFragment.this.getActivity(), MallFragment.this.getString(R.string.network_error));
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Code 8 comes from item and search screens, and codes
        // 1 to 3 come from the classify screen.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 8){
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("INTENT_TYPE", 2);
                getActivity().startActivity(intent);
            }else if(requestCode == 1 || requestCode == 2 || requestCode == 3){
                // A classify result without data keeps the current filter.
                if(null == data) {
                    return;
                }
                ClassifyFilter filter = data.getParcelableExtra("INTENT_TYPE_PAR");
                // Same clear, update, reload order as a sort change, so the reload uses the new
                // filter.
                adapter.setAdapter((BaseAdapter) null);
                dataManager.updateClassify(filter);
                adapter.reload();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open sort popup. Otherwise it switches the host MainActivity to tab
        // 0. Either way the key is consumed, and other keys return false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(sortPopup != null && sortPopup.isShowing()){
                sortPopup.dismiss();
                return true;
            }else{
                MainActivity activity = (MainActivity) getActivity();
                activity.getTabManager().selectTab(0);
                return true;
            }
        }
        return false;
    }
}
