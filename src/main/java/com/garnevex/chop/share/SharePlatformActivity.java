/*
 * Screen that shows the share targets in a grid. start packs the title, content, URL and image URL
 * into extras, and onCreate reads them back and hands them to a ShareAppPicker. The picker's
 * adapter feeds the grid, and this activity is its listener. Tapping cancel or the surrounding
 * layout, or finishing any share, closes the screen, and onDestroy clears the picker's lists.
 */
package com.garnevex.chop.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;

public class SharePlatformActivity extends BaseActivity implements View.OnClickListener, ShareDoneListener {
	public static final int SHARE_MODE = 1;
	private static final String EXTRA_TITLE = "share_title";
	private static final String EXTRA_CONTENT = "share_content";
	private static final String EXTRA_URL = "share_url";
	private static final String EXTRA_IMG_URL = "share_ImgUrl";
	private String shareContent = "";
	private String shareTitle = "";
	private String shareUrl = "";
	private String shareImgUrl = "";
	private GridView gridView;
	private PreferenceStore dataCache;
	private ShareAppPicker shareHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_platform);
		dataCache = SessionResolver.getSession(this);
		// An extra that was never put comes back null and replaces the empty-string default, so
		// the picker can receive a null title, content, URL or image URL.
		shareContent = getIntent().getStringExtra(EXTRA_CONTENT);
		shareTitle = getIntent().getStringExtra(EXTRA_TITLE);
		shareUrl = getIntent().getStringExtra(EXTRA_URL);
		shareImgUrl = getIntent().getStringExtra(EXTRA_IMG_URL);
		initViews();
	}

	public static void start(Context context, String title, String content, String url, String imgUrl) {
		Intent intent = new Intent(context, SharePlatformActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_IMG_URL, imgUrl);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	private void initViews() {
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.main_layout).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridview);
		// The activity passes itself as the ShareDoneListener, so the screen closes right after a
		// target is tapped.
		shareHelper = new ShareAppPicker(this, shareTitle, shareContent, shareUrl, shareImgUrl, this);
		gridView.setAdapter(shareHelper.getAdapter());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (shareHelper!=null) {
			shareHelper.clearShareData();
			shareHelper = null;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onShareDone() {
		finish();
	}
}
