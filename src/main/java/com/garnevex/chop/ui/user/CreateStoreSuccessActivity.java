/*
 * Confirms that the store was created. Either title button, left or right, ends the screen through
 * ActivityIntents.finishWithResult with no data, which lets the screens that started it see the
 * same ending for both taps.
 */
package com.garnevex.chop.ui.user;

import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.ActivityIntents;

public class CreateStoreSuccessActivity extends BaseActivity implements View.OnClickListener{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createstore_success);
        ((TopTitleView) findViewById(R.id.title)).setTopTitleViewClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left || v.getId() == R.id.tv_right) {
            ActivityIntents.finishWithResult(this, null, true);
        }
    }
}
