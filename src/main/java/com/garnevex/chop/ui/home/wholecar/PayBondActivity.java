/*
 * Shows the deposit owed for an auction item and lets the user pay it. On create, the item comes
 * from the Intent extra "INTENT_TYPE_PAR", and a PayBondTask in GET_BOND mode fetches the Bond,
 * which onResult stores in the activity's bond field and passes to showBond. Pressing pay does one
 * of two things: if the bond has no payment number (getPeerpayNo) yet, it runs a PayBondTask in
 * PAY_BOND mode; otherwise it opens a PayMethodDialog and hands the chosen method to PayManager.
 * The screen closes on every payment outcome. One task class serves both requests, keyed by
 * requestType.
 */
package com.garnevex.chop.ui.home.wholecar;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.Bond;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.PayInfo;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.shoppingcar.PayMethodDialog;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.task.DialogAsyncTask;

import app.api.MallApi;
import app.api.ApiClient;

import app.util.DialogHelper;

import http2.RequestResult;

import app.util2.ToastUtil;

import pay2.PayManager;

import java.util.ArrayList;

/**
 * 支付保证金
 * 
 */
public class PayBondActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * fetchResult and onResult compare these with equals to choose the API call and how the result
	 * is used.
	 */
	private static final String GET_BOND_TYPE = "GET_BOND";
	private static final String PAY_BOND_TYPE = "PAY_BOND";

	private TextView totalView, surplusView, payView;
	private RelativeLayout payLayout, loadingLayout;
	private Button payButton;

	/**
	 * Only the GET_BOND task is kept, so it is the one onStop cancels; PAY_BOND tasks started from
	 * pay() are not stored.
	 */
	private PayBondTask bondTask;
	private Bond bond;
	/**
	 * Set from the Intent; pay() needs it to start a PAY_BOND request, so without it that branch
	 * does nothing.
	 */
	private ChopDetatils chopDetails;
	/**
	 * Recreated each time the pay dialog opens; the deposit label is added only after a method is
	 * chosen, just before PayManager.startPay receives the list.
	 */
	private ArrayList<String> payItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bond);
		// The views must exist before the request starts, because the task's result is written
		// into them through showBond.
		initViews();
		loadBondFromIntent();
	}

	/**
	 * 从Intent中读取通过此页面获取商品ID
	 */
	public void loadBondFromIntent() {
		// With the extra missing or null, no request starts and the loading layout stays visible.
		if (getIntent().hasExtra("INTENT_TYPE_PAR")) {
			chopDetails = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
			if (chopDetails != null) {
				requestBond(chopDetails.getProductId());
			}
		}
	}

	/**
	 * 请求保证金信息
	 */
	public void requestBond(long productId) {
		bondTask = new PayBondTask(this, productId, GET_BOND_TYPE);
		bondTask.executeTask(new Void[0]);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
		titleView.setTopTitleViewClickListener(this);
		totalView = (TextView) findView(R.id.tv_total);
		surplusView = (TextView) findView(R.id.tv_surplus);
		payView = (TextView) findView(R.id.tv_pay);
		payButton = (Button) findViewAndSetListener(R.id.btn_pay, this);
		payLayout = (RelativeLayout) findViewById(R.id.rl_pay);
		loadingLayout = (RelativeLayout) findViewById(R.id.rl_loding);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title view also reports to this method, since initViews registers the activity as
		// its listener.
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_pay:
			pay();
			break;
		default:
			break;
		}
	}

	/**
	 * 请求服务端支付之前的流水号 如果没获取到流水号，或者上次支付未成功调此接口
	 */
	public void pay() {
		// Nothing happens until a GET_BOND response has stored a bond.
		if (bond != null) {
			// 没有流水号时先请求流水号
			if (TextUtils.isEmpty(bond.getPeerpayNo())) {
				if (chopDetails != null) {
					// The PAY_BOND result is shown through DialogHelper.showMessageFinish; it does
					// not update bond, so the payment number is not filled in by this request.
					new PayBondTask(this, chopDetails.getProductId(), PAY_BOND_TYPE).executeTask(new Void[0]);
				}
			} else if (bond != null) {
				payItems = new ArrayList<String>();
				// The callback runs only after the user picks a method in the dialog.
				new PayMethodDialog(this, bond.getPrice(), 1, new PayMethodDialog.PayMethodListener() {
					@Override
					public void onPayMethodSelected(String payMethod) {
						PayInfo pay = new PayInfo();
						pay.setPrice(Double.valueOf(bond.getPrice()));
						pay.setPeerpayNo(bond.getPeerpayNo());
						// 支付保证金
						payItems.add(getString(R.string.whole_pay_bond));
						// "BOND" is passed as the payment kind; success, failure and cancel all
						// close the activity.
						PayManager.startPay(PayBondActivity.this, "BOND", payMethod, pay,
						        payItems, new PayManager.PayResultListener() {

							        @Override
							        public void onSuccess() {
								        finish();
							        }

							        @Override
							        public void onFailure() {
								        finish();
							        }

							        @Override
							        public void onCancel() {
								        finish();
							        }
						        });
					}
				}).show();
			}
		}
	}

	/**
	 * 获取流水号成功时显示信息
	 */
	public void showBond(Bond bond) {
		// A null bond leaves the loading layout showing.
		if (bond != null) {
			loadingLayout.setVisibility(View.GONE);
			totalView.setText(getString(R.string.money_sign, bond.getTotal()));
			surplusView.setText(getString(R.string.money_sign, bond.getSurplus()));
			// The pay layout and amount appear only once a payment number exists; before that only
			// the total and surplus are filled.
			if (!TextUtils.isEmpty(bond.getPeerpayNo())) {
				payLayout.setVisibility(View.VISIBLE);
				payView.setText(getString(R.string.money_sign, bond.getPrice()));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Nulling the field after cancel keeps a later onStop from touching a finished task.
		if (bondTask != null) {
			bondTask.cancel(true);
			bondTask = null;
		}
	}

	/**
	 * One task for both requests: requestType selects MallApi.getToPayBalance or
	 * MallApi.payBalance in fetchResult and the handling in onResult.
	 */
	private class PayBondTask extends DialogAsyncTask {

		private long productId;
		private String requestType;

		@Override
		protected Object doInBackground(Object[] params) {
			// Casts the raw parameter array from DialogAsyncTask and delegates to the typed
			// fetchResult.
			return fetchResult((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// onResult calls super.onPostExecute itself before using the result.
			onResult((RequestResult) result);
		}

		/**
		 * 
		 * @param requestType
		 *            此Task用来请求流水号和支付，通过此Flag标记
		 */
		public PayBondTask(Activity activity, long productId, String requestType) {
			super(activity);
			this.productId = productId;
			this.requestType = requestType;
		}

		protected RequestResult fetchResult(Void... params) {
			try {
				// An exception, a null API result or an unknown requestType all end in a null
				// return.
				RequestResult result = null;
				if (requestType.equals(GET_BOND_TYPE)) {
					result = MallApi.getToPayBalance(activity, productId);
					if (result != null) {
						return result;
					}
				} else if (requestType.equals(PAY_BOND_TYPE)) {
					result = MallApi.payBalance(activity, productId);
					if (result != null) {
						return result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onResult(RequestResult result) {
			// Lets DialogAsyncTask run its own post-execute step before the result is handled.
			super.onPostExecute(result);
			if (result != null) {
				if (result.isSuccess()) {
					if (requestType.equals(GET_BOND_TYPE)) {
						Bond bond = (Bond) result.getData();
						if (bond != null) {
							// Only a non-null bond replaces the field, so an empty response keeps
							// the earlier bond for pay().
							PayBondActivity.this.bond = bond;
						}
						showBond(bond);
					} else if (requestType.equals(PAY_BOND_TYPE)) {
						DialogHelper.showMessageFinish(activity, result.getText());
					}
				} else {
					// A failed response with no text shows nothing.
					if (result.getText() != null) {
						ToastUtil.showToast(activity, result.getText());
					}
				}
			} else {
				// Reached only for a null result, from an exception or a null API response.
				ApiClient.handleResult(activity, result);
			}
		}
	}
}
