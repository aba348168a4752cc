/*
 * Shows the paged items of one promotion that arrives as a Parcelable ActivitiesListInfo. start
 * puts the promotion into the intent, and onCreate reads it back or closes with a toast when it is
 * missing. setupViews builds a title bar and a DetailRefreshHelper that is bound to the adapter.
 * The helper's onLoad calls loadData, which fetches a page through ActivityApi.fetchActivityItems
 * and replaces or appends the adapter rows. After the first good response, loadData adds an
 * ImageView header with the promotion image, and onItemClick subtracts that header from the
 * position before opening WasteBidDetailsActivity.
 */
package com.garnevex.chop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.ui.Adapter.WasteListAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import api.ActivityApi;
import common.ImageLoader;
import constants.ApiConstants;
import hj.d_2;
import hj.j_2;
import hj.k_2;
import net.ApiResponse;
import refresh.RefreshController;
import util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{

	/**
	 * Holds the handle from the last loadData call; loadData calls j_() on it before replacing it.
	 */
	private k_2 subscription;

	private DetailRefreshHelper refresher;

	/**
	 * Set only for promotion type 3, as a WasteListAdapter of WasteDetails rows, and left null for
	 * any other type.
	 */
	private BaseListAdapter adapter;

	private ActivitiesListInfo activityInfo;

	/**
	 * Created on the first successful load and added as the list header; once it exists it shifts
	 * every list position by one.
	 */
	private ImageView headerImage;

	/**
	 * The parcelable must be an ActivitiesListInfo, because onCreate casts the extra stored under
	 * the same key.
	 */
	public static void start(Context context, Parcelable parcelable)
	{
		context.startActivity(new Intent(context, PromotionDetailActivity.class).putExtra("INTENT_TYPE_PAR", parcelable));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_header_refresh);
		activityInfo = (ActivitiesListInfo) getIntent().getParcelableExtra("INTENT_TYPE_PAR");
		// Without the promotion info there is nothing to title or load, so the screen closes right
		// after the toast.
		if (activityInfo == null)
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
        TextView textView = (TextView) titleView.findViewById(R.id.tv_title);
        // Caps the title at the screen width minus 100dp so a long title ends in an ellipsis on
        // one line; e.g. at 1080px wide and 3x density the cap is 1080 - 300 = 780px.
        textView.setMaxWidth(DisplayUtils.getScreenWidth(this)- DisplayUtils.dpToPx(this,100));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTitle(activityInfo.getTitle());
		titleView.setTopTitleViewClickListener(this);
		LinearLayout mainLayout = (LinearLayout) findView(R.id.ll_main);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(titleView);
		View refreshLayout = findViewById(R.id.layout_refresh);
		refresher = new DetailRefreshHelper(this, true);
		// Only type 3 gets an adapter, and its rows are read back as WasteDetails in onItemClick
		// and loadData.
		if (activityInfo.getType() == 3)
		{
			adapter = new WasteListAdapter(this, new ArrayList<WasteDetails>());
		}
		refresher.setRefreshView(refreshLayout);
		refresher.setHeaderEnabled(false);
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
		// the header image occupies the first list position once it has been added
		int headerCount = headerImage == null ? 0 : 1;
		if (position == 0 && headerImage != null) return;
		// With the header present, tapping position 3 reads adapter item 2; without it, position 3
		// reads item 3.
		WasteDetails details = (WasteDetails) adapter.getItem(position - headerCount);
		// Passes the product id, a true flag and the whole promotion info on to the bid details
		// screen.
		startActivity(new Intent().setClass(this, WasteBidDetailsActivity.class)
				.putExtra("INTENT_PRODUCT_ID", details.getId())
				.putExtra("INTENT_TYPE_BOOLEAN", true)
				.putExtra("INTENT_TYPE_PAR", activityInfo));
	}

	class DetailRefreshHelper extends RefreshController
	{

		public DetailRefreshHelper(Activity context, boolean canLoadMore)
		{
			super(context, canLoadMore);
		}

		@Override
		protected boolean onLoad(RefreshCallback callback)
		{
			// A second request is not started while one is running, yet the load is still reported
			// as handled by returning true.
			if (!isLoading())
			{
				loadData(callback);
			}
			return true;
		}

		@Override
		protected boolean isEmpty()
		{
			// The list counts as empty only while there are no adapter rows and no header; once
			// the header is added it is never reported empty.
			return (adapter == null || adapter.getCount() == 0) && headerImage == null;
		}

	}

	private void loadData(final RefreshController.RefreshCallback callback)
	{
		// Only the newest request's handle is kept; the previous one gets j_() first.
		if (subscription != null)
		{
			subscription.j_();
		}
		subscription = d_2
				.a(new d_2.a_2<ApiResponse>()
				{
					@Override
					public void a(j_2<? super ApiResponse> subscriber)
					{
						// Requests the callback's page and page size in the default order for this
						// promotion's key, passing the -1 and null arguments as they stand.
						subscriber.a_(ActivityApi.fetchActivityItems(PromotionDetailActivity.this, activityInfo.getActivity_key(), null, -1, -1, -1, -1, null, null,
								null, null, null, null, null, callback.getPage(), callback.getPageSize(), ApiConstants.DEFAULT_ORDER));
					}
				}).d(hy.c_2.e()).a(hm.a_2.a()).g(new ho.c_2<ApiResponse>()
				{
					@Override
					public void a(ApiResponse result)
					{
						// A null response, a failure flag or missing data are all reported as a
						// failed load, and nothing else changes.
						if (result == null || !result.isSuccess() || result.getData() == null)
						{
							refresher.onLoadFailed();
							return;
						}
						List<?> data = null;
						// Only type 3 data is read, as a WasteDetails list; for any other type
						// data stays null and the empty branch runs.
						if (activityInfo.getType() == 3)
						{
							data = (List<WasteDetails>) result.getData();
						}
						// An empty page shows the server's message, and on a refresh it also shows
						// the end marker.
						if (data == null || data.size() <= 0)
						{
							refresher.showMessage(result.getMessage());
							if (callback.isRefresh())
							{
								refresher.showEnd();
							}
						}
						else
						{
							// A refresh or a null callback replaces the rows; a later page is
							// appended to them.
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
						// Paging stays on only while the helper still reports more data and the
						// current page is not the last one.
						refresher.setHasMore(refresher.hasMore() && !refresher.isLastPage());

						// The header is added once, and only after a response has passed the
						// failure check, which is why isEmpty and onItemClick test it for null.
						if (headerImage == null)
						{
							headerImage = new ImageView(PromotionDetailActivity.this);
							headerImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
							headerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
							refresher.getListView().addHeaderView(headerImage);
						}
						// For status 2 the publication image is used, falling back to the activity
						// image when it is empty; every other status uses the activity image.
						ImageLoader.display(PromotionDetailActivity.this, headerImage,
								activityInfo.getStatus() == 2 ? TextUtils.isEmpty(activityInfo.getPublication_image()) ? activityInfo.getActivity_image() : activityInfo.getPublication_image()
										: activityInfo.getActivity_image());
					}
				});
	}

}
