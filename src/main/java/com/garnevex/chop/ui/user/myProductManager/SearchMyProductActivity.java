/*
 * Provides a search screen for one store's products. It adds a ProductListFragment with page type
 * 2 to the content frame, and that fragment registers itself as this screen's SearchListener when
 * attached. The search button and the keyboard's search action both forward the current text to
 * that listener. The clear button only empties the field, and back closes the screen.
 */
package com.garnevex.chop.ui.user.myProductManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseFragmentActivity;

public class SearchMyProductActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText searchEditText;
    private SearchListener searchListener;

    private int storeId;

    public static void start(Context context, int storeId) {
        Intent intent = new Intent(context, SearchMyProductActivity.class);
        intent.putExtra("INTENT_STOREID", storeId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // -1 when the caller gave no store id; it is passed to the fragment unchanged.
        storeId = getIntent().getIntExtra("INTENT_STOREID", -1);
        findViewById(R.id.rg_main).setVisibility(View.GONE);
        findViewAndSetListener(R.id.iv_back, this);
        findViewAndSetListener(R.id.tv_search, this);
        findViewAndSetListener(R.id.btn_clear, this);
        searchEditText = (EditText) findViewById(R.id.et_content);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action is consumed even when no listener is set yet. With a listener,
                // the keyboard is hidden before the text is forwarded.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchListener != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        searchListener.onSearch(searchEditText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        showProductFragment();
    }


    private void showProductFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The fragment is added under its class name as the tag, with page type 2 so it takes the
        // search request path.
        ft.add(R.id.fl_content, ProductListFragment.newInstance(storeId, 2), ProductListFragment.class.getName());
        ft.commit();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                // The text is forwarded as typed, so an empty field sends an empty keyword.
                if (searchListener != null) {
                    searchListener.onSearch(searchEditText.getText().toString());
                }
                break;
            case R.id.btn_clear:
                searchEditText.setText("");
                break;
        }
    }


    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }


    /**
     * Set through setSearchListener; until a listener is set, the search button and the keyboard
     * search action forward nothing.
     */
    interface SearchListener {
        void onSearch(String keyword);
    }


}
