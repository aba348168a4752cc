/*
 * Launch screen that starts background preparation and then opens MainActivity, passing on any
 * "BUNDLE" extra. When GuideHelper.needShowGuide is true it moves on at once. Otherwise it waits
 * 3000 ms through a Handler that onDestroy clears.
 */
package com.garnevex.chop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.garnevex.chop.ChopApplication;
import com.garnevex.chop.R;
import com.garnevex.chop.service.MiPushHelper;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.tab.MainActivity;

import app.api.MallApi;
import app.area.AreaDao;
import app.area.CarDatabase;
import app.chop.helper.UpdateScheduler;
import app.session.GuideHelper;
import app.util.BitmapRecycler;
import app.util2.ToastUtil;
import app.thread.ThreadPools;

public class SplashActivity extends BaseActivity {

	private Handler handler;
	private final long splashDelayMillis = 3000;

	private Bundle extras;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		extras = getIntent().getBundleExtra("BUNDLE");

		// In this branch MainActivity is started before the background work is queued, with no
		// delay.
		if (GuideHelper.needShowGuide(activity)) {
			navigateToMain();
			startBackgroundInit();
			finish();
		} else {
			startBackgroundInit();
			scheduleNavigate();
		}

	}

	private void scheduleNavigate() {
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				navigateToMain();
			}
		}, splashDelayMillis);
	}

	private void startBackgroundInit() {
		MiPushHelper.togglePush(ChopApplication.getContext());
		ThreadPools.getExecutor().execute(initTask);
	}

	/**
	 * The task is static and uses the application context, so the pooled thread holds no reference
	 * to this activity. Each database is prepared only when its check fails, and the network calls
	 * run only while connected. Any Exception is printed and the rest of the run is skipped.
	 */
	private static final Runnable initTask = new Runnable() {
		@Override
		public void run() {
			try {
				Context e = ChopApplication.getContext();
				if (e != null) {
					MallApi.getIndexImages(e);
					if (!AreaDao.isDatabaseReady(e)) {
						AreaDao.copyDatabaseIfNeeded(e);
					}
					if (!CarDatabase.isCarDatabaseLarge(e)) {
						CarDatabase.prepareCarDatabase(e);
					}

					if (ToastUtil.isNetworkConnected(e)) {
						MallApi.getTraderMessageList(e, 1);
						MallApi.getTraderMessageList(e, 2);
						MallApi.getTraderMessageList(e, 3);

						UpdateScheduler.updateComponentAndWaste(e);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending callbacks stops the delayed navigation from firing after the screen is
		// destroyed, for example when the user leaves during the 3000 ms wait.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		try {
			BitmapRecycler.recycleDrawable((ImageView) findView(R.id.iv_bg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void navigateToMain() {
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		if (extras != null) {
			intent.putExtra("BUNDLE", extras);
		}
		startActivity(intent);
		this.finish();
	}
}
