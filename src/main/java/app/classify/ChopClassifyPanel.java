/*
 * Drives a filter screen whose meaning depends on type: 1 maps the radio choices to trade,
 * location and accident/scrapped statuses, and 10 maps them to aptitude and location. bindInfo
 * seeds the RadioLayout choices and brandCar from a saved ChopClassifyInfo. openSelector opens a
 * picker whose answer comes back through applyResult. startTask reads the layouts on a background
 * task, writes them into classifyInfo and finishes the activity with that object as its result.
 * The first two list rows show brandCar and seriesCar, which all these steps share.
 */
package app.classify;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garnevex.chop.R;
import com.garnevex.chop.model.NamedEntity;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.model.classify.ChopClassifyInfo;
import com.garnevex.chop.model.classify.ClassifyInfo;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.BrandActivity;
import com.garnevex.chop.ui.BrandModelActivity;
import com.garnevex.chop.ui.home.chop.CarTypeActivity;
import com.garnevex.chop.ui.widget.RadioLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.task.ActivityAsyncTask;
import app.util.ActivityIntents;

public class ChopClassifyPanel extends ClassifyPanel {

	/**
	 * Flag written to whichever of accident or scrapped was chosen; the other status gets
	 * SCRAPPED_NO.
	 */
	private static final int SCRAPPED_YES = 1;
	/**未报废车*/
	private static final int SCRAPPED_NO = -1;
	/**
	 * Kept so that startTask does not launch a second task while this one is alive.
	 */
	private ChopClassifyTask task;
	/**
	 * Filter being edited; bindInfo and startTask both make it non-null before the task writes
	 * into it.
	 */
	private ChopClassifyInfo classifyInfo;

	/**
	 * Brand picked at row 0; the model picker for row 1 opens only once this is set.
	 */
	private Car brandCar;
	private Car seriesCar;
	/**
	 * Row given to the last openSelector call, so applyResult knows which cell the returned entity
	 * belongs to.
	 */
	private int selectedIndex;
	/**
	 * Created on first use and kept in the panel, so every task run appends its entries to this
	 * same list.
	 */
	protected List<ClassifyItemInfo> itemInfos;

	public ChopClassifyPanel(Activity activity, int type, RadioLayout[] layouts) {
		super(activity, type, layouts);
		// Each title becomes one list row, whose value cell is filled by buildItems.
		titles = activity.getResources().getStringArray(R.array.chop_classify);
	}

