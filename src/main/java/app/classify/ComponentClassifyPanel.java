/*
 * Drives the component filter screen. Row 0 holds a category picked in ComponentCategoryActivity
 * and row 1 holds text entered in InputActivity, while layouts 1 to 3 carry the area, goods source
 * and sold-out choices. bindInfo restores these from a saved ComponentClassifyInfo, and
 * openSelector and applyResult handle the two rows through selectedIndex. startTask builds the
 * filter on a background task and finishes the activity with it. selectedItem and selectedCar hold
 * the row state that these steps share.
 */
package app.classify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.NamedEntity;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.classify.ComponentClassifyInfo;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.home.component.ComponentCategoryActivity;
import com.garnevex.chop.ui.widget.RadioLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chop.helper.SessionResolver;
import app.constants.IndexValues;
import app.session.PreferenceStore;
import app.task.ActivityAsyncTask;
import app.util.ActivityIntents;

public class ComponentClassifyPanel extends ClassifyPanel {

	private ComponentClassifyTask task;
	/**
	 * Filter being edited; it is non-null once bindInfo or startTask has run.
	 */
	private ComponentClassifyInfo classifyInfo;

	private Car brandCar;
	private Car seriesCar;
	private int selectedIndex;
	protected List<ClassifyItemInfo> itemInfos;

	/**
	 * Row-0 category; this same object is later given position 0 and placed in the result.
	 */
	private ClassifyItemInfo selectedItem;
	/**
	 * Row-1 entry; only its name is used, as the entered text.
	 */
	private Car selectedCar;

	public ComponentClassifyPanel(Activity activity, int type,
			RadioLayout[] layouts) {
		super(activity, type, layouts);
		 // Type 13 uses a different set of titles, but the row logic below is the same for both
		 // sets.
		 if(type == 13){
			 titles = activity.getResources().getStringArray(R.array.component_classify_order);
		 }else{
		titles = activity.getResources().getStringArray(
				R.array.component_classify);
		 }
	}

