/*
 * Shows one of the user's component supply entries and lets them stop supplying it or publish it
 * again. The entry comes from saved state or the INTENT_TYPE_PAR extra, and onSaveInstanceState
 * stores it back so it survives recreation. The action button's label doubles as the screen's
 * state. initViews sets it from the entry's status, onClick branches on it, and a successful
 * stopSupply request switches it to the re-publish label.
 */
package com.garnevex.chop.ui.home.component;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.ChopApi2;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import rx.android.schedulers.AndroidSchedulers;

import rx.functions.Action1;

import rx.schedulers.Schedulers;

import http2.RequestResult;

import java.util.Date;

/**
 * <p/>
 * 零配件供应详情，可停止供应或重新发布
 */
public class MyComSupplyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;
	private TextView dateView;
	private TextView infoView;
	private Button stopButton;

	private Subscription request;
	private ComponentDetails details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_com_supply_detail);

		// Saved state is preferred over the intent, so a recreated screen keeps the entry it was
		// showing.
		if (savedInstanceState != null) {
			details = (ComponentDetails) savedInstanceState
					.getParcelable("detail");
		} else {
			details = getIntent().getParcelableExtra(
					"INTENT_TYPE_PAR");
		}

        // With no entry, the screen closes before any view is looked up, since initViews and
        // bindData both read details.
        if (details == null) {
            ToastUtil.showToastRes(this, R.string.product_not_exist_error);
            finish();
        }else {
            initViews();
            bindData();
        }

	}

	private void bindData() {
		// An empty title or info, or a zero added time, leaves the layout's own text in that view.
		if (!TextUtils.isEmpty(details.getTitle()))
			titleView.setText(details.getTitle());
		// The added time is in seconds, so it is multiplied by 1000 for Date's milliseconds.
		if (details.getDateAdded() != 0)
			dateView.setText(DateTimeUtil.formatMinuteDateTime(new Date(details
					.getDateAdded() * 1000L)));
		if (!TextUtils.isEmpty(details.getInfo()))
			infoView.setText(details.getInfo());

	}

	private void initViews() {
		((TopTitleView) findViewById(R.id.top_title))
				.setTopTitleViewClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_supply_title);
		dateView = (TextView) findViewById(R.id.tv_publish_date);
		infoView = (TextView) findViewById(R.id.tv_detail);
		stopButton = (Button) findViewById(R.id.btn_stop_supply);
		stopButton.setOnClickListener(this);

		// Status 3 gives the re-publish label and status 1 the stop label; any other status keeps
		// whatever label the layout defines.
		if (details.getStatus() == 3) {
			stopButton.setText(R.string.again_publish);
		} else if (details.getStatus() == 1) {
			stopButton.setText(R.string.stop_supply);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (details != null) {
			outState.putParcelable("detail", details);
		}
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isDoubleClick())
			return;

		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (v.getId() == R.id.btn_stop_supply) {
			// Compares with the same string resources that initViews and stopSupply set, so the
			// label, not the entry's status, decides the action.
			if (stopButton.getText().toString()
					.equals(getString(R.string.again_publish))) {
				ActivityIntents.startActivityWithParcelableNoResult(this,
						PublishComponentSupplyActivity.class, details);
			} else if (stopButton.getText().toString()
					.equals(getString(R.string.stop_supply))) {
				// Stopping needs confirmation; stopSupply runs only from the dialog's OK button.
				DialogHelper helper = new DialogHelper(this);
				helper.setOkListener(new DialogHelper.DialogButtonListener() {
					@Override
					public void onAction(Context context, View view) {
						stopSupply();
					}
				});
				helper.showPromptWithTitle(
						getString(R.string.confirm_stop_supply), null);
			}

		}

	}

	private void stopSupply() {
		// Needs a non-zero product id; any earlier stop request is unsubscribed before a new one
		// starts on the IO scheduler.
		if (details != null && details.getProductId() != 0) {
			if (request != null) {
				request.unsubscribe();
			}
			request = Observable
					.create(new Observable.OnSubscribe<RequestResult>() {
						@Override
						public void call(
								Subscriber<? super RequestResult> subscriber) {
							RequestResult result = ChopApi2
									.terminateProductBuying(
											MyComSupplyDetailActivity.this,
											details.getProductId());
							subscriber.onNext(result);
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<RequestResult>() {
						@Override
						public void call(RequestResult result) {
							// On success the label flips to re-publish, so the next tap opens the
							// publish screen; a failed or null result goes to
							// ApiClient.handleResult.
							if (result != null && result.isSuccess()) {

								ToastUtil.showToastRes(
										MyComSupplyDetailActivity.this,
										R.string.stop_supply_success);
								stopButton.setText(R.string.again_publish);
							} else {
								ApiClient.handleResult(
										MyComSupplyDetailActivity.this, result);
							}
						}
					});
		}
	}
}
