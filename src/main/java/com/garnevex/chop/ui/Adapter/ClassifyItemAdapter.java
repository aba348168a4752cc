/*
 * Binds a list of classify entries into rows that each show one name, reusing row views through a
 * holder kept in the view tag.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.classify.ClassifyItemInfo;
import com.garnevex.chop.ui.base.BaseListAdapter;

import java.util.List;

public class ClassifyItemAdapter extends BaseListAdapter<ClassifyItemInfo> {

    private Context context;

    public ClassifyItemAdapter(Context context, List<ClassifyItemInfo> datas) {
        super(datas);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassifyViewHolder holder = null;
        // A new row is inflated only when the list has none to recycle; the holder caches the text
        // view so later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_dic_data, null);
            holder = new ClassifyViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.tv_text);

            convertView.setTag(holder);
        }else {
            holder = (ClassifyViewHolder) convertView.getTag();
        }
        if(holder!=null){
            ClassifyItemInfo classifyItem = items.get(position);
            if(classifyItem!=null){
                // Only a non-empty name is written, so for an empty or null name the row keeps
                // whatever text it already had.
                if (!TextUtils.isEmpty(classifyItem.getName())) {
                    holder.text.setText(classifyItem.getName());
                }
            }

        }
        return convertView;
    }

    private static class ClassifyViewHolder {
        private TextView text;
    }

}
