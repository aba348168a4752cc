/*
 * Shows the user's account balance and leads to withdrawal and to the transaction records. Each
 * onStart fetches the balance with BalanceApi on an io thread, cancelling any earlier request. On
 * the main thread it parses the response into the balance field, prints it, and enables withdrawal
 * only for a positive amount. Both the records and withdraw actions need a loaded balance and show
 * the network error until one arrives. Withdrawal then branches on the pay type.
 */
package com.garnevex.chop.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyBalanceBean;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.util.LoadingDialog;

import com.jakewharton.rxbinding.view.RxView;

import http2.RequestResult;

import app.util2.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import app.api.ApiClient;
import app.api.BalanceApi;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 我的钱包界面
 * 
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    private TextView balanceView;
    private Button withdrawButton;
    /**
     * Stays null until a response parses, and keeps its last value when a later load fails.
     */
    private MyBalanceBean balance;

    /**
     * Created lazily in loadBalance and dropped in onStop, so each visible period gets a fresh
     * dialog.
     */
    private LoadingDialog walletLoader;
    private Subscription balanceRequest;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        initViews();
    }

    private void initViews() {
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.title);
        topTitleView.setRightVisibility(0, R.string.details);
        topTitleView.setTopTitleViewClickListener(this);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        withdrawButton = (Button) findView(R.id.btn_withdraw_cash);
        // throttleFirst passes the first click and drops further clicks for 2 seconds, then routes
        // the passed click through onClick.
        RxView.clicks(withdrawButton).throttleFirst(2L, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void t) {
                onClick(withdrawButton);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            finish();
        } else if (id == R.id.tv_right) {
            // 交易记录
            if (balance != null) {
                // Records are opened with the store id from the loaded balance.
                MyAccountBalanceActivity.start(MyWalletActivity.this, balance.getStore_id());
            } else {
                ToastUtil.showMessage(this, R.string.network_error);
            }
        } else if (id == R.id.btn_withdraw_cash) {
            if (balance == null) {
                ToastUtil.showMessage(MyWalletActivity.this, getString(R.string.network_error));
            } else {
                // Any non-zero pay type goes straight to WithdrawCashActivity with the loaded
                // balance.
                if (balance.getPay_type() == 0) {
                    // 结算方式没有设置，跳转结算接收设置界面
                    SelectReceiptWayActivity.launch(this, "INTENT_BALANCE_BEAN", balance);
                } else {
                    WithdrawCashActivity.start(MyWalletActivity.this, balance);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from a withdrawal shows a fresh balance.
        loadBalance();
    }

    private void loadBalance() {
        if (walletLoader == null) {
            walletLoader = new LoadingDialog(this);
        }
        walletLoader.show(null);
        // onStart can run again while a request is in flight; unsubscribing keeps the older
        // response from overwriting the newer one.
        if (balanceRequest != null && !balanceRequest.isUnsubscribed()) {
            balanceRequest.unsubscribe();
        }

        balanceRequest = Observable.create(new Observable.OnSubscribe<RequestResult>() {

            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
                RequestResult response = BalanceApi.getAccountBalance(MyWalletActivity.this);
                subscriber.onNext(response);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestResult>() {

                    @Override
                    public void call(RequestResult response) {
                        // walletLoader may already be null here if onStop ran before the response
                        // arrived.
                        if (walletLoader != null) {
                            walletLoader.dismiss();
                        }

                        // Any failure shows "0.00", disables withdrawal and leaves messaging to
                        // ApiClient.handleResult; the balance field itself is not cleared.
                        if (response == null || !response.isSuccess()) {
                            showBalance("0.00");
                            withdrawButton.setEnabled(false);
                            ApiClient.handleResult(MyWalletActivity.this, response);
                            return;
                        }

                        try {
                            // The payload's string form is parsed as JSON, and its "data" member
                            // is read as text for Gson; optString gives "" when that member is
                            // missing, which lands in the zero branch.
                            JSONObject obj = new JSONObject(response.getData().toString());
                            String balanceString = obj.optString("data");
                            if (!TextUtils.isEmpty(balanceString)) {
                                Gson gson = new Gson();
                                balance = gson.fromJson(balanceString, MyBalanceBean.class);
                                showBalance(balance.getBalance());
                                // Example: "12.50" parses to 12.5, above 0, so the button is
                                // enabled; "0.00" disables it.
                                if (Double.parseDouble(balance.getBalance()) > 0) {
                                    withdrawButton.setEnabled(true);
                                } else {
                                    withdrawButton.setEnabled(false);
                                }
                            } else {
                                showBalance("0.00");
                                withdrawButton.setEnabled(false);
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, leaving the views and the button as
                            // they were.
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void showBalance(String balance) {
        // The amount is shown after a ￥ sign exactly as received, with no reformatting.
        balanceView.setText("￥" + balance);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed and nulled so that loadBalance creates a new dialog on the next onStart.
        if (walletLoader != null) {
            walletLoader.dismiss();
            walletLoader = null;
        }
    }

}
