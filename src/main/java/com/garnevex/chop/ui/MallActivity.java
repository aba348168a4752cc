/*
 * Hosts a single MallFragment in the fl_content container and passes it a MALL_SHOW_VIEW argument
 * set to true.
 */
package com.garnevex.chop.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import com.garnevex.chop.ui.tab.MallFragment;

public class MallActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall);
		showMallFragment();
	}

	private void showMallFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		MallFragment fragment = new MallFragment();
		Bundle b = new Bundle();
		b.putBoolean("MALL_SHOW_VIEW", true);
		fragment.setArguments(b);
		// replace() is not added to the back stack, so back has no fragment step to undo and
		// leaves the activity.
		transaction.replace(R.id.fl_content, fragment);
		transaction.commit();
	}
	
	@Override
	public void onBackPressed() {
	    // finish() runs after the default handling, so back always closes this activity.
	    super.onBackPressed();
	    finish();
	}

}
