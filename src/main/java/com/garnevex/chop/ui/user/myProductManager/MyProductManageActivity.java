/*
 * Shows a store's products in two swipeable tabs, selling and in repertory. Each tab is a
 * ProductListFragment built with the store id and tab index 0 or 1. Tab clicks drive the
 * ViewPager, and onPageSelected keeps the two tab labels' selected state and currentTab in step.
 * The fragments push item counts in through updateTabCount, which rewrites the tab labels. They
 * read the counts back through the getters to decide whether to reload. The title bar's back
 * button closes the screen and its right action opens the product search.
 */
package com.garnevex.chop.ui.user.myProductManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import java.util.ArrayList;
import java.util.List;

public class MyProductManageActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = MyProductManageActivity.class.getSimpleName();
    /**
     * These values are both the pager positions and the page types passed to the fragments.
     */
    public static final int TAB_SELLING = 0;
    public static final int TAB_REPERTORY = 1;
    private TopTitleView titleView;
    private TextView sellingTab;
    private TextView repertoryTab;
    private ViewPager viewPager;

    private List<Fragment> fragments;

    private ProductPagerAdapter pagerAdapter;

    /**
     * Set only in onPageSelected. Its default 0 matches the selling tab being selected in
     * onCreate.
     */
    private int currentTab;
    private int storeId;
    //在售
    private int sellingCount = -1;
    //库存
    private int repertoryCount = -1;

    /**
     * CLEAR_TOP reuses an existing instance in the task and closes the activities above it.
     */
    public static void start(Context context, int storeId) {
        Intent intent = new Intent(context, MyProductManageActivity.class);
        intent.putExtra("INTENT_STOREID", storeId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manage);

        // -1 when the caller gave no store id; it is passed on unchanged to the fragments and to
        // search.
        storeId = getIntent().getIntExtra("INTENT_STOREID", -1);

        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        sellingTab = (TextView) findViewAndSetListener(R.id.tv_selling, this);
        repertoryTab = (TextView) findViewAndSetListener(R.id.tv_repertory, this);
        // The counts start at -1, so these calls always pass the change check and label both tabs
        // with 0.
        updateTabCount(TAB_SELLING, 0);
        updateTabCount(TAB_REPERTORY, 0);

        sellingTab.setSelected(true);

        viewPager = (ViewPager) findViewById(R.id.vp_product_manage);

        initPager();

    }

    private void initPager() {
        fragments = new ArrayList<Fragment>();
        fragments.add(ProductListFragment.newInstance(storeId, 0));
        fragments.add(ProductListFragment.newInstance(storeId, 1));

        // The adapter is created only once; a later call would keep the old adapter and ignore the
        // new fragment list.
        if (pagerAdapter == null) {
            pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager(), fragments);
        }

        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.tv_selling:
                // A click on the tab already shown does nothing. Otherwise the selection is set
                // here and again by onPageSelected when the pager moves.
                if (currentTab != TAB_SELLING) {
                    sellingTab.setSelected(true);
                    repertoryTab.setSelected(false);
                    viewPager.setCurrentItem(TAB_SELLING);
                }
                break;
            case R.id.tv_repertory:
                if (currentTab != TAB_REPERTORY) {
                    sellingTab.setSelected(false);
                    repertoryTab.setSelected(true);
                    viewPager.setCurrentItem(TAB_REPERTORY);
                }
                break;
            case R.id.tv_right:
                SearchMyProductActivity.start(this, storeId);
                break;
        }

    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        sellingTab.setSelected(position == TAB_SELLING);
        repertoryTab.setSelected(position == TAB_REPERTORY);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * A label is rewritten only when its count changes, e.g. 0 then 5 updates the label but 5
     * again does not. An unknown type is ignored.
     */
    public void updateTabCount(int type, int count) {
        if (type == TAB_SELLING) {
            if (count != sellingCount) {
                sellingCount = count;
                sellingTab.setText(String.format(getString(R.string.selling), count));
            }
        } else if (type == TAB_REPERTORY) {
            if (count != repertoryCount) {
                repertoryCount = count;
                repertoryTab.setText(String.format(getString(R.string.in_repertory), count));
            }
        }

    }


    public int getSellingCount() {
        return sellingCount;
    }

    public int getRepertoryCount() {
        return repertoryCount;
    }


    /**
     * Returning POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged.
     * The list given to the constructor replaces the default one.
     */
    class ProductPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<Fragment>();

        public ProductPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getItemPosition(Object obj) {
            return POSITION_NONE;
        }
    }
}
