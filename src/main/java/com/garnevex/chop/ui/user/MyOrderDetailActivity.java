/*
 * Shows one mall order as a list of its products, framed by a header and footer that hold the
 * order's info and action buttons, and refreshes it from the server on pull-to-refresh or after a
 * sub-screen returns. onCreate reads the order id and store type from the intent and seeds the
 * list from a passed or saved order. It then starts LoadOrderTask, whose result goes through
 * bindOrder, which refills the products list that ProductAdapter reads. At most one LoadOrderTask
 * runs at a time: loadTask tracks it and is cleared when a result arrives. Order button actions
 * come back through actionListener, which updates the order's state and re-binds the header and
 * footer.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.MallOrder;
import com.garnevex.chop.model.MallOrderProduct;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.OrderApi;
import app.thread.ThreadPools;
import app.chop.helper.SessionResolver;
import http2.RequestResult;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util2.DateTimeUtil;
import app.util.AppUtils;
import app.util.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private ProductAdapter adapter;
    private MallOrder order;

    private View headerView;
    private View footerView;
    private OrderViewHelper.OrderViewHolder orderViews;
    private OrderViewHelper.OrderClickListener orderActions;
    private LoadOrderTask loadTask;
    private PreferenceStore session;
    private String orderId;
    private int orderType;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * The same list instance is handed to ProductAdapter, so it must be cleared and refilled in
     * place, never replaced, for the adapter to see new data.
     */
    private final List<MallOrderProduct> products = new ArrayList<MallOrderProduct>();

    /**
     * Passes the whole order so the screen can draw it at once, plus its id and store type, which
     * onCreate needs to fetch a fresh copy.
     */
    public static void start(Activity context, MallOrder order) {
        Intent i = new Intent(context, MyOrderDetailActivity.class);
        i.putExtra("constant_data", order);
        i.putExtra("constant_id", order.getOrderId());
        i.putExtra("contant_type", order.getStoreType());
        context.startActivity(i);
    }

    /**
     * Opens the screen with only an id and a type, so the list stays empty until the first load
     * returns.
     */
    public static void startById(Activity context, int orderId, int type) {
        Intent i = new Intent(context, MyOrderDetailActivity.class);
        // onCreate 以字符串读取订单 id
        i.putExtra("constant_id", String.valueOf(orderId));
        i.putExtra("contant_type", type);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refreshlist_normal);

        session = SessionResolver.getSession(this);
        orderId = getIntent().getStringExtra("constant_id");
        orderType = getIntent().getIntExtra("contant_type", 0);
        // The detail request needs both the id and a non-zero store type; without them the screen
        // closes before any view is built.
        if (orderId == null || orderType == 0) {
            finish();
            return;
        }
        // After a restore the saved order and products are shown and no load is started below; a
        // fresh start takes the order from the intent and always loads.
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("state_data");
            List<MallOrderProduct> data = savedInstanceState
                    .getParcelableArrayList("state_listdata");
            if (data != null && !data.isEmpty()) {
                products.addAll(data);
            }
        } else {
            order = getIntent().getParcelableExtra("constant_data");
            if (order != null) {
                products.addAll(order.getProducts());
            }
        }
        // Created before initViews because bindOrder, which initViews may call, passes it to the
        // button binding.
        orderActions = new OrderViewHelper.OrderClickListener(this, actionListener);
        initViews();
        // initViews may already have bound the order before the adapter exists, which is why
        // bindOrder checks the adapter for null.
        adapter = new ProductAdapter(products);
        listView.setAdapter(adapter);
        if (savedInstanceState == null) {
            loadOrder(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when a sub-screen started with one of these two request codes reports
        // success, so the shown state follows the change made there.
        if (resultCode == RESULT_OK
                && (requestCode == OrderViewHelper.REQUEST_OTHER
                || requestCode == OrderViewHelper.REQUEST_COMMENT)) {
            loadOrder(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (order != null) {
            outState.putParcelable("state_data", order);
        }
        // products is declared as an ArrayList, so this cast holds.
        if (!products.isEmpty()) {
            outState.putParcelableArrayList("state_listdata",
                    (ArrayList<? extends Parcelable>) products);
        }
    }

    private void initViews() {
        TopTitleView titleViews = (TopTitleView) findView(R.id.rl_title);
        titleViews.setTopTitleViewClickListener(this);
        titleViews.setTitle(R.string.myOrder);
        listView = (ListView) findView(R.id.listview);
        headerView = View.inflate(this, R.layout.list_order_item_header, null);
        listView.addHeaderView(headerView);
        footerView = View.inflate(this, R.layout.list_order_item_footer, null);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(this);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.common_pulltorefresh_layout);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // loadOrder returns false when a load is already running; the pull indicator is
                // then closed at once, and the running task's result will still update the list.
                if (!loadOrder(false)) {
                    refreshLayout.refreshComplete();
                }
            }
        });

        // The holder wraps both the header and the footer, so each later bind fills both.
        orderViews = new OrderViewHelper.OrderViewHolder(headerView, footerView);
        if (order != null) {
            bindOrder(order);
        }
    }

    /**
     * Makes o the current order and redraws the header, the footer buttons and the product rows
     * from it.
     */
    private void bindOrder(MallOrder o) {
        order = o;
        OrderViewHelper.bindOrderInfo(this, orderViews, order);
        OrderViewHelper.bindOrderDetailButtons(this, orderViews, order, orderActions);
        products.clear();
        products.addAll(o.getProducts());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adv, View view, int position, long id) {
        Object item = adv.getItemAtPosition(position);
        MallOrderProduct product = (MallOrderProduct) item;
        // 头部和尾部视图没有对应的物品
        if (product != null && product.getProductId() > 0) {
            // Type 1 products open with their sale way; every other type passes 0 in its place.
            if (product.getProductType() == 1) {
                AppUtils.startProductDetailForResult(this, product.getProductId(),
                        product.getProductType(), product.getSaleWay(), 8);
            } else {
                AppUtils.startProductDetailForResult(this, product.getProductId(),
                        product.getProductType(), 0, 8);
            }
        }
    }

    private final OrderViewHelper.OrderActionListener actionListener = new OrderViewHelper.OrderActionListener() {
        @Override
        public void onAction(MallOrder order, int action) {
            // Action 1 marks the order appealed and sets its suspend state to Appeal, and action 3
            // sets it to Canceled; other actions change nothing here. In every case the views are
            // re-bound from the activity's current order without a server reload.
            switch (action) {
                case 1:
                    order.setAppealed(true);
                    order.setSuspendState(MallOrder.OrderFlag.Appeal);
                    break;
                case 3:
                    order.setSuspendState(MallOrder.OrderFlag.Canceled);
                    break;
            }
            OrderViewHelper.bindOrderInfo(MyOrderDetailActivity.this, orderViews,
                    MyOrderDetailActivity.this.order);
            OrderViewHelper.bindOrderDetailButtons(MyOrderDetailActivity.this, orderViews,
                    MyOrderDetailActivity.this.order, orderActions);
        }
    };

    /**
     * Starts a load only when none is running and reports whether it did. showDialog is true for
     * the first load and after sub-screens, and false for pull-to-refresh, which shows its own
     * indicator.
     */
    private boolean loadOrder(boolean showDialog) {
        boolean started = false;
        if (loadTask == null) {
            loadTask = new LoadOrderTask(showDialog);
            // From API 11 the task runs on the executor from ThreadPools rather than through plain
            // execute.
            if (Build.VERSION.SDK_INT >= 11) {
                loadTask.executeOnExecutor(ThreadPools.getExecutor(), new Void[0]);
            } else {
                loadTask.execute(new Void[0]);
            }
            started = true;
        }
        return started;
    }

    private class LoadOrderTask extends DialogAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((RequestResult) result);
        }

        public LoadOrderTask(boolean show) {
            super(MyOrderDetailActivity.this, show);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        protected RequestResult fetchData(Void... params) {
            String userId = UserSession.getCurrentUserId(session);
            return OrderApi.getMallOrderDetail(MyOrderDetailActivity.this, userId, orderId, orderType);
        }

        protected void handleResult(RequestResult result) {
            super.onPostExecute(result);
            // Cleared first so a later refresh can start a new task; the pull indicator is closed
            // whether or not the request worked.
            loadTask = null;
            refreshLayout.refreshComplete();
            // A successful result that carries a null order leaves the screen unchanged.
            if (result != null && result.isSuccess()) {
                MallOrder o = (MallOrder) result.getData();
                if (o != null) {
                    bindOrder(o);
                }
            } else if (order == null) {
                ApiClient.handleResult(MyOrderDetailActivity.this, result);
            }
        }
    }

    class ProductAdapter extends BaseAdapter {
        private final List<MallOrderProduct> products;
        /**
         * With the pattern ###,##0.00 and the default locale's symbols, 1234.5 shows as 1,234.50
         * and 0.5 as 0.50.
         */
        private final DecimalFormat formatter = new DecimalFormat();

        public ProductAdapter(List<MallOrderProduct> products) {
            this.products = products;
            formatter.applyPattern("###,##0.00");
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int arg0) {
            return products.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the row id.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductViewHolder holder;
            // New row views get a ProductViewHolder stored as their tag and recycled views reuse
            // it, so the child views are looked up only once per row view.
            if (convertView == null) {
                convertView = View.inflate(MyOrderDetailActivity.this,
                        R.layout.list_order_product_item, null);
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ProductViewHolder) convertView.getTag();
            }
            MallOrderProduct o = products.get(position);
            holder.titleView.setText(o.getTitle());
            // The deadline line is hidden when there is none, which also clears a line left on a
            // recycled row.
            if (o.getDeadLine() != null) {
                holder.subtitleView.setText(getString(R.string.order_deline,
                        DateTimeUtil.formatMinuteDateTime(o.getDeadLine())));
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
            holder.priceView.setText(formatter.format(o.getPrice()));
            // A quantity of 3 shows as X3.
            holder.countView.setText("X" + String.valueOf(o.getProNum()));
            ImageLoader.loadPlain(MyOrderDetailActivity.this, holder.imageView, o.getImage());
            return convertView;
        }
    }

    /**
     * Holds the child views of one product row so getView can skip repeated lookups.
     */
    private static class ProductViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView priceView;
        private TextView countView;
        private ImageView imageView;

        ProductViewHolder(View root) {
            titleView = (TextView) root.findViewById(R.id.tv_title);
            subtitleView = (TextView) root.findViewById(R.id.tv_subtitle);
            priceView = (TextView) root.findViewById(R.id.tv_price);
            countView = (TextView) root.findViewById(R.id.tv_count);
            imageView = (ImageView) root.findViewById(R.id.image);
        }
    }
}
