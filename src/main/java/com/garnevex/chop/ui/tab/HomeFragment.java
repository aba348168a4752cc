/*
 * Drives the home tab: a paged list whose header views and data adapters come from HomePresenter,
 * plus a city label, three category radio buttons and a search button. HomeListAdapter turns each
 * page request into a locationHelper.updateData call. Replies come back through onStoreChanged as
 * HomeMessage values, which handleHomeResult feeds into the paging delegate. While no city is
 * known, onStart and the connectivity receiver request locationPermissions with code 22 and call
 * locationHelper.init once the helper reports success. The receiver lives from onStart to onStop,
 * and the back key passes through only on a second press within 2000 ms.
 */
package com.garnevex.chop.ui.tab;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.PageRequest;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.ui.CityActivity;
import com.garnevex.chop.ui.SearchPreviewActivity;
import com.garnevex.chop.ui.base.BaseFragment;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import app.bid.ContentSender;
import app.bid2.BasePresenter;
import app.bid2.HomePresenter;
import app.chop.helper.SessionResolver;
import app.loadmore.ListPagedDelegate;
import app.loadmore.RefreshDelegate;
import app.session.GuideHelper;
import app.session.PreferenceStore;
import app.util.ActivityIntents;
import app.util.PermissionUtils;
import app.util2.ToastUtil;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private HomePresenter presenter;

    private TextView cityView;
    private RadioButton chopRadio;
    private RadioButton componentRadio;
    private RadioButton wasteRadio;
    private QLXListView listView;

    private HomeListAdapter adapter;

    /**
     * Category codes compared with HomePresenter.getCurrentType; the third (waste) category is
     * written as the literal 3 in onCreateView, onClick and updateListAdapter.
     */
    private final int typeChop = 1;
    private final int typeComponent = 2;

    /**
     * Time in ms of the back press that last showed the exit toast; it is 0 until the first press,
     * so the first press always exceeds the 2000 ms window.
     */
    private long lastBackPressTime;
    private LinearLayout titleLayout;
    private TextView loadingView;
    private ContentSender locationHelper;

    // 权限请求
    private final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    // 拒绝位置信息请求允许的次数
    private int locationRetryCount = 0;
    // 是否允许请求位置权限
    private boolean allowLocationRequest = true;
    // 是否断网
    private boolean isOffLine = false;
    /**
     * Acts only on a change from offline to online: a lost or unavailable network sets isOffLine,
     * and the next available network triggers the location request before the flag is cleared.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    // 网络畅通
                    if (allowLocationRequest && isOffLine) {
                        // 请求定位
                        if (PermissionUtils.requestPermissionsFromFragment(getActivity(),
                                HomeFragment.this, locationPermissions, 22)) {
                            final PreferenceStore userStore = SessionResolver.getSession(context);
                            final Region currentRegion = userStore.getCurrentRegion(context);
                            // Skipped when a city name is already stored in the session.
                            if (currentRegion == null || TextUtils.isEmpty(currentRegion.getCityName())) {
                                locationHelper.init();
                            }
                        }
                    }
                    // Cleared even when location requests are disallowed, so only a later
                    // disconnect re-arms the request.
                    isOffLine = false;
                } else {
                    isOffLine = true;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dispatcher comes from BaseFragment; the paging delegate gets R.integer.home_count as its
        // first-page size and 1 as its later page size.
        locationHelper = new ContentSender(dispatcher);
        adapter = new HomeListAdapter(getActivity(), false, getResources()
                .getInteger(R.integer.home_count), 1);
        presenter = new HomePresenter(this);
    }

    @Override
    protected int getPageType() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view destruction, so the layout is inflated and wired only once; on
        // reuse it is detached from its old parent, because a view that still has a parent cannot
        // be added to a new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);

            cityView = (TextView) rootView.findViewById(R.id.tv_city);
            // listview
            listView = (QLXListView) rootView.findViewById(R.id.listview);
            // Headers are added before setAdapter, which older ListView versions require, and show
            // in the order added: content, middle, bottom, then top.
            listView.addHeaderView(presenter.getContentView());
            listView.addHeaderView(presenter.getMiddleView());
            listView.addHeaderView(presenter.getBottomView());
            listView.addHeaderView(presenter.getTopView());
            // Pull-to-refresh is off; loads start through adapter.refresh instead.
            listView.setPullRefreshEnabled(false);
            // Type 3 uses the waste adapter; types 1 and 2 share the chop adapter.
            if (presenter.getCurrentType() == 3) {
                listView.setAdapter(presenter.getWasteAdapter());
            } else {
                listView.setAdapter(presenter.getChopAdapter());
            }
            // title
            titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
            titleLayout.setOnClickListener(this);
            // city
            cityView.setOnClickListener(this);
            // refreshView is a BaseFragment field; onActivityCreated binds it to the paging
            // delegate, so it must be found here first.
            refreshView = (View) rootView.findViewById(R.id.layout_refresh);
            // chop
            chopRadio = (RadioButton) rootView.findViewById(R.id.rbtn_chop);
            // component
            componentRadio = (RadioButton) rootView.findViewById(R.id.rbtn_component);
            // waste
            wasteRadio = (RadioButton) rootView.findViewById(R.id.rbtn_waste);
            chopRadio.setOnClickListener(this);
            componentRadio.setOnClickListener(this);
            wasteRadio.setOnClickListener(this);

            // search button
            View searchBtn = (View) rootView.findViewById(R.id.ib_search);
            searchBtn.setOnClickListener(this);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter.bindView(refreshView);
        adapter.setPullLoadEnabled(false);
        updateListState(presenter.getCurrentType());

        // 显示城市名
        final PreferenceStore userStore = SessionResolver
                .getSession(getActivity());
        Region region = userStore.getCurrentRegion(getActivity());
        // An empty name leaves cityView's existing text in place, which onStart compares with
        // R.string.location_ing to decide whether to request location.
        if (region != null && !TextUtils.isEmpty(region.getCityName())) {
            cityView.setText(region.getCityName());
        }
        // Checks the radio button that matches presenter.getCurrentType.
        checkCategory(presenter.getCurrentType());
    }

    @Override
    public void onStart() {
        super.onStart();
        // No location request while the guide is still pending.
        if (!GuideHelper.needShowGuide(getActivity())) {
            // At most two requests per fragment instance (count 0 to 1, then 1 to 2, then no
            // more), and only while cityView still shows the location_ing text.
            if (locationRetryCount < 2 && allowLocationRequest
                    && getString(R.string.location_ing).equals(cityView.getText())) {
                locationRetryCount++;
                // Reset so the receiver requests again only after a fresh disconnect.
                isOffLine = false;
                if (PermissionUtils.requestPermissionsFromFragment(getActivity(),
                        this, locationPermissions, 22)) {
                    locationHelper.init();
                }
            }
        }

        // The first page loads only when the chop adapter is empty, because isListEmpty checks
        // that adapter even under type 3.
        if (adapter.isListEmpty()) {
            adapter.refresh(true);
        }

        // 注册网络监听
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onStop; each onStart registers the receiver again.
        getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();

        // 注销网络监听
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 22:
                // Only the first result is checked, which is ACCESS_FINE_LOCATION in
                // locationPermissions order; the storage permissions in the array do not decide
                // the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限已授予，获取位置信息
                    locationHelper.init();
                } else {
                    // If PermissionUtils.hasPermissions reports true, only a toast is shown;
                    // otherwise the settings dialog is offered.
                    if (PermissionUtils.hasPermissions(getActivity(), permissions)) {
                        Toast.makeText(getActivity(), R.string.allow_to_accesslocation, Toast.LENGTH_LONG).show();
                    } else {
                        // 显示设置dialog
                        PermissionUtils.showSettingsDialog(getActivity(), new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onCancel() {
                                // Cancelling blocks further automatic requests from onStart and
                                // the receiver for the life of this fragment.
                                allowLocationRequest = false;
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Listview Adapter
     */
    private class HomeListAdapter extends ListPagedDelegate {
        /**
         * Paging delegate that does not load by itself: fetchPage hands the request to
         * locationHelper, and the reply comes back asynchronously through onStoreChanged and
         * handleHomeResult.
         */
        public HomeListAdapter(Activity act, boolean sentValue,
                               int firstSize, int size) {
            super(act, sentValue, firstSize, size);
        }

        @Override
        protected boolean fetchPage(ListPageLoad params) {
            // Nothing is requested when the view is unbound; true is still returned, as on the
            // normal path.
            if (isViewUnbound()) {
                return true;
            }

            // On a first-page request the old loading header is removed before one is added,
            // because createLoadingView returns the same TextView each time and it must not be
            // added twice.
            if (listView != null && params.isFirstPage()) {
                removeLoadingView();
                listView.addHeaderView(createLoadingView());
            }
            // 发送数据请求
            locationHelper.updateData(params);
            return true;
        }

        @Override
        protected boolean isListEmpty() {
            // Only the chop adapter's count decides emptiness, for every category.
            return presenter.getChopAdapter().getCount() == 0;
        }
    }

    @Override
    public RefreshDelegate getRefreshController() {
        return adapter;
    }

    @Override
    public void onStoreChanged(Object result) {
        // Any HomeMessage ends the loading state, whatever its type; other result objects are
        // ignored.
        if (result instanceof HomePresenter.HomeMessage) {
            final HomePresenter.HomeMessage message = (HomePresenter.HomeMessage) result;
            removeLoadingView();
            if ("TYPE_UPDATE_DATA".equals(message.getType())) {
                // 更新数据
                handleHomeResult(message.getData());
            } else if ("TYPE_CURRENT_POSITION".equals(message.getType())) {
                // 更新定位城市
                cityView.setText(message.getText());
            } else if ("TYPE_RESET_ADAPTER".equals(message.getType())) {
                // 重置adapter
                adapter.setPullLoadEnabled(false);
                // Pull-load is turned off and the delegate's adapter is cleared.
                adapter.setAdapter((BaseAdapter) null);
            }
        }
    }

    /**
     * pageIndex is used as a status code: 0 means success, 1 a failure that keeps the list state,
     * and 2 a failure that also clears the delegate's adapter; null or any other value does
     * nothing.
     */
    public void handleHomeResult(PageRequest pageRequest) {
        if (pageRequest != null) {
            int pageIndex = pageRequest.getPageIndex();
            if (pageIndex == 0) {
                // Reports the page size and timestamp to the delegate; the second argument is
                // always false here.
                adapter.onLoadSuccess(pageRequest.getPageSize(), false, pageRequest.getTimestamp());
                // The list adapter is chosen again only when the delegate reports none set.
                if (!adapter.isAdapterSet()) {
                    updateListAdapter();
                }
                updateListState(presenter.getCurrentType());
            } else if (1 == pageIndex) {
                adapter.onFailure(pageRequest.getToken());
                updateListState(presenter.getCurrentType());
            } else if (2 == pageIndex) {
                // 失败显示
                adapter.onFailure(pageRequest.getToken());
                adapter.setAdapter((BaseAdapter) null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are used: code 0 comes from the city click, 8 from search, and 7
        // is handled the same way with another tab.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                // 区域选择返回，刷新数据
                final Area area = data
                        .getParcelableExtra("INTENT_TYPE_PAR");
                // Only a non-empty name that differs from the one shown is applied, so picking the
                // current city again causes no reload.
                if (area != null
                        && !TextUtils.isEmpty(area.getName())
                        && !area.getName().equals(cityView.getText())) {
                    cityView.setText(area.getName());

                    final PreferenceStore userStore = SessionResolver
                            .getSession(getActivity());
                    // The area's code and name become the stored Region before a first-page
                    // refresh, so onActivityCreated and the location checks see the new city.
                    Region region = new Region();
                    region.setCity(area.getCode());
                    region.setCityName(area.getName());
                    userStore.setCurrentRegion(getActivity(), region);
                    adapter.refresh(true);
                }
            } else if (requestCode == 7) {
                // Code 7 switches to tab 1 (MainTabManager.TAB_STORE) and code 8 to tab 2
                // (TAB_SHOPPING); getActivity is null once the fragment is detached.
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.getTabManager().selectTab(1);
                }
            } else if (requestCode == 8) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.getTabManager().selectTab(2);
                }
            }
        }
    }

    /**
     * create loading view
     */
    private TextView createLoadingView() {
        // One TextView is reused; layout, padding, text and gravity are reapplied on every call.
        if (loadingView == null) {
            loadingView = new TextView(getActivity());
        }
        loadingView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // setPadding takes pixels, not dp.
        loadingView.setPadding(0, 30, 0, 30);
        loadingView.setText(getString(R.string.loading));
        loadingView.setGravity(Gravity.CENTER);

        return loadingView;
    }

    /**
     * remove loading header view
     */
    private boolean removeLoadingView() {
        // False when no loading view was ever created or it is not currently a header of listView.
        return loadingView != null && listView.removeHeaderView(loadingView);
    }

    @Override
    public BasePresenter getStore() {
        return presenter;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_city) {
            // 定位城市
            ActivityIntents.startFragmentForResult(getActivity(), this, CityActivity.class,
                    0);
        } else if (v.getId() == R.id.ib_search) {
            // 搜索
            ActivityIntents.startFragmentWithType(getActivity(), this, SearchPreviewActivity.class,
                    8, presenter.getCurrentType());
        } else if (v.getId() == R.id.rbtn_chop) {
            switchCategory(typeChop);
        } else if (v.getId() == R.id.rbtn_component) {
            switchCategory(typeComponent);
        } else if (v.getId() == R.id.rbtn_waste) {
            switchCategory(3);
        }
    }

    /**
     * Any type other than 1 or 2 checks the waste button.
     */
    private void checkCategory(int type) {
        if (type == typeChop) {
            chopRadio.setChecked(true);
        } else if (type == typeComponent) {
            componentRadio.setChecked(true);
        } else {
            wasteRadio.setChecked(true);
        }
    }

    /**
     * locationHelper gets the new type first, then the delegate drops its current load and
     * refreshes from the first page; the radio buttons are not re-checked here, because the click
     * itself checks the tapped one.
     */
    private void switchCategory(int type) {
        locationHelper.changeContent(type);
        adapter.clearCurrentLoad();
        adapter.refresh(true);
    }

    /**
     * 更新adapter
     */
    private void updateListAdapter() {
        // When header views exist, ListView wraps its adapter in HeaderViewListAdapter, so the
        // wrapped adapter is compared and setAdapter runs only when the category's adapter is not
        // already in place.
        HeaderViewListAdapter headerAdapter = null;
        if (adapter.getAdapter() instanceof HeaderViewListAdapter) {
            headerAdapter = (HeaderViewListAdapter) adapter.getAdapter();
        }
        if (presenter.getCurrentType() == 3) {
            if (headerAdapter == null || headerAdapter.getWrappedAdapter() != presenter.getWasteAdapter()) {
                listView.setAdapter(presenter.getWasteAdapter());
            }
        } else {
            if (headerAdapter == null || headerAdapter.getWrappedAdapter() != presenter.getChopAdapter()) {
                listView.setAdapter(presenter.getChopAdapter());
            }
        }
    }

    /**
     * 更新listview状态
     */
    private void updateListState(int type) {
        // Type 1 never allows pull-load; type 2 enables it only when canLoadMore is false; any
        // other type enables it when the waste adapter has items.
        if (type == 1) {
            adapter.setPullLoadEnabled(false);
        } else if (type == 2) {
            if (adapter.canLoadMore()) {
                adapter.setPullLoadEnabled(false);
            } else {
                adapter.setPullLoadEnabled(true);
            }
        } else if (presenter.getWasteAdapter().isEmpty()) {
            adapter.setPullLoadEnabled(false);
        } else {
            adapter.setPullLoadEnabled(true);
        }
    }

    /**
     * 点击物理键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: the last toast was at 10000 ms and the next press is at 11500 ms; 1500 is not
        // over 2000, so false is returned and the key falls through to MainActivity's
        // super.onKeyDown. A press at 12500 ms instead shows the toast again and consumes the key.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long current = System.currentTimeMillis();
            if (current - lastBackPressTime > 2000) {
                lastBackPressTime = current;
                ToastUtil.showToast(getActivity(),
                        R.string.press_once_again);
                handled = true;
            }
        }
        return handled;
    }
}
