/*
 * Checks the three fields of a change-password form and shows a toast for the first rule that
 * fails. The rules are that every field is filled, both new entries match, the length is 5 to 15,
 * the value is not one of three listed strings, and every character lies between '!' and '~', so
 * spaces and full-width characters fail.
 */
package com.garnevex.chop.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.session.PreferenceStore;

import app.chop.helper.SessionResolver;

import app.util2.ToastUtil;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText oldPassword;
	private EditText newPassword;
	private EditText confirmPassword;

	private PreferenceStore userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);

		userAccount = SessionResolver.getSession(this);
		initViews();
	}

	private void initViews() {
		TopTitleView title = (TopTitleView) findView(R.id.rl_title);
		title.setTopTitleViewClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);

		oldPassword = (EditText) findView(R.id.et_password);
		newPassword = (EditText) findView(R.id.et_newpassword);
		confirmPassword = (EditText) findView(R.id.et_newpassword2);

	}

	@Override
	public void onClick(View v) {
		// btn_left is the title bar's back button.
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_confirm) {
			String oldWord = oldPassword.getText().toString();
			String newWord = newPassword.getText().toString();
			String newwordTwice = confirmPassword.getText().toString();
			// The checks run in order and stop at the first failure, so the user sees one message
			// at a time.
			if (TextUtils.isEmpty(oldWord)) {
				ToastUtil.show(this, R.string.password_request);
				return;
			}
			if (TextUtils.isEmpty(newWord)) {
				ToastUtil.show(this, R.string.password_request_new);
				return;
			}
			if (TextUtils.isEmpty(newwordTwice)) {
				ToastUtil.show(this, R.string.password_request_twice_hit);
				return;
			}
			if (!newWord.equals(newwordTwice)) {
				ToastUtil.show(this, R.string.password_not_match);
				return;
			}

			// 5-15
			if(newWord.length()<5||newWord.length()>15){
				ToastUtil.show(this, R.string.input_pwd_prompt);
				return;
			}

			String tmp = newWord;
			if(tmp.equals("22884646")||tmp.equals("00000")||tmp.equals("995995")){
				ToastUtil.show(this, R.string.input_pwd_forbid);
				return;
			}
			// 区分全角、半角
			for (int pos=0; pos < tmp.length(); pos++) {
				char ch = tmp.charAt(pos);
				//半角字符的范围：'\u0021' <= ch <= '\u007e'
				if (ch < '\u0021' || ch > '\u007e') { //非半角
					ToastUtil.show(this, R.string.password_illegal);
					return;
				}
			}
		}
	}

}
