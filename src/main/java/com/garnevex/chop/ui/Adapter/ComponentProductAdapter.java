/*
 * Binds product entries into common rows with a logo, title, price, sales summary and sold-out
 * marker. The raw base list holds Parcelables, which getView casts to ComponentDetails.
 */
package com.garnevex.chop.ui.Adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoader;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ComponentDetails;
import com.garnevex.chop.ui.base.BaseListAdapter;

import java.util.List;

public class ComponentProductAdapter extends BaseListAdapter {
    
    private Activity activity;

    public ComponentProductAdapter(Activity activity, List<Parcelable> list) {
        super(list);
        this.activity = activity;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder = null;
		if (convertView == null) {
			holder = new ProductViewHolder();
			convertView = View.inflate(activity, R.layout.item_commons, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.price= (TextView) convertView.findViewById(R.id.tv_content);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.salesInfo = (TextView) convertView.findViewById(R.id.tv_other);
			// Location is hidden once, at inflate, and is not kept in the holder, since no product
			// row shows it.
			TextView location = (TextView) convertView.findViewById(R.id.tv_location);
			location.setVisibility(View.GONE);
			convertView.setTag(holder);
		}else {
			holder = (ProductViewHolder) convertView.getTag();
		}
		ComponentDetails details = (ComponentDetails) items.get(position);
		if(holder!=null && details!=null){
			
			ImageLoader.loadWithSmallPlaceholder(activity, holder.logo,details.getLogo());
			holder.title.setText(details .getTitle());
			// 售卖 格式化
			if (!TextUtils.isEmpty(details.getPrice())) {
				// Price is shown with the currency sign prefix and cleared when empty.
				holder.price.setText(activity.getString(R.string.price_sign) + details.getPrice());
			} else {
				holder.price.setText("");
			}
			// The sales count fills the first slot of the format string and the good rate the
			// second.
			holder.salesInfo.setText(activity.getString(R.string.company_soldcount_goodrate, details.getSalesNum(),details.getGood_rate()));
			// 售完显示
			if (details.getSoldOut() == 1 || details.getQuantity() == 0) {
				// The sold-out view is looked up on each bind because the holder has no field for
				// it.
				convertView.findViewById(R.id.tv_soldout).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.tv_soldout).setVisibility(View.GONE);
			}
			
		}
		return convertView;
    }
    
	static class ProductViewHolder {
		private ImageView logo;
		private TextView title;
		private TextView price;
		private TextView  salesInfo;
	}

}
