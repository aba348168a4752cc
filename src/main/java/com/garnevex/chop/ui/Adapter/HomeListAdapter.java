/*
 * Binds a list of product categories to home-screen rows and routes taps on those rows to other
 * screens. For each category, getItemViewType picks one of three row layouts from the mode and the
 * category. getView then inflates a new row or reuses one with its view holder, and fills up to
 * three or four item slots. onClick reads the model object stored in the tapped view's tag to
 * decide which screen to open. Item images load through LogoImageTarget, which hides each slot's
 * placeholder image once loading finishes. The owner sets mode with setMode, and it changes both
 * the layout choice and the tap handling, so it must match the list's data before the list is
 * drawn.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopDetatils;
import com.garnevex.chop.model.ChopStoreDetatils;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.model.WasteDetails;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.model.home.ProductCategory;
import com.garnevex.chop.ui.StoreDetailActivity;
import com.garnevex.chop.ui.base.BaseListAdapter;
import com.garnevex.chop.ui.home.wholecar.WholeChopBidActivity;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.home.chop.ChopCompanysActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentFlashSaleActivity;
import com.garnevex.chop.ui.home.component.ComponentWantBuyDetailActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;

import app.chop.helper.SessionResolver;
import app.chop.helper.StringCache;
import app.session.PreferenceStore;
import app.util.ActivityIntents;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.JsonHelper;
import app.util.NumberUtils;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.Date;
import java.util.List;

/**
 * The adapter is its own click listener for every slot, button and "more" link it binds, so a
 * single onClick handles taps from all three row types.
 */
public class HomeListAdapter extends BaseListAdapter<ProductCategory> implements View.OnClickListener {
    /**
     * Taken from the fragment once, in the constructor, and used afterwards for strings, resources
     * and starting screens.
     */
    private Activity activity;
    private Fragment fragment;
    /**
     * May be null; taps on a book button do nothing until setOnProductClickListener supplies a
     * listener.
     */
    private OnProductClickListener clickListener;
    /**
     * Only 1 and 2 make getView fill item slots; with any other value a data row shows its
     * category title and placeholder texts only.
     */
    private int mode = 1;// 1 chop, 2 component, 3 waste
    /**
     * Computed once in the constructor and shared by every logo in every data row.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * These values are what getItemViewType returns, and they must stay within 0 to
     * getViewTypeCount() - 1 for ListView recycling to work.
     */
    private static final int TYPE_DATA = 0;
    private static final int TYPE_FLASH_SALE = 1;
    private static final int TYPE_CHOP = 2;

