/*
 * Shows the chosen payout account and available balance, takes an amount and submits a withdrawal.
 * The amount field is watched on every change, and confirm is enabled only for a positive amount
 * within the balance that AppUtils.isValidPrice accepts. Confirm clicks are throttled and run
 * BalanceApi.withdrawBalance on an IO thread; success returns to MyWalletActivity. Tapping the
 * account row opens SelectBankAccountActivity, and an OK result with request code 36 replaces the
 * bean and redraws the views.
 */
package com.garnevex.chop.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyBalanceBean;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.BalanceApi;
import app.api.ApiClient;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.LoadingDialog;
import app.util2.ToastUtil;

import com.jakewharton.rxbinding.view.RxView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;

import rx.Observable;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import http2.RequestResult;

import java.util.concurrent.TimeUnit;

public class WithdrawCashActivity extends BaseActivity implements
    View.OnClickListener {

  private TopTitleView titleView;
  private ImageView logoView;
  private TextView bankNameView;
  private TextView bankDetailView;
  private EditText amountEdit;
  private TextView balanceView;

  private Button confirmButton;
  private TextView explainView;
  private TextView withdrawAllView;
  private ImageView clearView;

  private MyBalanceBean balanceBean;

  private LoadingDialog loadingDialog;

  public static void start(Context context, MyBalanceBean balanceBean) {
    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance in the task; the bean
    // travels under the key onCreate reads.
    context.startActivity(new Intent(context, WithdrawCashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTENT_BALANCE_BEAN", balanceBean));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_withdraw);

    // Read after setContentView, so the layout is inflated even when a missing bean finishes the
    // activity.
    balanceBean = getIntent().getParcelableExtra("INTENT_BALANCE_BEAN");
    if (balanceBean == null) {
      finish();
    } else {
      initViews();
    }
  }

  private void initViews() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }
    titleView = (TopTitleView) findViewById(R.id.topTitleView);
    logoView = (ImageView) findViewById(R.id.iv_bank);
    bankNameView = (TextView) findViewById(R.id.tv_bank);
    bankDetailView = (TextView) findViewById(R.id.tv_bank_detail);
    amountEdit = (EditText) findViewById(R.id.ed_sum_withdraw);
    balanceView = (TextView) findViewById(R.id.tv_balance);

    // The confirm button gets no listener here; its clicks come only through the throttled stream
    // below.
    confirmButton = (Button) findView(R.id.btn_confirm_withdraw);
    explainView = (TextView) findViewAndSetListener(R.id.tv_withdraw_explain, this);
    withdrawAllView = (TextView) findViewAndSetListener(R.id.tv_withdraw_all, this);
    clearView = (ImageView) findViewAndSetListener(R.id.iv_clear, this);
    findViewAndSetListener(R.id.ll_bank_info, this);

    // Fires on every change, including setText from the clear and withdraw-all actions. Example
    // with balance "100.00": "50" enables confirm, "150" and "0" disable it, and a leading "."
    // empties the field.
    RxTextView.textChangeEvents(amountEdit).subscribe(new Action1<TextViewTextChangeEvent>() {
      @Override
      public void call(TextViewTextChangeEvent event) {
        String str = event.text().toString();
        if (str.length() > 0) {
          if (str.charAt(0) == '.') {
            amountEdit.setText("");
          } else {
            clearView.setVisibility(View.VISIBLE);
            if (Double.parseDouble(str) == 0d
                || Double.parseDouble(str) > Double.parseDouble(balanceBean
                .getBalance())
                || !AppUtils.isValidPrice(str)) {
              confirmButton.setEnabled(false);
            } else {
              confirmButton.setEnabled(true);
            }
          }
        } else {
          clearView.setVisibility(View.GONE);
          confirmButton.setEnabled(false);
        }
      }
    });

    // throttleFirst lets the first click in each two-second window through and drops the rest, so
    // a double tap sends one request.
    RxView.clicks(confirmButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        onClick(confirmButton);
      }
    });

    titleView.setTopTitleViewClickListener(this);

    // Pay type 2 is Alipay, 1 is bank card
    if (balanceBean.getPay_type() == 2) {
      ImageLoader.loadWithPlaceholder(
          WithdrawCashActivity.this,
          logoView,
          balanceBean.getLogo_url(),
          R.drawable.icon_alipay);
      bankNameView.setText(getString(R.string.alipay));
      // Alipay shows the first four characters of the account, then "**** " and the card type when
      // one is set.
      bankDetailView.setText(balanceBean.getBank_card().substring(0, 4) + "**** "
          + (TextUtils.isEmpty(balanceBean.getBank_card_type()) ? "" : balanceBean.getBank_card_type()));
    } else if (balanceBean.getPay_type() == 1) {
      ImageLoader.loadWithPlaceholder(
          WithdrawCashActivity.this,
          logoView,
          balanceBean.getLogo_url(),
          R.drawable.icon_unionpay);
      bankNameView.setText(balanceBean.getOpening_bank() == null ? ""
          : balanceBean.getOpening_bank());
      // A bank card shows its last four digits; for "6222123456789012" that is "9012".
      bankDetailView
          .setText(getString(R.string.tail_number)
              + balanceBean.getBank_card().substring(
              balanceBean.getBank_card().length() - 4,
              balanceBean.getBank_card().length()) + " "
              + getString(R.string.deposit_card));
    }
    balanceView.setText(getString(R.string.usable_balance)
        + balanceBean.getBalance());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_left:
        finish();
        break;
      case R.id.ll_bank_info:
        SelectBankAccountActivity
            .start(WithdrawCashActivity.this, balanceBean);
        break;
      case R.id.iv_clear:
        amountEdit.setText("");
        break;
      case R.id.tv_withdraw_all:
        // Fills in the full balance text; the watcher then decides whether confirm is enabled.
        amountEdit.setText(balanceBean.getBalance());
        amountEdit.setSelection(balanceBean.getBalance().length());
        break;
      case R.id.btn_confirm_withdraw:
        withdraw();
        break;
      default:
        break;
    }
  }

  /**
   * The amount is sent as the raw text of the field, read on the IO thread when the request runs.
   */
  private void withdraw() {
    if (loadingDialog != null) {
      loadingDialog.show(null);
    }
    Observable
        .create(new Observable.OnSubscribe<RequestResult>() {
          @Override
          public void call(Subscriber<? super RequestResult> subscriber) {
            subscriber.onNext(BalanceApi.withdrawBalance(WithdrawCashActivity.this,
                balanceBean, amountEdit.getText().toString()));
            subscriber.onCompleted();
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .doOnTerminate(new Action0() {
          @Override
          public void call() {
            // onDestroy clears the dialog, so the request may complete after it is gone.
            if (loadingDialog != null && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
            }
          }
        }).subscribe(new Action1<RequestResult>() {
      @Override
      public void call(RequestResult result) {
        // On success the server text is toasted and MyWalletActivity is brought forward with
        // CLEAR_TOP before this one finishes; a failure goes to ApiClient.handleResult, and a null
        // result shows the network error toast.
        if (result != null) {
          if (result.isSuccess()) {
            ToastUtil.showTextToast(WithdrawCashActivity.this, result.getText());
            Intent intent = new Intent();
            intent.setClass(WithdrawCashActivity.this,
                MyWalletActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
          } else {
            ApiClient
                .handleResult(WithdrawCashActivity.this, result);
          }
        } else {
          ToastUtil.showTextToast(WithdrawCashActivity.this,
              getString(R.string.network_error));
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Nulling the dialog is why withdraw and the terminate action both check it for null.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is RESULT_OK; the data carries the new bean under the same key, and a null bean keeps the
    // current views.
    if (resultCode == -1
        && requestCode == 36) {
      balanceBean = data
          .getParcelableExtra("INTENT_BALANCE_BEAN");
      if (balanceBean != null) {
        initViews();
      }
    }
  }

}
