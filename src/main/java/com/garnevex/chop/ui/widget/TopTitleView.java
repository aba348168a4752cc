/*
 * Provides a title bar built from an inflated layout: a left image button, a second left text
 * button, a title, two right text buttons and a divider line. Both constructors first inflate the
 * layout and look up the children. The attribute constructor then applies the title, the right
 * texts, the right background and the divider visibility. Later setters switch each child's
 * visibility and text, and a single listener can be shared by all clickable children.
 */
package com.garnevex.chop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.chop.R;

/**
 * 
 * 头部标题
 */
public class TopTitleView extends RelativeLayout {

	private TextView rightButton;

	private TextView rightButton2;
	
	private TextView left2Button;//左边第二个文字按钮

	private ImageButton leftButton;

	private TextView titleView;

	public TopTitleView(Context context) {
		super(context);
		initViews();
	}

	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

		// read title, right texts, right background and line visibility from attrs
		TypedArray a = getResources().obtainAttributes(attrs, R.styleable.TopTitleView);
		if (a.hasValue(0)) {
			String title = a.getString(0);
			setTitle(title);
		}
		// Index 1 takes precedence over index 2, so a right background is applied only when no
		// right text is given.
		if (a.hasValue(1)) {
			String text = a.getString(1);
			setRightButtonText(text);
		} else if (a.hasValue(2)) {
			int rightButtonBg = a.getResourceId(2, 0);
			// A resource id of 0 means none, and the background is then left as the layout sets
			// it.
			if (rightButtonBg > 0) {
				setRightButtonDrawable(rightButtonBg);
			}
		}
		
		if (a.hasValue(3)) {
			String text = a.getString(3);
			setRightButton2Text(text);
		}
		
		// Without this attribute the line keeps the visibility set in the layout.
		if(a.hasValue(4)){
			boolean isShow=a.getBoolean(4, true);
			if(isShow){
				dividerLine.setVisibility(View.VISIBLE);
			}else{
				dividerLine.setVisibility(View.GONE);
			}
		}

		a.recycle();
	}

	/**
	 * Assigned in initViews, which runs before the constructor reads attribute 4, so it is set
	 * before use.
	 */
	private View dividerLine;

	public void initViews() {
		View view = View.inflate(getContext(), R.layout.view_top_title, this);
		rightButton = (TextView) view.findViewById(R.id.tv_right);
		rightButton2 = (TextView) view.findViewById(R.id.tv_right_2);
		leftButton = (ImageButton) view.findViewById(R.id.btn_left);
		// The view with id tv_left_2 must be a Button in the layout, or this cast throws.
		left2Button = (Button) view.findViewById(R.id.tv_left_2);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		dividerLine = view.findViewById(R.id.line);
	}

	/**
	 * All five children share one listener, which must tell them apart by view id.
	 */
	public void setTopTitleViewClickListener(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
		rightButton2.setOnClickListener(listener);
		leftButton.setOnClickListener(listener);
		left2Button.setOnClickListener(listener);
		titleView.setOnClickListener(listener);
	}

	/**
	 * 
	 * @param visibility
	 *            ：标题是否显示
	 * @param string
	 *            ：标题String资源ID
	 */
	public void setTitleVisibility(int visibility, int string) {
		titleView.setVisibility(visibility);
		// Text is changed only when the title is shown; hiding it keeps the old text.
		if (visibility == View.VISIBLE) {
			titleView.setText(string);
		}
	}

	/**
	 * 设置头部标题
	 * 
	 * @param title
	 *            String 标题字符串
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置头部标题
	 * 
	 * @param resId
	 *            int 传入资源ID
	 */
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	public void setLeft2Visibility(int gone,int left_text_id){
		left2Button.setVisibility(gone);
		if(gone==View.VISIBLE){
			left2Button.setText(left_text_id);	
		}
	}

	/**
	 * Sets only the visibility of the second left button and leaves its text unchanged.
	 */
	public void setLeft2Text(int visibility) {
		left2Button.setVisibility(visibility);
	}
	
	public void setRightVisibility(int gone, int right_text_id) {
		rightButton.setVisibility(gone);
		if(gone==View.VISIBLE){
			rightButton.setText(right_text_id);
		}
	}
	
	public void setRightButton2Visibility(int gone, int right_text_id) {
		rightButton2.setVisibility(gone);
		if(gone==View.VISIBLE){
			rightButton2.setText(right_text_id);
		}
	}

	public void setLeftText(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setRightButtonText(String text) {
		rightButton.setVisibility(VISIBLE);
		rightButton.setText(text);
	}
	
	public void setRightButton2Text(String text) {
		rightButton2.setVisibility(VISIBLE);
		rightButton2.setText(text);
	}

	/**
	 * Clears the text so that only the background shows.
	 */
	public void setRightButtonDrawable(int bg) {
		rightButton.setVisibility(VISIBLE);
		rightButton.setBackgroundResource(bg);
		rightButton.setText("");
	}

}
