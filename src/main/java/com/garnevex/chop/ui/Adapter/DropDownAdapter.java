/*
 * Shows a list of strings for a drop-down and marks one selected index with a highlight color and
 * a check icon. setSelectedIndex stores the index and rebinds the list.
 */
package com.garnevex.chop.ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnevex.chop.R;

import java.util.List;

public class DropDownAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    /**
     * Starts at the first row; the value -1 turns off restyling.
     */
    private int selectedIndex = 0;

    public DropDownAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

	/**
	 * There is no range check: any index outside 0..size-1 other than -1 leaves every row styled
	 * as unselected.
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
		DropDownViewHolder viewHolder = null;
		if (view != null) {
			viewHolder = (DropDownViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_list_drop_down, null);
			viewHolder = new DropDownViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(viewHolder);
		}
		bindItem(position, viewHolder);
		return view;
    }

	/**
	 * 加载条目内容
	 */
	private void bindItem(int position, DropDownViewHolder viewHolder) {
		viewHolder.text.setText(items.get(position));
		// When the index is -1, color and icon are left as they were, so a recycled row can keep
		// an earlier row's style.
		if (selectedIndex != -1) {
			if (selectedIndex == position) {
				// Example: with index 2, row 2 gets the selected color and the check icon on the
				// right, and every other row gets the unselected color with its icon cleared.
				viewHolder.text.setTextColor(context.getResources().getColor(R.color.drop_down_selected));
				viewHolder.text.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						context.getResources().getDrawable(R.drawable.drop_down_checked),
						null);
			} else {
				viewHolder.text.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
				viewHolder.text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	static class DropDownViewHolder{
		TextView text;
	}
}
