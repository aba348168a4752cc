/*
 * Links an externally authorized login (an openid and access token passed in by intent) to an
 * existing account by phone or username and password, or sends the user on to RegisterActivity to
 * create an account or reset a password. onCreate resolves the session store, binds the views and
 * reads the intent extras, and onClick then dispatches on the tapped view id. Binding runs in
 * BindAccountTask: the login call runs off the main thread, a successful result is written into
 * the shared session store there, and the screen closes on the main thread afterwards. The openid
 * and token must both be present, or the bind is never started.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.contact.ContactUtils;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.thread.ThreadPools;
import app.util.AppUtils;
import app.util.NumberUtils;
import app.util2.ToastUtil;
import http2.RequestResult;

public class RelateAccountActivity extends BaseActivity implements
		View.OnClickListener {
	private TopTitleView titleView;
	private TextView oldUserView;
	private TextView newUserView;
	private EditText phoneEditText;
	private EditText passwordEditText;
	private TextView forgetPasswordView;
	private Button relateButton;
	/**
	 * Session store resolved in onCreate and shared with BindAccountTask, which writes the
	 * logged-in user into it from the background thread.
	 */
	private PreferenceStore accountManager;

	private String accessToken; // 微信返回的授权token
	private String openid;
	/**
	 * Read from the "contant_type" extra, forwarded to RegisterActivity as "INTENT_TYPE_URL", and
	 * after a successful bind stored as the user's introduction.
	 */
	private String contactType; // 跳转到注册页面
	/**
	 * Forwarded to RegisterActivity as "NAME" and, after a successful bind, written to the user's
	 * remark.
	 */
	private String userName; // 跳转到注册页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rlate_account);
		accountManager = SessionResolver.getSession(this);
        initViews();
        // Extras may be absent and then stay null, and every later use of them goes through
        // TextUtils.isEmpty.
        loadIntentExtras();
    }
    
    private void loadIntentExtras() {
		Intent intent = getIntent();
		openid = intent.getStringExtra("INTENT_WX_OPENID");
		accessToken = intent.getStringExtra("INTENT_WX_ACCESS_TOKEN");
		contactType = intent.getStringExtra("contant_type");
		userName = intent.getStringExtra("NAME");
		
	}
    private void initViews() {
		titleView = findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);
		oldUserView = findViewAndSetListener(R.id.tv_old_user, this);
		newUserView = findViewAndSetListener(R.id.tv_new_user, this);
		phoneEditText = findView(R.id.et_phone_number);
		passwordEditText = findView(R.id.et_password);
		forgetPasswordView = findViewAndSetListener(R.id.tv_forgetPassword,this);
		relateButton = findViewAndSetListener(R.id.btn_relate, this);
	}

	@Override
	public void onClick(View v) {
		// The left title button closes the screen without binding anything.
		if (v.getId() == R.id.btn_left)
			finish();
		else if (v.getId() == R.id.tv_new_user) {
			oldUserView.setTextColor(getResources().getColor(
					R.color.ed_color));
			newUserView.setTextColor(getResources().getColor(
					R.color.text_color_red));
			Intent intent = new Intent(RelateAccountActivity.this,
					RegisterActivity.class);
			intent.putExtra("contant_type", "register");
			String phoneNumber = phoneEditText.getText().toString();
			
			// The authorization pair is forwarded only when both values are present, and
			// contactType and userName are forwarded only inside that case.
			if (TextUtils.isEmpty(openid) == false
					&& TextUtils.isEmpty(accessToken) == false) {
				intent.putExtra("INTENT_WX_OPENID", openid);
				intent.putExtra("INTENT_WX_ACCESS_TOKEN", accessToken);
				
				if (!TextUtils.isEmpty(contactType)) {
					intent.putExtra("INTENT_TYPE_URL", contactType);
				}
				if (!TextUtils.isEmpty(userName)) {
					intent.putExtra("NAME", userName);
				}
					
			}
			if (!TextUtils.isEmpty(phoneNumber)) {
				// Prefills the register screen with whatever was typed in the phone field.
				intent.putExtra("constant_number", phoneNumber);
			}
			
			startActivity(intent);
			// Finishing here keeps Back on the register screen from returning to this one.
			finish();
		}

		else if (v.getId() == R.id.btn_relate) {
			// Clears any toast still showing so the validation message below replaces it instead
			// of queuing behind it.
			ToastUtil.cancelToast(activity);
			if (!ToastUtil.isNetworkConnected(activity)) {
				AppUtils.showNetworkError(activity);
			} else {
				String phoneNumber = phoneEditText.getText().toString();
				if (TextUtils.isEmpty(phoneNumber)) {
					ToastUtil.showToast(this, R.string.username_phone_number);
					return;
				}

				// Together with the checks around it, input is accepted only at 4 to 20
				// characters: "" is rejected as missing, "abc" as too short, and 21 or more
				// characters as too long.
				if (phoneNumber.length() >= 21) {
					ToastUtil.showToast(this, R.string.user_name_too_long);
					return;
				}

				if (phoneNumber.length() > 0 && phoneNumber.length() < 4) {
					ToastUtil.showToast(this, R.string.user_name_too_short);
					return;
				}

				// 判断是否为手机号码
				if (NumberUtils.isDigitsOnly(phoneNumber)
						&& ContactUtils.isMobileNumber(phoneNumber) == false) {
					ToastUtil.showToast(this, R.string.mobilenumber_wrong);
				} else {
					String password = passwordEditText.getText().toString();
					if (TextUtils.isEmpty(password)) {
						ToastUtil.showToast(this, R.string.password_request);
						return;
					}
					// Both branches start the same task; from HONEYCOMB on it runs on the shared
					// ThreadPools executor, and on older releases through plain execute().
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						if (!TextUtils.isEmpty(openid)
								&& !TextUtils.isEmpty(accessToken)) {
							BindAccountTask bindAccTask = new BindAccountTask(phoneNumber,
									password, openid, accessToken);
							bindAccTask.executeOnExecutor(ThreadPools.getExecutor());
						}

						else {
							// Shown when the openid or access token is missing, so no request is
							// sent.
							ToastUtil.showToastMessage(this, "授权出错，accessToken为空");
						}

					} else {
						if (!TextUtils.isEmpty(openid)
								&& !TextUtils.isEmpty(accessToken)) {
							BindAccountTask bindAccTask = new BindAccountTask(phoneNumber,
									password, openid, accessToken);
							bindAccTask.execute();
						}

						else {
							ToastUtil.showToastMessage(this, "授权出错，accessToken为空");
						}
					}
				}

			}

		} else if (v.getId() == R.id.tv_forgetPassword) {
			Intent intent = new Intent(RelateAccountActivity.this,
					RegisterActivity.class);
			String phoneNumber = phoneEditText.getText().toString();
			// The "renew" mode opens the same register screen for a password reset; this screen is
			// not finished, so returning lands back here.
			intent.putExtra("contant_type", "renew");
			if (!TextUtils.isEmpty(phoneNumber)) {
				intent.putExtra("constant_number", phoneNumber);
				
			}
			startActivity(intent);
		}

	}

	/**
	 * Captures the credentials at click time so later edits to the fields do not change a request
	 * in flight. doInBackground does the login and session writes off the main thread, and
	 * onPostExecute then closes the screen or reports the failure.
	 */
	private class BindAccountTask extends DialogAsyncTask<Void, Void, RequestResult> {
		private final String username;
		private final String password;
		private final String openId;
		private final String accessToken;

		public BindAccountTask(String username, String password, String openId,
		                       String accessToken) {
			super(RelateAccountActivity.this);
			this.username = username;
			this.password = password;
			this.openId = openId;
			this.accessToken = accessToken;
		}

		@Override
		protected RequestResult doInBackground(Void... params) {
			// The login call carries the openid and access token together with the typed
			// credentials.
			RequestResult result = UserApi.login(RelateAccountActivity.this,
					username, password, openId, accessToken);
			if (result != null && result.isSuccess()) {
				// On success the result data is cast to User and changed in place before it is
				// stored.
				User user = (User) result.getData();
				if (!TextUtils.isEmpty(contactType)){
					user.setIntroduction(contactType);
				}
				// 更新昵称备注
				if (!TextUtils.isEmpty(userName)){
					user.setRemark(userName);
				}
				// The session login and setWxUserInfo both receive the user with the introduction
				// and remark already overwritten.
				UserSession.login(RelateAccountActivity.this, accountManager, user);
				accountManager.setWxUserInfo(activity, user);

			}
			return result;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			if (result != null && result.isSuccess()) {
				finish();
			} else {
				// Null or failed results go to ApiClient.handleResult, and the screen stays open
				// for another try.
				ApiClient.handleResult(RelateAccountActivity.this, result);
			}
		}

	}
}