    /**
     * The fragment must already be attached to its activity, because activity.getResources() is
     * called here right away.
     */
    public HomeListAdapter(Fragment fragment, List<ProductCategory> products) {
        super(products);
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        // Two logos fit side by side, each taking half of the screen width minus twice the
        // home_data margin. For example, with a 1080 px screen and a 16 px margin: (1080 - 32) / 2
        // = 524 px wide, and 524 * 5 / 8 = 327 px high after integer division.
        int width = (int) ((ToastUtil.getScreenWidth(activity) - activity.getResources().getDimension(R.dimen.home_data) * 2) / 2.0f);
        itemLayoutParams = new RelativeLayout.LayoutParams((int) width, (int) (width * 5 / 8));
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        // Flash sale needs mode 2 plus both the id -1 and the literal name "FLASH_SALE". In mode
        // 1, every category except the one named by chop_selection_4 uses the chop layout.
        // Everything else, including chop_selection_4 in mode 1, falls to the data layout.
        ProductCategory category = items.get(position);
        if (mode == 2 && category.getId() == -1 && category.getName().equals("FLASH_SALE")) {
            return TYPE_FLASH_SALE;
        } else if (mode == 1 && !category.getName().equals(activity.getString(R.string.chop_selection_4))) {
            return TYPE_CHOP;
        } else {
            return TYPE_DATA;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, so ListView only
        // hands back a convertView built for the same type.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // After the branches below, at most one holder is non-null: the one for itemViewType. The
        // binding code tests that holder.
        DataViewHolder dataHolder = null;
        ChopViewHolder chopHolder = null;
        FlashSaleViewHolder flashSaleHolder = null;
        int itemViewType = getItemViewType(position);

        if (convertView == null) {
            if (itemViewType == TYPE_FLASH_SALE) {
                flashSaleHolder = new FlashSaleViewHolder();
                // Each new row gets a holder with arrays of three slots; slot i comes from ids
                // that end in the digit i.
                convertView = View.inflate(activity, R.layout.item_home_component_flash_sale, null);
                flashSaleHolder.titles = new TextView[3];
                flashSaleHolder.times = new TextView[3];
                flashSaleHolder.places = new TextView[3];
                flashSaleHolder.itemViews = new View[3];
                flashSaleHolder.titleLayout = convertView.findViewById(R.id.rl_item_title);
                flashSaleHolder.moreView = convertView.findViewById(R.id.ll_more);
                for (int i = 0; i < 3; i++) {
                    // The ids are built from a name plus an index and resolved at runtime. A
                    // layout without, for example, tv_title2 gives id 0, and findViewById then
                    // returns null for that slot.
                    flashSaleHolder.titles[i] = (TextView) convertView.findViewById(activity.getResources().getIdentifier("tv_title" + i, "id", activity.getPackageName()));
                    flashSaleHolder.times[i] = (TextView) convertView.findViewById(activity.getResources().getIdentifier("tv_time" + i, "id", activity.getPackageName()));
                    flashSaleHolder.places[i] = (TextView) convertView.findViewById(activity.getResources().getIdentifier("tv_place" + i, "id", activity.getPackageName()));
                    flashSaleHolder.itemViews[i] = convertView.findViewById(activity.getResources().getIdentifier("cv_item" + i, "id", activity.getPackageName()));
                }

                // The holder is stored on the row so a recycled row skips every findViewById
                // lookup.
                convertView.setTag(flashSaleHolder);
            } else if (itemViewType == TYPE_CHOP) {
                chopHolder = new ChopViewHolder();
                convertView = View.inflate(activity, R.layout.item_home_chop, null);
                // Chop rows have four slots, each with its own book button and price text next to
                // the title, time and place.
                chopHolder.titles = new TextView[4];
                chopHolder.times = new TextView[4];
                chopHolder.places = new TextView[4];
                chopHolder.itemViews = new View[4];
                chopHolder.bookButtons = new Button[4];
                chopHolder.prices = new TextView[4];
                chopHolder.categoryTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
                chopHolder.moreView = convertView.findViewById(R.id.ll_more);
                for (int i = 0; i < 4; i++) {
                    chopHolder.titles[i] = (TextView) convertView.findViewById(activity.getResources().getIdentifier("tv_title" + i, "id", activity.getPackageName()));
                    chopHolder.times[i] = (TextView) convertView.findViewById(activity.getResources().getIdentifier("tv_time" + i, "id", activity.getPackageName()));
                    chopHolder.places[i] = (TextView) convertView.findViewById(activity.getResources().getIdentifier("tv_place" + i, "id", activity.getPackageName()));
                    chopHolder.itemViews[i] = convertView.findViewById(activity.getResources().getIdentifier("cv_item" + i, "id", activity.getPackageName()));
                    chopHolder.bookButtons[i] = (Button) convertView.findViewById(activity.getResources().getIdentifier("btn_book_chop" + i, "id", activity.getPackageName()));
                    chopHolder.prices[i] = (TextView) convertView.findViewById(activity.getResources().getIdentifier("tv_price" + i, "id", activity.getPackageName()));
                }

                convertView.setTag(chopHolder);
            } else if (itemViewType == TYPE_DATA) {
                dataHolder = new DataViewHolder();
                dataHolder.logos = new ImageView[4];
                dataHolder.titles = new TextView[4];
                dataHolder.contents = new TextView[4];
                dataHolder.mainLayouts = new LinearLayout[4];
                dataHolder.defaultImages = new ImageView[4];
                // Data rows have four slots; each pairs a logo with a placeholder image, a title
                // and a content line.
                convertView = View.inflate(activity, R.layout.item_home_data, null);
                dataHolder.categoryTitle = (TextView) convertView.findViewById(R.id.tv_category);
                dataHolder.defaultImages[0] = (ImageView) convertView.findViewById(R.id.iv_default0);
                dataHolder.defaultImages[1] = (ImageView) convertView.findViewById(R.id.iv_default1);
                dataHolder.defaultImages[2] = (ImageView) convertView.findViewById(R.id.iv_default2);
                dataHolder.defaultImages[3] = (ImageView) convertView.findViewById(R.id.iv_default3);
                dataHolder.logos[0] = (ImageView) convertView.findViewById(R.id.iv_logo0);
                dataHolder.logos[1] = (ImageView) convertView.findViewById(R.id.iv_logo1);
                dataHolder.logos[2] = (ImageView) convertView.findViewById(R.id.iv_logo2);
                dataHolder.logos[3] = (ImageView) convertView.findViewById(R.id.iv_logo3);

                // Every logo gets the shared size from the constructor and is cropped to fill it,
                // whatever the source image's aspect ratio.
                for (int i = 0; i < dataHolder.logos.length; i++) {
                    dataHolder.logos[i].setLayoutParams(itemLayoutParams);
                    dataHolder.logos[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    dataHolder.logos[i].requestLayout();
                }

                dataHolder.mainLayouts[0] = (LinearLayout) convertView.findViewById(R.id.ll_main0);
                dataHolder.mainLayouts[1] = (LinearLayout) convertView.findViewById(R.id.ll_main1);
                dataHolder.mainLayouts[2] = (LinearLayout) convertView.findViewById(R.id.ll_main2);
                dataHolder.mainLayouts[3] = (LinearLayout) convertView.findViewById(R.id.ll_main3);
                dataHolder.titles[0] = (TextView) convertView.findViewById(R.id.tv_title0);
                dataHolder.titles[1] = (TextView) convertView.findViewById(R.id.tv_title1);
                dataHolder.titles[2] = (TextView) convertView.findViewById(R.id.tv_title2);
                dataHolder.titles[3] = (TextView) convertView.findViewById(R.id.tv_title3);
                dataHolder.contents[0] = (TextView) convertView.findViewById(R.id.tv_content0);
                dataHolder.contents[1] = (TextView) convertView.findViewById(R.id.tv_content1);
                dataHolder.contents[2] = (TextView) convertView.findViewById(R.id.tv_content2);
                dataHolder.contents[3] = (TextView) convertView.findViewById(R.id.tv_content3);
                dataHolder.moreView = (LinearLayout) convertView.findViewById(R.id.ll_more);

                convertView.setTag(dataHolder);
            }
        } else {
            if (itemViewType == TYPE_FLASH_SALE) {
                // The cast is safe only because getViewTypeCount makes ListView pass back rows of
                // the same view type.
                flashSaleHolder = (FlashSaleViewHolder) convertView.getTag();
            } else if (itemViewType == TYPE_DATA) {
                dataHolder = (DataViewHolder) convertView.getTag();
            } else if (itemViewType == TYPE_CHOP) {
                chopHolder = (ChopViewHolder) convertView.getTag();
            }
        }

        // The checks on both the holder and the type keep a row from being bound with the wrong
        // holder.
        if (dataHolder != null && itemViewType == TYPE_DATA) {
            ProductCategory products = items.get(position);
            for (int i = 0; i < dataHolder.logos.length; i++) {
                // Every slot is first reset to an empty, clickable state with its placeholder
                // shown, so a recycled row never shows or opens the previous category's items.
                dataHolder.logos[i].setOnClickListener(this);
                dataHolder.logos[i].setTag(null);

                dataHolder.defaultImages[i].setVisibility(View.VISIBLE);
                // the logo carries its placeholder so the image target can hide it once loading ends
                dataHolder.logos[i].setTag(R.id.iv_default0, dataHolder.defaultImages[i]);
                dataHolder.logos[i].setImageDrawable(null);
                dataHolder.titles[i].setText(activity.getString(R.string.none_data));
                dataHolder.contents[i].setText(activity.getString(R.string.home_none_price));
            }
            // The "more" link is cleared too, and is only re-armed below once a category is
            // present.
            dataHolder.moreView.setTag(null);
            dataHolder.moreView.setOnClickListener(null);
            if (products != null) {
                ProductCategory current = items.get(position);
                dataHolder.categoryTitle.setText(products.getName());
                // Mode 1 and mode 2 bind items differently. An exception in either, such as a
                // price string that fails to parse, is printed, and the row keeps whatever was
                // bound before it.
                if (mode == 1) {
                    try {
                        bindDataItems(position, dataHolder, current);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mode == 2) {
                    try {
                        bindComponentItems(dataHolder, current);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // onClick later reads this tag to decide which list screen the "more" link opens.
                dataHolder.moreView.setTag(products);
                dataHolder.moreView.setOnClickListener(this);
            }
        } else if (chopHolder != null && itemViewType == TYPE_CHOP) {
            ProductCategory products = items.get(position);
            chopHolder.categoryTitle.setText(products.getName());
            chopHolder.moreView.setTag(products);
            chopHolder.moreView.setOnClickListener(this);

            // At most four items are shown; slots past the item count are hidden.
            int count = products.getProducts().size() > 4 ? 4 : products.getProducts().size();
            for (int i = 0; i < 4; i++) {
                if (i < count) {
                    ChopDetatils chops = (ChopDetatils) products.getProducts().get(i);
                    chopHolder.itemViews[i].setVisibility(View.VISIBLE);
                    chopHolder.titles[i].setText(chops.getTitle());
                    // getAddDate is multiplied by 1000L, which treats it as seconds and converts
                    // it to the milliseconds that Date expects, using long arithmetic.
                    chopHolder.times[i].setText(activity.getString(R.string.publish_time_format, DateTimeUtil.formatMinuteDateTime(new Date(chops.getAddDate() * 1000L))));
                    chopHolder.places[i].setText(StringCache.get(chops.getCounty()));
                    // A quick-post item shows a book button instead of a price. Status 0 shows
                    // book_chop and is the only enabled state, 1 shows booking_chop, and any other
                    // status shows book_chop_success.
                    if (chops.getIsQuickPost() == 1) {
                        chopHolder.bookButtons[i].setVisibility(View.VISIBLE);
                        chopHolder.bookButtons[i].setText(
                                chops.getQuickPostStatus() == 0 ? activity.getString(R.string.book_chop) :
                                        chops.getQuickPostStatus() == 1 ? activity.getString(R.string.booking_chop) : activity.getString(R.string.book_chop_success));
                        chopHolder.bookButtons[i].setEnabled(chops.getQuickPostStatus() == 0);
                        chopHolder.prices[i].setVisibility(View.GONE);
                        chopHolder.bookButtons[i].setTag(chops);
                        chopHolder.bookButtons[i].setOnClickListener(this);
                        // For quick-post items the card itself is not clickable; taps go through
                        // the button to clickListener instead.
                        chopHolder.itemViews[i].setTag(null);
                        chopHolder.itemViews[i].setOnClickListener(null);
                    } else {
                        chopHolder.bookButtons[i].setVisibility(View.GONE);
                        chopHolder.prices[i].setVisibility(View.VISIBLE);
                        // Sale way "2" shows the highest offer with the high_price_home prefix,
                        // but only when the price parses above zero; "0" shows the plain price.
                        // For example, "2" with price "0" shows none_price.
                        if (chops.getSaleWay().equals(String.valueOf(2))) {
                            if (!TextUtils.isEmpty(chops.getPrice()) &&
                                    Double.parseDouble(chops.getPrice()) > 0) {
                                chopHolder.prices[i].setText(activity.getString(R.string.high_price_home) + activity.getString(R.string.price_sign) + NumberUtils.formatMoney(chops.getPrice()));
                            } else {
                                chopHolder.prices[i].setText(activity.getString(R.string.none_price));
                            }
                        } else if (chops.getSaleWay().equals(String.valueOf(0))) {
                            chopHolder.prices[i].setText(activity.getString(R.string.price_sign) + NumberUtils.formatMoney(chops.getPrice()));
                        }
                        chopHolder.itemViews[i].setTag(chops);
                        chopHolder.itemViews[i].setOnClickListener(this);
                    }
                } else {
                    chopHolder.itemViews[i].setVisibility(View.GONE);
                }
            }
        } else if (flashSaleHolder != null && itemViewType == TYPE_FLASH_SALE) {
            // Flash-sale categories carry ComponentDetails items, and at most three of them fill
            // slots.
            flashSaleHolder.moreView.setTag(items.get(position));
            flashSaleHolder.moreView.setOnClickListener(this);
            List<ComponentDetails> results = ((ProductCategory) items.get(position)).getProducts();
            int count = results.size() > 3 ? 3 : results.size();
            // The title bar is hidden when the category has no items.
            flashSaleHolder.titleLayout.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            for (int i = 0; i < count; i++) {
                flashSaleHolder.titles[i].setText(results.get(i).getTitle());
                flashSaleHolder.times[i].setText(activity.getString(R.string.deadline) + DateTimeUtil.formatMinuteDateTime(results.get(i).getDeadLine()));
                // The place shows the cached county name, or falls back to the address when that
                // lookup is empty.
                flashSaleHolder.places[i].setText(TextUtils.isEmpty(StringCache.get(results.get(i).getCounty())) ? results.get(i).getAddress() : StringCache.get(results.get(i).getCounty()));
                flashSaleHolder.itemViews[i].setVisibility(View.VISIBLE);
                flashSaleHolder.itemViews[i].setTag(results.get(i));
                flashSaleHolder.itemViews[i].setOnClickListener(this);
            }
        }

        return convertView;
    }

    /**
     * Fills data-row slots for mode 1. Only the category named by chop_selection_4 holds store
     * entries (ChopStoreDetatils); any other name is read as ChopDetatils. A slot is only bound
     * for a non-null entry. An entry with an empty title keeps the none_data text and loses its
     * logo click, so tapping it does nothing.
     */
    private void bindDataItems(int position, DataViewHolder holder, ProductCategory products) {
        if (!products.getName().equals(activity.getString(R.string.chop_selection_4))) {
            List<ChopDetatils> results = products.getProducts();
            if (results != null && results.size() > 0) {
                for (int i = 0; i < results.size(); i++) {
                    ChopDetatils chopDetatils = results.get(i);
                    if (chopDetatils != null) {
                        ImageLoader.loadWithListener(activity, chopDetatils.getLogo(), new LogoImageTarget(holder.logos[i]));
                        if (!TextUtils.isEmpty(chopDetatils.getTitle())) {
                            holder.titles[i].setText(chopDetatils.getTitle());
                            holder.logos[i].setTag(chopDetatils);
                        } else {
                            holder.titles[i].setText(activity.getString(R.string.none_data));
                            holder.logos[i].setOnClickListener(null);
                        }
                        // Content text wins. Failing that, a price that parses to exactly zero
                        // shows none_price, and anything else shows home_none_price. For example,
                        // content "" with price "0.00" gives none_price, while price "" or "12"
                        // gives home_none_price.
                        if (!TextUtils.isEmpty(chopDetatils.getContent())) {
                            holder.contents[i].setText(chopDetatils.getContent());
                        } else if (!TextUtils.isEmpty(chopDetatils.getPrice()) && (Float.parseFloat(chopDetatils.getPrice()) == 0)) {
                            holder.contents[i].setText(activity.getString(R.string.none_price));
                        } else {
                            holder.contents[i].setText(activity.getString(R.string.home_none_price));
                        }
                    }
                }
            }

        } else {
            // Store entries tag their logos with ChopStoreDetatils, which onClick turns into a
            // store detail screen in mode 1.
            List<ChopStoreDetatils> results = products.getProducts();
            if (results != null && results.size() > 0) {
                for (int i = 0; i < results.size(); i++) {
                    ChopStoreDetatils storeDetatils = results.get(i);
                    if (storeDetatils != null) {
                        ImageLoader.loadWithListener(activity, storeDetatils.getLogo(), new LogoImageTarget(holder.logos[i]));
                        if (!TextUtils.isEmpty(storeDetatils.getTitle())) {
                            holder.titles[i].setText(storeDetatils.getTitle());
                            holder.logos[i].setTag(storeDetatils);
                        } else {
                            holder.titles[i].setText(activity.getString(R.string.none_data));
                            holder.logos[i].setOnClickListener(null);
                        }
                        if (!TextUtils.isEmpty(storeDetatils.getContent())) {
                            // Non-empty content only decides whether to show the store's sales
                            // count through complete_number; the content text itself is never
                            // displayed.
                            holder.contents[i].setText(activity.getString(R.string.complete_number, storeDetatils.getSalesCount()));
                        } else {
                            holder.contents[i].setText(activity.getString(R.string.home_none_price));
                        }
                    }
                }
            }
        }

    }

    /**
     * Fills data-row slots for mode 2 with the same title and click rules as bindDataItems. The
     * one difference is that a price parsing to zero shows home_price_zero instead of none_price.
     */
    private void bindComponentItems(DataViewHolder holder, ProductCategory products) {
        List<ComponentDetails> results = products.getProducts();
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                ComponentDetails componentDetatils = results.get(i);
                if (componentDetatils != null) {
                    ImageLoader.loadWithListener(activity, componentDetatils.getLogo(), new LogoImageTarget(holder.logos[i]));
                    if (!TextUtils.isEmpty(componentDetatils.getTitle())) {
                        holder.titles[i].setText(componentDetatils.getTitle());
                        holder.logos[i].setTag(componentDetatils);
                    } else {
                        holder.titles[i].setText(activity.getString(R.string.none_data));
                        holder.logos[i].setOnClickListener(null);
                    }

                    if (!TextUtils.isEmpty(componentDetatils.getContent())) {
                        holder.contents[i].setText(componentDetatils.getContent());
                    } else if (!TextUtils.isEmpty(componentDetatils.getPrice()) && (Float.parseFloat(componentDetatils.getPrice()) == 0)) {
                        holder.contents[i].setText(activity.getString(R.string.home_price_zero));
                    } else {
                        holder.contents[i].setText(activity.getString(R.string.home_none_price));
                    }

                }
            }
        }
    }

    /**
     * Dispatches on the tapped view's id, and for logos on mode, then reads the model object that
     * getView or the bind methods stored in its tag.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_more) {
            ProductCategory products = (ProductCategory) v.getTag();
            if (products != null) {
                // "More" links are matched by category name: three names open fixed list screens.
                // Any other name saves the chosen category to the session and refreshes the main
                // activity instead of opening a screen.
                if (products.getName().equals(activity.getString(R.string.chop_selection_4))) {
                    ActivityIntents.startActivityFromContext(activity, ChopCompanysActivity.class);
                } else if (products.getName().equals(activity.getString(R.string.against_deal))) {
                    ActivityIntents.startActivityFromContext(activity, WholeChopBidActivity.class);
                } else if (products.getName().equals("FLASH_SALE")) {
                    ActivityIntents.startActivityFromContext(activity, ComponentFlashSaleActivity.class);
                } else {
                    if (mode != 1) {
                        // Outside mode 1 the category is saved as JSON of id and name under
                        // MALL_CLASSIFYE. A serialisation failure is printed and the refresh still
                        // happens.
                        PreferenceStore session = SessionResolver.getSession(fragment.getContext());
                        if (session != null) {
                            ClassifyItemInfo info = new ClassifyItemInfo();
                            info.setId(products.getId());
                            info.setName(products.getName());
                            try {
                                session.setCustomString("MALL_CLASSIFYE", JsonHelper.getInstance().toJson(info));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        PreferenceStore session = SessionResolver.getSession(fragment.getContext());
                        if (session == null) {
                            // Like the branch above, with no session it only refreshes.
                        } else if (products.getName().equals(activity.getString(R.string.priceTranslate))) {
                            session.setCustomInt("MALL_CHOP_TRADE", 0);
                        } else if (products.getName().equals(activity.getString(R.string.oneKey_reject))) {
                            session.setCustomInt("MALL_ONEKEY", 0);
                        }
                    }

                    AppUtils.refreshMainActivity(activity);

                }

            }
        } else if (v.getId() == R.id.cv_item0 || v.getId() == R.id.cv_item1 ||
                v.getId() == R.id.cv_item2) {
            // Flash-sale cards carry ComponentDetails, and chop cards carry ChopDetatils. cv_item3
            // is not listed here, so its taps reach the final branch, which in mode 1 routes
            // ChopDetatils the same way.
            if (v.getTag() instanceof ComponentDetails) {
                ComponentDetails results = (ComponentDetails) v.getTag();
                if (results != null) {
                    ComponentWantBuyDetailActivity.start(activity, results.getProductId());
                }
            } else if (v.getTag() instanceof ChopDetatils) {
                ChopDetatils chopDetatils = (ChopDetatils) v.getTag();
                if (chopDetatils != null) {
                    // Sale way "2" opens the whole-chop detail screen. Sale way "0" starts the
                    // price detail screen through the fragment, with 8 as the code, so any result
                    // goes back to the fragment.
                    if (chopDetatils.getSaleWay().equals(String.valueOf(2))) {
                        ActivityIntents.startActivityWithParcelableNoResult(activity, WholeChopDetailsActivity.class, chopDetatils);
                    } else if (chopDetatils.getSaleWay().equals(String.valueOf(0))) {
                        ActivityIntents.startFragmentWithParcelable(activity, fragment, ChopPriceDetailsActivity.class, 8, chopDetatils);
                    }
                }
            }
        } else if (v.getId() == R.id.btn_book_chop0 || v.getId() == R.id.btn_book_chop1 ||
                v.getId() == R.id.btn_book_chop2 || v.getId() == R.id.btn_book_chop3) {
            // Book buttons only pass the product id on to the owner's listener; the adapter itself
            // starts no screen here.
            if (v.getTag() instanceof ChopDetatils) {
                ChopDetatils chopDetatils = (ChopDetatils) v.getTag();
                if (chopDetatils != null && clickListener != null) {
                    clickListener.onProductClick(v, chopDetatils.getProductId());
                }
            }
        } else {
            // Remaining taps come from data-row logos, whose tag type depends on mode. In mode 2
            // and mode 3 the cast assumes the matching model type, and an empty slot's null tag
            // casts to null and is skipped.
            if (mode == 1) {
                if (v.getTag() instanceof ChopStoreDetatils) {
                    ChopStoreDetatils storeDetatils = (ChopStoreDetatils) v.getTag();
                    if (storeDetatils != null) {
                        // The store screen receives INTENT_TYPE 1 together with the store itself
                        // under INTENT_TYPE_PAR.
                        Bundle bundle = new Bundle();
                        bundle.putInt("INTENT_TYPE", 1);
                        bundle.putParcelable("INTENT_TYPE_PAR", storeDetatils);
                        ActivityIntents.startActivityWithBundleFromContext(activity, StoreDetailActivity.class, bundle);
                    }
                } else if (v.getTag() instanceof ChopDetatils) {
                    ChopDetatils chopDetatils = (ChopDetatils) v.getTag();
                    if (chopDetatils != null) {
                        if (chopDetatils.getSaleWay().equals(String.valueOf(2))) {
                            ActivityIntents.startActivityWithParcelableNoResult(activity, WholeChopDetailsActivity.class, chopDetatils);
                        } else if (chopDetatils.getSaleWay().equals(String.valueOf(0))) {
                            ActivityIntents.startFragmentWithParcelable(activity, fragment, ChopPriceDetailsActivity.class, 8, chopDetatils);
                        }
                    }
                }
            } else if (mode == 2) {
                ComponentDetails componentDetatils = (ComponentDetails) v.getTag();
                if (componentDetatils != null) {
                    ActivityIntents.startFragmentWithParcelable(activity, fragment, ComponentDetailsActivity.class, 8, componentDetatils);
                }
            } else if (mode == 3) {
                WasteDetails wasteDetails = (WasteDetails) v.getTag();
                if (wasteDetails != null) {
                    ActivityIntents.startActivityWithParcelableNoResult(activity, WasteBidDetailsActivity.class, wasteDetails);
                }
            }
        }
    }

    /**
     * Holds the four slot views of a data row, where index i matches the ids ending in i in
     * item_home_data.
     */
    static class DataViewHolder {
        ImageView logos[];
        ImageView[] defaultImages;
        TextView titles[];
        TextView contents[];
        LinearLayout mainLayouts[];
        LinearLayout moreView;
        TextView categoryTitle;
    }

    /**
     * Holds the three slots of a flash-sale row plus its title bar, which is hidden when the row
     * has no items.
     */
    static class FlashSaleViewHolder {
        TextView titles[];
        TextView times[];
        TextView places[];
        View itemViews[];
        View titleLayout;
        View moreView;
    }

    /**
     * Holds the four slots of a chop row, where each slot shows either a book button or a price,
     * never both.
     */
    static class ChopViewHolder {
        TextView titles[];
        TextView times[];
        TextView places[];
        View itemViews[];
        Button[] bookButtons;
        TextView[] prices;
        TextView categoryTitle;
        View moreView;
    }

    /**
     * Loads a slot's logo and hides the placeholder that getView attached to the logo under the
     * key R.id.iv_default0.
     */
    private class LogoImageTarget extends ImageViewTarget {
        public LogoImageTarget(ImageView target) {
            super(target);
        }

        @Override
        protected void setResource(Object resource) {
            // Only Drawable results are drawn; any other resource type leaves the view as it is.
            if (resource instanceof Drawable) {
                setDrawable(((Drawable) resource));
            }
        }

        @Override
        public void onLoadStarted(Drawable drawable) {
            super.onLoadStarted(drawable);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // The placeholder is hidden on failure as well, so a failed load leaves the slot blank
            // rather than showing the placeholder.
            super.onLoadFailed(e, errorDrawable);
            ImageView defaultView = (ImageView) view.getTag(R.id.iv_default0);
            if (defaultView != null) {
                defaultView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation result) {
            super.onResourceReady(resource, result);
            // view is the ImageView handed to the constructor, so the placeholder found here
            // belongs to the same slot that was just loaded.
            ImageView defaultView = (ImageView) view.getTag(R.id.iv_default0);
            if (defaultView != null) {
                defaultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null makes book-button taps do nothing again.
     */
    public void setOnProductClickListener(OnProductClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Called for taps on a quick-post book button, with that item's product id.
     */
    public interface OnProductClickListener {
        void onProductClick(View view, long productId);
    }

}
