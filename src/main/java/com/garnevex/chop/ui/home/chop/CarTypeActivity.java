/*
 * Builds a title bar and a single-choice list in code, loads the car types in a DialogAsyncTask
 * and lists their names once the result arrives. Tapping a row finishes with that Car as the
 * result; the title bar's left button leaves without one. carTypes holds the loaded list so that
 * the click listener can turn a list position back into its Car, and it stays null until
 * onPostExecute has run.
 */
package com.garnevex.chop.ui.home.chop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.DictionaryApi;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;

import http2.RequestResult;

import java.util.ArrayList;

/**
 * Picks a car type (the car_type of ChopDetatils) from the server's data dictionary. The type shown
 * on the calling screen (extra contant_type) comes checked; the picked one goes back under
 * INTENT_TYPE_PAR.
 */
public class CarTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in showCarTypes; list positions match indices here because names is built from it in the
     * same order.
     */
    private ArrayList<Car> carTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TopTitleView titleBar = new TopTitleView(this);
        titleBar.setTitle(R.string.choice_car_type);
        titleBar.setTopTitleViewClickListener(this);
        content.addView(titleBar);
        ListView listView = new ListView(this);
        content.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(content);

        // The anonymous task can only reach a final local, hence this copy of listView.
        final ListView list = listView;
        new DialogAsyncTask<Void, Void, RequestResult>(this) {
            @Override
            protected RequestResult doInBackground(Void... params) {
                return DictionaryApi.getCarTypesData(CarTypeActivity.this);
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                super.onPostExecute(result);
                // A null result or missing data lists nothing instead of failing; the cast assumes
                // getData holds Car objects.
                showCarTypes(list, result != null && result.getData() != null
                        ? (ArrayList<Car>) result.getData() : new ArrayList<Car>());
            }
        }.executeTask();
    }

    /** Lists the car types of the data dictionary; the one named by extra contant_type comes checked. */
    private void showCarTypes(ListView listView, ArrayList<Car> types) {
        carTypes = types;
        ArrayList<String> names = new ArrayList<String>();
        // When the extra is absent this is null, no name equals it, and no row starts checked.
        String current = getIntent().getStringExtra("contant_type");
        int checked = -1;
        for (int i = 0; i < carTypes.size(); i++) {
            names.add(carTypes.get(i).getName());
            // If several types share the name, the last of them ends up checked.
            if (carTypes.get(i).getName() != null && carTypes.get(i).getName().equals(current)) {
                checked = i;
            }
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The whole Car object goes back, not only its name.
                data.putExtra("INTENT_TYPE_PAR", carTypes.get(position));
                ActivityIntents.finishWithResult(CarTypeActivity.this, data, true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled; other clicks on the title bar do nothing.
        if (v.getId() == R.id.btn_left) {
            finish();
        }
    }
}