	/**
	 * Runs only from the first getAdapter call, so brandCar and seriesCar appear here only if they
	 * were set before then; later changes reach the rows through applyResult and reset.
	 */
	@Override
	void buildItems() {
		items = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put(keyName, titles[i]);
			if (i == 0) {
				if (brandCar != null) {
					item.put(VALUE_KEY, brandCar.getName());
					items.add(item);
					continue;
				}

			}  else if (i == 1) {
				if (seriesCar != null) {
					item.put(VALUE_KEY, seriesCar.getName());
					items.add(item);
					continue;
				}
			}
			item.put(VALUE_KEY, "");
			items.add(item);
		}
	}

	/**
	 * Empties every value cell in place, so items must already have been built by getAdapter.
	 */
	@Override
	public void reset() {
		classifyInfo = null;
		brandCar = null;
		seriesCar = null;
		for (int i = 0; i < titles.length; i++) {
			items.get(i).put(VALUE_KEY, "");
		}
		getAdapter().notifyDataSetChanged();
	}

	/**
	 * Restores the radio choices from a saved filter, where -1 means unset and leaves a layout
	 * with no preset choice. For example, with type 1 a trade status of 2 preselects
	 * against_price, 0 preselects fixed_price, and any other value passes a null choice.
	 */
	public void bindInfo(ClassifyInfo info) {
		classifyInfo = (ChopClassifyInfo) info;
		if(type == 1) {
			if (classifyInfo != null) {
				if (classifyInfo.getTradeStatus() == -1) {
					layouts[0].setItems(activity.getResources().getStringArray(
							R.array.price_style));
				} else {
					String price = null;
					if (classifyInfo.getTradeStatus() == 0) {
						price = activity.getString(R.string.fixed_price);
					} else if (classifyInfo.getTradeStatus() == 2) {
						price = activity.getString(R.string.against_price);
					}
					layouts[0].setItems(activity.getResources().getStringArray(
							R.array.price_style), price);
				}

				if (classifyInfo.getLocation() == -1) {
					layouts[1].setItems(activity.getResources().getStringArray(
							R.array.area_style));
				} else {
					layouts[1].setItems(
							activity.getResources().getStringArray(
									R.array.area_style),
							activity.getString(R.string.local_area));
				}

				String type = null;
				// Accident takes precedence over scrapped when both are set, because only one car
				// style can be preselected.
				if (classifyInfo.getAccidentStatus() != -1) {
					type = activity.getString(R.string.accident_car);
				} else if (classifyInfo.getScrappedStatus() != -1) {
					type = activity.getString(R.string.scrapped_car);
				}
				if (!TextUtils.isEmpty(type)) {
					layouts[2].setItems(
							activity.getResources().getStringArray(
									R.array.car_style), type);
				} else {
					layouts[2].setItems(activity.getResources().getStringArray(
							R.array.car_style));
				}

				// Only the position-0 entry is read back, as brandCar; a saved series entry is not
				// restored.
				List<ClassifyItemInfo> infos = classifyInfo.getItemInfos();
				if (infos != null && infos.size() > 0) {
					for (ClassifyItemInfo info1 : infos) {
						if (info1.getPosition() == 0) {
							brandCar = new Car();
							brandCar.setId(info1.getId());
							brandCar.setName(info1.getName());
						}
					}
				}

			} else {
				layouts[0].setItems(activity.getResources().getStringArray(
						R.array.price_style));
				layouts[1].setItems(activity.getResources().getStringArray(
						R.array.area_style));
				layouts[2].setItems(activity.getResources().getStringArray(
						R.array.car_style));
			}
		} else if (type == 10) {
			if (classifyInfo != null) {
				if (classifyInfo.getAptitudeStatus() == -1) {
					layouts[0].setItems(activity.getResources().getStringArray(
							R.array.answer_style));
				} else {
					String price = null;
					if (classifyInfo.getAptitudeStatus() == 0) {
						price = activity.getString(R.string.meiyou);
					} else if (classifyInfo.getAptitudeStatus() == 1) {
						price = activity.getString(R.string.you);
					}
					layouts[0].setItems(activity.getResources().getStringArray(
							R.array.answer_style), price);
				}

				if (classifyInfo.getLocation() == -1) {
					layouts[1].setItems(activity.getResources().getStringArray(
							R.array.area_style));
				} else {
					layouts[1].setItems(
							activity.getResources().getStringArray(
									R.array.area_style),
							activity.getString(R.string.local_area));
				}

			} else {
				layouts[0].setItems(activity.getResources().getStringArray(
						R.array.answer_style));
				layouts[1].setItems(activity.getResources().getStringArray(
						R.array.area_style));
			}
		}

		// Leaves an object for the task to write into when no saved filter was given.
		if (classifyInfo == null) {
			classifyInfo = new ChopClassifyInfo();
		}
	}

	@Override
	public void startTask() {
		if (classifyInfo == null) {
			classifyInfo = new ChopClassifyInfo();
		}
		// A new task starts only when there is none or the last one is no longer alive, so
		// repeated taps do not run two at once.
		if (task == null || !task.isAlive()) {
			task = null;
			task = new ChopClassifyTask(activity);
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
	 * Position 0 opens the car type picker (request 41) for type 1 or the brand picker (request
	 * 11) otherwise. Any other position opens the model picker for brandCar (request 12), and does
	 * nothing until a brand is chosen.
	 */
	public void openSelector(int position) {
		selectedIndex = position;
		if (position == 0) {
			if(type == 1) {
				ActivityIntents.startActivityWithType(activity,
					CarTypeActivity.class, 41,
					type);
			} else {
				ActivityIntents.startActivityDefaultType(activity,
						BrandActivity.class, 11);
			}
		} 
		else {
			if (brandCar != null) {
				Intent intent = new Intent(activity, BrandModelActivity.class);
				intent.putExtra("INTENT_TYPE_PAR", brandCar);
				intent.putExtra("INTENT_TYPE", 12);
				activity.startActivityForResult(intent,
						12);
			}
		}
	}

	/**
	 * Only positions 0 and 1 are handled, and the entity is cast to Car, so the pickers for both
	 * rows must return Car objects.
	 */
	public void applyResult(NamedEntity result) {
		if (result != null) {
			if (selectedIndex == 0) {
				// brandCar is replaced even when the cell is left alone, so picking the same brand
				// name again keeps the current series.
				brandCar = (Car) result;
				// Changing the brand clears the series cell and the seriesCar field, since the old
				// series belongs to the previous brand.
				if (!TextUtils.isEmpty(result.getName()) && !items.get(0).get(VALUE_KEY).equals(brandCar.getName())) {
					items.get(0).put(VALUE_KEY, brandCar.getName());
					seriesCar = null;
					if(items.size()>1)
					items.get(1).put(VALUE_KEY, "");
					getAdapter().notifyDataSetChanged();
				}
			}
			else if (selectedIndex == 1) {
				// An empty series name still replaces seriesCar but leaves the row text unchanged.
				seriesCar = (Car) result;
				 if(seriesCar != null && !TextUtils.isEmpty(seriesCar.getName())){
					 items.get(1).put(VALUE_KEY, seriesCar.getName());
					 getAdapter().notifyDataSetChanged();
				 }
			}
		}
	}

	/**
	 * Builds the result off the UI thread; an exception, or a type other than 1 or 10, yields
	 * null, which is still sent back.
	 */
	private class ChopClassifyTask extends
			ActivityAsyncTask<Void, Void, ChopClassifyInfo> {

		public ChopClassifyTask(Activity activity) {
			super(activity);
		}

		@Override
		protected ChopClassifyInfo doInBackground(Void... params) {
			try {
				if (type == 1) {
					return buildTradeInfo();
				} else if (type == 10) {
					return buildAptitudeInfo();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Hands the built filter back under INTENT_TYPE_PAR with RESULT_OK and closes the screen,
		 * even when the result is null.
		 */
		@Override
		protected void onPostExecute(ChopClassifyInfo result) {
			super.onPostExecute(result);
			Intent intent = new Intent();
			intent.putExtra("INTENT_TYPE_PAR", result);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}

		/**
		 * Maps the answer text to aptitude status 1 (you), 0 (meiyou), or -1 for empty or
		 * unmatched text. It then adds the brand at position 0 and the series at position 1.
		 */
		private ChopClassifyInfo buildAptitudeInfo() {
			String aptitude = layouts[0].getSelectText();
			if (!TextUtils.isEmpty(aptitude)) {
				if (activity.getString(R.string.you).equals(aptitude)) {
					classifyInfo.setAptitudeStatus(1);
				} else if (activity.getString(R.string.meiyou).equals(aptitude)) {
					classifyInfo.setAptitudeStatus(0);
				} else {
					classifyInfo.setAptitudeStatus(-1);
				}
			} else {
				classifyInfo.setAptitudeStatus(-1);
			}
			
			/*所在地区*/
			applyLocation(layouts[1].getSelectText());
			if (brandCar != null) {
				ClassifyItemInfo itemInfo = new ClassifyItemInfo();
				itemInfo.setPosition(0);
				itemInfo.setId(brandCar.getId());
				itemInfo.setName(brandCar.getName());
				getItemInfos().add(itemInfo);
			}

			if (seriesCar != null) {
				ClassifyItemInfo itemInfo = new ClassifyItemInfo();
				itemInfo.setPosition(1);
				itemInfo.setId(seriesCar.getId());
				itemInfo.setName(seriesCar.getName());
				getItemInfos().add(itemInfo);
			}

			classifyInfo.setItemInfos(getItemInfos());
			return classifyInfo;
		}
		
		/**
		 * Unlike aptitude, non-empty price text that matches neither label keeps the previous
		 * trade status; empty text resets it to -1.
		 */
		private ChopClassifyInfo buildTradeInfo() {
			String price = layouts[0].getSelectText();
			if (!TextUtils.isEmpty(price)) {
				if (activity.getString(R.string.fixed_price).equals(price)) {
					classifyInfo.setTradeStatus(0);
				} else if (activity.getString(R.string.against_price).equals(
						price)) {
					classifyInfo.setTradeStatus(2);
				}
			} else {
				classifyInfo.setTradeStatus(-1);
			}
			/*所在地区*/
			applyLocation(layouts[1].getSelectText());
			/*是否事故车*/
			String type = layouts[2].getSelectText();
			// Exactly one of accident and scrapped is set to 1. Empty text clears both, and
			// unmatched text keeps both as they were.
			if (!TextUtils.isEmpty(type)) {
				if (activity.getString(R.string.scrapped_car).equals(type)) {
					classifyInfo.setAccidentStatus(SCRAPPED_NO);
					classifyInfo.setScrappedStatus(SCRAPPED_YES);
				} else if (activity.getString(R.string.accident_car).equals(
						type)) {
					classifyInfo.setScrappedStatus(SCRAPPED_NO);
					classifyInfo.setAccidentStatus(SCRAPPED_YES);
				}
			} else {
				classifyInfo.setAccidentStatus(SCRAPPED_NO);
				classifyInfo.setScrappedStatus(SCRAPPED_NO);
			}

			// Only the brand is written for type 1; seriesCar is not added.
			if (brandCar != null) {
				ClassifyItemInfo itemInfo = new ClassifyItemInfo();
				itemInfo.setPosition(0);
				itemInfo.setId(brandCar.getId());
				itemInfo.setName(brandCar.getName());
				getItemInfos().add(itemInfo);
			}

			classifyInfo.setItemInfos(getItemInfos());
			return classifyInfo;
		}
		
		/**
		 * Local area stores the current region's city id, other non-empty text keeps the old
		 * location, and empty text stores -1. A city that is not a number throws
		 * NumberFormatException, which doInBackground turns into a null result.
		 */
		private void applyLocation(String location) {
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
				}
			} else {
				classifyInfo.setLocation(-1);
			}
		}

	}

}
