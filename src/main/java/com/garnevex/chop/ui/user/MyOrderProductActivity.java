/*
 * Shows the products of an order passed in the intent as a plain list under a header with the
 * seller's name, with no server request. Tapping a product opens its detail screen with request
 * code 8. When that screen returns OK, this one finishes and passes the outcome on through
 * ActivityIntents. Prices use the same grouped two-decimal format as the order detail list, placed
 * inside a price string resource.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.os.Bundle;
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

import app.util2.DateTimeUtil;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.ActivityIntents;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 显示订单的物品列表。 该列表是简单列表。
 */
public class MyOrderProductActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView listView;
    private MallOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Without an order in the intent no views are set up and the screen stays empty.
        order = getIntent().getParcelableExtra("constant_data");
        if (order != null) {
            initViews();
        }
    }

    private void initViews() {
        TopTitleView titleViews = (TopTitleView) findView(R.id.rl_title);
        titleViews.setTopTitleViewClickListener(this);
        titleViews.setTitle(R.string.order_item_detail);
        listView = (ListView) findView(R.id.listview);
        // 添加列表的头项目:包含商家名称。
        View headerView = View.inflate(this, R.layout.list_order_product_header, null);
        TextView shopName = (TextView) headerView.findViewById(R.id.tv_shopname);
        // A null seller leaves the header text as the layout defines it.
        if (order.getSeller() != null) {
            shopName.setText(order.getSeller());
        }
        // As a header this is position 0, so product rows start at position 1 in onItemClick.
        listView.addHeaderView(headerView);
        // 设置物品的列表显示
        listView.setAdapter(new ProductListAdapter(order.getProducts()));
        listView.setOnItemClickListener(this);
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
        // The header was added without data, so its position yields null and is skipped.
        if (item != null) {
            MallOrderProduct product = (MallOrderProduct) item;
            // A non-positive id opens nothing; types 1 and 3 open with the product's sale way, and
            // any other type opens with 0.
            if (product.getProductId() > 0) {
                if (product.getProductType() == 1) {
                    AppUtils.startProductDetailForResult(this, product.getProductId(),
                            product.getProductType(), product.getSaleWay(), 8);
                } else if (product.getProductType() == 3) {
                    AppUtils.startProductDetailForResult(this, product.getProductId(),
                            product.getProductType(), product.getSaleWay(), 8);
                } else {

                    AppUtils.startProductDetailForResult(this, product.getProductId(),
                            product.getProductType(), 0, 8);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches the one used above to open product details.
        if (resultCode == RESULT_OK && requestCode == 8) {
            ActivityIntents.finishWithResult(this, null, true);
        }
    }

    class ProductListAdapter extends BaseAdapter {
        private final List<MallOrderProduct> products;
        private final DecimalFormat formatter = new DecimalFormat();

        public ProductListAdapter(List<MallOrderProduct> products) {
            this.products = products;
            // With the default locale's symbols, 1234.5 formats as 1,234.50 before it is placed
            // into R.string.price_format.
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
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderProductViewHolder holder;
            // Row views are inflated once and their holder is kept as the tag, so recycled rows
            // reuse it.
            if (convertView == null) {
                convertView = View.inflate(MyOrderProductActivity.this,
                        R.layout.list_order_product_item, null);
                holder = new OrderProductViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OrderProductViewHolder) convertView.getTag();
            }
            MallOrderProduct o = products.get(position);
            holder.titleView.setText(o.getTitle());
            // Hiding the subtitle when no deadline is set also clears one left on a recycled row.
            if (o.getDeadLine() != null) {
                holder.subtitleView.setText(getString(R.string.order_deline,
                        DateTimeUtil.formatMinuteDateTime(o.getDeadLine())));
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
            }
            holder.priceView.setText(getString(R.string.price_format, formatter.format(o.getPrice())));
            // The quantity is shown with an X prefix, so 2 becomes X2.
            holder.countView.setText("X" + String.valueOf(o.getProNum()));
            ImageLoader.loadPlain(MyOrderProductActivity.this, holder.imageView, o.getImage());
            return convertView;
        }
    }

    /**
     * Holds the child views of one product row so getView can skip repeated lookups.
     */
    private static class OrderProductViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private TextView priceView;
        private TextView countView;
        private ImageView imageView;

        OrderProductViewHolder(View root) {
            titleView = (TextView) root.findViewById(R.id.tv_title);
            subtitleView = (TextView) root.findViewById(R.id.tv_subtitle);
            priceView = (TextView) root.findViewById(R.id.tv_price);
            countView = (TextView) root.findViewById(R.id.tv_count);
            imageView = (ImageView) root.findViewById(R.id.image);
        }
    }
}
