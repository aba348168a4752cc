/*
 * Lists products from the inherited items, one row per ComponentDetails, with image, title, price
 * and a sold/stock line, plus action buttons whose visibility depends on the product's status.
 * Each row's four buttons and its body all share this adapter as their click listener. Each of
 * those views carries its row position as a tag, and onClick maps the clicked view's id to one
 * ProductActionListener callback with that position. The listener is attached separately through
 * setListener, and clicks made before that do nothing.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;

import java.util.List;

import app.util.ImageLoader;

public class ProductManageAdapter extends AreaResolvingAdapter implements View.OnClickListener {
    /**
     * Stays null until setListener is called, and every branch of onClick checks it.
     */
    private ProductActionListener listener;

    public ProductManageAdapter(Activity activity, List items) {
        super(activity, items);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProductViewHolder holder;

        if (convertView == null) {
            holder = new ProductViewHolder();
            // The row is inflated with a null parent, so the layout's root is not measured against
            // the list when it is created.
            convertView = View.inflate(activity, R.layout.item_product_manage, null);
            holder.imageLogo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.other = (TextView) convertView.findViewById(R.id.tv_other);
            holder.editButton = (Button) convertView.findViewById(R.id.btn_edit);
            holder.onShelvesButton = (Button) convertView.findViewById(R.id.btn_on_shelves);
            holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove);
            holder.downShelvesButton = (Button) convertView.findViewById(R.id.btn_down_shelves);
            holder.itemLayout = convertView.findViewById(R.id.ll_item);

            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Tags and listeners are set on every bind, not only at inflation, because a recycled row
        // may have shown another position. The boxed Integer stored here is what onClick unboxes.
        holder.editButton.setTag(position);
        holder.onShelvesButton.setTag(position);
        holder.removeButton.setTag(position);
        holder.downShelvesButton.setTag(position);
        holder.itemLayout.setTag(position);

        holder.editButton.setOnClickListener(this);
        holder.onShelvesButton.setOnClickListener(this);
        holder.removeButton.setOnClickListener(this);
        holder.downShelvesButton.setOnClickListener(this);
        holder.itemLayout.setOnClickListener(this);

        // getItem comes from the superclass, and its result is cast here, so items must hold
        // ComponentDetails objects.
        ComponentDetails item = (ComponentDetails) getItem(position);

        ImageLoader.loadWithSmallPlaceholder(activity, holder.imageLogo, item.getLogo());
        holder.title.setText(item.getTitle());
        // The price is the price_sign string followed by the raw value, with no money formatting
        // applied.
        holder.price.setText(activity.getString(R.string.price_sign) + item.getPrice());
        // sold_count_repertory is filled with the sales count and then the stock quantity.
        holder.other.setText(activity.getString(R.string.sold_count_repertory,
                item.getSalesNum(), item.getQuantity()));

        // Status 0 shows edit, put-on-shelves and remove, and hides take-down. Status 1 shows only
        // take-down. Any other status hides all four buttons, leaving only the row click.
        if (item.getStatus() == 0) {
            setViewsVisible(true, holder.editButton, holder.onShelvesButton, holder.removeButton);
            setViewsVisible(false, holder.downShelvesButton);
        } else if (item.getStatus() == 1) {
            setViewsVisible(false, holder.editButton, holder.onShelvesButton, holder.removeButton);
            setViewsVisible(true, holder.downShelvesButton);
        } else {
            setViewsVisible(false, holder.editButton, holder.onShelvesButton, holder.removeButton, holder.downShelvesButton);
        }
        return convertView;
    }

    /**
     * Sets each given view to VISIBLE or GONE. GONE also drops the view's space, so the remaining
     * buttons close up.
     */
    private void setViewsVisible(boolean visible, View... views) {
        for (View v : views) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    static class ProductViewHolder {
        ImageView imageLogo;

        TextView title;

        TextView price;

        TextView other;

        Button editButton;

        Button onShelvesButton;

        Button removeButton;

        Button downShelvesButton;

        View itemLayout;
    }

    /**
     * Dispatches on the view id. Each case reads the row position that getView stored in the tag
     * and forwards it. Views with any other id match no case and are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit: {
                if (listener != null) {
                    listener.onEdit((int) view.getTag());
                }
                break;
            }
            case R.id.ll_item: {
                if (listener != null) {
                    listener.onItemClick((int) view.getTag());
                }
                break;
            }
            case R.id.btn_on_shelves: {
                if (listener != null) {
                    listener.onPutOnShelves((int) view.getTag());
                }
                break;
            }
            case R.id.btn_remove: {
                if (listener != null) {
                    listener.onRemove((int) view.getTag());
                }
                break;
            }
            case R.id.btn_down_shelves: {
                if (listener != null) {
                    listener.onPutDownShelves((int) view.getTag());
                }
                break;
            }
        }
    }

    /**
     * Every callback gets the position that was tagged at the last bind, so it refers to the list
     * as it stood then.
     */
    public interface ProductActionListener {
        void onEdit(int position);

        void onPutOnShelves(int position);

        void onRemove(int position);

        void onPutDownShelves(int position);

        void onItemClick(int position);
    }

    public void setListener(ProductActionListener listener) {
        this.listener = listener;
    }
}
