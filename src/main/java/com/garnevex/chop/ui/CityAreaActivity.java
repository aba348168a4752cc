/*
 * Walks the user from province to city to county in one list and returns the three chosen Area
 * objects. The area database is copied on a pool thread while AreaLoadTask waits on a latch, then
 * loads the children of the tapped area. Each result fills the list for the next page, and only
 * then does pageIndex move forward. Back steps one page up using the cached lists without
 * reloading, and the lists, picks and page survive recreation through the saved-instance bundle.
 */
package com.garnevex.chop.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.area.AreaDao;
import app.thread.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class CityAreaActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	public static final String EXTRA_PROVINCE_NAME_KEY = "extra_province";
	public static final String EXTRA_CITY_NAME_KEY = "extra_city";
	public static final String EXTRA_AREA_NAME_KEY = "extra_area";

	private static final int PAGE_PROVINCE = 0;
	private static final int PAGE_CITY = 1;
	private static final int PAGE_AREA = 2;

	private TopTitleView topTitle;
	private ListView listView;

	private AreaAdapter areaAdapter;

	/**
	 * The province and city picked so far; back clears them as it moves up a page.
	 */
	private Area province, city;

	/**
	 * One cached list per page, filled by AreaLoadTask and reused when stepping back.
	 */
	private List<Area> provinceList = new ArrayList<Area>();
	private List<Area> cityList = new ArrayList<Area>();
	private List<Area> areaList = new ArrayList<Area>();

	/**
	 * Holds PAGE_PROVINCE, PAGE_CITY or PAGE_AREA; the tap, back and load handlers all branch on
	 * it.
	 */
	private int pageIndex = PAGE_PROVINCE;

	/**
	 * Count of one, released once when the copy ends.
	 */
	private final CountDownLatch databaseReady = new CountDownLatch(1);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list);

		// The database copy runs on a pool thread. Load tasks wait for it to finish.
		ThreadPools.getExecutor().execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AreaDao.copyDatabaseIfNeeded(CityAreaActivity.this);
				}
				finally
				{
					// Released in finally so that waiting loaders are not blocked forever if the
					// copy throws.
					databaseReady.countDown();
				}
			}
		});

		if (savedInstanceState != null)
		{
			pageIndex = savedInstanceState.getInt("state_pageIndex");
			province = savedInstanceState.getParcelable("state_data");
			city = savedInstanceState.getParcelable("state_data1");

			// Empty lists are never saved, so a missing key leaves the list empty, as it started.
			List<Parcelable> parcelables = savedInstanceState.getParcelableArrayList("state_listdata");
			if (parcelables != null && !parcelables.isEmpty())
			{
				provinceList.addAll((List) parcelables);
			}
			parcelables = savedInstanceState.getParcelableArrayList("state_listdata1");
			if (parcelables != null && !parcelables.isEmpty())
			{
				cityList.addAll((List) parcelables);
			}
			parcelables = savedInstanceState.getParcelableArrayList("state_listdata2");
			if (parcelables != null && !parcelables.isEmpty())
			{
				areaList.addAll((List) parcelables);
			}

		}

		initViews();

		// A fresh start loads provinces. A restored instance relies on the saved lists, unless the
		// province list was never loaded.
		if (savedInstanceState == null || (pageIndex == PAGE_PROVINCE && provinceList.isEmpty()))
		{
			AreaLoadTask task = new AreaLoadTask(null, pageIndex);
			task.execute(new Void[0]);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("state_pageIndex", pageIndex);
		if (province != null)
		{
			outState.putParcelable("state_data", province);
		}
		if (city != null)
		{
			outState.putParcelable("state_data1", city);
		}
		// Only non-empty lists are saved, matching the restore checks in onCreate.
		if (!provinceList.isEmpty())
		{
			outState.putParcelableArrayList("state_listdata", (ArrayList) provinceList);
		}
		if (!cityList.isEmpty())
		{
			outState.putParcelableArrayList("state_listdata1", (ArrayList) cityList);
		}
		if (!areaList.isEmpty())
		{
			outState.putParcelableArrayList("state_listdata2", (ArrayList) areaList);

		}
	}

	private void initViews()
	{
		topTitle = (TopTitleView) findView(R.id.rl_title);
		topTitle.setTitle(R.string.city);

		listView = (ListView) findView(R.id.listview);
		topTitle.setTopTitleViewClickListener(this);

		areaAdapter = new AreaAdapter();
		// Binds the list of the current page, so a restored activity reopens on the page it left.
		if (pageIndex == PAGE_PROVINCE)
		{
			areaAdapter.setData(provinceList);
		}
		else if (pageIndex == PAGE_CITY)
		{
			areaAdapter.setData(cityList);
		}
		else if (pageIndex == PAGE_AREA)
		{
			areaAdapter.setData(areaList);
		}

		listView.setAdapter(areaAdapter);

		listView.setOnItemClickListener(this);

	}

	private void returnResult(Area area)
	{
		Intent data = new Intent();
		// Province and city come from the earlier taps; area is the county tapped on the last
		// page.
		data.putExtra(EXTRA_PROVINCE_NAME_KEY, province);
		data.putExtra(EXTRA_CITY_NAME_KEY, city);
		data.putExtra(EXTRA_AREA_NAME_KEY, area);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn_left)
		{
			if (pageIndex == PAGE_PROVINCE)
			{
				finish();
			}
			else if (pageIndex == PAGE_CITY)
			{
				// Back from the city page clears both picks, since a new province must be chosen.
				city = province = null;
				pageIndex--;
				// The cached list is shown again without a reload.
				areaAdapter.setData(provinceList);
			}
			else if (pageIndex == PAGE_AREA)
			{
				city = null;
				pageIndex--;
				areaAdapter.setData(cityList);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Reads through the list view, so the item is the one the adapter shows at that row.
		Area area = (Area) adapterView.getItemAtPosition(position);
		if (pageIndex == PAGE_PROVINCE)
		{
			province = area;
			// pageIndex stays on the province page until this load returns, so another tap in the
			// meantime starts another load.
			AreaLoadTask task = new AreaLoadTask(province, PAGE_CITY);
			task.execute(new Void[0]);
		}
		else if (pageIndex == PAGE_CITY)
		{
			city = area;
			AreaLoadTask task = new AreaLoadTask(city, PAGE_AREA);
			task.execute(new Void[0]);
		}
		else if (pageIndex == PAGE_AREA)
		{
			returnResult(area);
		}
	}

	private class AreaLoadTask extends AsyncTask
	{

		Area area;
		/**
		 * The page this load fills; it is copied to the activity only when the load succeeds.
		 */
		private int pageIndex;

		public AreaLoadTask(Area area, int pageIndex)
		{
			this.area = area;
			this.pageIndex = pageIndex;
		}

		@Override
		protected void onProgressUpdate(Object... progress)
		{
			super.onProgressUpdate(progress);
		}

		protected List<Area> loadAreas(Void... voids)
		{
			try
			{
				// Blocks the worker thread until the database copy started in onCreate has
				// finished.
				databaseReady.await();
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag and returns null, which leaves the page and lists
				// unchanged.
				Thread.currentThread().interrupt();
				return null;
			}
			// "0" is the top-level parent code, so a null area loads provinces. Example: tapping a
			// province with code C loads the children of C into cityList and sets the page to
			// PAGE_CITY.
			String sub = "0";
			if (area != null)
			{
				sub = area.getCode();
			}
			List<Area> areas = AreaDao.getChildAreas(CityAreaActivity.this, sub);
			return areas;
		}

		protected void onAreasLoaded(List<Area> areas)
		{
			super.onPostExecute(areas);
			// A null result keeps the current page and list.
			if (areas != null)
			{
				CityAreaActivity.this.pageIndex = pageIndex;
				if (CityAreaActivity.this.pageIndex == PAGE_PROVINCE)
				{
					CityAreaActivity.this.provinceList.clear();
					CityAreaActivity.this.provinceList.addAll(areas);
					areaAdapter.setData(CityAreaActivity.this.provinceList);
				}
				else if (CityAreaActivity.this.pageIndex == PAGE_CITY)
				{
					CityAreaActivity.this.cityList.clear();
					CityAreaActivity.this.cityList.addAll(areas);
					areaAdapter.setData(CityAreaActivity.this.cityList);
				}
				else if (CityAreaActivity.this.pageIndex == PAGE_AREA)
				{
					CityAreaActivity.this.areaList.clear();
					CityAreaActivity.this.areaList.addAll(areas);
					areaAdapter.setData(CityAreaActivity.this.areaList);
				}
			}

		}

		@Override
		protected Object doInBackground(Object[] args)
		{
			return loadAreas((Void[]) args);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onAreasLoaded((List<Area>) result);
		}

	}

	private class AreaAdapter extends BaseAdapter
	{

		private List<Area> areas;

		@Override
		public int getCount()
		{
			// Returns 0 until setData is first called.
			return areas != null ? areas.size() : 0;
		}

		@Override
		public Object getItem(int pos)
		{
			return areas == null ? null : areas.get(pos);
		}

		public void setData(List<Area> data)
		{
			this.areas = data;
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int pos)
		{
			// Item ids are simply positions.
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent)
		{
			if (view == null)
			{
				// Rows are reused; only the text is set again for each position.
				view = View.inflate(CityAreaActivity.this, R.layout.item_list_alpha_content, null);
			}
			Area area = areas.get(pos);
			TextView name = (TextView) view.findViewById(R.id.tv_content);
			name.setText(area.getName());
			return view;
		}
	}
}
