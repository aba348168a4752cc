/*
 * Shows a city list with a letter index and a search header, and returns the user's pick to the
 * caller. SearchSender loads or filters cities through the dispatcher, SearchController fills
 * cityAdapter, and onStoreChanged reacts to its city-update event by refreshing the pull-refresh
 * view and showing the letter bar. Picking a city either finishes at once with that Area or, when
 * the caller set INTENT_TYPE_BOOLEAN, loads its child areas in CountyLoadTask and swaps the list
 * to searchAdapter so a county can be chosen. Back then swaps the city list in again.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Area;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.ui.Adapter.AreaAdapter;
import com.garnevex.chop.ui.Adapter.CityListAdapter;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.garnevex.chop.ui.widget.letterbarview.LetterBarAdapter;
import com.garnevex.chop.ui.widget.letterbarview.LetterBarView;
import com.garnevex.chop.ui.widget.xlistview.QLXListView;

import app.area.AreaDao;
import app.bid.SearchSender;
import app.bid2.BasePresenter;
import app.bid2.SearchController;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import ui.refresh.PullRefreshHelper;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseFluxActivity implements View.OnClickListener
{

	private TopTitleView topTitle;
	private LetterBarView letterBar;
	private QLXListView listView;
	private CityListAdapter cityAdapter;

	private RefreshController refreshController;

	private SearchSender dataLoader;
	private SearchController cityPresenter;

	private View searchHeader;
	private AreaAdapter searchAdapter;
	private List<Area> areas;

	/**
	 * Set from the INTENT_TYPE_BOOLEAN extra. When true, a city tap leads to a county list, and
	 * areas and searchAdapter are created for that path only.
	 */
	private boolean needResult = false;

	/**
	 * True while the county list is shown, so onBackPressed returns to the city list instead of
	 * closing.
	 */
	private boolean searching = false;

	/**
	 * Gathers province, city and county codes and names across selectArea, CountyLoadTask and
	 * areaClickListener, and is sent back whole as INTENT_TYPE_PAR in county mode.
	 */
	private Region region = new Region();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_city);

		dataLoader = new SearchSender(dispatcher);

		initViews();

		needResult = getIntent().getBooleanExtra("INTENT_TYPE_BOOLEAN", false);
		if (needResult)
		{
			areas = new ArrayList<Area>();
			searchAdapter = new AreaAdapter(activity);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on each start, so coming back to the screen reloads the city list.
		dataLoader.refresh();
	}

	private void initViews()
	{
		letterBar = (LetterBarView) findView(R.id.letter_bar);
		// Stays hidden until the first city-update event, so the index does not show over an empty
		// list.
		letterBar.setVisibility(View.GONE);
		topTitle = (TopTitleView) findView(R.id.rl_title);
		listView = (QLXListView) findView(R.id.listview);
		topTitle.setTopTitleViewClickListener(this);

		cityAdapter = new CityListAdapter(this);

		initLetterBar();
		initRefresh();

		// Inflated with a null parent and kept in a field, because setSearchMode removes and
		// re-adds this same header.
		searchHeader = LayoutInflater.from(this).inflate(R.layout.header_search, null);
		EditText et_search = (EditText) searchHeader.findViewById(R.id.et_search);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit, including clearing the field, sends the full text to SearchSender,
				// which leads to a new city update.
				dataLoader.search(s.toString());
			}
		});
		listView.addHeaderView(searchHeader);
		listView.setPullLoadEnable(false);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(letterClickListener);

		cityPresenter = new SearchController(this, cityAdapter);
	}

	@Override
	public BasePresenter getStore()
	{
		return cityPresenter;
	}

	@Override
	public void onStoreChanged(Object event)
	{
		// Null and events of any other class are ignored.
		if (event == null || !(event instanceof BasePresenter.Event))
		{
			return;
		}
		BasePresenter.Event e = (BasePresenter.Event) event;
		if ("TYPE_CITY_UPDATE".equals(e.getType()))
		{
			refreshController.refresh();
			letterBar.setVisibility(View.VISIBLE);
		}
	}

	private AdapterView.OnItemClickListener areaClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// areas is null unless needResult was set, so outside county mode this listener does
			// nothing.
			if (areas == null)
			{
				return;
			}
			// Uses position directly as an index into areas; the header is removed before this
			// listener is set, so the rows start at 0.
			Area area = areas.get(position);
			if (area == null)
			{
				return;
			}
			String cityName = AreaDao.getNameByCode(activity, area.getPid());
			region.setCounty(area.getCode());
			region.setCountyName(area.getName());
			// Keeps the city name set in selectArea when the parent code has no name.
			if (cityName != null)
			{
				region.setCityName(cityName);
			}
			Intent data = new Intent();
			data.putExtra("INTENT_TYPE_PAR", region);
			ActivityIntents.finishWithResult(activity, data, true);
		}
	};

	private LetterBarAdapter.OnItemClickListener<Area> letterClickListener =
			new LetterBarAdapter.OnItemClickListener<Area>()
			{
				@Override
				public void onItemClick(Area area)
				{
					CityActivity.this.selectArea(area);
				}
			};

	private void setSearchMode(boolean search)
	{
		// Called with true for the city list and false for the county list; the letter bar and
		// search header belong only to the city list.
		letterBar.setVisibility(search ? View.VISIBLE : View.GONE);
		if (search)
		{
			listView.addHeaderView(searchHeader);
			listView.setOnItemClickListener(letterClickListener);
		}
		else
		{
			listView.removeHeaderView(searchHeader);
			listView.setOnItemClickListener(areaClickListener);
		}
		searchHeader.setVisibility(search ? View.VISIBLE : View.GONE);

		// Stored inverted: false (county list) sets searching to true, so back leads from counties
		// to cities.
		searching = !search;
	}

	private void initRefresh()
	{
		refreshController = new RefreshController(this);
		refreshController.attachView(findView(R.id.layout_refresh));
	}

	private void initLetterBar()
	{
		letterBar.setOnLetterSelectListener(new LetterBarView.OnLetterSelectListener()
		{

			@Override
			public void onLetterSelect(String letter)
			{
				// "#" jumps to the top, which is the search header row. Other letters go to the
				// first city with that letter, and -1 (no such city) leaves the list where it is.
				if (letter.equals("#"))
				{
					listView.setSelection(0);
				}
				else
				{
					int position = cityAdapter.getPositionForLetter(letter);
					if (position != -1)
						listView.setSelection(position);
				}
			}
		});
	}

	private class RefreshController extends PullRefreshHelper
	{

		public RefreshController(Context context)
		{
			super(context);
		}

		@Override
		public void reload()
		{
			dataLoader.refresh();
		}

		@Override
		public boolean isEmpty()
		{
			// The empty state depends on the city adapter only, even while the county adapter is
			// shown.
			return cityAdapter.getCount() == 0;
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btn_left)
		{
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed()
	{
		if (searching)
		{
			// The city adapter is restored before setSearchMode(true), which re-adds the header
			// and sets searching back to false.
			listView.setAdapter(cityAdapter);
			setSearchMode(true);
		}
		else
		{
			super.onBackPressed();
			finish();
		}
	}

	public void selectArea(Area area)
	{
		if (area != null)
		{
			// An Area without a code is looked up by name in AreaDao; if nothing matches, the tap
			// is ignored.
			if (TextUtils.isEmpty(area.getCode()))
			{
				area = AreaDao.getAreaByName(activity, area.getName());
				if (area == null)
				{
					return;
				}
			}
			region.setCity(area.getCode());
			region.setCityName(area.getName());
			// Province comes from the city's parent code. In county mode CountyLoadTask sets it
			// again from the area it looks up by this city's code.
			region.setProvince(area.getPid());
			if (needResult)
			{
				CountyLoadTask task = new CountyLoadTask(activity, area);
				task.execute(new Void[0]);
			}
			else
			{
				Intent data = new Intent();
				// Without needResult the Area itself is returned, not region.
				data.putExtra("INTENT_TYPE_PAR", area);
				setResult(RESULT_OK, data);
				finish();
			}
		}

	}

	private class CountyLoadTask extends RecyclableAsyncTask
	{
		Area area;

		public CountyLoadTask(Activity activity, Area area)
		{
			super(activity);
			this.area = area;
		}

		@Override
		protected void onProgressUpdate(Object... progress)
		{
			super.onProgressUpdate(progress);
		}

		protected List<Area> loadAreas(Void... voids)
		{
			// "1" is the parent code used when no area is given; otherwise the children of the
			// tapped city are fetched.
			String sub = "1";
			if (area != null)
			{
				sub = area.getCode();
			}
			List<Area> areas = null;
			try
			{
				Area prov = AreaDao.getAreaByCode(activity, sub);
				if (prov != null)
				{
					region.setProvince(prov.getPid());
				}
				areas = AreaDao.getChildAreas(activity, sub);
			}
			catch (Exception ex)
			{
				// A failed lookup leaves areas null, so onAreasLoaded keeps the city list in
				// place.
				ex.printStackTrace();
			}
			return areas;
		}

		protected void onAreasLoaded(List<Area> areas)
		{
			super.onPostExecute(areas);
			if (areas != null)
			{
				// Refills the shared list in place, so areaClickListener indexes the same entries
				// the adapter shows.
				CityActivity.this.areas.clear();
				CityActivity.this.areas.addAll(areas);
				searchAdapter.setAreas(CityActivity.this.areas);

				// The adapter is swapped before setSearchMode(false) drops the header and switches
				// the click listener to areaClickListener.
				listView.setAdapter(searchAdapter);
				setSearchMode(false);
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
}
