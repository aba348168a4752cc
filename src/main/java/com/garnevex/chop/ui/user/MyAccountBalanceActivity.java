/*
 * Shows a store's balance history in a refreshable list. onCreate reads the store id, wraps the
 * refresh layout in a BalanceListController and starts a first refresh. The controller's fetchPage
 * calls loadBalance, which runs BalanceApi.getDetailedBalances on an I/O thread and handles the
 * result on the main thread. Parsed records replace the adapter's items on the first page and are
 * appended on later pages, and the controller is then told of success or failure. Only one request
 * subscription is kept; it is dropped in onStop or when a new load starts.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyBalanceDetail;
import com.garnevex.chop.ui.Adapter.BalanceDetailAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.api.BalanceApi;

import app.loadmore.ListPagedDelegate;

import http2.RequestResult;

import app.util2.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountBalanceActivity extends BaseActivity implements View.OnClickListener{
	private int storeId;
	private BalanceListController refreshHelper;
	private BalanceDetailAdapter balanceAdapter;
	private Subscription requestSubscription;


	public static void start(Context context, int storeId){
		Intent intent = new Intent(context, MyAccountBalanceActivity.class);
		// The store id falls back to 0 when the extra is missing.
		intent.putExtra("INTENT_STOREID", storeId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_header_refresh);
		storeId = getIntent().getIntExtra("INTENT_STOREID", 0);
		initViews();
	}

	@SuppressWarnings("deprecation")
	private void initViews(){

		// The title bar is built in code and added to ll_main, not found in the layout.
		TopTitleView title = new TopTitleView(this);
		title.setTitle(getString(R.string.balance_details));
		title.setTopTitleViewClickListener(this);
		((LinearLayout) findView(R.id.ll_main)).addView(title);


		View refreshlayout = findViewById(R.id.layout_refresh);
		refreshHelper = new BalanceListController(this, true);
		balanceAdapter = new BalanceDetailAdapter(this,new ArrayList<MyBalanceDetail>());

		refreshHelper.bindView(refreshlayout);
		// Pull-to-load starts off. loadBalance sets it again after each successful response.
		refreshHelper.setPullLoadEnabled(false);
		refreshHelper.setAdapter(balanceAdapter);
		refreshHelper.refresh(true);

	}

	@Override
	public void onClick(View v){
		if (v.getId() == R.id.btn_left){
			finish();
		}
	}


	@Override
	protected void onStop(){
		super.onStop();
		// Unsubscribing here drops any pending result so it is not delivered to a stopped screen.
		if (requestSubscription != null && !requestSubscription.isUnsubscribed()){
			requestSubscription.unsubscribe();
		}
	}

	private void loadBalance(final ListPagedDelegate.ListPageLoad load){
		// Cancels an earlier request so only the latest load's result reaches the adapter.
		if (requestSubscription != null && !requestSubscription.isUnsubscribed()){
			requestSubscription.unsubscribe();
		}
		requestSubscription = Observable.create(new Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				subscriber.onNext(BalanceApi.getDetailedBalances( MyAccountBalanceActivity.this,storeId, load.getPage(), load.getPageSize()));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RequestResult>() {
			@Override
			public void call(RequestResult result) {
				if (result != null&&result.isSuccess()) {
					try {
						// The result data is turned into a string and parsed as JSON. Its data
						// field is then read as a JSON array that Gson maps to MyBalanceDetail
						// objects.
						JSONObject jobj = new JSONObject(result.getData().toString());
						String data = jobj.optString("data");
						Gson gson = new Gson();
						List<MyBalanceDetail> balanceList = gson.fromJson(data, new TypeToken<ArrayList<MyBalanceDetail>>() {
						}.getType());
						// An empty or missing list is reported as no data, even on a later page.
						if (balanceList != null && balanceList.size() > 0) {
							if (load == null || load.isFirstPage()) {
								balanceAdapter.replaceItems(balanceList);
							} else {
								balanceAdapter.addItems(balanceList);
							}
							refreshHelper.onLoadSuccess(balanceList.size(), false, System.currentTimeMillis());
						} else {
							refreshHelper.onFailure(getString(R.string.none_data));
						}
						if (refreshHelper.isAdapterSet() && !refreshHelper.canLoadMore()) {
							refreshHelper.setPullLoadEnabled(true);
						} else {
							refreshHelper.setPullLoadEnabled(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(result != null){
					refreshHelper.onFailure(result.getText());
				} else {
					refreshHelper.onFailure(getString(R.string.network_error));
					ToastUtil.showText(MyAccountBalanceActivity.this, getString(R.string.network_error));
				}

			}
		});
	}

	/**
	 * Connects the paged list delegate to this activity's loader and adapter.
	 */
	class BalanceListController extends ListPagedDelegate{

		public BalanceListController(Activity activity, boolean canScroll){
			super(activity, canScroll);
		}
		@Override
		protected boolean fetchPage(ListPageLoad load){
			// Starts a load only when the delegate is not already refreshing, and always returns
			// true.
			if (!isRefreshing()){
				loadBalance(load);
			}
			return true;
		}

		@Override
		protected boolean isListEmpty(){
			return balanceAdapter.getCount() == 0;
		}

	}

}
