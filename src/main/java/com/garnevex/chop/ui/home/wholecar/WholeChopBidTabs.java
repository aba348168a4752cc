/*
 * Builds the two tabs of the auction home screen in a FragmentTabHost, each with an inflated
 * indicator that shows its title. setupTabs loads the titles from resources and sets up the host
 * with the activity's fragment manager and R.id.realtabcontent. It then adds one tab per entry in
 * tabTags. It must run before any tab exists.
 */
package com.garnevex.chop.ui.home.wholecar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.garnevex.chop.R;
import android.support.v4.app.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * tabhost
 * 
 */
public class WholeChopBidTabs {

	private String[] tabTitles;

	/**
	 * tabClasses, tabTitles and tabTags are matched by index, so all three need the same length
	 * and order.
	 */
	private Class<?>[] tabClasses = { WholeCarBidFragment.class, MyBidFragment.class };
	/**
	 * Each tag becomes a TabSpec name and must differ from the other.
	 */
	private final String[] tabTags = { "my", "car" };// 每个Tab的Tag，唯一性

	private WholeChopBidActivity activity;
	private List<TabViewHolder> tabInfos = new ArrayList<TabViewHolder>();

	public WholeChopBidTabs(WholeChopBidActivity activity) {
		this.activity = activity;
	}

	public void setupTabs(FragmentTabHost tabHost, Bundle savedInstanceState) {
		tabTitles = new String[2];
		tabTitles[0] = activity.getString(R.string.whole_car_bid);
		tabTitles[1] = activity.getString(R.string.whole_my_chop);
		// setup has to come before addTab, which needs the fragment manager and container id.
		tabHost.setup(activity, activity.getSupportFragmentManager(), R.id.realtabcontent);
		addTabs(tabHost);
	}

	private void addTabs(FragmentTabHost tabHost) {
		for (int i = 0; i < tabTags.length; i++) {
			View convertView = LayoutInflater.from(activity).inflate(R.layout.tab_chopbid_view, null);
			TabViewHolder holder = new TabViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_tabname);
			holder.titleView.setText(tabTitles[i]);
			holder.tag = tabTags[i];
			tabInfos.add(holder);
			TabSpec spec = tabHost.newTabSpec(holder.tag).setIndicator(convertView);
			// Each tab's fragment is created with no arguments.
			tabHost.addTab(spec, tabClasses[i], null);
		}
	}

	static class TabViewHolder {

		TextView titleView;
		String tag;
	}
}
