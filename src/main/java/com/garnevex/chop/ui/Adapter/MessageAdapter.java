/*
 * Shows user messages, each row with an avatar, a name, a publish time formatted to minutes and
 * the message text. getView inflates a row once, keeps its views in a holder tag and rebinds them
 * for each position from a UserMessage entry.
 */
package com.garnevex.chop.ui.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.UserMessage;
import com.garnevex.chop.ui.base.BaseListAdapter;

import app.util.ImageLoader;
import app.util2.DateTimeUtil;

import java.util.List;

public class MessageAdapter extends BaseListAdapter {

    public MessageAdapter(List dataList) {
        super(dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            holder = new MessageViewHolder();
            // Inflated with the parent's context, so the constructor needs no context.
            convertView = View.inflate(parent.getContext(), R.layout.item_component_message, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.publishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
            holder.message = (TextView) convertView.findViewById(R.id.tv_message);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        Object o  = getItem(position);
        // Only UserMessage entries are bound; any other entry leaves the row's views as they were.
        if (holder != null && o instanceof UserMessage) {
            UserMessage item = (UserMessage) o;
            ImageLoader.loadWithPortraitFallback(parent.getContext(), holder.icon, item.getAvatar()) ;
            holder.name.setText(item.getName());
            // The publish time is formatted to minutes by DateTimeUtil before display.
            holder.publishTime.setText(DateTimeUtil.formatMinuteDateTime(item.getPublishTime()));
            holder.message.setText(item.getMessage());
        }

        return convertView;
    }

    static class MessageViewHolder {
        ImageView icon;
        TextView name;
        TextView publishTime;
        TextView message;
    }

}
