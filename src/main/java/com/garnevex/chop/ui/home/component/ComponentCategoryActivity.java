/*
 * Lets the user pick a component category from a two-level expandable list and returns the choice
 * to the caller. onCreate reads INTENT_TYPE from the launching intent, defaulting to −1, and
 * initViews asks the category controller to load the categories. The list gets its adapter only
 * when onStoreChanged receives a success action from that controller. A tap on a child row builds
 * a result intent whose content depends on the intent type, then finishes the activity with it.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.dictionnary.ComponentCategory;
import com.garnevex.chop.ui.Adapter.ComponentCategoryAdapter;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid2.BasePresenter;
import app.bid2.CategoryController;

import app.util.ActivityIntents;

import java.util.ArrayList;
import java.util.List;

public class ComponentCategoryActivity extends BaseFluxActivity implements View.OnClickListener{
    private ExpandableListView categoryListView;
    CategoryController categoryPresenter;
    /**
     * −1 means the caller sent no INTENT_TYPE. It selects the richer result format in
     * onChildClick.
     */
    private int intentType;
    public final static int REQUEST_CODE_CATEGORY = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_type);

        categoryPresenter = new CategoryController(this);
        intentType = getIntent().getIntExtra("INTENT_TYPE", -1);

        initViews();
    }

    private void initViews() {
        final TopTitleView topTitleView = (TopTitleView) findView(R.id.rl_title);
        topTitleView.setTopTitleViewClickListener(this);
        categoryListView = (ExpandableListView) findViewById(R.id.com_elv);
        // Loading starts before the list has an adapter, so the list stays empty until
        // onStoreChanged sets one.
        categoryPresenter.loadCategories();

        categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // The adapter is read from the clicked view's tag, so child views must carry their
                // ComponentCategoryAdapter as the tag or this cast fails.
                ComponentCategoryAdapter adapter = (ComponentCategoryAdapter) v.getTag();
                List<ComponentCategory> componentCategoryParList = adapter.getCategories();
                ArrayList<List<ComponentCategory>> componentCategoryChildList = adapter.getChildCategories();

                // groupPosition indexes both the parent list and the outer child list, so the two
                // must stay aligned. childPosition indexes the inner list.
                String parCategory = componentCategoryParList.get(groupPosition).getCatName();
                String categoryName = componentCategoryChildList.get(groupPosition).get(childPosition).getCatName();
                int categoryId = componentCategoryChildList.get(groupPosition).get(childPosition).getCatId();

                // The default caller gets the label "parent-child", for example "Engine-Pistons".
                // It also gets the child's id and the whole parent category object under
                // INTENT_TYPE_PAR.
                if (intentType == -1) {
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_CONTENT", parCategory + "-" + categoryName);
                    intent.putExtra("RESULT_ID", categoryId);
                    intent.putExtra("INTENT_TYPE_PAR", componentCategoryParList.get(groupPosition));

                    ActivityIntents.finishWithResult(ComponentCategoryActivity.this, intent, true);
                }else {
                    // Any other caller gets only the child's id and name, wrapped in a
                    // ClassifyItemInfo under the same INTENT_TYPE_PAR key.
                    ClassifyItemInfo classifyItemInfo = new ClassifyItemInfo();
                    classifyItemInfo.setId(categoryId);
                    classifyItemInfo.setName(categoryName);

                    Intent intent = new Intent();
                    intent.putExtra("INTENT_TYPE_PAR", classifyItemInfo);

                    ActivityIntents.finishWithResult(ComponentCategoryActivity.this, intent, true);
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    @Override
    public void onStoreChanged(Object action) {
        if (action instanceof CategoryController.CategoryAction) {
            CategoryController.CategoryAction categoryAction = (CategoryController.CategoryAction) action;
            if ("TYPE_SUCCESS".equals(categoryAction.getType())) {
                // The adapter is set only on a success action. Other action types leave the list
                // unchanged.
                categoryListView.setAdapter(categoryPresenter.getCategoryAdapter());
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return categoryPresenter;
    }

    @Override
    public void onClick(View v) {
        // Only the title's left button is handled, and it closes the screen without a result.
        if (v.getId()==R.id.btn_left) {
            finish();
        }
    }
}
