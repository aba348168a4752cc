/*
 * Shows orders in a pager with one OrderListView per tab title, each page built with the matching
 * entry of statuses; the first entry is null. The starting tab, user id and order type come from
 * the launch intent or, after recreation, from the saved bundle. The ViewPager and
 * TabPageIndicator both report page changes to this activity. It tracks pageIndex, hides the
 * loading state of the page being left and asks the newly shown page to load. Results from child
 * screens either refresh the current page or close this one.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.garnevex.chop.ui.widget.viewpagerindicator.TabPageIndicator;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.util.ActivityIntents;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    /**
     * After the indicator moves, a still-false pageChanged means no onPageSelected has run yet, so
     * the page at pageIndex is asked to load directly.
     */
    public void selectPage(int index) {
        if (tabIndicator != null) {
            tabIndicator.setCurrentItem(index);
            if (!pageChanged && pages != null) {
                pages.get(pageIndex).loadOnFirstShow();
            }
        }
    }

    public static void startOrders(Activity context) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        context.startActivity(intent);
    }

    public static void startUnshipped(Activity context) {
        startOrdersAt(context, 2);
    }

    public static void startUnpaid(Activity context) {
        startOrdersAt(context, 1);
    }

    /**
     * A negative page leaves the extra out, so onCreate falls back to tab 0. Example: startUnpaid
     * passes 1, which selects the page built with NoPaid.
     */
    public static void startOrdersAt(Activity context, int page) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        if (page >= 0) {
            intent.putExtra("contant_index", page);
        }
        context.startActivity(intent);
    }

    public static void startOrdersForResult(Activity context, int page, int requestCode) {
        Intent intent = new Intent(context, MyOrderActivity.class);
        if (page >= 0) {
            intent.putExtra("contant_index", page);
        }
        context.startActivityForResult(intent, requestCode);
    }

    public static void startOrdersForResultFromFragment(Fragment context, int page, int requestCode) {
        Intent intent = new Intent(context.getActivity(), MyOrderActivity.class);
        if (page >= 0) {
            intent.putExtra("contant_index", page);
        }
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * One page per tab title, in tab order; the pager adapter hands out their root views.
     */
    private List<OrderListView> pages;

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private int pageIndex;
    private int userId;
    private Bundle savedState;
    private int orderType;
    /**
     * Stays false until the first onPageSelected call; selectPage uses it to tell whether a
     * selection event has already loaded the current page.
     */
    private boolean pageChanged;

    private TopTitleView titleBar;

    private PreferenceStore user;

    /**
     * These indexes line up with statuses: 1 is NoPaid, 2 NoShipped, 3 Shipped and 4 Done, while 0
     * maps to null.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_UNPAID = 1;
    public static final int TAB_UNSHIPPED = 2;
    public static final int TAB_SHIPPED = 3;
    public static final int TAB_DONE = 4;

    private final MallOrder.OrderStatus[] statuses = {null, MallOrder.OrderStatus.NoPaid,
            MallOrder.OrderStatus.NoShipped, MallOrder.OrderStatus.Shipped, MallOrder.OrderStatus.Done};

    /**
     * Sized by statuses; initPages fills each index it builds with the same object it adds to
     * pages.
     */
    private final OrderListView[] pageViews = new OrderListView[statuses.length];

    private String[] tabTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        setContentView(R.layout.activity_my_order);
        user = SessionResolver.getSession(this);
        // The bundle keys must match those written in onSaveInstanceState. Without a bundle the
        // intent supplies the values, defaulting to tab 0, user id 0 and order type -1.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("state_pageIndex");
            userId = savedInstanceState.getInt("state_id");
            orderType = savedInstanceState.getInt("state_type");
        } else {
            pageIndex = getIntent().getIntExtra("contant_index", 0);
            userId = getIntent().getIntExtra("INTENT_UID", 0);
            orderType = getIntent().getIntExtra("INTENT_TYPE", -1);
        }

        // A user id of 0 picks order_tabs and any other id picks seller_order_tabs; none of the
        // start helpers here sets INTENT_UID, so they get order_tabs.
        if (userId == 0) {
            tabTitles = getResources().getStringArray(R.array.order_tabs);
        } else {
            tabTitles = getResources().getStringArray(R.array.seller_order_tabs);
        }

        titleBar = (TopTitleView) findView(R.id.rl_title);
        titleBar.setTopTitleViewClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_order_detail);
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        pageChanged = false;
        initPages(savedInstanceState);

    }

    private void initPages(Bundle savedInstanceState) {
        pages = new ArrayList<OrderListView>();
        for (int i = 0; i < tabTitles.length; i++) {
            // Page i is built with statuses[i] and receives the saved bundle.
            OrderListView page = new OrderListView(this, user, savedInstanceState,
                    statuses[i], userId, orderType);
            pages.add(page);
            pageViews[i] = page;

        }
        viewPager.setAdapter(new OrderPagerAdapter(tabTitles));
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        tabIndicator.setCurrentItem(pageIndex);
        tabIndicator.setOnPageChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so the current page's loadOnFirstShow decides
        // whether returning to this screen reloads it.
        pages.get(pageIndex).loadOnFirstShow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state_pageIndex", pageIndex);
        outState.putInt("state_id", userId);
        outState.putInt("state_type", orderType);

        // Every page writes into the same bundle, which onCreate later hands to each new page.
        for (OrderListView l : pageViews) {
            l.saveState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == OrderViewHelper.REQUEST_OTHER
                    || requestCode == OrderViewHelper.REQUEST_COMMENT) {
                // These two request codes refresh only the page currently shown, using
                // refresh(false).
                pages.get(pageIndex).refresh(false);
            } else if (requestCode == 8) {
                // Request code 8 closes this screen through ActivityIntents.finishWithResult with
                // true.
                ActivityIntents.finishWithResult(this, null, true);
            } else if (requestCode == 25) {
                try {
                    // Request code 25 refreshes through pageViews; any exception is only printed,
                    // and the screen stays open.
                    pageViews[pageIndex].refresh(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            default:
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageChanged = true;
        // pageIndex still names the page being left here, so its loading state is hidden before
        // the index moves. Example: swiping from tab 0 to tab 2 hides page 0's loading and then
        // loads page 2.
        pages.get(pageIndex).hideLoading();

        pageIndex = position;
        pages.get(position).loadOnFirstShow();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public void refreshAllPages() {
        try {
            for (OrderListView pv : pageViews) {
                // Only statuses[0] is null, so the page reporting a null type gets refresh(true)
                // and the status pages get refresh(false). A page that throws stops the later ones
                // from refreshing, and the error is only printed.
                if (pv.getOrderType() == null) {
                    pv.refresh(true);
                } else {
                    pv.refresh(false);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void refreshCurrentPage() {
        // Tab 0 is the page built with the null status, so it gets refresh(true), the same as in
        // refreshAllPages.
        if (pageIndex!=0) {
            pages.get(pageIndex).refresh(false);
        }
        else {
            pages.get(pageIndex).refresh(true);
        }
    }


    private class OrderPagerAdapter extends PagerAdapter {

        private String[] tabTitles;

        public OrderPagerAdapter(String[] tabTitles) {
            this.tabTitles = tabTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the root view itself as the page key, which lets isViewFromObject compare by
            // identity. destroyItem only detaches the view, so the same OrderListView and view are
            // reused when the page comes back.
            OrderListView page = pages.get(position);
            container.addView(page.getRootView());
            return page.getRootView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }


}
