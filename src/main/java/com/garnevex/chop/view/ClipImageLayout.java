/*
 * Stacks a PhotoView, which handles drag and pinch, under a FrameView that dims the area outside a
 * square. clipImage cuts that square out of the rendered view on request. Both children fill the
 * layout, so horizontalPadding and getFrameSide give the same square to the drawing code and to
 * clipImage.
 */
package com.garnevex.chop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.senab.photoview.PhotoView;

/**
 * A picture that the user can move and zoom under a square frame; clipImage gives what lies in
 * the frame. The frame spans the width less 20 dp on each side and is centred.
 */
public class ClipImageLayout extends RelativeLayout {

    private final PhotoView imageView;
    /**
     * 20 dp in pixels, e.g. 60 px at a density of 3; it is also the frame's left edge.
     */
    private final int horizontalPadding;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        imageView = new PhotoView(context);
        LayoutParams match = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, match);
        addView(new FrameView(context), new LayoutParams(match));
    }

    /**
     * Shows this picture; null clears it.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The part of the picture, as it is shown now, that lies inside the frame.
     */
    public Bitmap clipImage() {
        // Needs a laid-out view: Bitmap.createBitmap rejects a width or height of 0.
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the PhotoView itself captures the picture with its current zoom and offset, not
        // the source bitmap.
        imageView.draw(new Canvas(shown));
        int side = getFrameSide();
        // With a 1080 x 1500 px view and 60 px padding, side = min(960, 1500) = 960 and the crop
        // starts at (60, 270).
        Bitmap clipped = Bitmap.createBitmap(shown, horizontalPadding, (getHeight() - side) / 2, side, side);
        // createBitmap can hand back its source when the region covers all of it; recycling it
        // then would destroy the result.
        if (clipped != shown) {
            shown.recycle();
        }
        return clipped;
    }

    private int getFrameSide() {
        // Limited by the height so the square never runs past the top or bottom.
        return Math.min(getWidth() - 2 * horizontalPadding, getHeight());
    }

    /**
     * Dims everything outside the frame and draws the frame's border.
     */
    private class FrameView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        FrameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int side = getFrameSide();
            int left = horizontalPadding;
            int top = (getHeight() - side) / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.argb(0xaa, 0, 0, 0));
            // The four fills cover the strips above, below, left and right of the square, leaving
            // the square itself clear.
            canvas.drawRect(0, 0, getWidth(), top, paint);
            canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
            canvas.drawRect(0, top, left, top + side, paint);
            canvas.drawRect(left + side, top, getWidth(), top + side, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
