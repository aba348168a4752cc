/*
 * Search results screen with two or three tabs. Each tab is a SearchResultFragment built up front
 * and kept in a SparseArray keyed by tab position. Tab labels come from one of two string arrays,
 * chosen by a type taken from the intent or from the session's current index. When
 * ActivityIntents.getBoolean is true, the user edits the query and submits it to the current tab's
 * fragment. Otherwise the query from the intent is shown read-only, and tapping it closes the
 * screen. Radio buttons switch tabs through showFragment, which replaces the content and records
 * the index in currentIndex.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import com.garnevex.chop.ui.base.TabFragment;

import app.session.PreferenceStore;

import app.util2.ToastUtil;

import app.util.ActivityIntents;

import app.chop.helper.SessionResolver;

public class SearchActivity extends BaseFragmentActivity implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Starts at 3, which no tab uses, so the first showFragment call is never skipped by its
	 * same-index check.
	 */
	private int currentIndex = 3;
	 public static final int TYPE_CHOP = 1;

	    public static final int TYPE_COMPANY = 2;
    private FragmentManager fragmentManager;
    private final int defaultIndex = 0;
    private RadioGroup radioGroup;
    private TextView searchButton;
    private EditText contentEdit;
    private String initialContent;
    private RadioButton[] rbtns;
    /**
     * Keyed by tab position 0 to 2 and cleared in onDestroy.
     */
    private SparseArray<SearchResultFragment> fragments = new SparseArray<SearchResultFragment>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		bindViews();
		historyMode = ActivityIntents.getBoolean(this);
        // initialContent is set here, before the fragments are created, so createFragment can add
        // it to each fragment's arguments. The clear and search buttons are hidden, and the field
        // only reacts to clicks, which onClick turns into finish().
        if (!historyMode) {
        	initialContent = ActivityIntents.getContentType(this);
            contentEdit.setText(initialContent);
            findView(R.id.btn_clear).setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        	contentEdit.setFocusable(false);
			contentEdit.setOnClickListener(this);
		}else{
        	addTextWatcher();	
		}
		int type;
		// An INTENT_TYPE extra of -1 counts as absent, and the session's current index is used
		// instead. A type of 1 selects search_ChopContent, and any other type selects
		// search_content.
		if (getIntent().getIntExtra("INTENT_TYPE", -1) != -1) {
			type = getIntent().getIntExtra(
					"INTENT_TYPE", -1);
		} else {
			PreferenceStore session = SessionResolver
					.getSession(this);
			type = session.getCurrentIndex();
		}
		// A store id scopes the search. The tab bar is hidden, and the id is set before the
		// fragment loop so every fragment receives it.
		if(getIntent().hasExtra("INTENT_STOREID")){
			storeId = getIntent().getIntExtra("INTENT_STOREID",-1);	
			findViewById(R.id.rg_main).setVisibility(View.GONE);
		}
		if (type == 1) {
			searchTypes = getResources().getStringArray(
					R.array.search_ChopContent);
		} else {
			searchTypes = getResources()
					.getStringArray(R.array.search_content);
		}
		// The label array must have at least two entries, because buttons 0 and 1 are always
		// filled. The third button is used only when there are more than two labels, and is hidden
		// otherwise.
		rbtns = new RadioButton[searchTypes.length];
		rbtns[0] = (RadioButton) findView(R.id.rbtn_0);
		rbtns[1] = (RadioButton) findView(R.id.rbtn_1);
		
		rbtns[0].setText(searchTypes[0]);
		rbtns[1].setText(searchTypes[1]);
		if (searchTypes.length > 2) {
			rbtns[2] = (RadioButton) findView(R.id.rbtn_2);
			rbtns[2].setText(searchTypes[2]);
		} else {
			findViewById(R.id.rbtn_2).setVisibility(View.GONE);
		}
		fragmentManager = getSupportFragmentManager();
        for (int i = 0; i < searchTypes.length; i++) {
            fragments.put(i, createFragment(i, type));
        }
        // This local variable hides the field. -1 selects tab 0. Checking a button fires
        // onCheckedChanged, which may already call showFragment. The explicit call then returns
        // early, since the index already equals currentIndex. The index from the intent must be
        // below the label count.
        int currentIndex = getIntent().getIntExtra("INTENT_CURRENT_INDEX", -1);
        if (currentIndex == -1) {
            rbtns[0].setChecked(true);
            showFragment(0);
        } else {
            rbtns[currentIndex].setChecked(true);
            showFragment(currentIndex);
        }

	}

    private void showFragment(int index) {
        // Skipping a repeat avoids replacing a fragment with itself and stacking a duplicate
        // back-stack entry.
        if (index == currentIndex) {
            return;
        }
        currentIndex = index;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        TabFragment fragment = fragments.get(index);
        ft.replace(R.id.fl_content, fragment,fragment.getTabTag());
        // Each switch is added to the back stack. onKeyDown finishes the activity on the first
        // back press, so the back key does not pop these entries.
        ft.addToBackStack(null);
        ft.commit();
    }
    
    private void addTextWatcher() {
    	contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				for (int i = 0; i < searchTypes.length; i++) {
					SearchResultFragment fragment = fragments.get(i);
					if (fragment != null) {
						Bundle b = fragment.getArguments();
						if (b != null) {
							b.putString("contant_type", s.toString());
						}
					}
				}
			}
		});
	}
    

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	 fragments.clear();
    }

    /**
     * position is the tab index and index is the search type. The content is added only when it is
     * non-empty, and the store id only when it is not -1.
     */
    private SearchResultFragment createFragment(int position, int index) {
        Bundle b = new Bundle();
        b.putInt("INTENT_TYPE", position);
        b.putInt("INTENT_CURRENT_INDEX", index);
        if (!TextUtils.isEmpty(initialContent)) {
            b.putString("contant_type", initialContent);
        }
        if(storeId != -1){
        	b.putInt("INTENT_STOREID", storeId);
        }
        return SearchResultFragment.newInstance(b);
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The first back press closes the screen directly instead of popping the fragment back
        // stack. Repeats fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	private void bindViews() {
		searchButton = (TextView) findViewAndSetListener(R.id.tv_search,this);
		radioGroup = (RadioGroup) findViewById(R.id.rg_main);
		radioGroup.setOnCheckedChangeListener(this);
		contentEdit = (EditText) findView(R.id.et_content);
		contentEdit
        .setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Search and Go on the keyboard act like tapping the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO) {
                	searchButton.callOnClick();
                    return true;
                }
                return false;
            }
        });
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_clear).setOnClickListener(this);
	}

    private String[] searchTypes;
    private int storeId = -1;
    private boolean historyMode = true;
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(group == radioGroup){
			// Tab 0 always uses the search_space hint. Tab 1 uses the company hint only when there
			// are two tabs, and tab 2 always uses it.
			if (checkedId == R.id.rbtn_0) {
				showFragment(0);
				contentEdit.setHint(R.string.search_space);
			} else if (checkedId == R.id.rbtn_1) {
				showFragment(1);
				if(searchTypes.length == 2){
					contentEdit.setHint(R.string.search_company);
				}else{
					contentEdit.setHint(R.string.search_space);
				}
			} else if (checkedId == R.id.rbtn_2) {
				showFragment(2);
				contentEdit.setHint(R.string.search_company);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// et_content has a click listener only in read-only mode, where a tap closes the screen.
		if (v.getId() == R.id.iv_back || v.getId() == R.id.et_content) {
			finish();
		} else if (v.getId() == R.id.btn_clear) {
			contentEdit.setText("");
			ToastUtil.hideKeyboard(this);
		} else if (v.getId() == R.id.tv_search) {
			// Sends the typed text to the fragment of the current tab.
			fragments.get(currentIndex).setSearchKeyword(
					contentEdit.getText().toString());
			ToastUtil.hideKeyboard(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){
			return;
		}
		// An OK result for request 8 finishes this screen with a result as well.
		if(requestCode == 8){
			ActivityIntents.finishWithResult(this, null, true);
		}
	}
}
