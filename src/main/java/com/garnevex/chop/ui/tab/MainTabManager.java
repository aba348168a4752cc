/*
 * Builds and drives the bottom tabs on a FragmentTabHost from three parallel arrays indexed by
 * position: fragment class, icon, and title from R.array.main_title, so the title array needs at
 * least four entries. setup must run before selectTab has any effect, and the TAB_ constants
 * follow the tabClasses order. Key events go to the current tab's fragment when it is a
 * BaseTabFragment. User info reaches listeners through the UserInfoNotifier singleton.
 */
package com.garnevex.chop.ui.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.UserPageInfo;
import android.support.v4.app.FragmentTabHost;

import app.chop.helper.UserInfoNotifier;

public class MainTabManager {
    private final MainActivity activity;
    private final Class[] tabClasses = new Class[]{HomeFragment.class,
            MallFragment.class, CartFragment.class, MineFragment.class};
    public static final int TAB_HOME = 0;
    public static final int TAB_STORE = 1;
    public static final int TAB_SHOPPING = 2;
    public static final int TAB_USER = 3;
    private int[] tabIcons = new int[]{R.drawable.tab_home_btn,
            R.drawable.tab_store_btn, R.drawable.tab_shopping_btn,
            R.drawable.tab_user_btn,};
    private FragmentTabHost tabHost;
    private String[] tabTitles;

    public MainTabManager(MainActivity activity) {
        this.activity = activity;
        tabTitles = this.activity.getResources().getStringArray(R.array.main_title);
    }

    public void setup(FragmentTabHost tabHost, Bundle savedInstanceState) {
        this.tabHost = tabHost;
        tabHost.setup(activity, activity.getSupportFragmentManager(),
                R.id.realtabcontent);

        final TabWidget widget = tabHost.getTabWidget();
        widget.setDividerDrawable(null);

        for (int i = 0, size = tabClasses.length; i < size; i++) {
            // Each tab's tag is its title, which findTabFragment later passes to
            // findFragmentByTag, so titles must be distinct for the lookup to find the right
            // fragment.
            tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(createTabView(i)),
                    tabClasses[i], null);
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.WHITE);
        }
    }

    public void selectTab(int type) {
        // Ignored until setup has stored the host.
        if (tabHost != null) {
            tabHost.setCurrentTab(type);
        }
    }

    private View createTabView(int position) {
        View layout = View.inflate(activity, R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.imageview);
        imageView.setImageResource(tabIcons[position]);
        TextView textView = (TextView) layout.findViewById(R.id.textview);
        textView.setText(tabTitles[position]);
        return layout;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseTabFragment fragment = findTabFragment(tabHost.getCurrentTabTag());
        // False when the current tab has no fragment yet or it is not a BaseTabFragment, leaving
        // the key to the activity.
        return fragment == null ? false : fragment.onKeyDown(keyCode, event);
    }

    public void updateUserInfo(UserPageInfo userInfo) {
        UserInfoNotifier.getInstance().notifyListeners(userInfo);
    }

    BaseTabFragment findTabFragment(String tag) {
        final Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment instanceof BaseTabFragment ? (BaseTabFragment) fragment
                : null;
    }
}
