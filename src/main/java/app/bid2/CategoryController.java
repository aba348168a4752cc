/*
 * Loads the component category dictionary and turns it into a two-level adapter for an expandable
 * list. loadCategories starts a background task that tries the cached dictionary first and falls
 * back to the network when the cache misses. On the main thread, onLoaded groups the level-one
 * categories with their children, stores the new adapter in categoryAdapter and then posts
 * TYPE_SUCCESS. The listener can then read the adapter through getCategoryAdapter. onDestroy
 * cancels the pending load.
 */
package app.bid2;

import android.app.Activity;

import app.action.Action;
import app.api.DictionaryApi;
import app.task.ActivityAsyncTask;
import app.util2.ToastUtil;
import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.ComponentCategory;
import com.garnevex.chop.ui.Adapter.ComponentCategoryAdapter;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter that owns the category load task and the adapter it produces.
 */
public class CategoryController extends BasePresenter {

    /**
     * Activity handed to each CategoryTask for network checks, toasts and the adapter.
     */
    private Activity activity;

    /**
     * Holds the most recent load task so that onDestroy can cancel it.
     */
    private CategoryTask loadTask;

    /**
     * Stays null until a load returns a non-empty list, and is replaced on each such load.
     */
    private ComponentCategoryAdapter categoryAdapter;

    public ComponentCategoryAdapter getCategoryAdapter() {
        return categoryAdapter;
    }

    public void setCategoryAdapter(ComponentCategoryAdapter categoryAdapter) {
        this.categoryAdapter = categoryAdapter;
    }

    public CategoryController(Activity activity) {
        this.activity = activity;

    }

    /**
     * Events created by this presenter are CategoryAction instances carrying only their type.
     */
    @Override
    public Event createEvent(String type) {
        return new CategoryAction(type);
    }

    @Override
    public void handleEvent(Action action) {

    }

    /**
     * Cancels any load still running and drops the reference, so a later onDestroy does nothing
     * more.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Each call builds and runs a new task, and loadTask keeps only the newest one.
     */
    public void loadCategories() {
        loadTask = new CategoryTask(activity);
        loadTask.executeTask();
    }

    private class CategoryTask extends ActivityAsyncTask {

        public CategoryTask(Activity activity) {
            super(activity);
        }

        /**
         * The untyped params are cast to Void[], so callers must pass no arguments or Void values.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCategories((Void[]) params);
        }

        /**
         * The cast is unchecked, and the result is null whenever fetchCategories gave up.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            onLoaded((ArrayList<ComponentCategory>) result);
        }

        /**
         * Uses dictionary type 4 for both the cached and the network request. It returns null on a
         * cache miss with no network, on a failed request, or on any exception.
         */
        protected ArrayList<ComponentCategory> fetchCategories(
                Void... params) {
            RequestResult result = null;
            try {
                result = getCachedCategories();
                if (result != null && result.isSuccess()) {
                    ArrayList<ComponentCategory> items = (ArrayList<ComponentCategory>) result
                            .getData();
                    return items;
                }
                // Reached only when the cache returned nothing usable. Without a connection it
                // shows an error toast and falls through to return null.
                if (ToastUtil.isNetworkAvailable(taskActivity)) {
                    result = DictionaryApi.getDataListByType(taskActivity,4);
                    if (result != null && result.isSuccess()) {
                        return (ArrayList<ComponentCategory>) result
                                .getData();
                    }
                } else {
                    ToastUtil.showToast(taskActivity,
                            taskActivity.getString(R.string.common_loading_net_error));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Calls super.onPostExecute first so the base task's own completion handling always runs.
         * A null or empty list builds no adapter and posts no event.
         */
        protected void onLoaded(ArrayList<ComponentCategory> categoryList) {
            super.onPostExecute(categoryList);
            if (categoryList != null && categoryList.size() != 0) {
                List<ComponentCategory> levelOneList = new ArrayList<ComponentCategory>();
                List<Integer> levelOneIdList = new ArrayList<Integer>();
                List<List<String>> levelTwoNameList = new ArrayList<List<String>>();
                ArrayList<List<ComponentCategory>> levelTwoList = new ArrayList<List<ComponentCategory>>();
                // First pass keeps only level-one categories, in list order, together with their
                // ids.
                for (int i = 0; i < categoryList.size(); i++) {
                    if (categoryList.get(i).getCatLevel() == 1) {
                        levelOneList.add(categoryList.get(i));
                        levelOneIdList.add(categoryList.get(i).getCatId());
                    }
                }
                // Index i of levelTwoList and levelTwoNameList matches index i of levelOneList.
                // For example, with level-one ids [3, 7], an item whose parent id is 7 lands in
                // levelTwoList[1]. Level-one entries with no children get empty lists, and items
                // whose parent is not level one are left out.
                for (int i = 0; i < levelOneIdList.size(); i++) {
                    List<String> levelTwoNames = new ArrayList<String>();
                    List<ComponentCategory> levelTwoCategorys = new ArrayList<ComponentCategory>();
                    for (int j = 0; j < categoryList.size(); j++) {
                        if (levelOneIdList.get(i) == categoryList.get(j)
                                .getCatFid()) {
                            levelTwoNames.add(categoryList.get(j).getCatName());
                            levelTwoCategorys.add(categoryList.get(j));
                        }
                    }
                    levelTwoList.add(levelTwoCategorys);
                    levelTwoNameList.add(levelTwoNames);
                }
                // The adapter receives the parallel lists as built, so their order must stay in
                // step.
                ComponentCategoryAdapter adapter = new ComponentCategoryAdapter(
                        levelOneList, levelTwoNameList, levelTwoList, taskActivity);
                setCategoryAdapter(adapter);
                // Posted only after setCategoryAdapter, so a listener reacting to it already sees
                // the new adapter.
                postType("TYPE_SUCCESS");
            }
        }

        private RequestResult getCachedCategories() {
            return DictionaryApi.getDataListByTypeCached(taskActivity, 4);
        }
    }

    /**
     * Plain event type for this presenter, with no extra payload.
     */
    public class CategoryAction extends Event {

        public CategoryAction(String type) {
            super(type);
        }

    }
}
