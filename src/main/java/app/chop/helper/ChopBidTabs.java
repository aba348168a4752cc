/*
 * Builds the two tabs of the bid screen in a FragmentTabHost. setup loads the tab labels from
 * string resources and attaches the host to the activity's fragment manager and realtabcontent
 * container, then addTabs adds one tab per tag. Labels, tags and fragment classes are paired by
 * array index, so tabNames has to be filled before addTabs reads it.
 */
package app.chop.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.home.chop.CarBidFragment;
import com.garnevex.chop.ui.home.chop.ChopBidActivity;
import com.garnevex.chop.ui.home.chop.MyBidFragment;
import android.support.v4.app.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

public class ChopBidTabs {
	private ChopBidActivity activity;
	private Class[] tabClasses = { CarBidFragment.class, MyBidFragment.class };
	private String[] tabNames;

	/**
	 * Sets the loop length in addTabs, so each index here must also exist in tabClasses and
	 * tabNames.
	 */
	private final String[] tabTags = { "my", "car" };
	private List<TabItem> tabItems = new ArrayList<TabItem>();

	public ChopBidTabs(ChopBidActivity activity) {
		this.activity = activity;
	}

	public void setup(FragmentTabHost mHost, Bundle savedInstanceState) {
		tabNames = new String[2];
		tabNames[0] = activity.getString(R.string.car_bid);
		tabNames[1] = activity.getString(R.string.my_price);
		mHost.setup(activity, activity.getSupportFragmentManager(),
				R.id.realtabcontent);
		addTabs(mHost);
	}

	private void addTabs(FragmentTabHost mHost) {
		for (int i = 0; i < tabTags.length; i++) {
			// Each tab inflates its own indicator view, because one view instance cannot be the
			// child of two tab indicators.
			View view = LayoutInflater.from(activity).inflate(
					R.layout.tab_chopbid_view, null);
			TabItem tabItem = new TabItem();
			tabItem.label = (TextView) view.findViewById(R.id.tv_tabname);
			tabItem.label.setText(tabNames[i]);
			tabItem.tag = tabTags[i];
			tabItems.add(tabItem);
			mHost.addTab(mHost.newTabSpec(tabItem.tag).setIndicator(view),
					tabClasses[i], null);
		}
	}

	/**
	 * Holds the label view and tag of each added tab, collected in tabItems.
	 */
	static class TabItem {

		TextView label;

		String tag;
	}

}
