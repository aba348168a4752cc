package com.chaichewang.lib.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the rolling-number widget of the maker's own widget library, which no registry
 * serves; written from the app's calls (setTextSize, setDrawableId, setNumber).
 *
 * A number shown one digit to a box, each digit rolling up from its old value to its new one.
 * Characters that are not digits (a point, a comma) are shown as they are.
 */
public class MultiScrollNumber extends LinearLayout {

    private static final long ROLL_DURATION = 1000;

    private int textSizeSp = 16;
    private int drawableId;

    public MultiScrollNumber(Context context) {
        this(context, null);
    }

    public MultiScrollNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTextSize(int sp) {
        textSizeSp = sp;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * The background of each digit box.
     */
    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(drawableId);
        }
    }

    public void setNumber(String number) {
        String text = number != null ? number : "";
        // Digits are matched from the right, so that the units roll from the old units.
        while (getChildCount() > text.length()) {
            removeViewAt(0);
        }
        while (getChildCount() < text.length()) {
            addView(createBox(), 0);
        }
        for (int i = 0; i < text.length(); i++) {
            roll((TextView) getChildAt(i), text.charAt(i));
        }
    }

    private void roll(final TextView box, char target) {
        // A roll still running stops where it is, and the new one starts from there.
        if (box.getTag() instanceof ValueAnimator) {
            ((ValueAnimator) box.getTag()).cancel();
        }
        CharSequence old = box.getText();
        if (!Character.isDigit(target) || old.length() != 1 || !Character.isDigit(old.charAt(0))) {
            box.setText(String.valueOf(target));
            if (!Character.isDigit(target)) {
                return;
            }
        }
        int from = box.getText().charAt(0) - '0';
        int to = target - '0';
        if (from == to) {
            return;
        }
        // Rolls upwards through 9 back to 0 when the new digit is smaller.
        ValueAnimator animator = ValueAnimator.ofInt(from, to < from ? to + 10 : to);
        animator.setDuration(ROLL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                box.setText(String.valueOf((Integer) animation.getAnimatedValue() % 10));
            }
        });
        box.setTag(animator);
        animator.start();
    }

    private TextView createBox() {
        TextView box = new TextView(getContext());
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        box.setTextColor(Color.WHITE);
        box.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        box.setPadding(padding, 0, padding, 0);
        if (drawableId != 0) {
            box.setBackgroundResource(drawableId);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding / 2, 0, padding / 2, 0);
        box.setLayoutParams(params);
        return box;
    }
}
