/*
 * Lays out a horizontal row of checkbox-styled tags that act as a single-choice group, which may
 * also have nothing chosen. setItems rebuilds the boxes with ids equal to their indexes. onClick
 * unchecks every other box, and onCheckedChanged recolours a box and records the last checked
 * index. getSelectText returns that item only while its box is still checked.
 */
package com.garnevex.chop.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.garnevex.chop.R;

import app.util2.ToastUtil;

/**
 * @ClassName RadioLayout
 * @Description 单选标签层
 */
public class RadioLayout extends LinearLayout implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
		private Context context;
		private String[] items;
		private final int defaultTextColor=R.color.text_main;
		private final int backgroundColor=R.color.white;
		private int checkedTextColor=R.color.white;
		private int uncheckedTextColor=R.color.text_main;
		/**
		 * Index of the box most recently checked, or -1. It is not cleared when that box is
		 * unchecked, so getSelectText also checks the box state.
		 */
		private int selectedIndex=-1;
		
		public RadioLayout(Context context) {
			super(context);
			this.context = context;
			initView();
		}

		public RadioLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			initView();
		}
		
		private void initView(){
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_VERTICAL);
		}

		/**
		 * Builds one box per item in place of an earlier call's boxes and checks the one equal to
		 * selectStr. Null or empty items hide the layout.
		 */
		public void setItems(String[] items,String selectStr) {
			this.items = items;
			removeAllViews();
			selectedIndex=-1;
			if(items==null||items.length==0){
				setVisibility(View.GONE);
				return;
			}
			setVisibility(View.VISIBLE);
			// The context must be an Activity, or these casts throw ClassCastException.
			LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,ToastUtil.dpToPx((Activity)context, 35));
			params.setMargins(ToastUtil.dpToPx((Activity)context, 8), 0,ToastUtil.dpToPx((Activity)context, 8), 0);
			for(int i=0;i<items.length;i++){
				 CheckBox cb=new CheckBox(context);
				 // Each id equals the item index, which onCheckedChanged and onClick use both as
				 // the index into items and as the child position.
				 cb.setId(i);
				 cb.setPadding(ToastUtil.dpToPx((Activity)context, 10),0,ToastUtil.dpToPx((Activity)context, 10), 0);
				 cb.setOnClickListener(this);
				 cb.setOnCheckedChangeListener(this);
				 cb.setBackgroundResource(R.drawable.classify_bg);
				 cb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				 cb.setText(items[i]);
				 cb.setGravity(Gravity.CENTER);
				 // Checking here fires onCheckedChanged, which sets selectedIndex. If several
				 // items equal selectStr, each is checked and the last one sets the index.
				 if(items[i].equals(selectStr)){
					 cb.setTextColor(getResources().getColor(checkedTextColor));
					 cb.setChecked(true);;
				 }else{
					 cb.setTextColor(getResources().getColor(uncheckedTextColor));
				 }
				 cb.setLayoutParams(params);
				 cb.requestLayout();
				addView(cb);
			}
		}
		
		public void setItems(String[] items) {
			this.setItems(items, null);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				buttonView.setTextColor(getResources().getColor(checkedTextColor));
				selectedIndex=buttonView.getId();
			}else{
				buttonView.setTextColor(getResources().getColor(uncheckedTextColor));
			}
		}
		
		public String getSelectText(){
			// A box clicked while checked is unchecked by that click, so selectedIndex alone can
			// point to an unchecked box.
			if(selectedIndex!=-1&&((CheckBox)getChildAt(selectedIndex)).isChecked()){
				return items[selectedIndex];
			}
			return null;
		}

		public void clearSelection() {
			selectedIndex=-1;
			if(items==null||items.length<=0){
				return;
			}
			CheckBox cb;
			for(int i=0;i<items.length;i++){
				cb=(CheckBox) getChildAt(i);
				if(cb!=null){
					cb.setChecked(false);
				}
			}
			
		}

		@Override
		public void onClick(View v) {
			// The clicked box has already toggled itself, and clearing the rest keeps at most one
			// box checked: clicking box 2 while box 0 is checked leaves only box 2 checked.
			int who=v.getId();
			for(int i=0;i<items.length;i++){
				if(i!=who){
					CheckBox cb=(CheckBox) getChildAt(i);
					if(cb!=null){
						cb.setChecked(false);
					}
				}
			}
		}
		
}
