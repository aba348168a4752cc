/*
 * Presents two tabs and swaps one of two prebuilt CollectionFragment instances into the content
 * frame for whichever tab is picked. Every edit-state change runs through the tv_right branch of
 * onClick, whether it comes from a tap on the title bar's right text, from setEditMode or from a
 * tab switch. That branch flips editMode, relabels the text and notifies the single registered
 * listener. A tab switch always turns edit mode off before the new fragment is committed. The back
 * key finishes the activity directly instead of popping the fragment transactions.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseFragmentActivity;
import com.garnevex.chop.ui.base.TabFragment;
import com.garnevex.chop.ui.tab.MainActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import java.util.ArrayList;

/**
 * Screen with two tabs, products (0) and stores (1), each backed by a CollectionFragment, plus
 * an edit/done toggle in the title bar that is forwarded to one listener.
 */
public class MyCollectionActivity extends BaseFragmentActivity implements View.OnClickListener {

    TopTitleView titleBar;
    TextView productTab;
    TextView storeTab;
    TextView rightTextView;

    /**
     * Built once in initFragments, with index 0 for products and 1 for stores; selectTab reuses
     * these instances, so switching tabs never creates new fragments.
     */
    private ArrayList<TabFragment> fragments;
    private int currentTab = 0;
    /**
     * The fragment that selectTab most recently placed into R.id.fl_content.
     */
    private TabFragment currentFragment;
    /**
     * Only the tv_right branch of onClick changes this, and it relabels rightTextView on each
     * flip: done while true, edit while false.
     */
    private boolean editMode;


    /**
     * Only one listener is held, and a later setEditModeListener call replaces the earlier one;
     * while it is null, toggles update only the label.
     */
    private OnEditModeListener editModeListener;

    public void setEditModeListener(OnEditModeListener editModeListener) {
        this.editModeListener = editModeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_colllection2);
        titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.myCollections);
        titleBar.setTopTitleViewClickListener(this);
        rightTextView = (TextView) titleBar.findViewById(R.id.tv_right);
        rightTextView.setVisibility(View.VISIBLE);
        productTab = (TextView) findViewAndSetListener(R.id.tv_collect_product, this);
        storeTab = (TextView) findViewAndSetListener(R.id.tv_collect_store, this);
        // The tags hold the same positions that selectTab uses.
        productTab.setTag(0);
        storeTab.setTag(1);
        // Must run after the tab views are found, because initFragments and selectTab set their
        // selected state and the edit label.
        initFragments();
    }

    private void initFragments() {
        fragments = new ArrayList<TabFragment>(2);
        fragments.add(CollectionFragment.newInstance(0));
        fragments.add(CollectionFragment.newInstance(1));
        productTab.setSelected(true);
        selectTab(0);
    }


    /**
     * Toggles by simulating a tap on the right title text, so the label and the listener stay in
     * step; calling it with the current state does nothing. Example: with editMode false,
     * setEditMode(true) flips it to true and the listener gets true, and a second
     * setEditMode(true) is ignored.
     */
    public void setEditMode(boolean isEdit) {
        if (this.editMode != isEdit) {
            onClick(rightTextView);
        }
    }


    private void selectTab(int position) {
        currentTab = position;
        productTab.setSelected(position == 0);
        storeTab.setSelected(position == 1);
        // toggled back off by onClick, so a tab switch always leaves edit mode
        editMode = true;
        onClick(rightTextView);

        // Each switch is added to the back stack, but onKeyDown finishes on back, so the back key
        // does not pop these entries.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        currentFragment = fragments.get(position);
        // The tag adds the position, so the two tabs get distinct tags even if getTabTag
        // returns the same value for both.
        fragmentManager.replace(R.id.fl_content, currentFragment, currentFragment.getTabTag() + position);
        fragmentManager.addToBackStack(null);
        fragmentManager.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.tv_collect_product:
                // Both tabs are cleared first, and selectTab then marks only the chosen one.
                productTab.setSelected(false);
                storeTab.setSelected(false);
                selectTab(0);
                break;
            case R.id.tv_collect_store:
                productTab.setSelected(false);
                storeTab.setSelected(false);
                selectTab(1);
                break;
            case R.id.tv_right:
                editMode = !editMode;
                rightTextView.setText(editMode ? R.string.done :R.string.edit);
                if (editModeListener != null) {
                    editModeListener.onEditModeChanged(editMode);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press finishes the activity, so holding back does not
        // repeat the finish call.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // On a successful result for request code 8, opens MainActivity with INTENT_TYPE
                // 2; this activity is not finished here.
                case 8:
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("INTENT_TYPE", 2);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 编辑状态改变时返回的结果
     */
    public interface OnEditModeListener {
        /**
         * Receives the new state after each flip, including false on every tab switch.
         */
        public void onEditModeChanged(boolean edit);
    }

}
