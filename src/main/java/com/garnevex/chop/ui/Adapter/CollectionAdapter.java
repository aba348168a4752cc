/*
 * Shows collected stores and products two per row: row p binds flat entries 2p and 2p+1. The left
 * entry's addTime picks the layout for both, using store fields when it is zero or less and
 * product fields otherwise. In edit mode, type 1 entries show a select marker, and toggling it
 * adds or removes the entry in selectedItems. Otherwise a click opens a details screen chosen from
 * the entry's fields, and a long press on a non-type-0 entry asks to delete it. A confirmed delete
 * calls CollectionApi off the main thread and removes the entry on success.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesListInfo;
import com.garnevex.chop.model.CollectionDetails;
import com.garnevex.chop.ui.home.wholecar.WholeChopDetailsActivity;
import com.garnevex.chop.ui.home.chop.ChopPriceDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentDetailsActivity;
import com.garnevex.chop.ui.home.component.ComponentWantBuyDetailActivity;
import com.garnevex.chop.ui.home.waste.PublishWasteDetailsActivity;
import com.garnevex.chop.ui.home.waste.WasteBidDetailsActivity;
import com.garnevex.chop.ui.user.CollectionFragment;

import app.api.CollectionApi;
import app.chop.helper.StringCache;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util.NumberUtils;
import app.util2.ToastUtil;

import hk.taldazo.common.log.Logger;
import http2.RequestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * my collection list adapter
 */
