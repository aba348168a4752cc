/*
 * Settings screen that routes taps on its rows to other screens and runs a background task that
 * either checks for a new version or logs out. onCreate reads the session and two optional extras,
 * "contant_type" and "NAME", which onClick later forwards to PersonalInfoActivity. The personal
 * info, account and feedback rows open their screens only when DialogHelper.checkLoginOrPrompt
 * returns true. UpdateOrLogoutTask is given a type code when it is built. Its background step
 * calls the API, and its result step either offers the update or finishes the screen after logout.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.helpdesk.KfHelper;
import com.garnevex.chop.model.UpdateInfo;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.user.AccountSettingActivity;
import com.garnevex.chop.ui.user.PersonalInfoActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.update.UpdateChecker;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import http2.RequestResult;

public class SettingsActivity extends BaseActivity implements
		View.OnClickListener {

	protected Handler handler;
	private PreferenceStore session;
	private TopTitleView titleView;

	private String contactType;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		session = SessionResolver.getSession(this);

		titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);

		findViewById(R.id.rl_personal_info).setOnClickListener(this);
		findViewById(R.id.rl_accountsettings).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		findViewById(R.id.rl_check).setOnClickListener(this);

		View btnLogout = findViewById(R.id.logout);
		btnLogout.setOnClickListener(this);

		// The logout button is removed from the layout when no user is logged in at creation time,
		// so its branch in onClick cannot be tapped from a logged-out start.
		if (!UserSession.isLoggedIn(session))
			btnLogout.setVisibility(View.GONE);

		((TextView) findView(R.id.tv_version)).setText("V"
				+ ToastUtil.getVersionName(this));

		// Both extras are optional and the fields stay null when they are absent. onClick then
		// skips forwarding them, because TextUtils.isEmpty treats null and empty alike.
		if (getIntent().hasExtra("contant_type")) {
			contactType = getIntent().getStringExtra("contant_type");
		}
		if (getIntent().hasExtra("NAME")) {
			name = getIntent().getStringExtra("NAME");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_personal_info) {
			if (DialogHelper.checkLoginOrPrompt(this)) {
				Intent intent = new Intent(SettingsActivity.this,
						PersonalInfoActivity.class);
				if (!TextUtils.isEmpty(contactType)) {
					intent.putExtra("contant_type", contactType);
				}
				if (!TextUtils.isEmpty(name)) {
					intent.putExtra("NAME", name);
				}
				// The user id is added only for a logged-in session. This is a separate check from
				// checkLoginOrPrompt above, and that earlier result is not reused.
				if (UserSession.isLoggedIn(session))
					intent.putExtra("INTENT_UID",
							UserSession.getCurrentUserId(session));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.rl_accountsettings) {
			if (DialogHelper.checkLoginOrPrompt(this)) {
				startActivity(new Intent(this, AccountSettingActivity.class));
			}
		} else if (v.getId() == R.id.rl_feedback) {
			if (DialogHelper.checkLoginOrPrompt(this)) {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
		} else if (v.getId() == R.id.rl_check) {
			new UpdateOrLogoutTask(this, UpdateOrLogoutTask.TYPE_CHECK_UPDATE)
					.execute(new Void[0]);
		} else if (v.getId() == R.id.rl_about) {
			WebActivity.start(this, getString(R.string.about_me), ApiClient
					.toWebUrl(getString(R.string.url_about)));
		} else if (v.getId() == R.id.btn_left) {
			this.finish();
		} else if (v.getId() == R.id.logout) {
			// Logout asks for confirmation first, and the task starts only from the dialog's OK
			// listener.
			DialogHelper dialog = new DialogHelper(SettingsActivity.this);
			dialog.setOkListener(new DialogHelper.DialogButtonListener() {
				@Override
				public void onAction(Context context, View view) {
					new UpdateOrLogoutTask(SettingsActivity.this,
							UpdateOrLogoutTask.TYPE_LOGOUT).execute(new Void[0]);
				}
			});
			dialog.showMessage(getString(R.string.remindtologout));
		} else if (v.getId() == R.id.tv_title) {
			confirmExit();
		}
	}

	/**
	 * Time of the first tap in the current sequence, or 0 when no sequence is open.
	 */
	private long lastBackPressTime;

	/**
	 * The first tap is recorded, and a later tap more than 2000 ms after it shows the channel name
	 * and resets the time to 0. Taps inside the window change nothing, so the window counts from
	 * the first tap. For example, a first tap at 10000 and a tap at 11500 do nothing, and a tap at
	 * 12100 shows the toast.
	 */
	public void confirmExit() {
		long now = System.currentTimeMillis();
		if (lastBackPressTime == 0) {
			lastBackPressTime = now;
		} else {
			if (now - lastBackPressTime > 2000) {
				lastBackPressTime = 0;
				String ChannelName = AppUtils.getChannel(this);
				ToastUtil.showToastText(this, ChannelName);
			}
		}
	}

	/**
	 * The type field, TYPE_CHECK_UPDATE or TYPE_LOGOUT, picks both the background call and the
	 * result handling. doInBackground and onPostExecute only cast their arguments and delegate.
	 */
	private class UpdateOrLogoutTask extends DialogAsyncTask {

		public UpdateOrLogoutTask(Activity activity, int type) {
			super(activity);
			this.type = type;
		}

		private static final int TYPE_CHECK_UPDATE = 1;
		private static final int TYPE_LOGOUT = 2;
		private final int type;

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchResult((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResult((RequestResult) result);
		}

		/**
		 * On logout the session is cleared right after the logout request returns, whatever its
		 * result, so the local sign-out happens even when the request fails.
		 */
		protected RequestResult fetchResult(Void... params) {
			RequestResult result;
			if (type == TYPE_CHECK_UPDATE)
				result = UserApi.getLatestVersion(SettingsActivity.this);
			else {
				String uid = UserSession
						.getCurrentUserId(SettingsActivity.this.session);
				result = UserApi.logout(SettingsActivity.this, uid);
				UserSession.clearSession(SettingsActivity.this,
						SettingsActivity.this.session);
			}
			return result;
		}

		/**
		 * DialogAsyncTask's own onPostExecute runs first, before the type-specific handling.
		 */
		protected void handleResult(RequestResult result) {
			super.onPostExecute(result);
			if (type == TYPE_CHECK_UPDATE) {
				// A successful result's data is cast to UpdateInfo. A failed result with text
				// shows the no-update toast, and a null result shows nothing.
				if (result != null && result.isSuccess()) {
					UpdateInfo updateInfo = (UpdateInfo) result.getData();
					new UpdateChecker(SettingsActivity.this.activity,
							updateInfo, false).promptUpdate();
				} else if (result != null && result.getText() != null) {
					ToastUtil.showToast(SettingsActivity.this.activity,
							R.string.app_no_new_update);
				}
			} else {
				// The logout branch does not look at the result. The helpdesk user is removed, the
				// Wx user info is set to null and the screen closes whether or not the request
				// succeeded.
				KfHelper.getInstance().logout();// 退出登录式移除用户信息
				SettingsActivity.this.session.setWxUserInfo(
						SettingsActivity.this, null);
				SettingsActivity.this.finish();
			}
		}

	}
}
