/*
 * Shows the logged-in user's profile (portrait, nickname, phone, user name) and opens a separate
 * screen for result to edit each of them. onCreate closes the screen unless the session is logged
 * in, then fills the views from the stored user; on a first start it also runs LoadUserTask, which
 * fetches the user by the "INTENT_UID" extra, stores it in the session and rebinds the views.
 * Edited values come back through onActivityResult, and the nickname is held in pendingNickname,
 * which survives recreation through onSaveInstanceState. The confirm button runs UpdateUserTask,
 * which uploads the values, writes them into the stored user on success and clears the pending
 * fields.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.thread.ThreadPools;
import app.util.ActivityIntents;
import app.util.ImageLoader;
import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;
import http2.RequestResult;

import java.lang.ref.WeakReference;

public class PersonalInfoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
	 * edit screen returned.
	 */
	private static final int REQUEST_PORTRAIT = 1;
	private static final int REQUEST_NICKNAME = 2;
	private static final int REQUEST_CODE_THREE = 3;
	private static final int REQUEST_PHONE = 4;
	private static final int REQUEST_USER_NAME = 5;
	private ImageView portraitView,userNameIcon;
	private TextView nicknameView;// 昵称
	private TextView phoneView;// 电话号码
	private TextView userNameView;
	private PreferenceStore userSession;
	/**
	 * Nickname returned by the edit screen but not yet uploaded; null means no pending change, and
	 * this is the nickname UpdateUserTask sends.
	 */
	private String pendingNickname;
    private RelativeLayout userNameLayout;
	/**
	 * Saved and restored with the instance state and cleared after a successful update.
	 */
	private String pendingUserName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		userSession = SessionResolver.getSession(this);
		// With no logged-in user the screen finishes at once and no views are bound.
		if (!UserSession.isLoggedIn(userSession)) {
			finish();
		} else {
			String uid = getIntent().getStringExtra("INTENT_UID");
			// The "contant_type" extra carries a portrait URL, used only when the stored user has
			// no icon URL.
			if (getIntent().hasExtra("contant_type")) {
				portraitUrl = getIntent().getStringExtra("contant_type");
			}
			if (getIntent().hasExtra("NAME")) {
				initialName = getIntent().getStringExtra("NAME");
			}

			initViews(savedInstanceState);

			// On recreation the pending values come from the bundle and only the stored user is
			// shown; the network reload runs only on a first start, so a rotation does not fetch
			// again.
			if (savedInstanceState != null) {
				pendingNickname = savedInstanceState
						.getString(PENDING_PROFILE);
				pendingUserName = savedInstanceState
						.getString(PENDING_USER_NAME);
				savedInstanceState.getBoolean(IS_CHANGE);
				loadUserView();
			} else {
				loadUserView();
				new LoadUserTask(this, uid).execute();

			}
		}
	}

	/**
	 * Bundle keys for the pending values.
	 */
	private static final String PENDING_PROFILE = "state_state2";
	private static final String IS_CHANGE = "state_state4";
	private static final String PENDING_USER_NAME = "state_state3";
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are left out, so a restore reads back null, meaning no pending change.
		if (pendingNickname != null)
			outState.putString(PENDING_PROFILE, pendingNickname);
		if (pendingUserName != null)
			outState.putString(PENDING_USER_NAME, pendingUserName);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored and the views keep their current text.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_PORTRAIT) {

				// The new portrait is read from the stored session user, not from the result
				// intent.
				User user = UserSession.getCurrentUser(userSession);
				if (!TextUtils.isEmpty(user.getIconUrl())) {
					ImageLoader.load(this, portraitView, user.getIconUrl(), true);
				}
			} else if (requestCode == REQUEST_NICKNAME) {
				// The returned nickname becomes pending until confirm uploads it.
				pendingNickname = data
						.getStringExtra("constant_name");
				nicknameView.setText(pendingNickname);
			} else if (requestCode == REQUEST_PHONE) {
				if (data != null) {
					phoneView.setText(data.getStringExtra("contant_type"));
				}

			}else if (requestCode == REQUEST_USER_NAME) {
				if(data != null){
					// The returned user name is only displayed; confirm sends the text of
					// userNameView, so whatever is shown here is what gets uploaded.
					userNameView.setText(data.getStringExtra("constant_name"));
				}
			} 
		}
	}

	/**
	 * The whole rows and the phone text all get this activity as click listener; the user is bound
	 * only if the session has one.
	 */
	private void initViews(Bundle savedInstanceState) {

		((TopTitleView) findView(R.id.rl_title))
				.setTopTitleViewClickListener(this);
		portraitView = (ImageView) findView(R.id.iv_portrait);
		nicknameView = (TextView) findView(R.id.tv_nickname);
		phoneView = (TextView) findViewAndSetListener(R.id.tv_phonenumber, this);

		findViewById(R.id.rl_portrait).setOnClickListener(this);
		findViewById(R.id.rl_nickname).setOnClickListener(this);
		findViewById(R.id.rl_tel).setOnClickListener(this);
		
		userNameView = (TextView) findView(R.id.tv_user_name);
		userNameIcon = (ImageView) findView(R.id.iv_user_name);
		userNameLayout = (RelativeLayout) findViewAndSetListener(R.id.rl_user_name, this);

		User user = UserSession.getCurrentUser(userSession);
		if (user != null) {
			bindUser(user);
		}
	}

	/**
	 * Used at start and after LoadUserTask, and a view is only overwritten when a value exists.
	 * Nickname order: a user with no nickname shows the intent name if present, else the nickname,
	 * else the username; for example nickname "" with initialName "Amy" shows "Amy".
	 */
	private void bindUser(User user) {
		phoneView.setText(user.getTelNumber());
		
		if(!TextUtils.isEmpty(user.getIconUrl())){
			ImageLoader.load(getApplicationContext(), portraitView, user.getIconUrl(), true);
		}else if (!TextUtils.isEmpty(portraitUrl)){
			ImageLoader.load(getApplicationContext(), portraitView, portraitUrl, true);
		}
		
		if(TextUtils.isEmpty(user.getNickname())&&!TextUtils.isEmpty(initialName)){
			nicknameView.setText(initialName);
		}else if (!TextUtils.isEmpty(user.getNickname())) {
			nicknameView.setText(user.getNickname());
		} else if(!TextUtils.isEmpty(user.getUsername())){
			nicknameView.setText(user.getUsername());
		}
		
		if(!TextUtils.isEmpty(user.getUsername())){
			userNameView.setText(user.getUsername());
		}
		
	}

	/**
	 * Unlike bindUser, the intent name wins over everything, then the pending nickname, then the
	 * username, which is set even when empty; the phone is not touched here.
	 */
	private void loadUserView() {
		User user = UserSession.getCurrentUser(userSession);
		
		if(!TextUtils.isEmpty(user.getIconUrl())){
			ImageLoader.load(this, portraitView, user.getIconUrl(), true);
		}else if (!TextUtils.isEmpty(portraitUrl)){
			ImageLoader.load(this, portraitView, portraitUrl, true);
		}

		if(!TextUtils.isEmpty(initialName)){
			nicknameView.setText(initialName);
		}else if (pendingNickname != null) {
			nicknameView.setText(pendingNickname);
		} else {
			nicknameView.setText(user.getUsername());
		}
		
		if(!TextUtils.isEmpty(user.getUsername())){
			userNameView.setText(user.getUsername());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			finish();
		} else if (id == R.id.btn_confirm) {
			// executeOnExecutor exists only from API 11, so older versions fall back to execute().
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				// No signature is edited on this screen, so null is sent in the task's signature
				// slot.
				new UpdateUserTask(this, pendingNickname,null,userNameView.getText().toString()).executeOnExecutor(
						ThreadPools.getExecutor());
			}else{
				new UpdateUserTask(this, pendingNickname,null,userNameView.getText().toString()).execute();
			}

		} else if (id == R.id.rl_portrait) {
			UserPortraitActivity.start(this, portraitUrl,
					REQUEST_PORTRAIT);

		} else {
			UserSession.getCurrentUser(userSession);
			if (id == R.id.rl_nickname) {
				Intent intent = new Intent(this, EditInfoActivity.class);
				// The edit screen gets a different mode value per field: 1 here, 3 for the user
				// name.
				intent.putExtra("EXTRA_IS_MULTI", 1);
				String value = nicknameView.getText().toString().trim();
				// The current nickname is prefilled only when non-empty and accepted by
				// EmojiFilterUtil, cut to 20 characters; a 25-character name passes characters 0
				// to 19.
				if (!TextUtils.isEmpty(value)&&!EmojiFilterUtil.containsInvalidChar(value)) {
					if(value.length()>20){
						intent.putExtra("PAGE_SHOW_CONTENT", value.substring(0, 20));
					}else{
						intent.putExtra("PAGE_SHOW_CONTENT", value);
					}
					
				}
				startActivityForResult(intent, REQUEST_NICKNAME);
			}

			// The row and the number text both open the phone change screen, since both have this
			// listener.
			if (id == R.id.rl_tel||id==R.id.tv_phonenumber) {

				ActivityIntents.startActivityForResult(this,
						ChangeTelActivity.class,
						REQUEST_PHONE);
			}
			if (id == R.id.rl_user_name) {
				String value = userNameView.getText().toString();
				Intent intent = new Intent(this, EditInfoActivity.class);
				if (!TextUtils.isEmpty(value)) {
					intent.putExtra("PAGE_SHOW_CONTENT",
							value);
				}
				intent.putExtra("EXTRA_IS_MULTI", 3);
				startActivityForResult(intent, REQUEST_USER_NAME);
			}
		}
	}

	private class LoadUserTask extends DialogAsyncTask<Void, Void, RequestResult> {

		private String userId;
		private WeakReference<Activity> activityRef;

		public LoadUserTask(Activity activity, String userId) {
			super(activity);
			this.userId = userId;
			// The task reads the activity through this reference and does nothing once it has been
			// cleared.
			activityRef = new WeakReference<Activity>(activity);
		}

		@Override
		protected RequestResult doInBackground(Void... params) {
			Activity activity = activityRef.get();
			RequestResult result = null;
			if (activity != null) {
				try {
					result = UserApi.getUserInfoById(activity, userId);
					if (result != null && result.isSuccess()) {
						User user = (User) result.getData();
						if (user != null) {
							User oldUser = UserSession
									.getCurrentUser(userSession);
							// The fetched record replaces the session user on login, so the stored
							// auth token is copied over first.
							user.setAuthToken(oldUser.getAuthToken());
							UserSession.login(activity, userSession, user);
							return result;
						}else{
							return null;
						}
					}
				} catch (Exception e) {
					// Exceptions are printed and end up as a null result, like a failed load.
					e.printStackTrace();
				}
			}
			// Only a successful load with user data is passed on
			return null;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			Activity activity = activityRef.get();
			if (activity != null) {
				if (result != null && result.isSuccess()) {
					User user = (User) result.getData();
					if (user != null) {
						// Rebinds the views with the fetched user, only while the activity still
						// exists.
						bindUser(user);
					}
				}

			}
		}
	}

	private String portraitUrl;
	private String initialName;

	public class UpdateUserTask extends
			DialogAsyncTask<Void, Void, RequestResult> {

		private final String nickname;
		private final String signature;
		private final String userName;
		private final WeakReference<PersonalInfoActivity> activityRef;

		public UpdateUserTask(PersonalInfoActivity activity, String nickname,String signature,String userName) {
			super(activity);
			activityRef = new WeakReference<PersonalInfoActivity>(
					activity);
			this.nickname = nickname;
			this.signature = signature;
			this.userName =userName;
		}

		@Override
		protected RequestResult doInBackground(
				Void... params) {
			PersonalInfoActivity activity = activityRef.get();
			RequestResult result = null;
			if (activity != null) {
				User user = UserSession.getCurrentUser(activity.userSession);
				// Uploads nickname, signature and user name for the session user's uid.
				result = UserApi.uploadUserInfo(activity, user.getUid(), nickname,signature,userName,null);
				if (result != null && result.isSuccess()
						) {
					// A null nickname or signature leaves that field unchanged, but the user name
					// is always overwritten, even with empty text.
					if (nickname != null) {
						user.setNickname(nickname);
					}
					if (signature != null) {
						user.setIntroduction(signature);
					}
					user.setUsername(userName);
					// Writes the updated user into the session store so later reads see the new
					// values.
					activity.userSession.saveLoginUser(user);
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			PersonalInfoActivity activity = activityRef.get();
			if (activity != null) {
				if (result != null && result.isSuccess()) {
					// Clearing the pending values stops a recreated screen from showing them
					// again.
					activity.pendingNickname = null;
					activity.pendingUserName = null;
					ToastUtil.show(activity, R.string.modify_successed);
				} else {
					// Failures and null results are passed to ApiClient.handleResult.
					ApiClient.handleResult(activity, result);
				}
			}
		}
	}
}
