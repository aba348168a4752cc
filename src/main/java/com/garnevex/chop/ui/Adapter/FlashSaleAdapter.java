/*
 * Shows component sale listings from ComponentDetails entries. Each row has the poster's avatar
 * and phone, the title, info, deadline, place and a bid count. Tapping the bid count opens
 * ComponentSaleBidInfoActivity for that entry's product id. getView tags the count view with the
 * row position so onClick can find the entry again.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.home.component.ComponentSaleBidInfoActivity;

import app.chop.helper.StringCache;
import app.util.ImageLoader;
import app.util2.DateTimeUtil;

import java.util.List;

public class FlashSaleAdapter extends AreaResolvingAdapter implements View.OnClickListener {

    public FlashSaleAdapter(Activity activity , List dataList){
        super(activity,dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlashSaleViewHolder holder;
        if(convertView == null){
            holder =  new FlashSaleViewHolder();
            // A new row is inflated once and its views cached in the holder tag; recycled rows
            // skip the lookups.
            convertView = View.inflate(activity, R.layout.item_component_flash_sale,null);
            holder.avatar = (ImageView)convertView.findViewById(R.id.iv_icon);
            holder.userName = (TextView)convertView.findViewById(R.id.tv_user_name);
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.content = (TextView)convertView.findViewById(R.id.tv_content);
            holder.deadline = (TextView)convertView.findViewById(R.id.tv_deadline);
            holder.place = (TextView)convertView.findViewById(R.id.tv_place);
            holder.bidCount = (TextView)convertView.findViewById(R.id.tv_bid_num);
            convertView.setTag(holder);
        }else{
            holder = (FlashSaleViewHolder)convertView.getTag();
        }
        if(holder!=null){
            // Entries must be ComponentDetails, or this cast fails.
            ComponentDetails data = (ComponentDetails)getItem(position);
            ImageLoader.loadWithPortraitFallback(activity, holder.avatar, data.getAvatar());
            holder.userName.setText(data.getPhone());
            holder.title.setText(data.getTitle());
            holder.content.setText(data.getInfo());
            // The label is the deadline string followed by the time formatted to minutes by
            // DateTimeUtil.
            holder.deadline.setText(activity.getString(R.string.deadline)+ DateTimeUtil.formatMinuteDateTime(data.getDeadLine()));
            // Place shows the county name from StringCache, or the raw address when that lookup is
            // empty.
            holder.place.setText(TextUtils.isEmpty(StringCache.get(data.getCounty()))?data.getAddress():StringCache.get(data.getCounty()));
            holder.bidCount.setText(String.valueOf(data.getMessage()));
            // The position tag is rewritten on every bind because recycled rows move between
            // positions.
            holder.bidCount.setTag(position);
            holder.bidCount.setOnClickListener(this);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_bid_num){
            // Reads back the row position set in getView; nothing opens when the entry is null.
            ComponentDetails data = (ComponentDetails) getItem((int)v.getTag());
            if(data!=null)
                ComponentSaleBidInfoActivity.start(activity,data.getProductId(),false);
        }
    }

    /**
     * Caches the row's views in the convert view's tag so they are looked up only once per
     * inflated row.
     */
    static class FlashSaleViewHolder{
        ImageView avatar;
        TextView userName;
        TextView title;
        TextView content;
        TextView deadline;
        TextView place;
        TextView bidCount;
    }
}
