/*
 * Renders a list whose rows are product categories: each row shows the category name, a "more"
 * area and a vertical stack of waste listing views built from that category's products. getView
 * reuses the row through a ViewHolder, then renderList either rebinds the existing child views in
 * place or discards and re-inflates them. The more area and each listing view carry their model
 * object as the view tag, and the adapter is their click listener, so onClick branches on view id
 * and tag type. The more area saves the category's id and name as JSON in the session preferences
 * and refreshes the main activity, while a listing opens WasteBidDetailsActivity with that
 * listing.
 */
package com.garnevex.chop.ui.Adapter;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.JsonHelper;
import app.util.NumberUtils;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.home.ProductCategory;
import com.garnevex.chop.model.home.SaleCategory;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;

import java.util.List;

public class WasteAdapter2 extends BaseListAdapter implements View.OnClickListener {

    /**
     * Host fragment; getActivity() and getString() are called on every bind and click, so the
     * adapter needs the fragment attached while the list is shown.
     */
    private Fragment fragment;

    public WasteAdapter2(Fragment fragment, List items) {
        super(items);
        this.fragment = fragment;
    }

    /**
     * Caches the three views looked up in item_home_waste, so a recycled row skips findViewById.
     */
    static class ViewHolder {
        LinearLayout contentLayout;
        LinearLayout moreLayout;
        TextView categoryView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(fragment.getActivity(), R.layout.item_home_waste, null);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            holder.moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
            holder.categoryView = (TextView) view.findViewById(R.id.tv_category);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (holder != null) {
            // The raw list is cast element by element, so every item handed to the constructor
            // must be a ProductCategory or a null.
            ProductCategory category = (ProductCategory) items.get(i);
            if (category != null) {
                // The category is kept as the tag so onClick can tell which row's more area was
                // tapped; it is set on every bind because a recycled row may now show another
                // category.
                holder.moreLayout.setTag(category);
                holder.moreLayout.setOnClickListener(this);
                holder.categoryView.setText(category.getName());
                renderList(category.getProducts(), holder.contentLayout);
            }
        }
        return view;
    }

    /**
     * A null or empty product list clears any listing views left from a recycled row. A row
     * already holding as many children as there are products is rebound in place; otherwise it is
     * rebuilt. For example, 3 products on a row with 3 children are rebound, and 3 products on a
     * row with 5 children get 3 fresh views.
     */
    private void renderList(List<WasteDetails> list, LinearLayout contentLayout) {
        if (list == null || list.size() <= 0) {
            contentLayout.removeAllViews();
            return;
        }
        if (list.size() == contentLayout.getChildCount()) {
            updateItemViews(list.size(), list, contentLayout);
        } else {
            addItemViews(list.size(), list, contentLayout);
        }
    }

