/*
 * Shows a list of component listings with avatar, phone, title, info and publish time, plus a
 * button that opens the listing's store. The adapter owns its own list: setComponents replaces the
 * contents and addComponents appends, and each then calls notifyDataSetChanged so the view
 * rebinds. Rows are recycled through a holder in the view tag, and one shared click listener reads
 * the bound component from the button's tag.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;
import app.util.AppUtils;
import app.util2.DateTimeUtil;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;

import java.util.ArrayList;
import java.util.Date;

public class ComponentListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Created empty and never replaced, so callers' lists are copied in rather than shared.
     */
    private ArrayList<ComponentDetails> components = new ArrayList<ComponentDetails>();
    private StoreClickListener storeClickListener;

    public ComponentListAdapter(Activity activity) {
        this.activity = activity;
        storeClickListener = new StoreClickListener();
    }

    /**
     * Clears the list and then copies the given items; a null argument throws on addAll.
     */
    public void setComponents(ArrayList<ComponentDetails> components) {
        this.components.clear();
        this.components.addAll(components);
        this.notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows, as when loading a further page, so rows already shown keep
     * their positions.
     */
    public void addComponents(ArrayList<ComponentDetails> components) {
        this.components.addAll(components);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return components == null ? 0 : components.size();
    }

    @Override
    public Object getItem(int position) {
        return components.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponentViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ComponentViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_com_supply, parent,false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            viewHolder.pubDate = (TextView) convertView.findViewById(R.id.tv_pub_date);
            viewHolder.inStoreButton = (Button) convertView.findViewById(R.id.btn_in_store);
            viewHolder.deliverDivider = convertView.findViewById(R.id.v_deliver);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ComponentViewHolder)convertView.getTag();
        }

        if(viewHolder!=null){
            final ComponentDetails component = components.get(position);
            // 判断是否最后一个Item
            if (components.size() > 1 && position != (components.size() - 1)) {
                viewHolder.deliverDivider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deliverDivider.setVisibility(View.GONE);
            }
            ImageLoader.load(activity, viewHolder.icon, component.getAvatar());

            // Empty fields clear the previous text, so a recycled row does not show another
            // item's value.
            if (!TextUtils.isEmpty(component.getPhone())) {
                viewHolder.name.setText(component.getPhone());
            } else {
                viewHolder.name.setText("");
            }
            if (!TextUtils.isEmpty(component.getTitle())) {
                viewHolder.title.setText(component.getTitle());
            } else {
                viewHolder.title.setText("");
            }
            if (!TextUtils.isEmpty(component.getInfo())) {
                viewHolder.detail.setText(component.getInfo());
            } else {
                viewHolder.detail.setText("");
            }
            // The stored date is in seconds and is multiplied by 1000L into milliseconds for Date,
            // e.g. 60 becomes 60000; the long literal keeps the product from overflowing int. When
            // the date is 0 the text is left untouched, so a recycled row can keep an earlier
            // time.
            if(component.getDateAdded() !=0){
				viewHolder.pubDate.setText(activity.getString(R.string.publish_time_format ,
                        DateTimeUtil.formatMinuteDateTime(new Date(component.getDateAdded() * 1000L))));

            }

            if (!TextUtils.isEmpty(component.getAvatar())) {
                ImageLoader.load(activity, viewHolder.icon, component.getAvatar());
            }
            
			if (storeClickListener == null) {
                storeClickListener = new StoreClickListener();
			}
			// One listener serves every row; setting the tag on each bind tells it which component
			// was tapped.
			viewHolder.inStoreButton.setOnClickListener(storeClickListener);
            viewHolder.inStoreButton.setTag(component);
        }
        
        return convertView;
    }

	private static class ComponentViewHolder {
        private ImageView icon;
        private TextView name, title, detail, pubDate;
		private Button inStoreButton;
		private View deliverDivider;
    }

	/**
	 * Opens the store detail screen for the component bound to the tapped button.
	 */
	private class StoreClickListener implements View.OnClickListener {

		@Override
        public void onClick(View v) {
			// The tap is skipped when AppUtils.isDoubleClick reports it as a repeat.
			if (!AppUtils.isDoubleClick()) {
                ComponentDetails comDetails = (ComponentDetails) v.getTag();
                // The store id is held as a string and parsed to int, so a non-numeric id makes
                // Integer.parseInt throw NumberFormatException.
                if (comDetails.getStoreId() != null) {
					AppUtils.startStoreDetailForResult(activity, Integer.parseInt(comDetails.getStoreId()), 2, 8);
                }
            }
        }
	}
}
