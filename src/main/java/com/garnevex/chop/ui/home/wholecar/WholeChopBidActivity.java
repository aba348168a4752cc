/*
 * Hosts the auction home screen with two tabs, the bid list and the user's own bids, in a
 * FragmentTabHost built by WholeChopBidTabs. Title bar clicks come back to onClick, where btn_left
 * closes the screen.
 */
package com.garnevex.chop.ui.home.wholecar;

import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import android.support.v4.app.FragmentTabHost;
import com.garnevex.chop.ui.widget.TopTitleView;

/**
 * 整车拍卖主页 分为竞价拍卖和我的竞拍两个模块
 */
public class WholeChopBidActivity extends BaseFragmentActivity implements View.OnClickListener {

	private WholeChopBidTabs tab;
	private TopTitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whole_chop_bid);

		titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);

		tab = new WholeChopBidTabs(this);
		// The layout must hold a FragmentTabHost with id android.R.id.tabhost, or this cast fails.
		tab.setupTabs((FragmentTabHost) findViewById(android.R.id.tabhost), savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			finish();
			break;
		}
	}
}
