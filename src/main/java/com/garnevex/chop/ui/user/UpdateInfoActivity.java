/*
 * Post-login screen where the user enters a nickname and may pick a portrait before going to the
 * main tab. A picked image's path comes back from SelectPictureActivity, is previewed, and is kept
 * across recreation through the saved instance state. Pressing next validates the name and runs
 * UpdateProfileTask. That task sends the nickname through UserApi.resetPassword, uploads the
 * portrait if one was picked, and saves the updated user to the session store. Skipping, going
 * back and a successful update all open MainActivity on its "MINE" tab.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.photo.SelectPictureActivity;
import com.garnevex.chop.ui.tab.MainActivity;

import app.api.ApiClient;
import app.api.UserApi;
import app.bid2.BasePresenter;
import app.chop.helper.SessionResolver;
import app.thread.ThreadPools;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.ImageLoader;
import app.util2.ToastUtil;

import http2.RequestResult;

import java.lang.ref.WeakReference;

public class UpdateInfoActivity extends BaseFluxActivity
		implements
			View.OnClickListener {
	private ImageView portraitView;

	private EditText nameInput;

	private EditText secondInput;

	private Button nextButton;

	private static final int REQUEST_PICK_PORTRAIT = 10;

	private static final int REQUEST_STORAGE = 11;

	/**
	 * Session store shared with UpdateProfileTask, which reads the current user from it and writes
	 * the updated user back.
	 */
	private PreferenceStore userSession;

	private TextView skipView;

	/**
	 * Local path of the chosen portrait, or null if none was picked; it is stored under
	 * "state_state1" when the activity state is saved.
	 */
	private String portraitPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateinfo);
		userSession = SessionResolver.getSession(this);
		// Without a logged-in user the screen closes at once, before any view is bound.
		if (!UserSession.isLoggedIn(userSession)) {
			finish();
			return;
		}
		portraitView = (ImageView) findView(R.id.iv_upload_portrait);
		portraitView.setOnClickListener(this);
		nextButton = (Button) findView(R.id.btn_next);
		nextButton.setOnClickListener(this);

		nameInput = (EditText) findView(R.id.et_name);
		skipView = (TextView) findView(R.id.tv_skip);
		skipView.setOnClickListener(this);
		if (savedInstanceState != null) {
			portraitPath = savedInstanceState.getString("state_state1");
			if (!TextUtils.isEmpty(portraitPath)) {
				ImageLoader.load(this, portraitView, portraitPath);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (portraitPath != null) {
			outState.putString("state_state1", portraitPath);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_PORTRAIT && resultCode == RESULT_OK
				&& data != null) {
			// The picker returns the file path in "PORTRAIT_FILE_PATH"; it replaces any earlier
			// choice.
			portraitPath = data.getStringExtra("PORTRAIT_FILE_PATH");
			ImageLoader.load(this, portraitView, portraitPath);
		}
	}

	@Override
	public void onStoreChanged(Object value) {

	}

	@Override
	public BasePresenter getStore() {
		return null;
	}

	@Override
	public void onBackPressed() {
		// The main tab is started before the default back handling closes this screen.
		openMainTab();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.iv_upload_portrait) {
			SelectPictureActivity.startPortrait(this, REQUEST_PICK_PORTRAIT);
		} else if (v.getId() == R.id.btn_next) {
			String nickName = nameInput.getText().toString();
			// Empty names and names longer than 20 characters are rejected with a toast; a
			// 20-character name passes and a 21-character one does not.
			if (TextUtils.isEmpty(nickName)) {
				ToastUtil.show(this, R.string.nickname_request);
				return;
			} else if (nickName.length() > 20) {
				ToastUtil.show(this, R.string.nickname_too_long);
				return;
			}

			Bundle bun = new Bundle();
			if (!TextUtils.isEmpty(portraitPath)) {
				bun.putString("contant_type", portraitPath);
			}
			if (!TextUtils.isEmpty(nickName)) {
				bun.putString("NAME", nickName);
			}
			// From Honeycomb on, the task runs on the shared ThreadPools executor; older releases
			// use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new UpdateProfileTask(this, nickName, portraitPath)
						.executeOnExecutor(ThreadPools.getExecutor(),
								new Void[]{});
			} else {
				new UpdateProfileTask(this, nickName, portraitPath).execute();
			}

		} else if (v.getId() == R.id.tv_backtologin) {
			startActivity(new Intent(this, LoginActivity.class));

		} else if (v.getId() == R.id.tv_skip) {
			openMainTab();
			finish();
		}

	}

	private void openMainTab() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("constant_key", "MINE");
		startActivity(intent);
	}

	/**
	 * Static and holding the activity only weakly, so a running request does not keep a closed
	 * activity in memory; when the activity is gone, both steps do nothing.
	 */
	private static class UpdateProfileTask
			extends
				DialogAsyncTask<Void, Void, RequestResult> {
		private final WeakReference<UpdateInfoActivity> activityRef;

		private final String nickname;

		private final String portraitPath;

		public UpdateProfileTask(UpdateInfoActivity activity, String nickname,
				String portraitPath) {
			super(activity);
			activityRef = new WeakReference<UpdateInfoActivity>(activity);
			this.nickname = nickname;
			this.portraitPath = portraitPath;
		}

		@Override
		protected RequestResult doInBackground(Void... params) {
			UpdateInfoActivity activity = activityRef.get();
			if (activity == null) {
				return null;
			}
			User user = UserSession.getCurrentUser(activity.userSession);
			// The nickname request must succeed first; on a null or failed result the task returns
			// it at once, skipping the portrait upload and the session save.
			RequestResult result = UserApi.resetPassword(activity,
					user.getUid(), nickname);
			if (result == null || !result.isSuccess()) {
				return result;
			}
			user.setNickname(nickname);
			// A failed portrait upload does not fail the task: the user is still saved with the
			// new nickname, and the nickname result is returned.
			if (portraitPath != null) {
				RequestResult iconResult = UserApi.setUserIcon(activity,
						user.getUid(), portraitPath);
				if (iconResult != null && iconResult.isSuccess()) {
					ImageInfo imgInfo = (ImageInfo) iconResult.getData();
					user.setIconUrl(imgInfo.getImageUrl());
					user.setSmallIconUrl(imgInfo.getSmallUrl());
				}
			}
			activity.userSession.saveLoginUser(user);
			return result;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			UpdateInfoActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Success leaves for the main tab; a null or failed result is passed to
			// ApiClient.handleResult.
			if (result != null && result.isSuccess()) {
				activity.openMainTab();
				activity.finish();
			} else {
				ApiClient.handleResult(activity, result);
			}
		}
	}
}
