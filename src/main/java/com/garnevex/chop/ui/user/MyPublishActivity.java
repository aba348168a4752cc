/*
 * Shows a menu of four published-item categories. Each row opens MyPublishListActivity with its
 * own category tag, and the title bar's left button closes the screen.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

/**
 * 我的发布项目
 */
public class MyPublishActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        initViews();
    }

    private void initViews() {
        TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        // The four rows share this activity as their click listener, and onClick tells them apart
        // by view id.
        findViewById(R.id.rl_component).setOnClickListener(this);
        findViewById(R.id.rl_waste).setOnClickListener(this);
        findViewById(R.id.rl_chop).setOnClickListener(this);
        findViewById(R.id.rl_component_flash_sale).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left button reaches this case through setTopTitleViewClickListener.
            case R.id.btn_left:
                finish();
                break;
            case R.id.rl_component:
                openList("component");
                break;
            case R.id.rl_waste:
                openList("waste");
                break;
            case R.id.rl_chop:
                openList("chop");
                break;
            case R.id.rl_component_flash_sale:
                openList("TYPE_COMPONENT_FLASH_SALE");
                break;
        }
    }

    /**
     * 打开我的发布项目的列表
     */
    private void openList(final String tag) {
        // The tag travels as a String extra under "contant_type", with a different value for each
        // of the four rows.
        Intent intent = new Intent(this, MyPublishListActivity.class);
        intent.putExtra("contant_type", tag);
        startActivity(intent);
    }
}
