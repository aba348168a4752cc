/*
 * Shows the about screen from activity_about and closes it when the title bar's left button is
 * clicked; the preference session is also fetched on creation.
 */
package com.garnevex.chop.ui;

import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private PreferenceStore session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        session = SessionResolver.getSession(this);
        initTitleBar();
    }

    private void initTitleBar() {
        TopTitleView topTitleView = (TopTitleView) findView(R.id.rl_title);

        topTitleView.setTopTitleViewClickListener(this);
    }

    /**
     * Only the title bar's left button is handled; clicks from any other view id do nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left) {
            finish();
        }
    }
}
