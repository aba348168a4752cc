/*
 * Lists car brands with a letter index bar. It either returns the picked brand to the caller or,
 * when no INTENT_TYPE extra was given, goes on to BrandModelActivity to pick a model. The brand
 * list comes from the adapter's own filterByType, run through LoadBrandsTask, and
 * INTENT_CURRENT_INDEX chooses between hot and all brands. When the model screen finishes with
 * RESULT_OK, its result is passed back up with the chosen brand's id added.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.Adapter.CarBrandAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.letterbarview.LetterBarAdapter;
import com.garnevex.chop.ui.widget.letterbarview.LetterBarView;

import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;

import java.util.ArrayList;

/**
 * 汽车品牌
 */
public class BrandActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Meaning of INTENT_CURRENT_INDEX: 3 selects the hot-brand filter. MODE_ALL is the default and
     * is used for every value other than 3.
     */
    private static final int MODE_HOT = 3;
    private static final int MODE_ALL = 0;
    private ListView listView;
    private LetterBarView letterBar;
    private CarBrandAdapter adapter;

    private int currentIndex;

    private int type ;
    /**
     * The brand clicked in model-picking mode, kept so onActivityResult can attach its id to the
     * model result.
     */
    private Car selectedCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand);
        type = getIntent().getIntExtra("INTENT_TYPE", -1);
        currentIndex = getIntent().getIntExtra("INTENT_CURRENT_INDEX", MODE_ALL);
        initViews();
        loadBrands();
    }

    private void initViews(){
        listView = (ListView) findViewById(R.id.lv_brand);
        listView.setOnItemClickListener(new LetterBarAdapter.OnItemClickListener<Car>() {
            @Override
            public void onItemClick(Car item) {
                if (item != null){
                    Intent intent ;
                    // type -1 means the caller passed no INTENT_TYPE, so the model list opens for
                    // this brand. Any other type finishes at once, returning the brand under
                    // INTENT_TYPE_PAR.
                    if (type == -1){
                        selectedCar = item;
                        ActivityIntents.startActivityWithParcelable(
                                BrandActivity.this, BrandModelActivity.class, item);
                    }else {
                        intent = new Intent();
                        intent.putExtra("INTENT_TYPE_PAR", item);
                        ActivityIntents.finishWithResult(BrandActivity.this,
                                intent, true);
                    }
                }

            }


        });

        // Starts with no items; LoadBrandsTask fills it once its query returns.
        adapter = new CarBrandAdapter(this, null);
        listView.setAdapter(adapter);

        letterBar = (LetterBarView) findViewById(R.id.letter_bar);
        letterBar.setOnLetterSelectListener(new LetterBarView.OnLetterSelectListener() {
            @Override
            public void onLetterSelect(String letter) {
                int start = 0;
                // "#" jumps to the top. Any other letter jumps to the adapter's first position for
                // it, and a letter with no entries (-1) leaves the list where it is.
                if (letter.equals("#")) {
                    listView.setSelection(start);
                    return;
                }

                start = adapter.getPositionForLetter(letter);
                if (start != -1) {
                    listView.setSelection(start);
                }
            }
        });

        findViewById(R.id.image_back).setOnClickListener(this);
    }

    public void loadBrands(){
        RecyclableAsyncTask task =  new LoadBrandsTask(this);
        task.executeTask(new Void[0]);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is forwarded, so a cancelled model screen leaves this list open. A null
        // data intent is still forwarded, just without the brand id.
        if (resultCode == RESULT_OK){
            if (data != null && selectedCar != null) {
                data.putExtra("INTENT_TYPE", selectedCar.getId());
            }
            ActivityIntents.finishWithResult(this,data,true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back){
            finish();
        }
    }

    private class LoadBrandsTask extends RecyclableAsyncTask {

        public LoadBrandsTask(Activity activity) {
            super(activity);
        }

        @Override
        protected ArrayList<Object> doInBackground(Object[] params) {
            return queryBrands((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBrands((ArrayList<Object>) o);
        }

        protected ArrayList<Object> queryBrands(Void... voids) {
            return currentIndex == MODE_HOT ?
                   adapter.filterByType(MODE_HOT) : adapter.filterByType(MODE_ALL);
        }

        protected void showBrands(ArrayList<Object> items) {
            // Calls the base onPostExecute before swapping in the new items and refreshing the
            // list.
            super.onPostExecute(items);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}
