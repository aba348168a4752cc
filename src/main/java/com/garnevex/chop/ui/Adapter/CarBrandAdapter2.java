/*
 * Lists Car items through a two-column adapter base, showing each car's name on a recycled row and
 * shading rows at even positions grey. getView picks the layout and holder class by view type:
 * type 0 inflates a title row and type 1 a brand row with name and logo views. The car list and
 * context live in this class's own fields, set in the constructor.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.base.BaseTwoColumnAdapter;
import hk.taldazo.common.log.Logger;

import java.util.List;

public class CarBrandAdapter2 extends BaseTwoColumnAdapter<Car> {

	public CarBrandAdapter2(List<Car> items, Context context) {
		super(items);
		this.cars = items;
		this.context = context;

		// Logs the number of cars with an empty tag; a null list throws here.
		Logger.d("", cars.size() + "");
	}

	@Override
	public void setItems(List cars) {

	}

	@Override
	public int getViewTypeCount() {
		// Declaring two types keeps title rows and brand rows in separate recycle pools, so a
		// recycled view's tag always matches the holder cast below.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	static class BrandTitleHolder {

		TextView title;

	}

	static class BrandItemHolder {
		TextView name;
		ImageView logo;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BrandItemHolder itemHolder = null;
		BrandTitleHolder tileHolder = null;
		int itemType = getItemViewType(position);
		if (convertView == null) {
			if (itemType == 0) {
				tileHolder = new BrandTitleHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_brand_item1, null);
				tileHolder.title = (TextView) convertView
						.findViewById(R.id.tv_brandtitle);
				convertView.setTag(tileHolder);
			} else {
				itemHolder = new BrandItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_brand_item2, null);
				itemHolder.name = (TextView) convertView
						.findViewById(R.id.tv_brandname);
				itemHolder.logo = (ImageView) convertView
						.findViewById(R.id.iv_brand);
				convertView.setTag(itemHolder);
			}

		} else {

			// A recycled row is reset to white first; otherwise the grey set for even positions
			// would stay on a row reused at an odd position.
			if (itemType == 0) {
				tileHolder = (BrandTitleHolder) convertView.getTag();
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				itemHolder = (BrandItemHolder) convertView.getTag();
				convertView.setBackgroundColor(Color.WHITE);
			}

		}

		Car car = cars.get(position);

		// Title rows are made non-clickable, and brand rows get the car's name.
		if (itemType == 0) {
			convertView.setClickable(false);
		} else {
			itemHolder.name.setText(car.getName());
		}

		// Positions 0, 2 and 4 get the grey background, while 1, 3 and 5 keep the white set above
		// or from the layout.
		switch (position % 2) {
		case 0:
			convertView.setBackgroundColor(context.getResources().getColor(
					R.color.bg_grey));
			break;
		default:
			break;

		}
		return convertView;
	}

	private String[] emptyPlaceholders = new String[] { "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "" };
	private List<Car> cars;
	private Context context;
}
