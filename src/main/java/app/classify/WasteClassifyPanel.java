/*
 * Drives a filter screen with up to three cascading category rows, an area row (layouts[1]) and a
 * trade-type row (layouts[2]). bindInfo loads a previous filter into the level fields and
 * preselects radio items. openSelector launches a picker for a clicked row, and applyResult stores
 * the pick, adds or drops the third row and clears deeper levels. startTask then runs
 * SaveClassifyTask, which builds a WasteClassifyInfo from the widgets and level fields and returns
 * it to the calling activity. The level fields, items and clickedPosition are state shared across
 * these calls.
 */
package app.classify;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.classify.WasteClassifyInfo;
import com.garnevex.chop.model.NamedEntity;
import com.garnevex.chop.ui.Adapter.DicInfoActivity;
import com.garnevex.chop.ui.home.component.ComponentCategoryActivity;
import com.garnevex.chop.ui.widget.RadioLayout;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.task.ActivityAsyncTask;
import app.util.ActivityIntents;
import app.util2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WasteClassifyPanel extends ClassifyPanel {

    /**
     * Created on first use by getItemList; collectSelection appends one entry per chosen level to
     * it, and reset leaves it untouched.
     */
    protected List<ClassifyItemInfo> classifyItems;

    private ClassifyItemInfo level1Item;

    private ClassifyItemInfo level2Item;

    private ClassifyItemInfo level3Item;

    private WasteClassifyInfo classifyInfo;

    /**
     * Row index from the last openSelector call; applyResult reads it to decide which level a
     * returned pick belongs to, so the two must run in that order.
     */
    private int clickedPosition;

    private SaveClassifyTask saveTask;

    public WasteClassifyPanel(Activity activity, int layoutId, RadioLayout[] layouts) {
        super(activity, layoutId, layouts);
        titles = activity.getResources().getStringArray(R.array.waste_classify);
    }

    @Override
    void buildItems() {
        items = new ArrayList<HashMap<String, String>>();
        // Each row is a map with the title under TYPE_KEY and the chosen name or an empty string
        // under TYPE_VALUE; the break ends the whole loop, so no title from index 2 on becomes a
        // row in that case.
        for (int i = 0; i < titles.length; i++) {
            // 三级分类只在一级分类为有色金属时显示
            if ((level1Item == null || (!level1Item.getName().equals("废有色金属")
                    && !level1Item.getName().equals("有色金属"))) && i == 2) {
                break;
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("TYPE_KEY", titles[i]);
            if (i == 0) {
                if (level1Item != null) {
                    map.put("TYPE_VALUE", level1Item.getName());
                    items.add(map);
                    continue;
                }
            } else if (i == 1) {
                if (level2Item != null) {
                    map.put("TYPE_VALUE", level2Item.getName());
                    items.add(map);
                    continue;
                }
            } else if (i == 2) {
                if (level3Item != null) {
                    map.put("TYPE_VALUE", level3Item.getName());
                    items.add(map);
                    continue;
                }
            }
            map.put("TYPE_VALUE", "");
            items.add(map);
        }
    }

    @Override
    public void reset() {
        classifyInfo = null;
        level1Item = null;
        level2Item = null;
        level3Item = null;
        // Values are blanked rather than rows removed, then the third row is dropped so the list
        // has the same two rows buildItems gives when level 1 is unset.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).put("TYPE_VALUE", "");
        }
        if (items.size() == 3) items.remove(2);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void bindInfo(ClassifyInfo ci) {
        // Any other ClassifyInfo subtype throws ClassCastException here, while a null ci passes
        // the cast and takes the else branch below.
        classifyInfo = (WasteClassifyInfo) ci;
        String[] tradeTypes = activity.getResources().getStringArray(R.array.trade_Type0);
        if (classifyInfo != null) {
            // 已设置地区时预选本地区
            if (classifyInfo.getLocation() != -1) {
                layouts[1].setItems(activity.getResources().getStringArray(R.array.area_style),
                        activity.getString(R.string.local_area));
            } else {
                layouts[1].setItems(activity.getResources().getStringArray(R.array.area_style));
            }
            // Codes 2, 0 and 3 preselect against_price, fixed_price and dian_price, matching
            // collectSelection for those codes; any other code, including -1, shows the list with
            // nothing preselected.
            if (classifyInfo.getTradeType() != -1) {
                int tradeType = classifyInfo.getTradeType();
                if (tradeType == 2) {
                    layouts[2].setItems(tradeTypes, activity.getString(R.string.against_price));
                } else if (tradeType == 0) {
                    layouts[2].setItems(tradeTypes, activity.getString(R.string.fixed_price));
                } else if (tradeType == 3) {
                    layouts[2].setItems(tradeTypes, activity.getString(R.string.dian_price));
                } else {
                    layouts[2].setItems(tradeTypes);
                }
            } else {
                layouts[2].setItems(tradeTypes);
            }
            List<ClassifyItemInfo> mitems = classifyInfo.getItemInfos();
            if (mitems != null && mitems.size() > 0) {
                // Only id and name are copied into fresh objects, and when two entries share a
                // position the later one wins.
                for (ClassifyItemInfo m : mitems) {
                    if (m.getPosition() == 0) {
                        level1Item = new ClassifyItemInfo();
                        level1Item.setId(m.getId());
                        level1Item.setName(m.getName());
                    } else if (m.getPosition() == 1) {
                        level2Item = new ClassifyItemInfo();
                        level2Item.setId(m.getId());
                        level2Item.setName(m.getName());
                    } else if (m.getPosition() == 2) {
                        level3Item = new ClassifyItemInfo();
                        level3Item.setId(m.getId());
                        level3Item.setName(m.getName());
                    }
                }
            }
        } else {
            layouts[0].setVisibility(View.GONE);
            layouts[1].setItems(activity.getResources().getStringArray(R.array.area_style));
            layouts[2].setItems(tradeTypes);
        }
        // Ensures collectSelection has an object to write into, whichever branch ran.
        if (classifyInfo == null) {
            classifyInfo = new WasteClassifyInfo();
        }
        layouts[2].setVisibility(View.VISIBLE);
    }

    @Override
    public void startTask() {
        if (classifyInfo == null) {
            classifyInfo = new WasteClassifyInfo();
        }
        // A new save starts only when none exists or the previous one is no longer alive, so
        // repeated taps during a save are ignored.
        if (saveTask == null || !saveTask.isAlive()) {
            saveTask = null;
            saveTask = new SaveClassifyTask(activity);
            saveTask.executeTask(new Void[0]);
        }
    }

    private class SaveClassifyTask extends ActivityAsyncTask<Void, Void, ClassifyInfo> {

        public SaveClassifyTask(Activity activity) {
            super(activity);
        }

        @Override
        protected ClassifyInfo doInBackground(Void... params) {
            // Any exception from collectSelection, such as a non-numeric city code reaching
            // Integer.parseInt, is only printed and leaves the result null.
            ClassifyInfo mClassifyInfo = null;
            try {
                mClassifyInfo = collectSelection();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mClassifyInfo;
        }

        @Override
        protected void onPostExecute(ClassifyInfo result) {
            super.onPostExecute(result);

            // The caller gets RESULT_OK and the filter under INTENT_TYPE_PAR even when result is
            // null, and the screen closes.
            Intent intentt = new Intent();
            intentt.putExtra("INTENT_TYPE_PAR", result);
            activity.setResult(Activity.RESULT_OK, intentt);
            activity.finish();
        }

        private ClassifyInfo collectSelection() {
            // The location becomes the session's current city only when the local-area label is
            // picked and both session and region exist; if either is missing, the previously bound
            // location is kept, while any other or empty choice stores -1.
            String local = layouts[1].getSelectText();
            if (!TextUtils.isEmpty(local)) {
                if (activity.getString(R.string.local_area).equals(local)) {
                    PreferenceStore mStore = SessionResolver.getSession(activity);
                    if (mStore != null) {
                        Region region = mStore.getCurrentRegion(activity);
                        if (region != null) {
                            classifyInfo.setLocation(Integer.parseInt(region.getCity()));
                        }
                    }
                } else {
                    classifyInfo.setLocation(-1);
                }
            } else {
                classifyInfo.setLocation(-1);
            }

            // Label to code: dian_price 3, against_price 2, fixed_price 0, dutchAction 1, anything
            // else or no choice -1.
            String tradeType = layouts[2].getSelectText();
            if (!TextUtils.isEmpty(tradeType)) {
                if (activity.getString(R.string.dian_price).equals(tradeType)) {
                    classifyInfo.setTradeType(3);
                } else if (activity.getString(R.string.against_price).equals(tradeType)) {
                    classifyInfo.setTradeType(2);
                } else if (activity.getString(R.string.fixed_price).equals(tradeType)) {
                    classifyInfo.setTradeType(0);
                } else if (activity.getString(R.string.dutchAction).equals(tradeType)) {
                    classifyInfo.setTradeType(1);
                } else {
                    classifyInfo.setTradeType(-1);
                }
            } else {
                classifyInfo.setTradeType(-1);
            }

            if (level1Item != null) {
                ClassifyItemInfo mClassifyItemInfo = new ClassifyItemInfo();
                mClassifyItemInfo.setPosition(0);
                mClassifyItemInfo.setId(level1Item.getId());
                mClassifyItemInfo.setName(level1Item.getName());
                getItemList().add(mClassifyItemInfo);
            }
            if (level2Item != null) {
                ClassifyItemInfo mClassifyItemInfo = new ClassifyItemInfo();
                mClassifyItemInfo.setPosition(1);
                // Only the level-2 entry carries a level value: the adapter's row count at save
                // time.
                mClassifyItemInfo.setLevel(getAdapter().getCount());
                mClassifyItemInfo.setId(level2Item.getId());
                mClassifyItemInfo.setName(level2Item.getName());
                getItemList().add(mClassifyItemInfo);
            }
            if (level3Item != null) {
                ClassifyItemInfo mClassifyItemInfo = new ClassifyItemInfo();
                mClassifyItemInfo.setPosition(2);
                mClassifyItemInfo.setId(level3Item.getId());
                mClassifyItemInfo.setName(level3Item.getName());
                getItemList().add(mClassifyItemInfo);
            }
            classifyInfo.setItemInfos(getItemList());
            return classifyInfo;
        }
    }

    private List<ClassifyItemInfo> getItemList() {
        if (classifyItems == null) {
            classifyItems = new ArrayList<ClassifyItemInfo>();
        }
        return classifyItems;
    }

    @Override
    public void openSelector(int position) {
        clickedPosition = position;
        // Position 0 goes through ActivityIntents with 11; positions 1 and 2 send INTENT_TYPE 12
        // or 13 with the same request code and the parent level item as INTENT_TYPE_PAR, and do
        // nothing while that parent is unset.
        if (position == 0) {
            ActivityIntents.startActivityDefaultType(activity, DicInfoActivity.class, 11);
        } else if (position == 1) {
            if (level1Item != null) {
                Intent intent = new Intent(activity, DicInfoActivity.class);
                intent.putExtra("INTENT_TYPE_PAR", level1Item);
                intent.putExtra("INTENT_TYPE", 12);
                activity.startActivityForResult(intent, 12);
            }
        } else if (position == 2) {
            // A level 1 that is neither non-ferrous name gets a toast saying there is no third
            // level; with level 1 unset this check is skipped and only level2Item decides.
            if (level1Item != null && !level1Item.getName().equals("废有色金属")
                    && !level1Item.getName().equals("有色金属")) {
                ToastUtil.showToast(activity, "暂无三级分类");
            } else if (level2Item != null) {
                Intent intent = new Intent(activity, DicInfoActivity.class);
                intent.putExtra("INTENT_TYPE_PAR", level2Item);
                intent.putExtra("INTENT_TYPE", 13);
                activity.startActivityForResult(intent, 13);
            }
        } else {
            // Any other position opens the component category screen, also with request code 13.
            ActivityIntents.startActivityDefaultType(activity, ComponentCategoryActivity.class, 13);
        }

    }

    @Override
    public void applyResult(NamedEntity mResult) {
        if (mResult != null) {
            if (clickedPosition == 0) {
                level1Item = (ClassifyItemInfo) mResult;
                if ((level1Item.getName().equals("废有色金属") || level1Item.getName().equals("有色金属"))) {
                    // The third row is added only when missing; its map has only TYPE_KEY until
                    // refreshTypeValues below sets its empty TYPE_VALUE.
                    if (items.size() < titles.length) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("TYPE_KEY", titles[(titles.length - 1)]);
                        items.add(map);
                        getAdapter().notifyDataSetChanged();
                    }
                } else {
                    if (items.size() > titles.length - 1) {
                        items.remove((titles.length - 1));
                        getAdapter().notifyDataSetChanged();
                    }
                }

                // Deeper levels are cleared only when the shown level-1 name changes, so
                // re-picking the same name keeps levels 2 and 3; level1Item itself is replaced
                // even when the name is empty.
                if (!TextUtils.isEmpty(mResult.getName())
                        && !items.get(0).get("TYPE_VALUE").equals(level1Item.getName())) {
                    level2Item = null;
                    level3Item = null;
                    refreshTypeValues(clickedPosition, level1Item);
                }
            } else if (clickedPosition == 1) {
                level2Item = (ClassifyItemInfo) mResult;
                // Same rule one level down: a changed level-2 name clears level 3.
                if (!TextUtils.isEmpty(level2Item.getName())
                        && !items.get(1).get("TYPE_VALUE").equals(level2Item.getName())) {
                    level3Item = null;
                    refreshTypeValues(clickedPosition, level2Item);
                }
            } else if (clickedPosition == 2) {
                level3Item = (ClassifyItemInfo) mResult;
                refreshTypeValues(clickedPosition, level3Item);
            }
        }
    }

    private void refreshTypeValues(int clickedPosition, ClassifyItemInfo mItem) {
        // Sets the clicked row to the name and blanks every later row, leaving earlier ones; e.g.
        // clickedPosition 0 with three rows gives row 0 the name and rows 1 and 2 empty strings.
        // Null items or empty names change nothing.
        if (mItem != null && !TextUtils.isEmpty(mItem.getName())) {
            for (int i = 0; i < items.size(); i++) {
                if (i > clickedPosition) {
                    items.get(i).put("TYPE_VALUE", "");
                } else if (i == clickedPosition) {
                    items.get(i).put("TYPE_VALUE", mItem.getName());
                }
            }
            getAdapter().notifyDataSetChanged();
        }
    }
}
