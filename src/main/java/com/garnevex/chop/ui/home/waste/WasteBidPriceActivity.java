/*
 * Lets the user bid on a waste listing. It reads the listing and an optional activity from the
 * intent, shows the user's current bid, the minimum increase, the reference price and the deposit,
 * and gets a price from a separate input screen. On send it checks the price, works out the
 * deposit, compares it with the balance and confirms before handing the bid to OfferController.
 * The controller's own WastePrice is filled in place and submitted; a success event opens the bid
 * list and closes this screen, and a failure event turns sending back on. When an activity is
 * present, its deposit settings replace the listing's.
 */
package com.garnevex.chop.ui.home.waste;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.ui.InputActivity;
import com.garnevex.chop.ui.base.BaseFluxActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.bid2.BasePresenter;
import app.bid2.OfferController;

import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util.NumberUtils;

import app.util2.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class WasteBidPriceActivity extends BaseFluxActivity implements View.OnClickListener {

    /**
     * Bid type passed to the controller with every offer made from this screen.
     */
    public static final int BID_TYPE_NORMAL = 1;

    private static final String DELIVER_WAY_KEY = "DELIVER_WAY";

    private static final String DELIVER_TIME_KEY = "DELIVER_TIME";

    /** 保证金计算方式，1-定额，2-比例 */
    private static final int BAIL_TAX_TYPE_RATE = 2;
    private static final int BAIL_TAX_TYPE_AMOUNT = 1;

    /**
     * Store returned by getStore, so its OfferEvents reach onStoreChanged; its wastePrice is the
     * object this screen fills and submits.
     */
    OfferController presenter;

    private TextView marginValue;/** 保证金 */
    private TextView priceText, priceWeightText;/** 竞价价格 */
    private TextView limitPriceText;/** 最低加价幅度 */
    private TextView myPriceText;/** 我的价格 */
    private TextView leastPriceText;/** 建议价格 */
    private LinearLayout leastPriceLayout;/** 建议价格布局 */

    private Button sendButton;

    /**
     * Always two decimal places, so a deposit of 5 shows as "5.00".
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    private WasteDetails wasteDetails;

    private RelativeLayout marginLayout;/** 保证金布局 */
    private TextView marginLabel;

    /**
     * Copied into the submitted price only when non-zero.
     */
    private long productId;

    private WastePrice price;

    private ActivitiesListInfo activityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wast_bid_price);
        presenter = new OfferController(this);
        // An alias, not a copy: every setter called on price later changes the controller's
        // wastePrice.
        price = presenter.wastePrice;
        initViews();
    }

    private void initViews() {
        TopTitleView topTv = (TopTitleView) findView(R.id.rl_title);
        topTv.setTopTitleViewClickListener(this);
        marginLabel = (TextView) findViewById(R.id.margin);
        marginValue = (TextView) findViewById(R.id.tv_margin);
        priceText = (TextView) findViewById(R.id.tv_price);
        priceWeightText = (TextView) findViewById(R.id.tv_price_weight);
        limitPriceText = (TextView) findViewById(R.id.tv_limit_price);
        myPriceText = (TextView) findViewById(R.id.tv_my_price);
        leastPriceText = (TextView) findViewById(R.id.tv_least_price);
        leastPriceLayout = (LinearLayout) findViewById(R.id.ll_least_price);
        marginLayout = (RelativeLayout) findViewById(R.id.rl_margin);
        findViewById(R.id.rl_price).setOnClickListener(this);
        sendButton = (Button) findViewAndSetListener(R.id.wast_send, this);

        // If no listing is passed, nothing is filled in, and submitBid stops early because it has
        // no quantity.
        wasteDetails = (WasteDetails) getIntent().getParcelableExtra("INTENT_TYPE_PAR");
        activityInfo = (ActivitiesListInfo) getIntent().getParcelableExtra("activities_info");
        if (wasteDetails != null) {
            price.setBailRate(wasteDetails.getBailRate());
            productId = wasteDetails.getProductId();
            if (productId != 0) {
                price.setPriceId(productId);
            }

            // With no earlier bid, the deposit row is shown, but only a fixed deposit is filled in
            // here; a percentage deposit appears once a price is entered, in onActivityResult.
            if (wasteDetails.getMyBiddingPrice() == 0) {/** 不存在我的报价 */
                myPriceText.setText(R.string.no_my_bid_price);
                limitPriceText.setVisibility(View.GONE);
                marginLayout.setVisibility(View.VISIBLE);
                if (activityInfo != null && activityInfo.getSdepositType() == 1) {/**保证金定额*/
                    marginLabel.setText(getString(R.string.the_fixed_deposit));
                    marginValue.setText(getString(R.string.price_format, NumberUtils.formatMoney(activityInfo.getActSecurityDeposit())));
                } else {
                    if (wasteDetails.getBailTaxType() == BAIL_TAX_TYPE_AMOUNT) {
                        marginLabel.setText(getString(R.string.the_fixed_deposit));
                        marginValue.setText(getString(R.string.price_format, NumberUtils.formatMoney(wasteDetails.getBailAmount())));
                    }
                }
            } else {/** 存在我的报价 */
                limitPriceText.setVisibility(View.VISIBLE);
                limitPriceText.setText(getString(R.string.limit_price, NumberUtils.formatMoney(wasteDetails.getMinIncrease())));
                myPriceText.setText(getString(R.string.price_format, NumberUtils.formatMoney(wasteDetails.getMyBiddingPrice())));
                // With an earlier bid, the deposit row is hidden when either the activity or the
                // listing uses a fixed deposit.
                if ((activityInfo != null && activityInfo.getSdepositType() == 1) || wasteDetails.getBailTaxType() == BAIL_TAX_TYPE_AMOUNT) {/** 保证金定额 */
                    marginLayout.setVisibility(View.GONE);
                }
            }

            // A flag of 0 hides the reference price and 1 shows it; any other value leaves the
            // layout as inflated.
            if (wasteDetails.getIsOpenPrice() == 0) {
                leastPriceLayout.setVisibility(View.GONE);
            } else if (wasteDetails.getIsOpenPrice() == 1) {
                leastPriceLayout.setVisibility(View.VISIBLE);
                leastPriceText.setText(getString(R.string.price_format, NumberUtils.formatMoney(wasteDetails.getReferencePrice())));
            }
        }
    }

    @Override
    public void onStoreChanged(Object event) {

        if (event instanceof OfferController.OfferEvent) {
            OfferController.OfferEvent e = (OfferController.OfferEvent) event;
            // On success the bid list gets a fresh WastePrice that carries only the logistics mode
            // and the product id; with no product id the screen stays open.
            if ("TYPE_SUCCESS" == e.getType()) {
                if (wasteDetails != null && wasteDetails.getProductId() != 0 ) {
                    WastePrice ecmpPrice = new WastePrice();
                    ecmpPrice.setLogisticsMode(presenter.wastePrice.getLogisticsMode());
                    ecmpPrice.setPriceId(wasteDetails.getProductId());
                    ActivityIntents.startActivityWithParcelableNoResult(this, WasteBidListActivity.class, ecmpPrice);
                    finish();
                }
            } else if ("TYPE_FAILED".equals(e.getType())) {
                // The send button was turned off when the offer went out, so the user can retry
                // after a failure.
                sendButton.setEnabled(true);
            }
        }
    }

    @Override
    public BasePresenter getStore() {
        return presenter;
    }

    /**
     * Runs only with a quantity above zero and a valid price. Three checks run in order, and each
     * shows a dialog and stops: below the reference price when it is open, below the user's
     * earlier bid, and below earlier bid plus minimum increase. For example, with an earlier bid
     * of 100 and a minimum increase of 5, an entry of 103 fails the third check and 105 passes.
     * After that come the deposit and balance checks.
     */
    public void submitBid() {
        // 保证金加入配置，有配置以配置金额为准
        String bail = null;
        String dealQuan = null;

        // A quantity of zero or less leaves dealQuan null, so nothing is checked or submitted.
        if (wasteDetails != null && wasteDetails.getAmount() > 0) {
            dealQuan = String.valueOf(wasteDetails.getAmount());
        }
        String prices = priceText.getText().toString().trim();
        boolean isPriceValid = NumberUtils.isValidPrice(this, prices);

        if (dealQuan != null && isPriceValid) {
            // The reference price floor applies only when the open-price flag is 1.
            if (Double.parseDouble(prices) < wasteDetails.getReferencePrice() && wasteDetails.getIsOpenPrice() == 1) {/** 输入价格低于底价提示内容 */
                DialogHelper.showMessageNoCancel(this, getString(R.string.price_too_little));
            } else if (wasteDetails.getMyBiddingPrice() != 0 && wasteDetails.getMyBiddingPrice() > Double.parseDouble(prices)) {/** 我的价格高于输入价格提示内容 */
                DialogHelper.showMessageNoCancel(this, getString(R.string.price_need_higher));
            } else if (wasteDetails.getMyBiddingPrice() != 0 && Double.parseDouble(prices) < new BigDecimal(wasteDetails.getMyBiddingPrice()).add(BigDecimal.valueOf(wasteDetails.getMinIncrease())).doubleValue()) {
                /** 输入价格小于最低加价幅度 */
                DialogHelper.showMessageNoCancel(this, getString(R.string.litter_than_minprice, NumberUtils.formatMoney(wasteDetails.getMinIncrease())));
            } else if (activityInfo == null) {/** 非活动单 */
                // Any other deposit type leaves bail null, and the bid is silently not sent.
                if (wasteDetails.getBailTaxType() == BAIL_TAX_TYPE_RATE) {
                    bail = calculateBail(String.valueOf(wasteDetails.getBailRate()));
                } else if (wasteDetails.getBailTaxType() == BAIL_TAX_TYPE_AMOUNT) {
                    bail = NumberUtils.formatMoney(wasteDetails.getBailAmount());
                }
                if (bail != null) {
                    // A balance equal to the deposit is enough.
                    if (Double.parseDouble(wasteDetails.getBalance()) >= Double.parseDouble(bail)) {
                        // Unit is the exact decimal product of quantity and price, and title is
                        // the entered price text.
                        price.setAmount(Double.parseDouble(dealQuan));
                        price.setUnit(multiplyPrices(dealQuan, prices));
                        price.setTitle(prices);
                        showDepositConfirm(price, bail, BID_TYPE_NORMAL, false);
                    } else {
                        showInsufficientBalance(bail);
                    }
                }
            } else {/** 活动单出价 */
                // Activity bids set only the title here; amount and unit are not filled in.
                price.setTitle(prices);
                if (activityInfo.getSdepositType() == 1) {
                    price.setSdepositType(1);
                    bail = NumberUtils.formatMoney(activityInfo.getActSecurityDeposit());
                    // Only the first bid on a fixed-deposit activity checks the balance and shows
                    // the deposit dialog; later bids get a plain confirmation.
                    if (wasteDetails.getMyBiddingPrice() == 0) {
                        if (Double.parseDouble(wasteDetails.getBalance()) >= activityInfo.getActSecurityDeposit()) {
                            showDepositConfirm(price, bail, BID_TYPE_NORMAL, true);
                        } else {
                            showInsufficientBalance(bail);
                        }
                    } else {
                        /** 显示确认对话框 */
                        DialogHelper dialog = new DialogHelper(this);
                        dialog.setOkListener(new DialogHelper.DialogButtonListener() {
                            @Override
                            public void onAction(Context context, View view) {
                                presenter.offerWithActivity(WasteBidPriceActivity.this, price, BID_TYPE_NORMAL, activityInfo);
                                // Turned off so a second tap can't send a duplicate; a failure
                                // event or onStart turns it back on.
                                sendButton.setEnabled(false);
                            }
                        });
                        dialog.showPromptWithTitle("", getString(R.string.confirm_bid_price));
                    }
                } else if (activityInfo.getSdepositType() == 2) {
                    price.setSdepositType(2);
                    // Percentage deposit from the activity's rate, reduced by any deposit already
                    // paid (see calculateBail).
                    bail = calculateBail(String.valueOf(activityInfo.getSdepositRate()));
                    if (bail != null) {
                        if (Double.parseDouble(wasteDetails.getBalance()) >= Double.parseDouble(bail)) {
                            showDepositConfirm(price, bail, BID_TYPE_NORMAL, true);
                        } else {
                            showInsufficientBalance(bail);
                        }
                    }
                }
            }
        }
    }

    /** 填充保证金信息并显示保证金确认框 */
    private void showDepositConfirm(WastePrice price2, String deosit, int bidType, boolean isUseDetails) {
        // The listing's deposit and fee fields are copied only for bids outside an activity;
        // activity bids carry the deposit type set in submitBid.
        if (price2 != null && wasteDetails != null) {
            if (activityInfo == null) {/** 非活动单才填充 */
                price2.setBailType(wasteDetails.getBailTaxType());
                price2.setOperateTaxType(wasteDetails.getOperateTaxType());
                price2.setProcedureFeeRate(wasteDetails.getProdureFeeRate());
                price2.setBailAmount(wasteDetails.getBailAmount());
            }
        }
        final WastePrice price = price2;
        new ConfirmPayDialog(this, wasteDetails, deosit, new ConfirmPayDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // The activity route passes activityInfo to offerWithActivity; otherwise doOffer
                // is used.
                if (isUseDetails) {
                    presenter.offerWithActivity(WasteBidPriceActivity.this, price, bidType, activityInfo);
                } else {
                    presenter.doOffer(WasteBidPriceActivity.this, price, bidType);
                }
                sendButton.setEnabled(false);
            }
        }).showDialog();
    }

    /**
     * Shows the shortfall as deposit minus balance with two decimals; for example, a deposit of
     * "500.00" and a balance of "320.5" gives "179.50".
     */
    private void showInsufficientBalance(String deposit) {
        BigDecimal deposits = new BigDecimal(deposit);
        BigDecimal balances = new BigDecimal(wasteDetails.getBalance());
        BigDecimal subtract = deposits.subtract(balances);
        String subtracts = priceFormat.format(subtract.doubleValue());
        new BalanceNotEnoughDialog(this, subtracts, wasteDetails).showDialog();
    }

    /**
     * Exact decimal product with no rounding; for example, "3" and "12.50" give "37.50".
     */
    private String multiplyPrices(String dealQuan, String prices) {
        BigDecimal deals = new BigDecimal(dealQuan);
        BigDecimal price = new BigDecimal(prices);
        BigDecimal multiply = deals.multiply(price);
        return multiply.toString();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            finish();
        } else if (v.getId() == R.id.wast_send) {
            if (ToastUtil.isNetworkAvailable(this)) {
                // The non-trading-day block applies only to bids outside an activity.
                if (wasteDetails != null && wasteDetails.isTradingDay() == 0 && activityInfo == null) {
                    new DialogHelper(this).showPrompt(getString(R.string.remind_not_trade_day));
                } else {
                    submitBid();
                }
            } else {
                ToastUtil.showToast(this, getString(R.string.network_error));
            }
        } else if (v.getId() == R.id.rl_price) {
            String prices = priceText.getText().toString();
            // Request code 20 is the one onActivityResult looks for; the current price is passed
            // so the input screen can start from it.
            openInputActivity(prices, "PRICE", 20);
        }
    }

	private void openInputActivity(String prices, String tag, int requestCode) {
		Bundle bundle = new Bundle();
        // An empty price is left out, so the input screen starts blank.
        if (!TextUtils.isEmpty(prices)) {
        	bundle.putString("contant_type", prices);
        }
        bundle.putString("INTENT_TYPE", tag);
		ActivityIntents.startActivityWithBundle(this, InputActivity.class, requestCode, bundle);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a price result is handled. It shows the per-weight label, hides the minimum
            // increase and refreshes the deposit preview with the same fixed-or-percentage rules
            // that submitBid uses.
            if (requestCode == 20 && data != null && wasteDetails != null) {
                String dealQua = data.getStringExtra("RESULT_CONTENT");
                if (!TextUtils.isEmpty(dealQua)) {
                    limitPriceText.setVisibility(View.GONE);
                    priceWeightText.setVisibility(View.VISIBLE);
                    priceText.setText(dealQua);
                    if (activityInfo != null) {
                        if (activityInfo.getSdepositType() == 1) {
                            // A fixed deposit is shown only when there is no earlier bid, as in
                            // initViews.
                            if (wasteDetails.getMyBiddingPrice() == 0) {
                                marginValue.setText(getString(R.string.price_format, NumberUtils.formatMoney(activityInfo.getActSecurityDeposit())));
                            }
                        } else if (activityInfo.getSdepositType() == 2) {
                            marginValue.setText(getString(R.string.price_format, calculateBail(String.valueOf(activityInfo.getSdepositRate()))));
                        }
                    } else {
                        if (wasteDetails.getBailTaxType() == BAIL_TAX_TYPE_AMOUNT) {
                            //当我的价格为0的时候，会显示保证金
                            if (wasteDetails.getMyBiddingPrice() == 0) {
                                marginValue.setText(getString(R.string.price_format, NumberUtils.formatMoney(wasteDetails.getBailAmount())));
                            }
                        } else {
                            String bailText = calculateBail(String.valueOf(wasteDetails.getBailRate()));
                            if (bailText != null) {
                                marginValue.setText(getString(R.string.price_format, calculateBail(String.valueOf(wasteDetails.getBailRate()))));
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Deposit = price × quantity × rate / 100 − the deposit already paid on the earlier bid,
     * formatted to two decimals. For example, price 200, quantity 10 and rate 5 give 100; with 40
     * already paid the result is "60.00". Returns null when the quantity isn't above zero or no
     * price has been entered.
     */
    private String calculateBail(String rate) {
        String bail = null;
        String dealQuan = null;
        if (wasteDetails != null && wasteDetails.getAmount() > 0) {
            dealQuan = String.valueOf(wasteDetails.getAmount());
        }

        String prices = priceText.getText().toString().trim();
        if (!TextUtils.isEmpty(dealQuan) && !TextUtils.isEmpty(prices) && dealQuan != null) {
            BigDecimal quan = new BigDecimal(dealQuan);
            BigDecimal price = new BigDecimal(prices);
            BigDecimal bails = new BigDecimal(rate);
            BigDecimal multiply = price.multiply(quan);
            // Division by 100 always ends, so BigDecimal.divide with no scale or rounding can't
            // throw here.
            BigDecimal divide = bails.divide(new BigDecimal(100));
            multiply = multiply.multiply(divide);
            multiply = multiply.subtract(BigDecimal.valueOf(wasteDetails.getMyBiddingBail()));
            // A positive amount below one cent, such as 0.004, is raised to 0.01 so it doesn't
            // format as "0.00"; zero and negative results are left as they are.
            if (multiply.doubleValue() > 0 && multiply.doubleValue() < 0.01) {
                multiply = new BigDecimal("0.01");
            }
            bail = priceFormat.format(multiply);
        }
        return bail;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Turns sending back on each time the screen becomes visible, for example after returning
		// from the input screen or a dialog.
		sendButton.setEnabled(true);
	}
}
