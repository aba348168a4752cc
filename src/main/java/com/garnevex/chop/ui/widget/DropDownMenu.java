/*
 * Shows a list of strings as a popup half the screen width with a transparent background, dropped
 * below an anchor view. The constructor inflates the container and builds one row per string,
 * tagging each row with its index. toggle shows or hides the popup and stores a listener, and a
 * row click reports that row's index to the listener and closes the popup.
 */
package com.garnevex.chop.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnevex.chop.R;

import app.util2.ToastUtil;

/**
 * @ClassName DropDownMenu
 * @Description 下拉菜单弹窗
 */
public class DropDownMenu extends PopupWindow implements View.OnClickListener {
	LayoutInflater inflater;
	private View contentView;

	private final String[] items;
	private Activity activity;
	private LinearLayout itemContainer;

	public DropDownMenu(Activity activity ,String[] items1) {
		this.items = items1;
		this.activity = activity;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's own layout params are not applied; the popup sets
		// its width and height itself below.
		contentView=inflater.inflate(
				R.layout.pop_cotent_down, null);
		
		itemContainer=((LinearLayout)contentView.findViewById(R.id.ll_main));
		populateItems();
        int width = ToastUtil.getScreenWidth(activity);
        setContentView(contentView);
        // Half the screen width: a screen width of 1080 gives 540.
        setWidth(width / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);	
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.AnimationPreview);
             
	}

	private void populateItems() {
		itemContainer.removeAllViews();
		LinearLayout layout;
		TextView tv;
		int size=items.length;
		for ( int i = 0; i < size; i++)
		{
			layout=(LinearLayout) inflater.inflate(R.layout.item_content_down, null);
			// The tag holds the row index that onClick passes to the listener.
			layout.setTag(i);
			tv=(TextView) layout.getChildAt(0);
			tv.setText(items[i]);
			tv.setTextSize(18);
			if(i==size-1){
				layout.getChildAt(1).setVisibility(View.GONE);
			}
			layout.setOnClickListener(this);
			itemContainer.addView(layout);
		}
	}

	public void toggle(View anchor,ItemClickListener listener) {
		// Only the first non-null listener is kept; listeners passed to later calls are ignored.
		if(listener!=null&&this.listener==null){
			this.listener=listener;
		}
		if (!isShowing()) {
			// The x offset is half the anchor's layout width, so WRAP_CONTENT (-2) gives an offset
			// of -1 and MATCH_PARENT (-1) gives 0 after integer division.
			int xOff=anchor.getLayoutParams().width/2;
			showAsDropDown(anchor,xOff,0);
		} else {
			dismiss();

		}
	}
	
	private ItemClickListener listener;
	public interface ItemClickListener{
		void onItemClick(int key);
	}

	@Override
	public void onClick(View v) {
		// With no listener, a click neither reports the row nor dismisses the popup.
		if(listener!=null){
			listener.onItemClick((Integer) v.getTag());
			dismiss();
		}
	}

}
