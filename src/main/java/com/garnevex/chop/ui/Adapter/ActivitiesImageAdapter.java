/*
 * Shows a list of product images, one per row, each taken from an
 * ActivitiesComponent.ProductItem's image address. The constructor builds one layout-params object
 * sized from the activity's width. getView applies it to every newly inflated row before loading
 * the image into that row.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ActivitiesComponent;
import com.garnevex.chop.ui.base.BaseListAdapter;

import app.util.ImageLoader;
import app.util2.ToastUtil;

import java.util.List;

public class ActivitiesImageAdapter extends BaseListAdapter {

    private Context context;
    private LinearLayout.LayoutParams imageLayoutParams;

    public ActivitiesImageAdapter(Activity activity,List data){
        super(data);
        context = activity;
        int screenWdith = ToastUtil.getScreenWidth(activity);
        // Height is width*7/15 in integer math, so a width of 1080 gives 1080*7/15 = 504. This
        // single params object is shared by every row.
        imageLayoutParams = new LinearLayout.LayoutParams(screenWdith,screenWdith*7/15);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ActivitiesImageViewHolder holder;
        if(view == null){
            holder = new ActivitiesImageViewHolder();
            view = View.inflate(context,R.layout.view_imageview,null);
            holder.image = (ImageView)view.findViewById(R.id.iv_activities_img);
            holder.image.setLayoutParams(imageLayoutParams);
            view.setTag(holder);
        }else{
            holder = (ActivitiesImageViewHolder)view.getTag();
        }
        // Entries must be ActivitiesComponent.ProductItem, or this cast fails.
        ActivitiesComponent.ProductItem item = (ActivitiesComponent.ProductItem)getItem(i);
        ImageLoader.loadWithDefaultPlaceholder(viewGroup.getContext(), holder.image, item.getProductImage());
        return view;
    }

    static class ActivitiesImageViewHolder{
        ImageView image;
    }
}
