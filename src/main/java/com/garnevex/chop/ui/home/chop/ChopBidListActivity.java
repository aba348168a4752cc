/*
 * Shows the bids placed on one product as an expandable list and lets the product's owner accept
 * one of them. onCreate binds the views, then loadBids reads the launch intent to get a product id
 * and, where it is given, the owner's user id, and starts a BidLoader in load mode. BidLoader
 * makes the chop API call in the background, and its showResult builds one group per bid, each
 * holding that single bid as its child. The adapter gets the submit mode only when the stored
 * owner id equals the signed-in user. submitBid starts a second BidLoader that accepts an offer
 * and ends the activity with that bid's price as its result.
 */
package com.garnevex.chop.ui.home.chop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopPrice;
import com.garnevex.chop.ui.Adapter.BidPriceAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ChopApi;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;

import http2.RequestResult;

import java.util.ArrayList;

public class ChopBidListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These modes are passed to BidLoader: TYPE_LOAD fetches the bid list and TYPE_SUBMIT accepts
     * one bid. TYPE_PRICE_SUBMIT and TYPE_NONE are adapter modes. TYPE_PRICE_SUBMIT has the value
     * 1, the same as TYPE_SUBMIT, so the two are told apart only by where they are used.
     */
    public static final int TYPE_LOAD = 2;
    public static final int TYPE_SUBMIT = 1;
    public static final int TYPE_NONE = 0;
    public static final int TYPE_PRICE_SUBMIT = 1;

    /**
     * Owner user id of the product, compared with the signed-in user in showResult. It stays 0
     * when the intent carries a ChopPrice, and the list then gets the TYPE_NONE adapter mode.
     */
    private int userId;

    private int priceId;
    private TextView emptyText;

    /**
     * Only the loader started by loadBids is kept here, so onStop cancels that one; a loader
     * started by submitBid is not held.
     */
    private BidLoader bidLoader;

    private ExpandableListView expandableListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_list);
        initViews();
        loadBids();
    }

    /**
     * Three launch forms are told apart by the INTENT_TYPE_PAR extra. When it is absent, separate
     * product id and uid extras are read, and nothing loads unless both are nonzero. A
     * ChopDetatils supplies both the product id and the owner uid. Any other parcelable is read as
     * a ChopPrice.
     */
    private void loadBids() {
        if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") == null) {
            long productId = getIntent().getLongExtra("INTENT_PRODUCT_ID", 0);
            int uid = getIntent().getIntExtra("INTENT_UID", 0);
            if (productId != 0 && uid != 0) {
                userId = uid;
                bidLoader = new BidLoader(this, productId, TYPE_LOAD);
                bidLoader.executeTask(new Void[0]);
            }
        } else if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof ChopDetatils) {
            ChopDetatils chopDetatilsInfo = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (chopDetatilsInfo != null) {
                userId = chopDetatilsInfo.getUid();
                bidLoader = new BidLoader(this, chopDetatilsInfo.getProductId(), TYPE_LOAD);
                bidLoader.executeTask(new Void[0]);
            }
        } else {
            // Here the sequence number is loaded as the product id, matching ChopPriceActivity,
            // which stores the product id with setSequenceNo. userId is not set in this branch.
            ChopPrice chopPrice = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (chopPrice != null) {
                priceId = chopPrice.getBidId();
                bidLoader = new BidLoader(this, chopPrice.getSequenceNo(), TYPE_LOAD);
                bidLoader.executeTask(new Void[0]);
            }
        }
    }


    private void initViews() {
        TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        expandableListView = (ExpandableListView) findViewById(R.id.bid_elv);
        // A null indicator removes the default expand arrow from group headers.
        expandableListView.setGroupIndicator(null);
        emptyText = (TextView) findViewById(R.id.tv_bg);
    }

    /**
     * Starts a separate accept request for the given bid; showResult shows its outcome in a dialog
     * that cannot be cancelled.
     */
    public void submitBid(ChopPrice chopPrice) {
        new BidLoader(this, chopPrice, TYPE_SUBMIT).executeTask(new Void[0]);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_left) {
            finish();
        }
    }


    /**
     * Cancels and drops the load in flight when the activity stops. loadBids runs only from
     * onCreate, so the list is not reloaded when the activity comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (bidLoader != null) {
            bidLoader.cancel(true);
            bidLoader = null;
        }
    }


    /**
     * requestType picks the API call in requestBids and the UI branch in showResult. chopPrice is
     * set only by the submit constructor and productId only by the load constructor.
     */
    private class BidLoader extends RecyclableAsyncTask {

        private long productId;
        private ChopPrice chopPrice;
        private int requestType;

        @Override
        protected Object doInBackground(Object... params) {
            return requestBids((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((RequestResult) result);
        }

        public BidLoader(Activity activity, long productId, int requestType) {
            super(activity);
            this.productId = productId;
            this.requestType = requestType;
        }

        public BidLoader(Activity activity, ChopPrice chopPrice, int requestType) {
            super(activity);
            this.chopPrice = chopPrice;
            this.requestType = requestType;
        }

        /**
         * Returns the API result, or null. Null comes from an unknown mode, a submit with no bid
         * or with bid id 0, a null API reply, or any exception, which is printed and swallowed.
         * showResult shows nothing for null.
         */
        protected RequestResult requestBids(Void... params) {
            try {
                if (requestType == TYPE_SUBMIT) {
                    if (chopPrice != null && chopPrice.getBidId() != 0) {
                        // The request type value (1) is passed as the last argument of the accept
                        // call.
                        RequestResult result = ChopApi.acceptUserOffer(this.activity, chopPrice
                                .getUid(), chopPrice.getBidId(), requestType);
                        if (result != null) {
                            return result;
                        }
                    }
                } else if (requestType == TYPE_LOAD) {
                    RequestResult result = ChopApi.getBidListByProduct(activity, productId);
                    if (result != null) {
                        return result;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs from onPostExecute and also calls the superclass onPostExecute with the same result
         * before handling it.
         */
        protected void showResult(RequestResult result) {
            super.onPostExecute(result);
            if (result != null) {
                if (requestType == TYPE_SUBMIT) {
                    // The dialog cannot be cancelled. Its OK listener finishes the activity with
                    // the bid's price under RESULT_CONTENT, whether or not the accept succeeded.
                    final DialogHelper dialog = new DialogHelper(activity);
                    dialog.setCancelable(false);
                    dialog.setOkListener(new DialogHelper.DialogButtonListener() {
                        @Override
                        public void onAction(Context context, View param) {
                            Intent result = new Intent();
                            result.putExtra("RESULT_CONTENT", chopPrice.getPrice());
                            ActivityIntents.finishWithResult(ChopBidListActivity.this, result, true);
                        }
                    });
                    if (result.isSuccess()) {

                        dialog.showPromptWithTitle("", activity.getString(R.string.bid_success));
                    } else {
                        // On failure the result's own text is shown as the prompt.
                        dialog.showPromptWithTitle("", result.getText());
                    }
                } else if (requestType == TYPE_LOAD) {
                    // Each bid becomes its own group, labelled with the price sign and its price,
                    // with that bid as the only child. For example, bids priced 50 and 80 give two
                    // groups with one child each.
                    ArrayList<ChopPrice> resultDate = (ArrayList<ChopPrice>) result.getData();
                    ArrayList<ArrayList<ChopPrice>> datas = new ArrayList<ArrayList<ChopPrice>>();
                    ArrayList<String> groups = new ArrayList<String>();
                    if (resultDate != null && resultDate.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                        for (int i = 0; i < resultDate.size(); i++) {
                            groups.add(getString(R.string.price_sign) + resultDate.get(i).getPrice());
                            ArrayList<ChopPrice> child = new ArrayList<ChopPrice>();
                            child.add(resultDate.get(i));
                            datas.add(child);
                        }
                        BidPriceAdapter loader;
                        // Owner mode needs a nonzero userId and a non-empty session id that parses
                        // to the same int. A session id that is not numeric makes Integer.parseInt
                        // throw here.
                        String uid = UserSession.getCurrentUserId(SessionResolver
                                .getSession(getApplicationContext()));
                        if (userId != 0 && !TextUtils.isEmpty(uid)
                                && userId == Integer.parseInt(uid)) {
                            loader = new BidPriceAdapter(groups, datas, ChopBidListActivity.this,
                                    TYPE_PRICE_SUBMIT);
                            expandableListView.setAdapter(loader);
                        } else {
                            loader = new BidPriceAdapter(groups, datas, ChopBidListActivity.this,
                                    TYPE_NONE);
                            expandableListView.setAdapter(loader);
                        }
                        // Every group is expanded as soon as the adapter is set, so each bid's
                        // child row shows without a tap.
                        for (int i = 0; i < expandableListView.getExpandableListAdapter()
                                .getGroupCount(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    } else {
                        // An empty or missing list shows the background text instead, and the
                        // adapter is left as it was.
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

}