	/**
	 * Runs only from the first getAdapter call; rows 0 and 1 show selectedItem and selectedCar if
	 * they are already set, and all other rows start empty.
	 */
	@Override
	void buildItems() {
		items = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put(keyName, titles[i]);
			if (i == 0) {
				if (selectedItem != null) {
					item.put(VALUE_KEY, selectedItem.getName());
					items.add(item);
					continue;
				}

			} else if (i == 1) {
				if (selectedCar != null) {
					item.put(VALUE_KEY, selectedCar.getName());
					items.add(item);
					continue;
				}
			}
			item.put(VALUE_KEY, "");
			items.add(item);
		}
	}

	/**
	 * Empties each value cell in place, so items must already exist from a getAdapter call.
	 */
	@Override
	public void reset() {
		classifyInfo = null;
		brandCar = null;
		seriesCar = null;
		selectedItem = null;
		selectedCar = null;
		for (int i = 0; i < titles.length; i++) {
			items.get(i).put(VALUE_KEY, "");
		}
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Restores layouts 1 to 3 from a saved filter; without one, the category layout is hidden and
	 * the goods source defaults to second-hand.
	 */
	public void bindInfo(ClassifyInfo info) {
		classifyInfo = (ComponentClassifyInfo) info;
		if (classifyInfo != null) {
			if (classifyInfo.getLocation() == -1) {
				layouts[1].setItems(activity.getResources().getStringArray(
						R.array.area_style));
			} else {
				layouts[1].setItems(activity.getResources().getStringArray(
						R.array.area_style), activity
						.getString(R.string.local_area));
			}
			
			// A goods source that matches none of the three indexes leaves layouts[2] without any
			// items set.
			if (classifyInfo.getGoodSource() == IndexValues.INDEX_DEFAULT) {
				layouts[2].setItems(activity.getResources().getStringArray(
						R.array.goodSource), activity.getString(R.string.sourceNew));
			} else if(classifyInfo.getGoodSource() == IndexValues.INDEX_START){
				layouts[2].setItems(activity.getResources().getStringArray(
						R.array.goodSource), activity.getString(R.string.sourSecondHand));
			}else if(classifyInfo.getGoodSource() == IndexValues.INDEX_UNSET){
				layouts[2].setItems(activity.getResources().getStringArray(
						R.array.goodSource), activity.getString(R.string.sourceNoLimit));
			}
			
			// Unlike goods source, an unknown sold-out value still fills the layout, just with no
			// preset choice.
			if (classifyInfo.getSoldout() == IndexValues.INDEX_SECONDARY_START) {
				layouts[3].setItems(activity.getResources().getStringArray(
						R.array.goods_soleout), activity.getString(R.string.soldout_yes));
			} else if(classifyInfo.getSoldout() == IndexValues.INDEX_FIRST){
				layouts[3].setItems(activity.getResources().getStringArray(
						R.array.goods_soleout), activity.getString(R.string.soldout_no));
			}else if(classifyInfo.getSoldout() == IndexValues.INDEX_UNSET){
				layouts[3].setItems(activity.getResources().getStringArray(
						R.array.goods_soleout), activity.getString(R.string.sourceNoLimit));
			}else{
				layouts[3].setItems(activity.getResources().getStringArray(
						R.array.goods_soleout));
			}	

			
			// Rows are restored by list index rather than from the matched entry. A position-0
			// entry always restores infos.get(0), and a position-1 entry takes its name from index
			// 1, or from index 0 when the list has one entry. For example, [{position 1, name X}]
			// gives a selectedCar named X.
			List<ClassifyItemInfo> infos = classifyInfo.getItemInfos();
			if (infos != null && infos.size() > 0) {
				for (ClassifyItemInfo info1 : infos) {
					if (info1.getPosition() == 0) {
						selectedItem = infos.get(0);
					} else if (info1.getPosition() == 1) {
						selectedCar = new Car();
						if (infos.size() == 1) {
							selectedCar.setName(infos.get(0).getName());
						} else {
							selectedCar.setName(infos.get(1).getName());
						}
					}
				}
			}

		} else {
			layouts[0].setVisibility(View.GONE);
			layouts[1].setItems(activity.getResources().getStringArray(
					R.array.area_style));
			layouts[2].setItems(activity.getResources().getStringArray(
					R.array.goodSource), activity.getString(R.string.sourSecondHand));
			layouts[3].setItems(activity.getResources().getStringArray(
					R.array.goods_soleout));
		}

		if (classifyInfo == null) {
			classifyInfo = new ComponentClassifyInfo();
		}
	}

	@Override
	public void startTask() {
		if (classifyInfo == null) {
			classifyInfo = new ComponentClassifyInfo();
		}
		// Only one task runs at a time; a new one is created once the last is gone or no longer
		// alive.
		if (task == null || !task.isAlive()) {
			task = null;
			task = new ComponentClassifyTask(activity);
			task.executeTask();
		}
	}

	private List<ClassifyItemInfo> getItemInfos() {
		if (itemInfos == null) {
			itemInfos = new ArrayList<ClassifyItemInfo>();
		}
		return itemInfos;
	}

	/**
	 * selectedIndex is recorded for every position, but only 0 and 1 open a screen. Position 0
	 * opens the category list (request 13), and 1 opens the text input (request 30), prefilled
	 * with the current row-1 text if there is any.
	 */
	public void openSelector(int position) {
		selectedIndex = position;
		if (position == 0) {
			ActivityIntents.startActivityDefaultType(activity,
					ComponentCategoryActivity.class,
					13);

		} else if (position == 1) {
			Bundle bundle = new Bundle();
			if (!TextUtils.isEmpty(items.get(1).get(VALUE_KEY))) {
				bundle.putString("contant_type", items.get(1).get(VALUE_KEY));
			}
			bundle.putString("INTENT_TYPE", "OEM_NUMBER_CLASSIFY");
			ActivityIntents.startActivityWithBundle(activity,
					InputActivity.class, 30, bundle);

		}
	}

	/**
	 * Row 0 expects a ClassifyItemInfo and row 1 a Car. An empty car name clears row 1, while an
	 * empty category name leaves row 0 unchanged.
	 */
	public void applyResult(NamedEntity result) {
		if (result != null) {
			if (selectedIndex == 0) {
				selectedItem = (ClassifyItemInfo) result;
				if (selectedItem != null
						&& !TextUtils.isEmpty(selectedItem.getName())) {
					items.get(0).put(VALUE_KEY, selectedItem.getName());
					getAdapter().notifyDataSetChanged();
				}
			} else if (selectedIndex == 1) {
				selectedCar = (Car) result;
				if (selectedCar != null
						&& !TextUtils.isEmpty(selectedCar.getName())) {
					items.get(1).put(VALUE_KEY, selectedCar.getName());
					getAdapter().notifyDataSetChanged();
				} else {
					items.get(1).put(VALUE_KEY, "");
					getAdapter().notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Builds the filter in the background; an exception gives a null result, which is still passed
	 * back.
	 */
	private class ComponentClassifyTask extends
			ActivityAsyncTask<Void, Void, ClassifyInfo> {

		public ComponentClassifyTask(Activity activity) {
			super(activity);
		}

		@Override
		protected ClassifyInfo doInBackground(Void... params) {
			try {
				return buildInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns the filter under INTENT_TYPE_PAR through ActivityIntents.finishWithResult.
		 */
		@Override
		protected void onPostExecute(ClassifyInfo result) {
			super.onPostExecute(result);
			Intent intent = new Intent();
			intent.putExtra("INTENT_TYPE_PAR", result);
			ActivityIntents.finishWithResult(activity, intent, true);
		}

		private ClassifyInfo buildInfo() {
			/* 所在地区 */
			String location = layouts[1].getSelectText();
			// Local area stores the current region's city id, and any other text, or none, stores
			// -1. A non-numeric city id throws, and the result becomes null.
			if (!TextUtils.isEmpty(location)) {
				if (activity.getString(R.string.local_area).equals(location)) {
					PreferenceStore store = SessionResolver
							.getSession(activity);
					if (store != null) {
						Region region = store.getCurrentRegion(activity);
						if (region != null) {
							classifyInfo.setLocation(Integer.parseInt(region
									.getCity()));
						}
					}
				} else {
					classifyInfo.setLocation(-1);
				}
			} else {
				classifyInfo.setLocation(-1);
			}

			// Goods source and sold-out are read only for type 2; for the other types they keep
			// whatever classifyInfo already held.
			if (type == 2) {
				String source = layouts[2].getSelectText();
				// Empty or unmatched source text keeps the existing goods source.
				if (!TextUtils.isEmpty(source)) {
					if(source.equals(activity.getString(R.string.sourceNoLimit))){
						classifyInfo.setGoodSource(IndexValues.INDEX_UNSET);
					}else if(source.equals(activity.getString(R.string.sourceNew))){
						classifyInfo.setGoodSource(IndexValues.INDEX_DEFAULT);	
					}else if(source.equals(activity.getString(R.string.second_hand))){
						classifyInfo.setGoodSource(IndexValues.INDEX_START);
					}
				}
				
				String soldout = layouts[3].getSelectText();
				if (!TextUtils.isEmpty(soldout)) {
					if(soldout.equals(activity.getString(R.string.sourceNoLimit))){
						classifyInfo.setSoldout(IndexValues.INDEX_UNSET);
					}else if(soldout.equals(activity.getString(R.string.soldout_yes))){
						classifyInfo.setSoldout(IndexValues.INDEX_SECONDARY_START);
					}else if(soldout.equals(activity.getString(R.string.soldout_no))){
						classifyInfo.setSoldout(IndexValues.INDEX_FIRST);
					}
				}else{
					// With no sold-out choice this writes the literal 2, while unmatched text
					// keeps the old value.
					classifyInfo.setSoldout(2);
				}
					
			}

			// The chosen category object itself is added, after its position is set to 0.
			if (selectedItem != null
					&& !TextUtils.isEmpty(selectedItem.getName())) {
				selectedItem.setPosition(0);
				getItemInfos().add(selectedItem);
			}

			// Row 1 becomes a new entry with position 1 and only a name, no id.
			if (selectedCar != null) {
				ClassifyItemInfo itemInfo = new ClassifyItemInfo();
				itemInfo.setPosition(1);
				itemInfo.setName(selectedCar.getName());
				getItemInfos().add(itemInfo);
			}
			// itemInfos lives in the panel, so entries added by an earlier run stay in the list
			// that is stored here.
			classifyInfo.setItemInfos(getItemInfos());
			return classifyInfo;
		}
	}

}
