/*
 * Lets the user pick a logistics company and returns the chosen ExpressListBean to the caller
 * under "RESULT_CONTENT". On start, the screen first asks the server for the express list version.
 * It then loads the cached list, and fetches the list from the network when the cached result is
 * null, empty or of another version. The chain runs loadVersion, then loadCompanies(true), then
 * loadCompanies(false) if needed. Each step runs its request on an io thread and handles the
 * result on the main thread, and the final list goes to the inner adapter.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ExpressListBean;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.OrderApi;
import app.util.ActivityIntents;
import app.util2.ToastUtil;

import http2.RequestResult;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsCompanyActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private ListView listView;
	private RelativeLayout loadingLayout;
	private List<ExpressListBean> companies;
	private ExpressAdapter adapter;

	/**
	 * Holds -1 until the server answers. Companies load only after it has been set, so the cache
	 * is always checked against the server's value.
	 */
	private int version = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logistics_company);
		initViews();
		setupAdapter();
	}

	private void setupAdapter() {
		adapter = new ExpressAdapter(this);
		listView.setAdapter(adapter);
		// Loading starts only once the adapter is attached, so the results have somewhere to go.
		loadVersion();
	}

	private void initViews() {
		TopTitleView topview = (TopTitleView) findViewById(R.id.title);
		topview.setTopTitleViewClickListener(this);
		listView = (ListView) findViewById(R.id.lv_logistics_company);
		listView.setOnItemClickListener(this);

		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loading);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_left) {
			finish();
		}
	}

	private void loadVersion() {
		Observable.create(new Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				subscriber.onNext(OrderApi.getExpressVersion(LogisticsCompanyActivity.this));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
			@Override
			public void call(RequestResult result) {
				// A null result shows a network error toast. An unsuccessful result or a JSON
				// error loads no list and leaves the loading overlay up. optInt yields 0 when
				// "version" is absent.
				if (result != null) {
					if (result.isSuccess()) {
						try {
							JSONObject data = new JSONObject(result.getData().toString());
							version = data.optInt("version");
							loadCompanies(true);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					ToastUtil.showMessage(LogisticsCompanyActivity.this, R.string.network_error);
				}
			}
		});
	}

	/**
	 * When fromLocal is true the list is read from the cache, and when it is false it is fetched
	 * from the network. The network call is never followed by another load.
	 */
	private void loadCompanies(final boolean fromLocal) {
		Observable.create(new Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				if (fromLocal) {
					subscriber.onNext(OrderApi.getCachedExpressList(LogisticsCompanyActivity.this));
				} else {
					subscriber.onNext(OrderApi.fetchExpressList(LogisticsCompanyActivity.this));
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
			@Override
			public void call(RequestResult result) {
				if (result != null) {
					if (result.isSuccess()) {
						// An empty cached list is treated like a stale one; an empty network list is shown as is.
						companies = (List<ExpressListBean>) result.getData();
						// a cached list whose version differs from the server's is reloaded from the network
						if (fromLocal && (companies.isEmpty() || companies.get(0).getVersion() != version)) {
							// For example, with server version 5, a cached list whose first item
							// has version 4 is fetched again from the network. Only the first
							// item's version is compared.
							loadCompanies(false);
						} else {
							loadingLayout.setVisibility(View.GONE);
							adapter.addCompanies(companies);
						}
					}
				} else {
					// A null cached result falls back to the network. A null network result shows
					// a toast and leaves the overlay visible.
					if (fromLocal) {
						loadCompanies(false);
					} else {
						ToastUtil.showMessage(LogisticsCompanyActivity.this, R.string.network_error);
					}
				}
			}
		});
	}

	/**
	 * Keeps its own list, which addCompanies appends to, and uses the row position as the item id.
	 */
	private class ExpressAdapter extends BaseAdapter {
		private Activity activity;
		private List<ExpressListBean> items = new ArrayList<ExpressListBean>();

		public ExpressAdapter(Activity activity) {
			this.activity = activity;
		}

		public void addCompanies(List<ExpressListBean> companies) {
			this.items.addAll(companies);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when Android passes one in, and the name is set again on every call
			// so a reused row shows the right company.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.lv_logistics_company_item, parent, false);
			}
			TextView companyText = (TextView) convertView.findViewById(R.id.tv_company);
			companyText.setText(items.get(position).getName());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bean goes back as a parcelable. DeliverGoodsActivity reads it under request code 29
		// and takes both its name and its code.
		ExpressListBean item = (ExpressListBean) adapter.getItem(position);
		Intent intent = new Intent();
		intent.putExtra("RESULT_CONTENT", item);
		ActivityIntents.finishWithResult(this,intent, true);
	}
}
