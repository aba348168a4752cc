/*
 * Collects payee details (name, phone, and either an Alipay account or bank card number and bank)
 * and submits them in one of two flows, chosen by the launching intent. In the balance flow the
 * fields are copied into a MyBalanceBean and saved through BalanceApi on an IO thread. On success
 * WithdrawCashActivity opens with that bean, carrying any ext_account list the server returned. In
 * the store flow the user's stored bank info is first loaded to prefill and lock fields. The
 * StoreInfo is then saved with StoreApi, photo uploads are handed to a service and a success
 * screen opens, whose OK result is passed back to this activity's caller. payType, set in
 * onCreate, decides which layout shows and which fields are validated and copied.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MyBalanceBean;
import com.garnevex.chop.model.StoreBean;
import com.garnevex.chop.model.StoreInfo;
import com.garnevex.chop.service.CCWPublishPhotoService;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.BalanceApi;
import app.api.StoreApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.LoadingDialog;
import app.util2.EmojiFilterUtil;
import app.util2.ToastUtil;

import com.google.gson.reflect.TypeToken;

import rx.Observable;
import rx.Subscription;
import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import http2.RequestResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawAccountInfoActivity extends BaseActivity implements
    View.OnClickListener {

  /**
   * Markers stored in flowType that pick the submit path in onClick; they are only compared, never
   * sent anywhere.
   */
  private static final int STORE_FLOW = 0x19c;
  private static final int BALANCE_FLOW = 0x1c3;
  /**
   * Tags given to LengthLimitWatcher so one watcher class knows which field it polices and which
   * limit applies.
   */
  private static final String NAME_TYPE = "TYPE_NAME";
  private static final String PHONE_TYPE = "TYPE_PHONE";
  private static final String ALI_NUM_TYPE = "TYPE_ALI_NUM";
  private static final String BANK_TYPE = "TYPE_BANK";
  private static final String BANK_NUM_TYPE = "TYPE_BANK_NUM";
  /**
   * Limits enforced after each edit by LengthLimitWatcher, not by an InputFilter, so over-long
   * text is cut back and a dialog is shown.
   */
  private static final int NAME_MAX_LENGTH = 15;
  private static final int PHONE_MAX_LENGTH = 11;
  private static final int ACCOUNT_MAX_LENGTH = 30;

  private TopTitleView titleView;

  private EditText nameEdit;
  private EditText phoneEdit;
  private EditText aliNumEdit;
  private EditText bankNameEdit;
  private EditText bankNumEdit;

  private View aliLayout;
  private View unionLayout;
  /**
   * Non-null only in the store flow, and its presence is what makes initViews load bank info;
   * balanceBean is the balance-flow counterpart, so at most one of the two is set.
   */
  private StoreInfo storeInfo;

  /**
   * Kept so a repeated submit unsubscribes the earlier in-flight save before a new one starts.
   */
  private Subscription transferSubscription;
  private MyBalanceBean balanceBean;
  /**
   * STORE_FLOW or BALANCE_FLOW; it stays 0 when the intent type matches neither, and then submit
   * stops after validation without sending anything.
   */
  private int flowType;

  private LoadingDialog transferDialog;
  private LoadingDialog loadingDialog;

  /**
   * Copied from the launching bean in onCreate; any value other than 1 or 2 leaves both layouts at
   * their XML visibility and skips account-field validation.
   */
  private int payType;

  public static void start(Activity activity, String type,
      Parcelable parcelable) {
    // A request code of -1 means a plain startActivity with no result expected.
    start(activity, type, parcelable, -1);
  }

  /**
   * onCreate only picks a flow when type is "FROM_CREATE_STORE" with a StoreInfo parcelable or
   * "INTENT_BALANCE_BEAN" with a MyBalanceBean.
   */
  public static void start(Activity activity, String type,
      Parcelable parcelable, int requestCode) {
    Intent intent = new Intent(activity, WithdrawAccountInfoActivity.class);
    intent.putExtra("INTENT_TYPE", type);
    intent.putExtra("INTENT_TYPE_PAR", parcelable);
    if (requestCode != -1) {
      activity.startActivityForResult(intent, requestCode);
    } else {
      activity.startActivity(intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing type, or a matched type whose parcelable is absent, finishes before
    // setContentView, so no views are inflated.
    String intentType = getIntent().getStringExtra("INTENT_TYPE");
    if (intentType == null) {
      finish();
    } else {
      if (intentType.equals("FROM_CREATE_STORE")) {
        storeInfo = (StoreInfo) getIntent().getParcelableExtra(
            "INTENT_TYPE_PAR");
        if (storeInfo == null) {
          finish();
          return;
        }
        flowType = STORE_FLOW;
        payType = storeInfo.getPayType();
      } else {
        if (intentType.equals("INTENT_BALANCE_BEAN")) {
          balanceBean = (MyBalanceBean) getIntent().getParcelableExtra(
              "INTENT_TYPE_PAR");
          if (balanceBean == null) {
            finish();
            return;
          }
          flowType = BALANCE_FLOW;
          payType = balanceBean.getPay_type();
        }
      }
      // Order matters: initViews reads payType and storeInfo set above, and bindTextWatchers needs
      // the EditTexts that initViews looks up.
      setContentView(R.layout.activity_submit_withdraw);
      initViews();
      bindTextWatchers();
    }
  }

  private void initViews() {
    titleView = (TopTitleView) findViewById(R.id.topTitleView);
    nameEdit = (EditText) findViewById(R.id.et_payee_name);
    phoneEdit = (EditText) findViewById(R.id.et_payee_phone);
    aliNumEdit = (EditText) findViewById(R.id.et_payee_ali_num);
    bankNameEdit = (EditText) findViewById(R.id.et_payee_bank);
    bankNumEdit = (EditText) findViewById(R.id.et_payee_bank_num);
    aliLayout = findViewById(R.id.ll_alipay);
    unionLayout = findViewById(R.id.ll_unionpay);
    // Pay type 2 is Alipay, 1 is bank card
    if (payType == 2) {
      unionLayout.setVisibility(View.GONE);
      aliLayout.setVisibility(View.VISIBLE);
    } else if (payType == 1) {
      unionLayout.setVisibility(View.VISIBLE);
      aliLayout.setVisibility(View.GONE);
    }
    // In the store flow, the pay type read in onCreate picks which layout shows. It is then
    // forced to bank card (1) and may be replaced by the value loaded from the server, and is set
    // back to the layout's pay type on submit when one was given.
    if (storeInfo != null) {
      storeInfo.setPayType(1);
      loadBankInfo();
    }
    // The title bar's right-hand action acts as the submit button; its clicks reach onClick as
    // tv_right because this activity is the title view's listener.
    titleView.setRightVisibility(0, R.string.submit);
    titleView.setTopTitleViewClickListener(this);
  }

  /**
   * Fills and disables only the fields the server returned non-empty, so stored values cannot be
   * edited while missing ones stay editable. It is called only when the loaded pay type is 1, so
   * no Alipay account is ever prefilled.
   */
  private void fillStoreInfo() {
    if (!TextUtils.isEmpty(storeInfo.getBankCardUser())) {
      nameEdit.setText(storeInfo.getBankCardUser());
      nameEdit.setEnabled(false);
    }
    if (!TextUtils.isEmpty(storeInfo.getBankCardPhone())) {
      phoneEdit.setText(storeInfo.getBankCardPhone());
      phoneEdit.setEnabled(false);
    }
    if (!TextUtils.isEmpty(storeInfo.getBankCard())) {
      bankNumEdit.setText(storeInfo.getBankCard());
      bankNumEdit.setEnabled(false);
    }
    if (!TextUtils.isEmpty(storeInfo.getOpeningBank())) {
      bankNameEdit.setText(storeInfo.getOpeningBank());
      bankNameEdit.setEnabled(false);
    }
  }

  private void bindTextWatchers() {
    // One filter array is shared by all five fields; setFilters replaces any XML filters, and
    // length is trimmed by the watchers instead.
    InputFilter[] invalidFilters = {new EmojiFilterUtil.InvalidCharInputFilter()};

    nameEdit.setFilters(invalidFilters);
    nameEdit.addTextChangedListener(new LengthLimitWatcher(NAME_TYPE));

    phoneEdit.setFilters(invalidFilters);
    phoneEdit.addTextChangedListener(new LengthLimitWatcher(PHONE_TYPE));

    LengthLimitWatcher aliNumWatcher = new LengthLimitWatcher(ALI_NUM_TYPE);
    aliNumEdit.setFilters(invalidFilters);
    aliNumEdit.addTextChangedListener(aliNumWatcher);

    LengthLimitWatcher bankWatcher = new LengthLimitWatcher(BANK_TYPE);
    bankNameEdit.setFilters(invalidFilters);
    bankNameEdit.addTextChangedListener(bankWatcher);

    LengthLimitWatcher bankNumWatcher = new LengthLimitWatcher(BANK_NUM_TYPE);
    bankNumEdit.setFilters(invalidFilters);
    bankNumEdit.addTextChangedListener(bankNumWatcher);
  }

  @Override
  public void onClick(View v) {
    // btn_left and tv_right belong to TopTitleView and arrive here through its click listener.
    switch (v.getId()) {
      case R.id.btn_left:
        finish();
        break;
      case R.id.tv_right:
        // Checks run in order and stop at the first failure with a toast: name empty, name
        // invalid, phone empty, phone invalid, then the account fields for payType.
        if (!AppUtils.isDoubleClick()) {
          if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, R.string.write_name);
            return;
          }
          if (!AppUtils.isValidName(nameEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, R.string.tip_wrong_name);
            return;
          }
          if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, R.string.write_phone);
            return;
          }
          if (!AppUtils.isValidPhone(phoneEdit.getText().toString().trim())) {
            ToastUtil.showToast(this, R.string.tip_wrong_phone);
            return;
          }
          // Alipay needs only the account number; bank card needs the card number and then the
          // bank name; any other payType checks no account field.
          if (payType == 2) {
            if (TextUtils.isEmpty(aliNumEdit.getText().toString().trim())) {
              ToastUtil.showToast(this, R.string.write_ali_num);
              return;
            }
          } else {
            if (payType == 1) {
              if (TextUtils.isEmpty(bankNumEdit.getText().toString().trim())) {
                ToastUtil.showToast(this, R.string.write_bank_num);
                return;
              }
              if (TextUtils.isEmpty(bankNameEdit.getText().toString().trim())) {
                ToastUtil.showToast(this, R.string.write_bank);
                return;
              }
            }
          }
          // Reached only after every check passes; with flowType 0 neither branch runs.
          if (flowType == BALANCE_FLOW) {
            submitBalanceWithdraw();
          } else if (flowType == STORE_FLOW) {
            submitStoreInfo();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Runs only in the store flow, from initViews. The dialog cannot be cancelled, so the user waits
   * while StoreApi.getBalanceByUid is called on an IO thread for the current session's user and
   * the result is handled on the main thread.
   */
  private void loadBankInfo() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(this);
    }
    loadingDialog.setCancelable(false);
    loadingDialog.show(null);
    Observable
        .create(new Observable.OnSubscribe<RequestResult>() {
          @Override
          public void call(Subscriber<? super RequestResult> subscriber) {
            // Only onNext is emitted; the Action1 below handles the single result.
            subscriber.onNext(StoreApi.getBalanceByUid(WithdrawAccountInfoActivity.this,
                UserSession.getCurrentUserId(SessionResolver.getSession(WithdrawAccountInfoActivity.this))));
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<RequestResult>() {
          @Override
          public void call(RequestResult result) {
            loadingDialog.dismiss();
            if (result != null && result.isSuccess()) {
              // The response's "data" field holds JSON as a string, so it is parsed a second time;
              // optString and optInt give "" and 0 for absent keys.
              JSONObject object = (JSONObject) result.getData();
              try {
                String json = object.getString("data");
                JSONObject data = new JSONObject(json);
                storeInfo.setBankCardUser(data.optString("bank_card_user"));
                storeInfo.setBankCard(data.optString("bank_card"));
                storeInfo.setBankCardPhone(data.optString("bank_card_phone"));
                storeInfo.setOpeningBank(data.optString("opening_bank"));
                storeInfo.setPayType(data.optInt("pay_type"));
                // No pay type stored yet: default to bank card
                if (storeInfo.getPayType() == 0) {
                  storeInfo.setPayType(1);
                }
                // Example: pay_type absent gives 0, which becomes 1, so the bank fields are
                // prefilled; pay_type 2 prefills nothing.
                if (storeInfo.getPayType() == 1) {
                  fillStoreInfo();
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              // Null and unsuccessful results both go to ApiClient.handleResult.
              ApiClient.handleResult(WithdrawAccountInfoActivity.this, result);
            }
          }
        });
  }

  /**
   * Does nothing unless the balance flow set balanceBean. Trimmed field values are copied by the
   * bean's own pay type, then the save runs on an IO thread.
   */
  private void submitBalanceWithdraw() {
    if (balanceBean != null) {
      if (transferDialog == null) {
        transferDialog = new LoadingDialog(this);
        transferDialog.setCancelable(false);
      }
      // The dialog is created once and reused across repeated submits.
      transferDialog.show(null);
      balanceBean.setBank_card_user(nameEdit.getText().toString().trim());
      balanceBean.setBank_card_phone(phoneEdit.getText().toString().trim());
      if (balanceBean.getPay_type() == 2) {
        // The Alipay account goes into the same bank_card field as a card number; opening_bank is
        // left as it was.
        balanceBean.setBank_card(aliNumEdit.getText().toString().trim());
      } else {
        if (balanceBean.getPay_type() == 1) {
          balanceBean.setBank_card(bankNumEdit.getText().toString().trim());
          balanceBean.setOpening_bank(bankNameEdit.getText().toString().trim());
        }
      }
      // Cancelling the earlier save means only the latest submit's result can open
      // WithdrawCashActivity.
      if (transferSubscription != null && !transferSubscription.isUnsubscribed()) {
        transferSubscription.unsubscribe();
      }
      transferSubscription = Observable
          .create(new Observable.OnSubscribe<RequestResult>() {
            @Override
            public void call(Subscriber<? super RequestResult> subscriber) {
              subscriber.onNext(BalanceApi.savePaymentAccount(WithdrawAccountInfoActivity.this, balanceBean));
              subscriber.onCompleted();
            }
          }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action0() {
            @Override
            public void call() {
              if (transferDialog.isShowing()) {
                transferDialog.dismiss();
              }
            }
          }).subscribe(new Action1<RequestResult>() {
            @Override
            public void call(RequestResult result) {
              if (result == null) {
                ToastUtil.showTextToast(WithdrawAccountInfoActivity.this, getString(R.string.network_error));
              } else {
                // The server's text is toasted for both success and failure.
                ToastUtil.showTextToast(WithdrawAccountInfoActivity.this, result.getText());
                if (result.isSuccess()) {
                  try {
                    // ext_account is a JSON array string inside the doubly encoded "data" and is
                    // parsed with Gson into a MyBalanceBean list; an empty or missing value keeps
                    // the bean's current list.
                    String json = new JSONObject(result.getData().toString()).optString("data");
                    String obj = new JSONObject(json).optString("ext_account");
                    if (!TextUtils.isEmpty(obj)) {
                      Type type = new TypeToken<ArrayList<MyBalanceBean>>() {}.getType();
                      List<MyBalanceBean> list = (new Gson()).fromJson(obj, type);
                      balanceBean.setExt_account(list);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  // Navigation happens on every success, even when ext_account parsing threw and
                  // was only logged.
                  WithdrawCashActivity.start(WithdrawAccountInfoActivity.this, balanceBean);
                }
              }
            }
          });
    }
  }

  private void submitStoreInfo() {
    if (storeInfo != null) {
      // Store flow: trimmed fields are copied into storeInfo and the store is created only once
      // the login check passes.
      storeInfo.setBankCardUser(nameEdit.getText().toString().trim());
      storeInfo.setBankCardPhone(phoneEdit.getText().toString().trim());
      // The pay type the layout shows, which validation checked; none given keeps the stored one.
      if (payType != 0) {
        storeInfo.setPayType(payType);
      }
      if (storeInfo.getPayType() == 2) {
        // As in the balance flow, an Alipay account is stored in the bank card field.
        storeInfo.setBankCard(aliNumEdit.getText().toString().trim());
      } else {
        if (storeInfo.getPayType() == 1) {
          storeInfo.setBankCard(bankNumEdit.getText().toString().trim());
          storeInfo.setOpeningBank(bankNameEdit.getText().toString().trim());
        }
      }
      // createStore runs only when checkLoginOrPrompt returns true.
      if (DialogHelper.checkLoginOrPrompt(this)) {
        createStore();
      }
    }
  }

  /**
   * Saves storeInfo on an IO thread and handles the result on the main thread. On success the data
   * is a StoreBean; the upload service starts only when it is non-null, and the success screen
   * opens either way.
   */
  private void createStore() {
    Observable
        .create(new Observable.OnSubscribe<RequestResult>() {
          @Override
          public void call(Subscriber<? super RequestResult> subscriber) {
            subscriber.onNext(StoreApi.saveStoreInfo(WithdrawAccountInfoActivity.this, storeInfo));
          }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<RequestResult>() {
          @Override
          public void call(RequestResult result) {
            // A null result is ignored with no message.
            if (result != null) {
              if (result.isSuccess()) {
                StoreBean storeBean = (StoreBean) result.getData();
                if (storeBean != null) {
                  startPublishService(storeBean);
                }
                // Request code 35 is the one onActivityResult checks to pass the result on.
                ActivityIntents.startActivityForResult(
                    WithdrawAccountInfoActivity.this,
                    CreateStoreSuccessActivity.class, 35);
              } else {
                ApiClient.handleResult(WithdrawAccountInfoActivity.this, result);
              }
            }
          }
        });
  }

  /**
   * Builds a five-slot list in fixed order: main photo, extra, second extra, required, second
   * required. The two optional slots get "" when empty so positions never shift.
   */
  private void startPublishService(StoreBean storeBean) {
    ArrayList<String> constant_data = new ArrayList<String>();
    constant_data.add(0, storeInfo.getMainPhoto());
    if (!TextUtils.isEmpty(storeInfo.getExtraPhoto())) {
      constant_data.add(1, storeInfo.getExtraPhoto());
    } else {
      constant_data.add(1, "");
    }
    if (!TextUtils.isEmpty(storeInfo.getSecondExtraPhoto())) {
      constant_data.add(2, storeInfo.getSecondExtraPhoto());
    } else {
      constant_data.add(2, "");
    }
    constant_data.add(3, storeInfo.getRequiredPhoto());
    constant_data.add(4, storeInfo.getSecondRequiredPhoto());
    Intent serviceIntent = new Intent(this, CCWPublishPhotoService.class);
    serviceIntent.putExtra("INTENT_STOREID", storeBean.getStoreId());
    // Extra keys are read by CCWPublishPhotoService and must match its spelling as written here.
    serviceIntent.putExtra("contant_index", 1);
    serviceIntent.putExtra("contant_type", "store");
    serviceIntent.putStringArrayListExtra("constant_data", constant_data);
    startService(serviceIntent);
  }

  /**
   * Forwards only an RESULT_OK (-1) result from the success screen (request 35) to this activity's
   * caller, with its data; other results are ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == -1 && requestCode == 35) {
      ActivityIntents.finishWithResult(this, data, true);
    }
  }

  /**
   * Cuts a field back to its limit after an over-long edit and tells the user with a dialog that
   * has no cancel option.
   */
  private class LengthLimitWatcher implements TextWatcher {

    private String type;

    public LengthLimitWatcher(String str) {
      type = str;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Example: pasting 13 digits into the phone field shows the eleven-character dialog, keeps the
     * first 11 and puts the cursor at the end. The setText fires this method again, but the length
     * now equals the limit, so nothing repeats.
     */
    @Override
    public void afterTextChanged(Editable s) {
      if (type.equals(NAME_TYPE) && s.toString().length() > NAME_MAX_LENGTH) {
        DialogHelper.showMessageNoCancel(WithdrawAccountInfoActivity.this,
            getString(R.string.beyong_words_fifteen));
        nameEdit.setText(s.toString().substring(0, NAME_MAX_LENGTH));
        nameEdit.setSelection(NAME_MAX_LENGTH);
      } else if (type.equals(PHONE_TYPE)
          && s.toString().length() > PHONE_MAX_LENGTH) {
        DialogHelper.showMessageNoCancel(WithdrawAccountInfoActivity.this,
            getString(R.string.beyong_words_elevent));
        phoneEdit.setText(s.toString().substring(0, PHONE_MAX_LENGTH));
        phoneEdit.setSelection(PHONE_MAX_LENGTH);
      } else if (type.equals(ALI_NUM_TYPE)
          && s.toString().length() > ACCOUNT_MAX_LENGTH) {
        DialogHelper.showMessageNoCancel(WithdrawAccountInfoActivity.this,
            getString(R.string.beyong_words_thirty));
        aliNumEdit.setText(s.toString().substring(0, ACCOUNT_MAX_LENGTH));
        aliNumEdit.setSelection(ACCOUNT_MAX_LENGTH);
      } else {
        if (type.equals(BANK_TYPE)
            && s.toString().length() > ACCOUNT_MAX_LENGTH) {
          DialogHelper.showMessageNoCancel(WithdrawAccountInfoActivity.this,
              getString(R.string.beyong_words_thirty));
          bankNameEdit.setText(s.toString().substring(0, ACCOUNT_MAX_LENGTH));
          bankNameEdit.setSelection(ACCOUNT_MAX_LENGTH);
        } else {
          if (type.equals(BANK_NUM_TYPE)
              && s.toString().length() > ACCOUNT_MAX_LENGTH) {
            DialogHelper.showMessageNoCancel(WithdrawAccountInfoActivity.this,
                getString(R.string.beyong_words_thirty));
            bankNumEdit.setText(s.toString().substring(0, ACCOUNT_MAX_LENGTH));
            bankNumEdit.setSelection(ACCOUNT_MAX_LENGTH);
          }
        }
      }
    }
  }
}
