/*
 * Account settings screen with a back button in its title bar and a single password entry that
 * opens RegisterActivity.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.chop.helper.SessionResolver;

import app.session.PreferenceStore;
import app.session.UserSession;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {

	private PreferenceStore userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsettings);
		userSession = SessionResolver.getSession(this);
		initViews();
	}

	private void initViews() {
		TopTitleView top = (TopTitleView) findView(R.id.rl_title);
		top.setTopTitleViewClickListener(this);

		findViewById(R.id.rl_findpwd).setOnClickListener(this);

		TextView findpwd = (TextView) findView(R.id.text);
		// Only the label depends on login state: it reads change password when logged in and
		// recover password otherwise, and the click goes to the same screen either way.
		if (UserSession.isLoggedIn(userSession)) {
			findpwd.setText(R.string.modify_password);
		} else {
			findpwd.setText(R.string.findpwd);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.rl_findpwd) {
			// 找回或修改密码
			Intent intent = new Intent(this, RegisterActivity.class);
			// Both label states send the same "renew" value under the "contant_type" key.
			intent.putExtra("contant_type", "renew");
			startActivity(intent);
		}
	}

}
