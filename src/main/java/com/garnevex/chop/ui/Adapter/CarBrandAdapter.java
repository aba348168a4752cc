/*
 * Loads cars from the local car database for a chosen mode and turns them into a flat list for a
 * letter-bar list, where each run of cars sharing an alpha letter is preceded by that letter as a
 * header string. filterByType stores the mode and the data, then buildSections records in
 * letterIndex where each header sits so the letter bar can jump to it; bindItemView later reads
 * the stored mode when filling each car row.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.dictionnary.Car;
import com.garnevex.chop.ui.widget.letterbarview.LetterBarAdapter;
import com.garnevex.chop.ui.widget.letterbarview.ViewHolderUtil;

import app.area.CarDatabase;
import app.util.ImageLoader;

import java.util.ArrayList;

public class CarBrandAdapter extends LetterBarAdapter<Car> {
	private int mode;

	public CarBrandAdapter(Context context, ArrayList<Car> list) {
		super(context, list, R.layout.item_brand);
	}

	public ArrayList<Object> filterByType(int mode) {
		this.mode = mode;
		dataList = CarDatabase.getCarList(context, mode);
		if (dataList == null) {
			return null;
		}
		return buildSections(dataList);
	}

	/**
	 * Expects the cars grouped by letter, since a header is added each time the letter changes:
	 * alphas A, A, B give [A, car1, car2, B, car3] with letterIndex A→0 and B→3. Returns null for
	 * a null or empty list.
	 */
	private ArrayList<Object> buildSections(ArrayList<Car> origins) {
		ArrayList<Object> sections = null;
		if (origins == null || origins.size() == 0) {
			return sections;
		}
		sections = new ArrayList<Object>();
		int len = origins.size();
		String alpha = "";
		for (int i = 0; i < len; i++) {
			Car contact = origins.get(i);
			if (!alpha.equals(contact.getAlpha())) {
				alpha = contact.getAlpha();
				this.letterIndex.put(alpha, sections.size());
				sections.add(alpha);
			}
			sections.add(contact);
		}
		return sections;
	}

	@Override
	public void bindItemView(int position, View sectionView, Car car) {
		TextView tv_content = (TextView) ViewHolderUtil.get(sectionView, R.id.tv_content);
		ImageView iv_logo = (ImageView) ViewHolderUtil.get(sectionView, R.id.iv_logo);
		// In mode 3 the logo is hidden; in other modes it is shown again so a recycled view does
		// not keep it hidden.
		if (mode == 3) {
			iv_logo.setVisibility(View.GONE);
		} else {
			iv_logo.setVisibility(View.VISIBLE);
		}
		ImageLoader.loadWithSmallPlaceholder(context, iv_logo, car.getModel());
		tv_content.setText(car.getName());
	}
}
