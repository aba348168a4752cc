/*
 * Keyword entry screen that comes before the full search. A KeywordSearchPresenter is built from
 * the edit field, the intent's type, the SEARCH_TYPE extra and an item click listener. Its adapter
 * fills the list. Picking a listed keyword, or pressing Search or Go on the keyboard, opens
 * SearchActivity with that key for request 8. An OK result from it finishes this screen with a
 * result too. Presenter messages are not handled here.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.KeyAmount;
import com.garnevex.chop.ui.base.BaseFluxActivity;

import app.bid2.BasePresenter;
import app.bid2.KeywordSearchPresenter;

import app.util.ActivityIntents;

public class SearchPreviewActivity extends BaseFluxActivity implements
        View.OnClickListener {

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private KeywordSearchPresenter adapter;

    /**
     * List rows carry their KeyAmount as the view tag. A row without a tag does nothing.
     */
    private View.OnClickListener itemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyAmount temp=(KeyAmount) v.getTag();
            if(temp!=null){
                String key=temp.getKey();
                startSearch(key);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_preview);
        setStatusBarTinted(true);
        bindViews();
        adapter = new KeywordSearchPresenter(this, searchEdit,ActivityIntents.getIntType(this),
                ActivityIntents.getIntExtra(this, "SEARCH_TYPE"),
                itemClickListener);
        recyclerView.setAdapter(adapter.getAdapter());
    }

    private void bindViews() {
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        searchEdit = (EditText) findView(R.id.et_content);
        searchEdit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || actionId == EditorInfo.IME_ACTION_GO) {
                            startSearch(searchEdit.getText().toString());
                            return true;
                        }
                        return false;
                    }
                });
        // Without a SEARCH_TYPE extra, the layout's hint stays. TYPE_COMPANY gets the company
        // hint, and any other value gets search_space.
        if (getIntent().hasExtra("SEARCH_TYPE")) {
            int searchType = getIntent().getIntExtra("SEARCH_TYPE", SearchActivity.TYPE_CHOP);
            searchEdit.setHint(searchType == SearchActivity.TYPE_COMPANY ? R.string.search_company : R.string.search_space);
        }
    }
    /**
     * INTENT_CURRENT_INDEX is forwarded only when this screen received it. SearchActivity
     * otherwise opens on tab 0. The key is passed as is, even when it is empty.
     */
    private void startSearch(String key) {
        Intent i=new Intent(this,SearchActivity.class);
        if(getIntent().hasExtra("INTENT_CURRENT_INDEX")) {
            i.putExtra("INTENT_CURRENT_INDEX",
                    ActivityIntents.getIntExtra(SearchPreviewActivity.this, "INTENT_CURRENT_INDEX"));
        }
        i.putExtra("contant_type", key);
        // Request code 8 is matched in onActivityResult here and in SearchActivity's own handler.
        ActivityIntents.startIntentForResult(this,i,8);

    }

    @Override
    public void onStoreChanged(Object data) {
    }

    @Override
    public BasePresenter getStore() {
        return adapter;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_search) {
            // Here tv_search closes the screen through onBackPressed instead of starting a search.
            onBackPressed();
        } else if (v.getId() == R.id.btn_clear) {
            searchEdit.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() follows the default handling so back always closes this screen.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 8 passes the result on, so a cancelled search returns to
        // this screen.
        if (resultCode == RESULT_OK
                && requestCode == 8) {
            ActivityIntents.finishWithResult(this, null, true);
        }
    }



}
