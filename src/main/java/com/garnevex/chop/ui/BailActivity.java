/*
 * Displays the activity_bail layout and adds no behavior beyond what BaseActivity provides.
 */
package com.garnevex.chop.ui;

import android.os.Bundle;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;

/**
 * 保证金
 */

public class BailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bail);
    }

}
