/*
 * Lets the user pick a recommended store for a region and returns it to the caller. The region
 * comes from the launch intent or, after recreation, from saved state; without one the activity
 * shows a toast and closes. Each onStart runs loadCompanies, which fetches recommended stores on
 * the io scheduler and handles the result on the main thread. A good result becomes maps of name
 * and store_id for CompanyAdapter; a bad one shows a failure message in the loading layout, which
 * can be tapped to retry. Tapping a row finishes the activity with that row's map as the result.
 */
package com.garnevex.chop.ui.home.chop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Region;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.ChopApi;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util2.ToastUtil;

import http2.RequestResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChopCompanyListActivity extends BaseActivity implements View.OnClickListener {

	private CompanyAdapter adapter;

	private Subscription loadSubscription;
	private RecyclerView recyclerView;
	private RelativeLayout loadingLayout;
	private TextView loadingText;

	private Region region;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation, saved state is used instead of the intent; onSaveInstanceState writes
		// the region under the key region.
		if (savedInstanceState == null) {
			region = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
		} else {
			region = savedInstanceState.getParcelable("region");
		}

		// The layout, the adapter and the view fields are set up only when a region exists.
		if (region == null) {
			ToastUtil.showToast(this, R.string.system_is_busy);
			finish();
		} else {
			setContentView(R.layout.activity_recommend_chop_company);
			adapter = new CompanyAdapter(this, new CompanyClickListener());
			initViews();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Loading in onStart refreshes the list each time the activity comes back into view,
		// pairing with the unsubscribe in onStop.
		loadCompanies();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (region != null) {
			outState.putParcelable("region", region);
		}
	}

	private void loadCompanies() {
		// The previous load is unsubscribed first, so only the latest request can update the
		// views, for example after repeated retry taps.
		if (loadSubscription != null) {
			loadSubscription.unsubscribe();
		}
		loadSubscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				// Runs on an io thread because of subscribeOn below; the region and the value 2
				// are passed as given.
				RequestResult result = ChopApi.getRecommendedStores(ChopCompanyListActivity.this,
					region, 2);
				subscriber.onNext(result);
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
			@Override
			public void call(RequestResult result) {
				// A null or unsuccessful result shows the failure text and also passes the result
				// to ApiClient.handleResult.
				if (result != null && result.isSuccess()) {
					parseCompanies(result);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
					loadingText.setText(R.string.common_loading_fail);
					ApiClient.handleResult(ChopCompanyListActivity.this, result);
				}
			}
		});
	}

	/**
	 * Expects the result data to be a JSONObject holding a data array. Each element becomes a map
	 * with store_id and name where present, and elements without a non-empty name are dropped. If
	 * the array has entries but none has a name, the loading layout is still hidden and the list
	 * is cleared. A JSONException stops parsing and leaves the list as it was.
	 */
	private void parseCompanies(RequestResult result) {
		JSONObject data = (JSONObject) result.getData();
		result.getExtra();
		try {
			JSONArray mData = data.getJSONArray("data");
			if (mData != null && mData.length() > 0) {
				loadingLayout.setVisibility(View.GONE);
				ArrayList<Map<String, String>> items = new ArrayList<>();
				for (int i = 0; i < mData.length(); i++) {
					Map<String, String> map = new HashMap<>();
					JSONObject mObject = mData.getJSONObject(i);
					if (mObject.has("store_id")) {
						map.put("store_id", mObject.getString("store_id"));
					}
					if (mObject.has("name")) {
						map.put("name", mObject.getString("name"));
					}
					if (!TextUtils.isEmpty(map.get("name"))) {
						items.add(map);
					}
				}
                adapter.setData(items);
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
				loadingText.setText(R.string.common_loading_empty);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initViews() {
		TopTitleView topTitleView = (TopTitleView) findViewById(R.id.top_title);
		topTitleView.setTopTitleViewClickListener(this);

		recyclerView = (RecyclerView) findViewById(R.id.rcv_company_list);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading);

		// The loading layout doubles as a retry button: onClick reloads when it is tapped.
		loadingLayout.setOnClickListener(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// Fast repeated taps are dropped before any action runs.
		if (AppUtils.isDoubleClick()) {
			return;
		}
		int viewId = v.getId();
		if (viewId == R.id.btn_left) {
			finish();
		} else if (viewId == R.id.rl_loading) {
			loadCompanies();
		}
	}

	@Override
	protected void onStop() {
		// Stops a pending load from delivering while the activity is not visible; onStart starts a
		// fresh one.
		super.onStop();
		if (loadSubscription != null) {
			loadSubscription.unsubscribe();
		}
	}

	/**
	 * Keeps its own list of the parsed maps; setData replaces the contents and redraws every row.
	 */
	class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder> {

		private Activity mContext;

		private ArrayList<Map<String, String>> items = new ArrayList<>();
		private CompanyClickListener clickListener;

		public CompanyAdapter(Activity context, CompanyClickListener clickListener) {
			this.mContext = context;
			this.clickListener = clickListener;
		}

		public void setData(ArrayList<Map<String, String>> items) {
		    this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View layout = LayoutInflater.from(mContext).inflate(R.layout.item_brand, parent, false);
			return new CompanyViewHolder(layout);
		}

		@Override
		public void onBindViewHolder(CompanyViewHolder holder, int position) {
			// Rows with an empty name keep whatever text the recycled view had; parseCompanies
			// already drops such items.
			if (!TextUtils.isEmpty(items.get(position).get("name"))) {
				holder.nameText.setText(items.get(position).get("name"));
			}
            // Each row carries its own map as its tag, which CompanyClickListener returns to the
            // caller.
            holder.rootView.setOnClickListener(clickListener);
            holder.rootView.setTag(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		class CompanyViewHolder extends RecyclerView.ViewHolder {
			View rootView;
			TextView nameText;

			/**
			 * The logo image of the shared item layout is hidden, so rows show only the name.
			 */
			public CompanyViewHolder(View itemView) {
				super(itemView);
				rootView = itemView;
				((ImageView) itemView.findViewById(R.id.iv_logo)).setVisibility(View.GONE);
				nameText = (TextView) itemView.findViewById(R.id.tv_content);
			}
		}
	}

	class CompanyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
			// The tag is the HashMap set in onBindViewHolder. It goes into the result intent as a
			// Serializable under RESULT_CONTENT.
			HashMap tag = (HashMap) v.getTag();
			if (tag != null) {
				Intent intent = new Intent();
				intent.putExtra("RESULT_CONTENT", tag);
				ActivityIntents.finishWithResult(ChopCompanyListActivity.this, intent, true);
			}
        }
    }
}
