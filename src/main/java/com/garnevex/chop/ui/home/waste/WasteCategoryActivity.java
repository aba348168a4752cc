/*
 * Shows dictionary entries as an expandable list and returns the chosen entry to the caller.
 * DictionaryController starts loading when the views are set up, and the list gets its adapter
 * only when a success event arrives. Tapping a child finishes the screen with the entry's
 * description and make joined by "-" and its id as result extras.
 */
package com.garnevex.chop.ui.home.waste;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.CarModel;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid2.BasePresenter;
import app.bid2.DictionaryController;

import app.util.ActivityIntents;

public class WasteCategoryActivity extends BaseFluxActivity implements View.OnClickListener {

    DictionaryController presenter;
    private ExpandableListView categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wast_type);
        presenter = new DictionaryController(this);

        initViews();
    }

    private void initViews() {
        TopTitleView topTv = (TopTitleView) findView(R.id.rl_title);
        topTv.setTopTitleViewClickListener(this);
        categoryList = (ExpandableListView) findViewById(R.id.wt_elv);
        presenter.loadDictionary();
        categoryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Depends on each child row's tag holding its CarModel; returning true marks the
                // tap as handled.
                CarModel data = (CarModel) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("RESULT_CONTENT", data.getDescription() + "-" + data.getMake());
                intent.putExtra("RESULT_ID", data.getId());
                ActivityIntents.finishWithResult(WasteCategoryActivity.this, intent, true);
                return true;
            }
        });
    }

    @Override
    public void onStoreChanged(Object event) {
        if (event instanceof DictionaryController.DictionaryEvent) {
            if ("TYPE_SUCCESS".equals(((DictionaryController.DictionaryEvent) event).getType())) {
                // Until a success event arrives the list has no adapter and shows nothing.
                categoryList.setAdapter(presenter.getAdapter());
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return presenter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }

}
