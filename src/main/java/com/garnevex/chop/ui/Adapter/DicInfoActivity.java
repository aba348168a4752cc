/*
 * Screen that lists dictionary entries and returns the one the user picks to the caller as the
 * result under INTENT_TYPE_PAR. On create it reads an optional parent item from the intent,
 * attaches an empty adapter and starts a background load with a dialog; the load fetches the data
 * list, keeps either the parent's children or the top-level entries, and on completion puts them
 * into the adapter.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.dictionnary.CarModel;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.DictionaryApi;
import app.json.parsers.DictionaryParsers;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import http2.RequestResult;

import java.util.ArrayList;

public class DicInfoActivity extends BaseActivity implements View.OnClickListener {

    private TopTitleView titleView;
    private ListView listView;
    private int type;
    private ClassifyItemInfo parentItem;
    private ClassifyItemAdapter classifyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dic_info);

        // Defaults to -1 when the caller passes no type.
        type = getIntent().getIntExtra("INTENT_TYPE", -1);
        // Null when no parent is passed, which makes the load keep top-level entries instead of
        // children.
        parentItem = getIntent().getParcelableExtra("INTENT_TYPE_PAR");

        titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);

        listView = (ListView) findView(R.id.listview);
        classifyAdapter = new ClassifyItemAdapter(this, new ArrayList<ClassifyItemInfo>());
        listView.setAdapter(classifyAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own item list so the position matches what is on screen
                // after replaceItems.
                final ClassifyItemInfo info = (ClassifyItemInfo) classifyAdapter.getItems().get(position);
                Intent intent = new Intent();
                intent.putExtra("INTENT_TYPE_PAR", info);
                ActivityIntents.finishWithResult(DicInfoActivity.this, intent, true);
            }
        });
        // Started last, after the adapter exists, because showResult writes into classifyAdapter.
        new LoadDictionaryTask(this).executeTask();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title button closes the screen without setting a result.
            case R.id.btn_left:
                finish();
                break;
        }
    }

    private class LoadDictionaryTask extends DialogAsyncTask {

        public LoadDictionaryTask(Activity activity) {
            super(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // No parameters are passed in, so none are handed on.
            return loadDictionaries();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            showResult((ArrayList<ClassifyItemInfo>) result);
        }


        @SuppressWarnings("unchecked")
        protected ArrayList<ClassifyItemInfo> loadDictionaries(Void... params) {
            try {
                RequestResult result = ApiClient.requestData(activity,
                                        ApiClient.toApiUrl("/CCW/dataDictionary/getDataListByType.do"),
                                        DictionaryParsers.categoryListParser,
                                        "CACHE_DIC_WASTE");
                // When the request made with the dictionary cache key fails or returns nothing, a
                // direct request by type 5 is tried.
                if (result == null || !result.isSuccess()) {
                    result = DictionaryApi.getDataListByType(activity, 5);
                }
                if (result != null && result.isSuccess()) {
                    ArrayList<CarModel> list = (ArrayList<CarModel>) result.getData();
                    if (list != null && list.size() > 0) {
                        ArrayList<ClassifyItemInfo> dataItemInfos = new ArrayList<ClassifyItemInfo>();
                        for (CarModel carModel : list) {
                            if (carModel != null) {
                                // with a parent item only its children are listed, otherwise the top level
                                if (parentItem != null) {
                                    int parentId = parentItem.getId();
                                    // An entry belongs to the parent when its getYear value equals
                                    // the parent's id; the entry's id and make become the list
                                    // item's id and name.
                                    if (carModel.getYear() == parentId) {
                                        final ClassifyItemInfo info = new ClassifyItemInfo();
                                        info.setId(carModel.getId());
                                        info.setName(carModel.getMake());
                                        dataItemInfos.add(info);
                                    }
                                } else {
                                    // Without a parent only entries whose getDoors value is 1 are
                                    // kept.
                                    if (carModel.getDoors() == 1) {
                                        final ClassifyItemInfo info = new ClassifyItemInfo();
                                        info.setId(carModel.getId());
                                        info.setName(carModel.getMake());
                                        dataItemInfos.add(info);
                                    }
                                }
                            }
                        }

                        return dataItemInfos;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void showResult(ArrayList<ClassifyItemInfo> result) {
            // Passes the result to the dialog task's own post-execute before filling the list; a
            // null or empty result keeps the current items.
            super.onPostExecute(result);
            if (result != null && result.size() > 0) {
                classifyAdapter.replaceItems(result);
            }
        }
    }
}
