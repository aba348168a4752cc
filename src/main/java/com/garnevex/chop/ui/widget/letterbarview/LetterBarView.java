/*
 * Draws the 27 labels in equal slices of its height and maps the y of each touch to a slice. While
 * a finger is down, the bar gets a light grey background and the touched letter turns orange;
 * lifting or cancelling clears both. The listener hears only when the touched slice changes, so
 * holding on one letter calls it once.
 */
package com.garnevex.chop.ui.widget.letterbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The vertical "#, A-Z" index beside a letter-indexed list. Touching or sliding over a letter
 * tells the listener, which scrolls the list to that letter's header; "#" stands for the top.
 */
public class LetterBarView extends View {

    public interface OnLetterSelectListener {
        void onLetterSelect(String letter);
    }

    static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectListener listener;
    /**
     * -1 while no finger is down; otherwise the index in LETTERS being touched.
     */
    private int selected = -1;

    public LetterBarView(Context context) {
        this(context, null);
    }

    public LetterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterSelectListener(OnLetterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a 540 px bar gives each of the 27 labels a 20 px slice.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? Color.rgb(0xff, 0x66, 0x00) : Color.DKGRAY);
            // ascent is negative, so subtracting ascent and descent centres the text vertically
            // within its slice.
            float baseline = cell * i + (cell - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selected = -1;
            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
            // Up and cancel return before the listener is called, so lifting the finger never
            // selects a letter.
            return true;
        }
        if (getHeight() <= 0) {
            // Before layout there is no height to divide by.
            return true;
        }
        // Example: y 270 on a 540 px bar gives 270 / 540 * 27 = 13.5, so index 13, which is M.
        // Touches above or below the bar are clamped to # or Z.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        if (action == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.argb(0x33, 0, 0, 0));
        }
        // Sliding within one letter does not tell the listener again.
        if (index != selected) {
            selected = index;
            invalidate();
            if (listener != null) {
                listener.onLetterSelect(LETTERS[index]);
            }
        }
        // Returning true keeps the move and up events of this gesture coming to the bar.
        return true;
    }
}
