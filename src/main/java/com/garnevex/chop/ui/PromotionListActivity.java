/*
 * Lists the promotions for a key and type passed in the intent, and opens PromotionDetailActivity
 * for the one tapped. onCreate closes with a toast when the type extra is missing. Otherwise
 * setupViews connects a ListRefreshHelper to a PromotionListAdapter, with 5dp gaps between the
 * rows. The helper's onLoad calls loadData, which fetches one page through
 * ActivityApi.fetchActivities. loadData then replaces the adapter rows on a refresh or appends
 * them for a later page.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.widget.TopTitleView;

import api.ActivityApi;
import common.ImageLoader;
import common.StringUtils;
import hj.d_2;
import hj.j_2;
import hj.k_2;
import net.ApiResponse;
import refresh.RefreshController;
import util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * Holds the handle from the last loadData call; it is checked with b() and may get j_() before
	 * it is replaced.
	 */
	private k_2 subscription;

	private ListRefreshHelper refresher;

	private BaseListAdapter adapter;

	private String activityKey;

	private int promotionType;

	/**
	 * The key and the type go under two fixed extra names that onCreate reads back.
	 */
	public static void start(Context context, String activityKey, int promotionType)
	{
		context.startActivity(new Intent(context, PromotionListActivity.class).putExtra("zcjpm", activityKey).putExtra("activity:zcjpm",
				promotionType));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_header_refresh);
		activityKey = getIntent().getStringExtra("zcjpm");
		// -1 is the default when the type extra is absent, and it is treated as an invalid launch;
		// the activity key is not checked and may be null.
		promotionType = getIntent().getIntExtra("activity:zcjpm", -1);
		if (promotionType == -1)
		{
			DisplayUtils.showToast(this, getString(R.string.wrong_activities));
			finish();
		}
		else
		{
			setupViews();
		}
	}

	private void setupViews()
	{
		TopTitleView titleView = new TopTitleView(this);
		titleView.setTitle(getString(R.string.promotion_activities));
		titleView.setTopTitleViewClickListener(this);
		LinearLayout mainLayout = (LinearLayout) findView(R.id.ll_main);
		mainLayout.addView(titleView);
		View refreshLayout = findViewById(R.id.layout_refresh);
		refresher = new ListRefreshHelper(this, true);
		adapter = new PromotionListAdapter(new ArrayList<ActivitiesListInfo>());
		refresher.setRefreshView(refreshLayout);
		refresher.setHeaderEnabled(false);
		// A color of 0 is fully transparent, so the divider is just 5dp of empty space between the
		// rows.
		refresher.getListView().setDivider(new ColorDrawable(0));
		refresher.getListView().setDividerHeight(DisplayUtils.dpToPx(this, 5));
		refresher.setAdapter(adapter);
		refresher.setPagingEnabled(true);
		refresher.setItemClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// No header view is added on this screen, so the position maps straight onto an adapter
		// item, which is an ActivitiesListInfo and so Parcelable.
		PromotionDetailActivity.start(this, (Parcelable) adapter.getItem(position));
	}

	class ListRefreshHelper extends RefreshController
	{

		public ListRefreshHelper(Activity context, boolean canLoadMore)
		{
			super(context, canLoadMore);
		}

		@Override
		protected boolean onLoad(RefreshCallback callback)
		{
			// Skips a new request while one is running but still reports the load as handled.
			if (!isLoading())
			{
				loadData(callback);
			}
			return true;
		}

		@Override
		protected boolean isEmpty()
		{
			// Unlike the detail screen, emptiness here depends only on the adapter rows.
			return adapter.getCount() == 0;
		}

	}

	class PromotionListAdapter extends BaseListAdapter
	{

		private LinearLayout.LayoutParams itemLayoutParams;

		public PromotionListAdapter(List<?> list)
		{
			super(list);
			int width = DisplayUtils.getScreenWidth(PromotionListActivity.this);
			// The image height is 20/33 of the screen width using integer division; e.g. a 1080px
			// screen gives 21600 / 33 = 654px, and every row shares these params.
			itemLayoutParams = new LinearLayout.LayoutParams(width, width * 20 / 33);
		}

		/**
		 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			ImageView image;
			TextView title;
			TextView date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// New rows are inflated once and get the shared image size; recycled rows reuse their
			// holder and only rebind the data.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = View.inflate(PromotionListActivity.this, R.layout.item_activities_list, null);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_activity);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.image.setLayoutParams(itemLayoutParams);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			ActivitiesListInfo listInfo = (ActivitiesListInfo) getItem(position);
			ImageLoader.display(parent.getContext(), holder.image, listInfo.getActListsImage());
			holder.title.setText(listInfo.getTitle());
			// Shows the start and end dates, each formatted by StringUtils and joined by a fixed
			// separator character.
			holder.date.setText(StringUtils.formatDate(listInfo.getDate_start()) + "至" + StringUtils.formatDate(listInfo.getDate_end()));
			return convertView;
		}
	}

	private void loadData(final RefreshController.RefreshCallback callback)
	{
		// The previous handle gets j_() only when b() returns true for it.
		if (subscription != null && subscription.b())
		{
			subscription.j_();
		}
		subscription = d_2.a(new d_2.a_2<ApiResponse>()
		{
			@Override
			public void a(j_2<? super ApiResponse> subscriber)
			{
				// Requests the callback's page and page size for the stored key and type.
				subscriber.a_(ActivityApi.fetchActivities(PromotionListActivity.this, activityKey, promotionType, callback.getPage(), callback.getPageSize()));
			}
		}).d(hy.c_2.e()).a(hm.a_2.a()).g(new ho.c_2<ApiResponse>()
		{
			@Override
			public void a(ApiResponse result)
			{
				// A null or failed response shows a network error and leaves the rows and the
				// paging state as they were.
				if (result == null || !result.isSuccess())
				{
					refresher.showMessage(getString(R.string.network_error));
					return;
				}
				List<?> data = (List<?>) result.getData();
				// An empty page shows a no-data message, and no end marker is shown here.
				if (data == null || data.size() <= 0)
				{
					refresher.showMessage(getString(R.string.none_data));
				}
				else
				{
					// A refresh or a null callback replaces the rows; any other load appends the
					// page.
					if (callback == null || callback.isRefresh())
					{
						adapter.setData(data);
					}
					else
					{
						adapter.addData(data);
					}
					refresher.onLoadSuccess(data.size(), false, System.currentTimeMillis());
				}
				// Paging stays on only while the helper reports more data and the page is not the
				// last one.
				refresher.setHasMore(refresher.hasMore() && !refresher.isLastPage());
			}
		});
	}

}
