/*
 * Lists the price offers on one listing and switches the list into accept mode when the listing's
 * owner is the signed-in user. onCreate builds the list, then loadFromIntent takes the listing id
 * and owner uid from the launching intent and starts a BidListLoadTask in list mode. That task's
 * onResult fills the WasteBidAdapter and sets the accept mode by comparing that uid with the
 * signed-in user. submitBid starts a second task in bid mode, which sends the acceptance, shows
 * the outcome in a dialog and, on OK, finishes the activity with a result. Only the list task is
 * kept in loadTask, so onStop cancels that task alone.
 */
package com.garnevex.chop.ui.home.waste;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.ui.Adapter.WasteBidAdapter;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ChopApi;
import app.api.WasteRequests;
import app.chop.helper.SessionResolver;
import app.session.UserSession;
import app.task.RecyclableAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import http2.RequestResult;

import java.util.ArrayList;

public class WasteBidListActivity extends BaseActivity implements View.OnClickListener {


    private static final String EMPTY_STRING = "";
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_LIST = 1;
    /**
     * TYPE_LOAD has the same value as TYPE_LIST, so a task built with it takes the list branch.
     */
    public static final int TYPE_LOAD = 1;
    public static final int TYPE_BID = 3;
    private int priceId;
    private BidListLoadTask loadTask;
    private long productId;
    /**
     * Owner id of the listing; it stays 0 in the WastePrice path, so accept mode is then always 0.
     */
    private int uid;
    private String priceText;

    private WasteBidAdapter listAdapter;
    private ListView listView;
    private ExpandableListView expandableList;
    private TextView emptyView;
    private WasteDetails detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wast_bid_list);
        initViews();
        loadFromIntent();
    }

    private void initViews() {
        TopTitleView titleView = (TopTitleView) findView(R.id.rl_title);
        titleView.setTopTitleViewClickListener(this);
        listView = (ListView) findViewById(R.id.lv_waste_bid);
        listAdapter = new WasteBidAdapter(this);
        listView.setAdapter(listAdapter);
        emptyView = (TextView) findViewById(R.id.tv_bg);
    }

    private void loadFromIntent() {
        // The "INTENT_TYPE_PAR" extra selects one of three start-up paths: absent, a WasteDetails,
        // or anything else, which is read as a WastePrice.
        if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") == null) {
            long productId = getIntent().getLongExtra("INTENT_PRODUCT_ID", 0);
            int uid = getIntent().getIntExtra("INTENT_UID", 0);
            // Unless both the product id and the uid are non-zero, nothing is loaded and the list
            // stays as initViews left it.
            if (productId != 0 && uid != 0) {
                this.uid = uid;
                loadTask = new BidListLoadTask(this, productId, TYPE_LIST);
                loadTask.executeTask(new Void[0]);
            }
        } else if (getIntent().getParcelableExtra("INTENT_TYPE_PAR") instanceof WasteDetails) {
            detail = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (detail != null) {
                uid = detail.getUid();
                loadTask = new BidListLoadTask(this, detail.getProductId(), TYPE_LIST);
                loadTask.executeTask(new Void[0]);
            }
        } else {
            // The list is loaded by the price's price id, while priceId keeps its bid id.
            WastePrice price = getIntent().getParcelableExtra("INTENT_TYPE_PAR");
            if (price != null) {
                priceId = price.getBidId();
                loadTask = new BidListLoadTask(this, price.getPriceId(), TYPE_LIST);
                loadTask.executeTask(new Void[0]);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            this.finish();
        }
    }

    public void submitBid(WastePrice price) {
        // This task is not stored in loadTask, so onStop does not cancel it.
        new BidListLoadTask(this, price, TYPE_BID).executeTask(new Void[0]);
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (loadTask != null) {
            // Cancels only the list load; a bid task started by submitBid keeps running.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    private class BidListLoadTask extends RecyclableAsyncTask {
        private long productId;
        private int type;
        private WastePrice price;

        public BidListLoadTask(Activity activity, long productId, int type) {
            super(activity);
            this.productId = productId;
            this.type = type;
        }

        public BidListLoadTask(Activity activity, WastePrice price, int type) {
            super(activity);
            this.price = price;
            this.type = type;
        }

        protected RequestResult loadInBackground(Void... voids) {
            try {
                if (type == TYPE_BID) {
                    // A missing price or a zero bid id sends nothing and yields null, which
                    // onResult ignores.
                    if (price != null && price.getBidId() != 0) {
                        // The type constant itself is passed as the last argument.
                        return ChopApi.acceptUserOffer(activity, price.getUid(), price.getBidId(), type);
                    }
                } else if (type == TYPE_LIST) {
                    return WasteRequests.loadBidList(activity, productId);
                }
            } catch (Exception e) {
                // Errors are swallowed and yield null, so no message or list change follows.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            RequestResult result = (RequestResult) o;
            onResult(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadInBackground((Void[]) objects);
        }

        protected void onResult(RequestResult result) {
            // The base post-execute handling runs first, even for a null result.
            super.onPostExecute(result);
            if (result != null) {
                if (type == TYPE_BID) {
                    DialogHelper dialog = new DialogHelper(activity);
                    // The dialog is not cancelable, so the activity only finishes through the OK
                    // button.
                    dialog.setCancelable(false);
                    dialog.setOkListener(new DialogHelper.DialogButtonListener() {
                        @Override
                        public void onAction(Context context, View view) {
                            Intent data = new Intent();
                            data.putExtra("RESULT_CONTENT", price.getTitle());
                            // On OK the price title is returned under "RESULT_CONTENT", and the
                            // request's success flag is passed on to finishWithResult.
                            ActivityIntents.finishWithResult(WasteBidListActivity.this, data, result.isSuccess());
                        }
                    });
                    if (result.isSuccess()) {
                        dialog.showPromptWithTitle(EMPTY_STRING, activity.getString(R.string.bid_success));
                    } else {
                        // A failure without server text falls back to system_is_busy; otherwise
                        // the server's own text is shown.
                        if (TextUtils.isEmpty(result.getText())) {
                            dialog.showPromptWithTitle(EMPTY_STRING,
                                    activity.getString(R.string.system_is_busy));
                        } else {
                            dialog.showPromptWithTitle(EMPTY_STRING, result.getText());
                        }
                    }
                } else if (type == TYPE_LIST) {
                    // A null or empty list shows the empty view instead.
                    ArrayList prices = (ArrayList) result.getData();
                    if (prices != null && prices.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        // The signed-in user's id, read as a string from the current session.
                        String myId = UserSession.getCurrentUserId(SessionResolver
                                .getSession(getApplicationContext()));
                        if (listAdapter != null) {
                            // the owner of the listing may accept offers
                            if (uid != 0 && !TextUtils.isEmpty(myId) && uid == Integer.parseInt(myId)) {
                                // Example: a uid of 42 with a signed-in id of "42" gives mode 1;
                                // an empty id or a different id gives mode 0.
                                listAdapter.setAcceptMode(1);
                            } else {
                                listAdapter.setAcceptMode(0);
                            }
                            // The accept mode is set before the prices are handed to the adapter.
                            listAdapter.setPrices(prices);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
