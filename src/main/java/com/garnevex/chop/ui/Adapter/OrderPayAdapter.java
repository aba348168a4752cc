/*
 * Shows orders awaiting payment as an expandable list. Each group is one OrderInfo2 showing its
 * order number, and each child is one of that order's CartItem rows with image, title, price and
 * quantity. setOrders replaces the list and triggers a redraw, and until it is called the group
 * count is zero. The last child of each order also carries the order's summary rows: delivery
 * method, a formatted price, and the item count with the pay amount. Those rows are hidden on
 * every other child.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.CartItem;
import com.garnevex.chop.model.OrderInfo2;

import java.util.List;

import app.bid.OrderAddressSender;
import app.util.ImageLoader;
import app.util.NumberUtils;

public class OrderPayAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private List<OrderInfo2> orders;
    private OrderAddressSender listener;

    public OrderPayAdapter(Activity activity,
                           OrderAddressSender listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference and asks the list view to rebuild. Passing null empties
     * the view, because getGroupCount treats null as zero groups.
     */
    public void setOrders(List<OrderInfo2> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null order counts as having no children, so its group shows without rows.
        return orders.get(groupPosition) == null ? 0 : orders.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return orders.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false. After setOrders the
        // same id can belong to a different order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OrderInfo2 order = orders.get(groupPosition);
        OrderPayViewHolder holder;
        // convertView here is a recycled group row, so its tag holds a holder in which only
        // shopName is filled.
        if (convertView == null) {
            holder = new OrderPayViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_orderpay_group, parent, false);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            convertView.setTag(holder);
        } else {
            holder = (OrderPayViewHolder) convertView.getTag();
        }
        if (holder != null) {
            // The group header shows the order's number.
            holder.shopName.setText(order.getOrderNo());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        OrderInfo2 order = orders.get(groupPosition);
        CartItem item = order.getItems().get(childPosition);
        OrderPayViewHolder holder;
        // Child rows use their own layout, so a recycled child view's holder has every child field
        // filled but not shopName.
        if (convertView == null) {
            holder = new OrderPayViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_orderpay_child, parent, false);
            holder.productIcon = (ImageView) convertView.findViewById(R.id.iv_product_icon);
            holder.productTitle = (TextView) convertView.findViewById(R.id.tv_product_title);
            holder.vipPrice = (TextView) convertView.findViewById(R.id.tv_vip_price);
            holder.productCount = (TextView) convertView.findViewById(R.id.tv_product_count);
            holder.deliveryMethod = (TextView) convertView.findViewById(R.id.tv_delivery_method);
            holder.shipCost = (TextView) convertView.findViewById(R.id.tv_shipcost);
            holder.totalCount = (TextView) convertView.findViewById(R.id.tv_total_count);
            holder.deliveryLayout = (RelativeLayout) convertView.findViewById(R.id.rl_delivery_method);
            holder.shipCostLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shipcost);
            holder.totalCountLayout = (RelativeLayout) convertView.findViewById(R.id.rl_total_count);
            convertView.setTag(holder);
        } else {
            holder = (OrderPayViewHolder) convertView.getTag();
        }
        if (holder != null) {
            // getInfo() is handed to ImageLoader as the image source for the product icon, with a
            // small placeholder.
            ImageLoader.loadWithSmallPlaceholder(activity, holder.productIcon, item.getInfo());
            holder.productTitle.setText(item.getTitle());
            holder.vipPrice.setText(activity.getString(R.string.price_format, NumberUtils.formatMoney(item.getPrice())));
            // A quantity of 3 is shown as x3.
            holder.productCount.setText("x" + String.valueOf(item.getQuantity()));
            // Only the final child of an order shows the summary rows. With 3 items, children 0
            // and 1 (less than 3 - 1 = 2) hide them and child 2 shows them. Both branches set
            // visibility because a recycled row may still carry the other state.
            if (childPosition < getChildrenCount(groupPosition) - 1) {
                holder.deliveryLayout.setVisibility(View.GONE);
                holder.shipCostLayout.setVisibility(View.GONE);
                holder.totalCountLayout.setVisibility(View.GONE);
            } else {
                holder.deliveryLayout.setVisibility(View.VISIBLE);
                holder.shipCostLayout.setVisibility(View.VISIBLE);
                holder.totalCountLayout.setVisibility(View.VISIBLE);
                // An order id of exactly 2 selects the express-delivery label; any other id
                // selects the no-delivery label.
                if (order.getOrderId() == 2) {
                    holder.deliveryMethod.setText(R.string.delivery_method_express);
                } else {
                    holder.deliveryMethod.setText(R.string.delivery_method_none);
                }
                // The shipping-cost row is filled with the order's total price, formatted as money
                // through price_format.
                holder.shipCost.setText(activity.getString(R.string.price_format, NumberUtils.formatMoney(order.getTotalPrice())));
                // order_total_price is filled with the number of items in the order and the
                // formatted pay amount.
                holder.totalCount.setText(activity.getString(R.string.order_total_price, order.getItems().size(), NumberUtils.formatMoney(order.getPayAmount())));
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // the view holder
    private class OrderPayViewHolder {
        /**
         * One holder type serves both layouts. Group rows fill only shopName, and child rows fill
         * the remaining fields, so shopName stays null there.
         */
        private TextView shopName;
        private ImageView productIcon;
        private TextView productTitle;
        private TextView vipPrice;
        private TextView productCount;
        private TextView deliveryMethod;
        private TextView shipCost;
        private TextView totalCount;
        private RelativeLayout deliveryLayout;
        private RelativeLayout shipCostLayout;
        private RelativeLayout totalCountLayout;
    }
}