public class CollectionAdapter extends AreaResolvingAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * lastRowComplete is written by getCount and read by getView, so getView depends on getCount
     * having run since items last changed.
     */
    private boolean editMode, lastRowComplete;
    /**
     * Holds the entry objects themselves, matched with contains and remove, so selection follows
     * CollectionDetails equality rather than positions.
     */
    private List<CollectionDetails> selectedItems = new ArrayList<>();
    /**
     * Flat entry index of the last long-pressed item. It is set in onLongClick and read by
     * deleteDialogListener when the prompt is confirmed.
     */
    private int pendingPosition;
    /**
     * One params object, sized in the constructor, is shared by both logos of every row.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    private Fragment fragment;

    /**
     * Holds the views of both columns of a row: left fields belong to entry 2p and right fields to
     * entry 2p+1.
     */
    static class CollectionViewHolder {
        private ImageView leftLogo;
        private ImageView rightLogo;
        private TextView leftTitle;
        private TextView rightTitle;
        private TextView leftContent;
        private TextView rightContent;
        private TextView leftOther;
        private TextView rightOther;
        private TextView leftLocation;
        private TextView rightLocation;
        private LinearLayout leftContainer;
        private LinearLayout rightContainer;
        private TextView leftSelect;
        private TextView rightSelect;
    }

    public CollectionAdapter(Fragment fragment,List list) {
        super(fragment.getActivity(),list);
        this.fragment = fragment;
        // Each item is half the screen width after subtracting two home_data margins. For 1080 px
        // and a 30 px margin that gives (1080 - 60) / 2 = 510 wide, and a height of 510*5/8 = 318
        // after integer division.
        int itemWidth = (int) ((ToastUtil.getScreenWidth(activity) - activity.getResources().getDimension(R.dimen.home_data)*2)/2);
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth,itemWidth*5/8);
    }

    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        // Leaving edit mode drops the selection; entering it keeps whatever is already selected.
        if (!isEditMode) {
            selectedItems.clear();
        }
    }

    /**
     * True when any entry has type 1, the only type that gets a select marker in edit mode.
     */
    public boolean hasCheckedItem() {
        for (Object o : getItems()) {
            CollectionDetails item = (CollectionDetails) o;
            if (item.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, so callers see later selection changes and their own changes affect
     * the adapter.
     */
    public List<CollectionDetails> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        if(items!=null){
            // two items per row; remember whether the last row is filled
            lastRowComplete = (items.size() % 2) == 0;
            // Rows round up: 5 entries give 5/2 + 5%2 = 3 rows with the last row half full, while
            // 4 entries give 2 full rows.
            return items.size()/2+items.size()%2;
        }else
            return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CollectionViewHolder holder;
        // A new row gets its views looked up once and stored in the tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            holder = new CollectionViewHolder();
            convertView = View.inflate(activity, R.layout.item_my_collection, null);
            holder.leftLogo = (ImageView) convertView.findViewById(R.id.iv_default0);
            holder.rightLogo = (ImageView) convertView.findViewById(R.id.iv_default1);
            holder.leftTitle = (TextView) convertView.findViewById(R.id.tv_title0);
            holder.rightTitle = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.leftContent = (TextView) convertView.findViewById(R.id.tv_content0);
            holder.rightContent = (TextView) convertView.findViewById(R.id.tv_content1);
            holder.leftOther = (TextView) convertView.findViewById(R.id.tv_other0);
            holder.rightOther = (TextView) convertView.findViewById(R.id.tv_other1);
            holder.leftLocation = (TextView) convertView.findViewById(R.id.tv_location0);
            holder.rightLocation = (TextView) convertView.findViewById(R.id.tv_location1);
            holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.ll_item0);
            holder.rightContainer = (LinearLayout) convertView.findViewById(R.id.ll_item1);
            holder.leftSelect = (TextView) convertView.findViewById(R.id.cb_select0);
            holder.rightSelect = (TextView) convertView.findViewById(R.id.cb_select1);
            holder.leftLogo.setLayoutParams(itemLayoutParams);
            holder.rightLogo.setLayoutParams(itemLayoutParams);
            convertView.setTag(holder);
        } else {
            holder = (CollectionViewHolder) convertView.getTag();
        }

        // Row position maps to flat index 2*position for the left entry.
        CollectionDetails item = (CollectionDetails)items.get(2*position);
        if (item != null) {
            // A non-positive addTime marks a store entry. The right entry is bound as the same
            // kind without checking its own addTime.
            if (item.getAddTime() <= 0)  {
                bindLeftCompany(holder, item);
                // A right entry exists unless this is the last row of an odd-length list.
                if (lastRowComplete ||(position!=getCount()-1)) {
                    holder.rightContainer.setVisibility(View.VISIBLE);
                    bindRightCompany(holder,(CollectionDetails)items.get(2 * position + 1));
                }
                else {
                    holder.rightLocation.setVisibility(holder.leftLocation.getVisibility());
                    // INVISIBLE rather than GONE keeps the right container's space in the layout.
                    holder.rightContainer.setVisibility(View.INVISIBLE);
                }
            }else{
                bindLeftProduct(holder, item);
                if (lastRowComplete ||(position!=getCount()-1)) {
                    holder.rightContainer.setVisibility(View.VISIBLE);
                    bindRightProduct(holder,(CollectionDetails)items.get(2 * position + 1));
                }
                else {
                    holder.rightLocation.setVisibility(holder.leftLocation.getVisibility());
                    holder.rightContainer.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The left marker shows only in edit mode and only for a type 1 entry.
        holder.leftSelect.setVisibility(editMode ? (((CollectionDetails)items.get(2 * position)).getType() ==1 ? View.VISIBLE : View.GONE) : View.GONE);
        // On the half-full last row the first condition is true, so the marker is hidden and the
        // missing entry 2p+1 is never read.
        holder.rightSelect.setVisibility((!lastRowComplete && position==getCount()-1) || !editMode ? View.GONE : (((CollectionDetails)items.get(2 * position + 1)).getType() ==1 ? View.VISIBLE : View.GONE));
        // Both markers carry the row position. onClick turns it back into a flat index as twice
        // the row plus 0 or 1.
        holder.leftSelect.setTag(position);
        holder.rightSelect.setTag(position);
        holder.leftSelect.setOnClickListener(this);
        holder.rightSelect.setOnClickListener(this);
        // Selection state is restored from selectedItems on every bind because recycled views keep
        // the state of the row they showed before.
        holder.leftSelect.setSelected(selectedItems.contains(item));
        holder.rightSelect.setSelected(holder.rightSelect.getVisibility()==View.VISIBLE&&selectedItems.contains(items.get(2 * position + 1))?true:false);
        // Each container is tagged with its marker, so a container click reaches the row position
        // through the marker's tag.
        holder.leftContainer.setTag(holder.leftSelect);
        holder.rightContainer.setTag(holder.rightSelect);
        holder.leftContainer.setOnClickListener(this);
        holder.rightContainer.setOnClickListener(this);
        holder.leftContainer.setOnLongClickListener(this);
        holder.rightContainer.setOnLongClickListener(this);
        return convertView;
    }

    private void bindLeftCompany(CollectionViewHolder holder, CollectionDetails item) {
        ImageLoader.loadWithSmallPlaceholder(activity, holder.leftLogo, item.getLogo());
        holder.leftOther.setText(activity.getString(R.string.company_count_goodrate, item.getSalesCount(), item.getCommentSum()));
        // The title is changed only when share info is non-empty.
        if (!TextUtils.isEmpty(item.getShareInfo())) holder.leftTitle.setText(item.getShareInfo());
        holder.leftContent.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.icon_red_call), null, null, null);
        holder.leftContent.setText(item.getShareUrl());
        // Views are reused, so the content visibility is set in both cases.
        holder.leftContent.setVisibility(item.getBuyCount() == 3 ? View.INVISIBLE : View.VISIBLE);
        // Location prefers the county name, then the city name, both from StringCache, and is
        // hidden when both are empty.
        String countyName = StringCache.get(item.getCounty());
        if(!TextUtils.isEmpty(countyName)){
            holder.leftLocation.setText(countyName);
            holder.leftLocation.setVisibility(View.VISIBLE);
        }else{
            String cityName = StringCache.get(item.getCity());
            if (!TextUtils.isEmpty(cityName)){
                holder.leftLocation.setText(cityName);
                holder.leftLocation.setVisibility(View.VISIBLE);
            }else
                holder.leftLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as bindLeftCompany, applied to the right column's views, including the
     * county-then-city location fallback.
     */
    private void bindRightCompany(CollectionViewHolder holder, CollectionDetails item) {
        ImageLoader.loadWithSmallPlaceholder(activity, holder.rightLogo, item.getLogo());
        holder.rightOther.setText(activity.getString(R.string.company_count_goodrate, item.getSalesCount(), item.getCommentSum()));
        if (!TextUtils.isEmpty(item.getShareInfo())) holder.rightTitle.setText(item.getShareInfo());
        holder.rightContent.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.icon_red_call), null, null, null);
        holder.rightContent.setText(item.getShareUrl());
        holder.rightContent.setVisibility(item.getBuyCount() == 3 ? View.INVISIBLE : View.VISIBLE);
        String countyName = StringCache.get(item.getCounty());
        if(!TextUtils.isEmpty(countyName)){
            holder.rightLocation.setText(countyName);
            holder.rightLocation.setVisibility(View.VISIBLE);
        }else{
            String cityName = StringCache.get(item.getCity());
            if (!TextUtils.isEmpty(cityName)){
                holder.rightLocation.setText(cityName);
                holder.rightLocation.setVisibility(View.VISIBLE);
            }else
                holder.rightLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Product layout: the image comes from getIntroduction, the counts line uses rate and
     * quantity, and the title falls back to none_data.
     */
    private void bindLeftProduct(CollectionViewHolder holder, CollectionDetails item) {
        ImageLoader.loadWithSmallPlaceholder(activity, holder.leftLogo, item.getIntroduction());
        holder.leftOther.setText(activity.getString(R.string.company_count_goodrate, item.getRate(), item.getQuantity()));
        if (!TextUtils.isEmpty(item.getTitle())) holder.leftTitle.setText(item.getTitle());
        else holder.leftTitle.setText(fragment.getString(R.string.none_data));
        // Clears the call icon that a recycled row may still carry from a store binding.
        holder.leftContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The price is the price_sign string followed by the amount formatted by NumberUtils.
        holder.leftContent.setText(activity.getString(R.string.price_sign) + NumberUtils.formatMoney(item.getAmount()));
        holder.leftContent.setVisibility(View.VISIBLE);
        // Products never show a location.
        holder.leftLocation.setVisibility(View.GONE);
    }

    /**
     * Mirrors bindLeftProduct for the right column, clearing the icon and hiding the location the
     * same way.
     */
    private void bindRightProduct(CollectionViewHolder holder, CollectionDetails item) {
        ImageLoader.loadWithSmallPlaceholder(activity, holder.rightLogo, item.getIntroduction());
        holder.rightOther.setText(activity.getString(R.string.company_count_goodrate, item.getRate(), item.getQuantity()));
        if (!TextUtils.isEmpty(item.getTitle())) holder.rightTitle.setText(item.getTitle());
        else holder.rightTitle.setText(fragment.getString(R.string.none_data));
        holder.rightContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.rightContent.setText(activity.getString(R.string.price_sign) + NumberUtils.formatMoney(item.getAmount()));
        holder.rightContent.setVisibility(View.VISIBLE);
        holder.rightLocation.setVisibility(View.GONE);
    }

    /**
     * Handles both containers and both markers; each is registered in getView with the tags these
     * casts expect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_item0:
                if (editMode) {
                    // In edit mode a container click is passed on as a click on its marker, which
                    // toggles selection instead of opening details.
                    onClick((View) v.getTag());
                } else {
                    openItemDetails((int) ((View) v.getTag()).getTag(), 0);
                }
                break;
            case R.id.cb_select0:
                if (v.isSelected()) {
                    v.setSelected(false);
                    // The left marker maps to flat index 2*row, so row 3 gives 6, and the right
                    // marker below gives 7.
                    setItemSelected((int) v.getTag() * 2, false);
                } else {
                    v.setSelected(true);
                    setItemSelected((int) v.getTag() * 2, true);
                }
                break;
            case R.id.ll_item1:
                if (editMode) {
                    onClick((View) v.getTag());
                } else {
                    openItemDetails((int) ((View) v.getTag()).getTag(), 1);
                }
                break;
            case R.id.cb_select1:
                if (v.isSelected()) {
                    v.setSelected(false);
                    setItemSelected((int) v.getTag() * 2 + 1, false);
                } else {
                    v.setSelected(true);
                    setItemSelected((int) v.getTag() * 2 + 1, true);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.ll_item0 || v.getId()==R.id.ll_item1) {
            // The flat index is twice the row plus 0 for the left container or 1 for the right, so
            // a long press on row 2's right item gives 5.
            pendingPosition = (int)(((View)v.getTag()).getTag())*2+(v.getId()==R.id.ll_item0?0:1);
            // Entries of type 0 get no delete prompt.
            if (((CollectionDetails)getItem(pendingPosition)).getType() != 0) {
                DialogHelper dialogHelper = new DialogHelper(activity);
                dialogHelper.setOkListener(deleteDialogListener);
                dialogHelper.showPrompt(activity.getString(R.string.confirm_delete_collection));
                return true;
            }
        }
        // Returning false when no dialog is shown lets the normal click fire after a long press.
        return false;
    }

    /**
     * Adds the entry only when selecting it and it is not yet present. Every other call removes
     * it, and removal does nothing when the entry is absent.
     */
    private void setItemSelected(int position, boolean selected) {
        CollectionDetails item = (CollectionDetails) items.get(position);
        if (selected && !selectedItems.contains(item)) {
            selectedItems.add((CollectionDetails)items.get(position));
        } else {
            selectedItems.remove(items.get(position));
        }
    }

    /**
     * position is a row and direction is the column, 0 or 1. A positive addTime is used as the
     * product id; otherwise updateTime is used as the store id. The bidId, webUrl and orderCount
     * fields pick the screen, and a bidId outside 1 to 4 opens nothing. Some screens are started
     * for a result with request code 8.
     */
    private void openItemDetails(int position, int direction) {
        CollectionDetails item = (CollectionDetails) getItem(position*2+direction);
        Logger.e("CollectionDetails", "product id:"+item.getAddTime()+" ====store id:" + item.getUpdateTime());
        if (item.getAddTime() > 0) {
            if(item.getBidId() ==1){//chop product
                Intent intent = new Intent();
                intent.putExtra("INTENT_PRODUCT_ID",item.getAddTime());
                // A webUrl of "2" opens WholeChopDetailsActivity; any other value opens
                // ChopPriceDetailsActivity for a result.
                if(!TextUtils.isEmpty(item.getWebUrl())&&item.getWebUrl().equals(String.valueOf(2))){
                    intent.setClass(activity,WholeChopDetailsActivity.class);
                    fragment.startActivity(intent);
                }else {
                    intent.setClass(activity, ChopPriceDetailsActivity.class);
                    fragment.startActivityForResult(intent,8);
                }
            }else if(item.getBidId()==2||item.getBidId()==4){//component product
                Intent intent = new Intent();
                intent.putExtra("INTENT_PRODUCT_ID",item.getAddTime());
                // bidId 4 opens ComponentWantBuyDetailActivity with INTENT_TYPE 3. bidId 2 opens
                // ComponentDetailsActivity only when orderCount is 5, and any other orderCount
                // opens nothing.
                if(item.getBidId()==4) {
                    intent.setClass(activity, ComponentWantBuyDetailActivity.class);
                    intent.putExtra("INTENT_TYPE",3);
                    fragment.startActivity(intent);
                }else {
                    if(item.getOrderCount()== 5) {
                        intent.setClass(activity, ComponentDetailsActivity.class);
                        fragment.startActivityForResult(intent, 8);
                    }
                }
            }else if(item.getBidId()==3){
                Intent intent = new Intent();
                intent.putExtra("INTENT_PRODUCT_ID",item.getAddTime());
                Logger.e("details","the way:"+item.getOrderCount());
                // bidId 3 checks orderCount 2 or 4 first, then a webUrl of "0" or "3", then
                // orderCount 1. All but the first open WasteBidDetailsActivity, and the final
                // fallback also passes INTENT_TYPE_BOOLEAN true and an empty ActivitiesListInfo.
                if(item.getOrderCount()==2||item.getOrderCount()==4){
                    intent.setClass(activity,PublishWasteDetailsActivity.class);
                    fragment.startActivity(intent);
                }else if(!TextUtils.isEmpty(item.getWebUrl())&&(item.getWebUrl().equals(String.valueOf(0))||
                        item.getWebUrl().equals(String.valueOf(3)))){
                    intent.setClass(activity,WasteBidDetailsActivity.class);
                    fragment.startActivity(intent);
                }else if(item.getOrderCount() ==1){
                    intent.setClass(activity,WasteBidDetailsActivity.class);
                    fragment.startActivity(intent);
                }else{
                    intent.setClass(activity,WasteBidDetailsActivity.class).putExtra("INTENT_PRODUCT_ID",item.getAddTime())
                            .putExtra("INTENT_TYPE_BOOLEAN",true).putExtra("INTENT_TYPE_PAR",new ActivitiesListInfo());
                    fragment.startActivity(intent);
                }
            }
        } else {// no product id, open the store details
            Logger.e("store", "id:" + item.getUpdateTime());
            // updateTime is cast to int for the store id, and buyCount is passed along with
            // request code 8.
            AppUtils.startStoreDetailForResult(activity, (int) item.getUpdateTime(), item.getBuyCount(),8);
        }
    }

    /**
     * Runs when the delete prompt is confirmed. It reads the entry at pendingPosition once and
     * captures it, so a later long press cannot change which entry is removed.
     */
    private DialogHelper.DialogButtonListener deleteDialogListener = new DialogHelper.DialogButtonListener() {
        @Override
        public void onAction(final Context context, View view) {
            final CollectionDetails details = (CollectionDetails) getItem(pendingPosition);
            // The API call runs on the io scheduler and the result is handled on the main thread,
            // where the adapter and its views may be changed.
            rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
                @Override
                public void call(rx.Subscriber<? super RequestResult> subscriber) {
                    // A positive addTime sends the product id and bidId; otherwise the store id
                    // from updateTime is sent.
                    if(details.getAddTime()>0)
                        subscriber.onNext(CollectionApi.collectProduct(context, details.getAddTime(), details.getBidId(), 0));
                    else
                        subscriber.onNext(CollectionApi.collectStore(context, details.getUpdateTime(), 0));
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
                @Override
                public void call(RequestResult requestResult) {
                    if (requestResult!=null) {
                        if (requestResult.isSuccess()){
                            // Removes by object rather than by index, so the captured entry is
                            // matched even if items shifted while the request ran.
                            items.remove(details);
                            notifyDataSetChanged();
                            // When the last entry is gone, a CollectionFragment host is asked to
                            // refresh.
                            if(items.size() == 0 && fragment instanceof CollectionFragment){
                                ((CollectionFragment)fragment).getRefreshController().refresh(false);
                            }
                        }
                        // The server text is shown whether or not the call succeeded; a null
                        // result shows the network error instead.
                        ToastUtil.showToast(context, requestResult.getText());
                    }else {
                        ToastUtil.showToast(context, R.string.network_error);
                    }
                }
            });
        }

    };

}
