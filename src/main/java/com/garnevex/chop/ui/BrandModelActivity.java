/*
 * Shows the models of one car brand grouped in an expandable list and returns the tapped model to
 * the previous screen. The brand arrives under INTENT_TYPE_PAR, and its id drives a CarDatabase
 * query in a DialogAsyncTask. The result's shape depends on INTENT_TYPE. Without it, the result
 * carries a display string and model id for BrandActivity to forward with the brand id. With it,
 * the result carries the model Car itself.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.model.dictionnary.CarGroup;
import com.garnevex.chop.ui.Adapter.BrandModelAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.area.CarDatabase;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;

import java.util.List;

public class BrandModelActivity extends BaseActivity implements View.OnClickListener {

    private TopTitleView titleView;
    private ExpandableListView listView;
    BrandModelAdapter adapter;
    private Car carBrand;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_model);

        // -1 marks a launch without the INTENT_TYPE extra.
        type = getIntent().getIntExtra("INTENT_TYPE", -1);

        initViews();
        carBrand = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        if (getIntent().hasExtra("INTENT_TYPE")){
            type = getIntent().getIntExtra("INTENT_TYPE", -1);
        }

        loadModels(carBrand);
    }

    private void initViews() {
        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);

        listView = (ExpandableListView) findViewById(R.id.elv);
        // Null removes the default group expand indicator.
        listView.setGroupIndicator(null);
        adapter = new BrandModelAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent();
                // In the -1 case, RESULT_CONTENT is the brand name followed directly by the model
                // name; for example, brand "AB" and model "C3" give "ABC3". RESULT_ID is the
                // model's id, not the brand's.
                if (type == -1 ) {
                    intent.setClass(BrandModelActivity.this, BrandActivity.class);
                    intent.putExtra("RESULT_CONTENT",
                            carBrand.getName().concat(((Car)adapter.getChild(groupPosition, childPosition)).getName()));
                    intent.putExtra("RESULT_ID",
                            ((Car)adapter.getChild(groupPosition, childPosition)).getId());
                }else {
                    intent.putExtra("INTENT_TYPE_PAR",
                            (Car) adapter.getChild(groupPosition, childPosition));
                }

                ActivityIntents.finishWithResult(BrandModelActivity.this, intent, true);
                return true;
            }
        });
    }

    private void loadModels(Car brand) {
        // A missing brand or an empty name skips both the title and the query, leaving the list
        // empty.
        if (brand == null || TextUtils.isEmpty(brand.getName())){
            return;
        }
        titleView.setTitle(brand.getName());

        new DialogAsyncTask(this){

            @Override
            protected List<CarGroup> doInBackground(Object[] params) {
                return queryModels((String[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showModels((List<CarGroup>) o);
            }

            // id[0] is the brand id as a string, built in the executeTask call below.
            protected List<CarGroup> queryModels(String... id){
                return CarDatabase.getTypesByBrand(taskActivity, id[0]);
            }

            protected void showModels(List<CarGroup> car){
                super.onPostExecute(car);
                // A null or empty query result keeps whatever the adapter already shows.
                if (car != null && car.size() > 0){
                    adapter.setModels(car);
                    adapter.notifyDataSetChanged();
                }
            }
        }.executeTask(new String[]{String.valueOf(brand.getId())});

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left){
            finish();
        }
    }
}