    /**
     * Inflates one view_home_waste per product after clearing the layout. Every view gets the
     * adapter as listener and the product as tag, but a null product is left with the layout's
     * default text. Only the last view hides its divider.
     */
    private void addItemViews(int count, List<WasteDetails> list, LinearLayout contentLayout) {
        contentLayout.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = View.inflate(fragment.getActivity(), R.layout.view_home_waste, null);
            WasteDetails product = list.get(i);
            view.setOnClickListener(this);
            view.setTag(product);
            if (product != null) {
                bindItem(view, product);
                if (i == count - 1) {
                    view.findViewById(R.id.line).setVisibility(View.GONE);
                }
            }
            contentLayout.addView(view);
        }
    }

    /**
     * 更新view
     */
    private void updateItemViews(int count, List<WasteDetails> list, LinearLayout contentLayout) {
        // Relies on renderList having checked that the layout holds exactly count children, so
        // getChildAt never returns null here. For a null product the view keeps the previous row's
        // text but gets a null tag, so clicks on it are ignored.
        for (int i = 0; i < count; i++) {
            View view = contentLayout.getChildAt(i);
            view.setOnClickListener(this);
            WasteDetails product = list.get(i);
            view.setTag(product);
            if (product != null) {
                bindItem(view, product);
                if (i == count - 1) {
                    view.findViewById(R.id.line).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Fills one listing view: title, quantity in tons, sale mode with its price text, time since
     * publishing, address and delivery mode.
     */
    private void bindItem(View convertView, WasteDetails wasteDetails) {
        if (wasteDetails != null) {
            // With neither origin nor specifications the bare title is shown. Otherwise each
            // non-empty part is appended after the space string; a title T with origin O and no
            // specifications gives T, space, O.
            if (TextUtils.isEmpty(wasteDetails.getOrigin()) && TextUtils.isEmpty(wasteDetails.getSpecifications()))
                findTextView(R.id.tv_title, convertView).setText(wasteDetails.getTitle());
            else {
                StringBuilder title = new StringBuilder();
                title.append(wasteDetails.getTitle());
                if (!TextUtils.isEmpty(wasteDetails.getOrigin()))
                    title.append(fragment.getString(R.string.space)).append(wasteDetails.getOrigin());
                if (!TextUtils.isEmpty(wasteDetails.getSpecifications()))
                    title.append(fragment.getString(R.string.space)).append(wasteDetails.getSpecifications());
                findTextView(R.id.tv_title, convertView).setText(title.toString());
            }
            // The quantity passes through NumberUtils.trimTrailingZeros, is formatted with
            // count_number, and then has the unit_ton text appended.
            findTextView(R.id.tv_count, convertView).setText(fragment.getString(R.string.count_number, NumberUtils.trimTrailingZeros(wasteDetails
                    .getQuantity())) + fragment.getString(R.string.unit_ton));
            // saleWay is compared as a string with "2", "0" and "3". A null or any other value
            // leaves tv_buy and tv_price unchanged, so a reused view keeps its earlier text.
            if (wasteDetails.getSaleWay() != null) {
                if (wasteDetails.getSaleWay().equals(String.valueOf(2))) {
                    // For mode "2" the against_deal label is shown. A real price is shown prefixed
                    // by high_price and the yuan sign and followed by the weight text.
                    findTextView(R.id.tv_buy, convertView).setText(fragment.getString(R.string.against_deal));
                    // A missing price, or a price of exactly "0.00" or "0", shows the no-price
                    // text.
                    if (wasteDetails.getPrice() == null || wasteDetails.getPrice().equals("0.00") || wasteDetails.getPrice().equals("0"))
                        findTextView(R.id.tv_price, convertView).setText(fragment.getString(R.string.none_price));
                    else
                        findTextView(R.id.tv_price, convertView).setText(fragment.getString(R.string.high_price).concat("￥") + wasteDetails
                                .getPrice() + fragment.getString(R.string.weight));
                } else if (wasteDetails.getSaleWay().equals(String.valueOf(0))) {
                    // For mode "0" the price is formatted with weight_format.
                    findTextView(R.id.tv_buy, convertView).setText(fragment.getString(R.string.ding_deal));
                    findTextView(R.id.tv_price, convertView).setText(fragment.getString(R.string.weight_format, wasteDetails
                            .getPrice()));
                } else if (wasteDetails.getSaleWay().equals(String.valueOf(3))) {
                    // For mode "3" the contract price and the premium or discount are joined with
                    // fixed labels by string concatenation.
                    findTextView(R.id.tv_buy, convertView).setText(fragment.getString(R.string.dian_deal));
                    findTextView(R.id.tv_price, convertView).setText(wasteDetails.getContractPrice() + "+升贴水" + wasteDetails
                            .getPremiumDiscount() + "元/吨");
                }
            }
            // Elapsed time is computed in seconds, so getPublishTime() must be epoch seconds. A
            // listing published one hour ago passes 3600 to formatTimeAgo.
            int currentTime = (int) (System.currentTimeMillis() / 1000);
            findTextView(R.id.tv_time, convertView).setText(AppUtils.formatTimeAgo(fragment.getActivity(), currentTime - wasteDetails.getPublishTime()));

            findTextView(R.id.tv_address, convertView).setText(wasteDetails.getAddress());
            // Delivery mode 2 shows physical delivery and 1 shows warehouse delivery; other values
            // leave tv_periodTime as it was.
            if (wasteDetails.getDeliveryWay() == 2)
                findTextView(R.id.tv_periodTime, convertView).setText(fragment.getString(R.string.waste_physical_delivery));
            else if (wasteDetails.getDeliveryWay() == 1)
                findTextView(R.id.tv_periodTime, convertView).setText(fragment.getString(R.string.waste_warehouse_delivery));
        }
    }

    /**
     * Unchecked cast; an id that is not a TextView throws ClassCastException, and an id missing
     * from the layout yields null.
     */
    private TextView findTextView(int id, View convertView) {
        return (TextView) convertView.findViewById(id);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_more) {
            SaleCategory category = (SaleCategory) view.getTag();
            if (category != null) {
                PreferenceStore session = SessionResolver.getSession(fragment.getContext());
                // With no resolvable session the tap does nothing, not even the refresh.
                if (session != null) {
                    saveCategory(session, category);
                    AppUtils.refreshMainActivity(fragment.getActivity());
                }
            }
        } else if (view.getTag() instanceof WasteDetails) {
            // The instanceof test already rules out null tags, so listing views bound to a null
            // product do not react to clicks.
            WasteDetails wasteDetails = (WasteDetails) view.getTag();
            if (wasteDetails != null) {
                ActivityIntents.startActivityWithParcelableNoResult(fragment.getActivity(), WasteBidDetailsActivity
                        .class, wasteDetails);
            }
        }
    }

    /**
     * Only the id and name are copied into the stored ClassifyItemInfo, under the key
     * MALL_CLASSIFYE. A serialisation or storage failure is printed and swallowed, and onClick
     * still refreshes the main activity afterwards.
     */
    private void saveCategory(PreferenceStore session, SaleCategory category) {
        if (session != null) {
            ClassifyItemInfo info = new ClassifyItemInfo();
            info.setId(category.getId());
            info.setName(category.getName());
            try {
                session.setCustomString("MALL_CLASSIFYE", JsonHelper.getInstance().toJson(info));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
