/*
 * Runs one form for flows chosen by the "contant_type" extra: "register" shows the user name field
 * and agreement link, while "renew" changes the password for a logged-in user or recovers it
 * otherwise. Requesting a verification code goes through UserAuthHelper, whose success callback
 * starts a countdown in countdownHandler that keeps the button disabled. Submitting checks user
 * name, phone, passwords and code in order, stopping with a toast at the first failure, then calls
 * submitUserAuth, whose callback shows a toast and finishes the screen. The user name is checked
 * against the server when its field loses focus, and a taken name is kept in userExists to block
 * submission.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.WebActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;

import app.api.ApiClient;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.util.NumberUtils;
import app.util2.ToastUtil;
import app.contact.ContactUtils;
import app.bid2.BasePresenter;

public class RegisterActivity extends BaseFluxActivity implements TextWatcher,OnClickListener,OnFocusChangeListener {
	/**
	 * Message codes for countdownHandler.
	 */
	private static final int MSG_START_COUNTDOWN = 1;// 开始倒计时
	private static final int MSG_COUNTDOWN_TICK = 2;// 倒计时运行中(每秒)
	private static final int COUNTDOWN_SECONDS = 60;// 倒计时秒数
	
	private EditText phoneEdit;// 电话号码
	private EditText passwordEdit;// 密码
	private EditText confirmPasswordEdit;// 密码
	private EditText verifyCodeEdit;// 验证码
	private Button verifyButton;// 获取验证码
	private Button nextButton;// 下一步
	private TextView titleView;// 标题
	private ImageView backIcon;//返回按钮
	private TextView agreementView;//服务协议
	private EditText userNameEdit;//用户名
	private ImageView passIcon;//用户名是否可用
	private RelativeLayout userNameLayout;
	private UserAuthHelper presenter;
	private String registerType;
	private PreferenceStore session;
	private String wxOpenId;
	private String wxAccessToken;
	private String typeUrl;
	private String presetName;
	/**
	 * Set true when the server reports the name taken and reset on any non-empty edit; while true,
	 * submission is blocked.
	 */
	private boolean userExists =false;
	private boolean pendingFlag = false;
	/**
	 * Receives three kinds of results from UserAuthHelper, told apart by overload: code sent, form
	 * submitted, name registered.
	 */
	private final UserAuthHelper.ResultCallback presenterCallback = new UserAuthHelper.ResultCallback() {

		@Override
		public void onResult(String data, boolean success) {
			// On success the countdown starts; on failure pending ticks are dropped and the button
			// re-enabled so the user can retry.
			if (success) {
				countdownHandler.sendEmptyMessage(MSG_START_COUNTDOWN);
				verifyButton.setEnabled(false);
			} else {
				countdownHandler.removeCallbacksAndMessages(null);
				verifyButton.setEnabled(true);
			}

		}

		@Override
		public void onResult(String type) {
			// Any type other than "register" gets the password-changed toast; both cases finish
			// the screen.
			if (type.equals("register")) {
				ToastUtil.show(RegisterActivity.this,
						R.string.register_success);
				RegisterActivity.this.finish();
			} else {
				ToastUtil.show(RegisterActivity.this,
						R.string.modifypwd_success);
				RegisterActivity.this.finish();
			}
		}

		@Override
		public void onResult(Boolean hasRegister) {
			// True hides the tick icon and marks the name taken; false shows the icon.
			if(hasRegister){
				userExists  =true;
				ToastUtil.show(RegisterActivity.this,
						R.string.user_is_exist);
				passIcon.setVisibility(View.GONE);
			}else{
				passIcon.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setStatusBarTinted(true);
		session = SessionResolver.getSession(this);

		// Without a type the screen finishes after the views are bound.
		registerType = getIntent().getStringExtra("contant_type");
		String number = getIntent().getStringExtra("constant_number");
		// WeChat open id and token are passed on to submitUserAuth; when an open id is present,
		// the code request uses the "register" type.
		wxOpenId = getIntent().getStringExtra("INTENT_WX_OPENID");
		wxAccessToken = getIntent().getStringExtra("INTENT_WX_ACCESS_TOKEN");
		typeUrl = getIntent().getStringExtra("INTENT_TYPE_URL");
		presetName = getIntent().getStringExtra("NAME");
		if(typeUrl==null&&presetName==null){
			typeUrl =null;
			presetName=null;
		}
		bindViews();
		presenter = new UserAuthHelper(RegisterActivity.this);

		if (registerType != null) {
			setupByType(number);
		} else {
			finish();
		}
	}

	private void bindViews() {
		
		verifyButton = (Button) findView(R.id.btn_verify);
		verifyButton.setOnClickListener(RegisterActivity.this);

		nextButton = (Button) findView(R.id.btn_next);
		nextButton.setOnClickListener(RegisterActivity.this);

		agreementView = (TextView) findViewById(R.id.tv_agreement);

		phoneEdit = (EditText) findView(R.id.et_phone_number);

		passwordEdit = (EditText) findView(R.id.et_password);
		
		confirmPasswordEdit = (EditText) findView(R.id.et_password2);
		verifyCodeEdit = (EditText) findView(R.id.et_verify_number);
		titleView = (TextView) findView(R.id.tv_title);
		backIcon = (ImageView) findView(R.id.iv_backtologin);

		backIcon.setOnClickListener(this);
		
		userNameEdit = (EditText) findView(R.id.et_user_name);
		userNameEdit.setOnFocusChangeListener(this);
		userNameEdit.addTextChangedListener(this);
		
		passIcon = (ImageView) findView(R.id.iv_pass);
		userNameLayout = (RelativeLayout) findView(R.id.rl_user_name);
	}

	/**
	 * Sets title and button texts for the flow, fills the phone field, then resets the password
	 * fields, the verify button and any running countdown.
	 */
	private void setupByType(String number) {
		
		if (registerType.equals("register")) {//注册
			titleView.setText(R.string.register);
			nextButton.setText(R.string.next);
			agreementView.setVisibility(View.VISIBLE);
			agreementView.setOnClickListener(this);
			userNameLayout.setVisibility(View.VISIBLE);
		} else if (registerType.equals("renew")) {//修改或找回密码
			agreementView.setVisibility(View.GONE);
			if(UserSession.isLoggedIn(session)){
				nextButton.setText(R.string.done);
				titleView.setText(R.string.modify_password);
			}else{
				nextButton.setText(R.string.done);
				titleView.setText(R.string.findpwd);
			}
			
			
		}

		// A number from the intent wins over the stored one; for "renew" by a logged-in user the
		// stored number is shown and the field locked.
		if (!TextUtils.isEmpty(number)) {
			phoneEdit.setText(number);
			passwordEdit
					.requestFocus();

		} else {
			phoneEdit.setText("");
			if (registerType.equals("renew")) {
				User user = UserSession.getCurrentUser(session);
				if (user != null) {
					if (!UserSession.isLoggedIn(session)) {
						phoneEdit.setText(user.getTelNumber());
						passwordEdit
								.requestFocus();
					}else{
						phoneEdit.setText(user.getTelNumber());
						phoneEdit.setEnabled(false);
						passwordEdit
								.requestFocus();
					}
					
				}
			}
		}
		passwordEdit.setText("");
		confirmPasswordEdit.setText("");
		verifyButton.setText(R.string.get_verificationcode);
		verifyButton.setEnabled(true);
		countdownHandler
				.removeCallbacksAndMessages(null);
	}

	@Override
	public void onStoreChanged(Object data) {
		
	}

	@Override
	public BasePresenter getStore() {
		return null;
	}

	/**
	 * Created on the main thread, so it runs there. Each tick carries the remaining seconds in
	 * arg1 and reposts itself after 1000 ms: the start shows 60, the tick with arg1 60 shows 59,
	 * and the tick with arg1 1 gives 0, which re-enables the button.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 开始倒计时
			if (msg.what == MSG_START_COUNTDOWN) {
				verifyButton.setEnabled(false);
				verifyButton.setTextColor(getResources().getColor(R.color.setup_text));
				verifyButton.setText(getString(
						R.string.verification_timer, COUNTDOWN_SECONDS));
				Message dmsg = obtainMessage(MSG_COUNTDOWN_TICK);
				dmsg.arg1 = COUNTDOWN_SECONDS;
				sendMessageDelayed(dmsg, 1000);
			} else if (msg.what == MSG_COUNTDOWN_TICK) {
				// 计算下一秒
				int nextTick = msg.arg1 - 1;
				if (nextTick > 0) {
					verifyButton.setEnabled(false);
					verifyButton.setTextColor(getResources().getColor(R.color.setup_text));
					verifyButton.setText(getString(
							R.string.verification_timer, nextTick));
					Message nmsg = obtainMessage(MSG_COUNTDOWN_TICK);
					nmsg.arg1 = nextTick;
					sendMessageDelayed(nmsg, 1000);
				} else {
					// 计时结束
					verifyButton.setEnabled(true);
					verifyButton.setTextColor(getResources().getColor(R.color.white));
					verifyButton.setText(R.string.get_verificationcode);
					removeMessages(MSG_COUNTDOWN_TICK);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued ticks so delayed messages do not update views after the screen is gone.
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		countdownHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_verify) {
			// In the register flow a user name is required before a code is sent.
			if(registerType.equals("register")){//注册
				String username = userNameEdit.getText().toString();
				if(TextUtils.isEmpty(username)){
					ToastUtil.show(RegisterActivity.this,
							R.string.user_name_request);
					return;
				}
			}
			String phoneNumber = phoneEdit.getText().toString();

			if (TextUtils.isEmpty(phoneNumber)) {
				ToastUtil.show(RegisterActivity.this,
						R.string.mobilenumber_request);
			} else if (!ContactUtils.isMobileNumber(phoneNumber)) {
				ToastUtil.show(RegisterActivity.this,
						R.string.mobilenumber_wrong);
			} else {
				if(!TextUtils.isEmpty(wxOpenId)){
					presenter.sendVerifyCode(phoneNumber, "register", presenterCallback);
					// Disabled at once so repeat taps don't send more requests; the failure
					// callback enables it again.
					verifyButton.setEnabled(false);
				}else{
					presenter.sendVerifyCode(phoneNumber, registerType, presenterCallback);
					verifyButton.setEnabled(false);
				}
			}
		} else if (view.getId() == R.id.btn_next) {
			// Stays null outside the register flow and is passed as null to submitUserAuth.
			String username = null;
			if(registerType.equals("register")){//注册
				username = userNameEdit.getText().toString();
				if(TextUtils.isEmpty(username)){
					ToastUtil.show(RegisterActivity.this,
							R.string.user_name_request);
					return;
				}
				
				if(userExists){
					ToastUtil.show(RegisterActivity.this,
							R.string.user_is_exist);
					return;
				}
				
				// Submission stops here, with no toast of its own, when isValidUsername rejects
				// the name.
				if(!NumberUtils.isValidUsername(this, username)) {
					return ;
				}
			}
			String phone = phoneEdit.getText().toString();
			
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(RegisterActivity.this,
						R.string.mobilenumber_request);
			} else if (!ContactUtils.isMobileNumber(phone)) {
				ToastUtil.show(RegisterActivity.this,
						R.string.mobilenumber_wrong);
			} else {
				String password = passwordEdit.getText().toString();
				String confirm = confirmPasswordEdit.getText().toString();
				// Checks run in order: both filled, equal, length 6 to 16 inclusive; a 5-character
				// password fails and a 16-character one passes.
				if (TextUtils.isEmpty(password)||TextUtils.isEmpty(confirm)) {
					ToastUtil.show(RegisterActivity.this,
							R.string.password_request);
				} else if (!password.equals(confirm)) {
					ToastUtil.show(RegisterActivity.this,
							R.string.password_not_match);
				} else if(password.length()<6||password.length()>16) {
					ToastUtil.show(RegisterActivity.this,
							R.string.input_pwd_prompt);
				} else{
					// A few fixed literal passwords are refused after the length check.
					if (password.equals("22884646")
							|| password.equals("00000")
							|| password.equals("995995")) {
						ToastUtil.show(RegisterActivity.this,
								R.string.input_pwd_forbid);
					}else{
						String verifyCode = verifyCodeEdit.getText()
								.toString();
						if (TextUtils.isEmpty(verifyCode)) {
							ToastUtil.show(RegisterActivity.this,
									R.string.verificationcode_request);
						} else {
							// When both a type URL and a preset name came in, the submission uses
							// "register" and passes them; otherwise the screen's own type is used
							// with nulls.
							if(!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(presetName)){
								presenter.submitUserAuth(username,phone, password,
										verifyCode,"register", presenterCallback,wxOpenId,wxAccessToken,typeUrl,presetName);
							}else{
								presenter.submitUserAuth(username,phone, password,
										verifyCode,registerType,presenterCallback, wxOpenId,wxAccessToken,null,null);
							}
							
						}
					}
				}
			}

		}else if(view.getId() == R.id.iv_backtologin){
			// A logged-in user just closes the screen; otherwise the countdown is stopped and the
			// login screen opened.
			if(UserSession.isLoggedIn(session)){
				finish();
			}else{
				countdownHandler
				.removeCallbacksAndMessages(null);
				Intent intent2 = new Intent(this, LoginActivity.class);
				startActivity(intent2);
				finish();
			}
			
			
		} else if(view.getId() == R.id.tv_agreement){
				//加载用户协议
			    String url = ApiClient.toWebUrl("/index.php?c=information&a=privacy_agreement");
				// Opens the privacy agreement page, its URL built by ApiClient from a server path.
				WebActivity.startWithOperation(RegisterActivity.this, getString(R.string.privacy_agreement), url, false);

        }

	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		 // Clearing the name hides the tick; any other edit clears userExists, so an earlier taken
		 // result no longer blocks until the name is checked again.
		 if(TextUtils.isEmpty(s)){
			passIcon.setVisibility(View.GONE);
		}else{
			userExists= false;
		}
				
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus loss the icon is hidden first, and the server is asked only for a non-empty
		// name that passes isValidUsername; its callback shows the icon again if the name is free.
		if(!hasFocus){
			passIcon.setVisibility(View.GONE);
			String username = userNameEdit.getText().toString();
			if(TextUtils.isEmpty(username)){
				ToastUtil.show(RegisterActivity.this,
						R.string.user_name_request);
			}else{
				if(NumberUtils.isValidUsername(this, username)) {
					presenter.checkPhoneRegistered(username, presenterCallback);
				}
			}
		}
	}

}
