/*
 * Switches single lines of text with a vertical flip, rotating the old line out and the new one in
 * about the horizontal axis. The factory creates the text views that the switcher alternates
 * between. Four rotations are built once: the forward pair is installed at start, and the two
 * use-methods swap between the forward and reverse pairs. Each rotation works out its angle and
 * vertical shift on every frame from the centre of the enclosing view.
 */
package com.garnevex.chop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.garnevex.chop.R;

public class VerticalMarqueeView extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private TextView textView;
	private float interval;
	private Context context;

	public VerticalMarqueeView(Context context) {
		this(context, null);
	}

	public VerticalMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.auto3d);

		interval = 20;
		a.recycle();
		this.context = context;
		initView();
	}

	private void initView() {
		// Setting the factory makes the switcher call makeView for each of its two children, so
		// textView ends up holding the last one created.
		this.setFactory(this);
		 // Each animation turns through 90 degrees over 300 ms: inAnimationUp goes from -90 to 0
		 // while outAnimationDown goes from 0 to 90.
		 inAnimationUp = createAnimation(-90, 0, true, true);
		 outAnimationDown = createAnimation(0, 90, false, true);
		 inAnimationDown = createAnimation(90, 0, true, false);
		 outAnimationUp = createAnimation(0, -90, false, false);
		this.setInAnimation(inAnimationUp);
		this.setOutAnimation(outAnimationDown);
	}

	private Rotate3dAnimation createAnimation(float start, float end, boolean turnIn, boolean turnUp) {
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, turnIn, turnUp);
		rotation.setDuration(300);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		return rotation;
	}

	public void reset() {

	}

	@Override
	public View makeView() {
		textView = new TextView(context);
		textView.setGravity(Gravity.LEFT);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setPadding(0, 5, 0, 5);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		textView.setTextColor(Color.parseColor("#3d3d3d"));
		return textView;
	}

	 Rotate3dAnimation inAnimationUp;
	 Rotate3dAnimation outAnimationDown;
	 Rotate3dAnimation inAnimationDown;
	 Rotate3dAnimation outAnimationUp;

	public void useReverseAnimations() {

		// An animation is replaced only when a different object is installed; the comparison is by
		// identity.
		if (this.getInAnimation() != inAnimationDown) {
			this.setInAnimation(inAnimationDown);
		}
		if (this.getOutAnimation() != outAnimationUp) {
			this.setOutAnimation(outAnimationUp);
		}
	}

	public void useForwardAnimations() {
		if (this.getInAnimation() != inAnimationUp) {
			this.setInAnimation(inAnimationUp);
		}
		if (this.getOutAnimation() != outAnimationDown) {
			this.setOutAnimation(outAnimationDown);
		}
	}

	public TextView getTextView() {
		// Resizes only the view from the latest makeView call to 15 scaled units, not the
		// switcher's other child.
		textView.setTextSize(15);
		return textView;
	}

	class Rotate3dAnimation extends Animation {
		private final float fromDegrees;
		private final float toDegrees;
		private float centerX;
		private float centerY;
		private final boolean inverseTranslate;
		private final boolean positiveDirection;
		private Camera camera;

		public Rotate3dAnimation(float fromDegrees, float toDegrees, boolean inverseTranslate, boolean positiveDirection) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.inverseTranslate = inverseTranslate;
			this.positiveDirection = positiveDirection;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			camera = new Camera();
			// The centre uses the switcher's size rather than the animated child's, with integer
			// division: a height of 45 gives 22.
			centerY = VerticalMarqueeView.this.getHeight() / 2;
			centerX = VerticalMarqueeView.this.getWidth() / 2;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			final float fromDegrees = this.fromDegrees;
			float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

			final float centerX = this.centerX;
			final float centerY = this.centerY;
			final Camera camera = this.camera;

			// Flips the sign of the vertical shift so that the up and down pairs move in opposite
			// directions.
			final int directionY = positiveDirection ? 1 : -1;
			final Matrix matrix = t.getMatrix();
			// Save the camera
			camera.save();

			// An incoming view shifts from -centerY to 0 as time runs from 0 to 1, and an outgoing
			// view from 0 to centerY. With centerY 22 at half time, that gives -11 and 11 before
			// the sign is applied.
			if (inverseTranslate) {
				camera.translate(0, directionY * centerY * (interpolatedTime - 1), 0.0f);
			} else {
				camera.translate(0, directionY * centerY * interpolatedTime, 0.0f);
			}

			// At interpolated time 0.5, inAnimationUp has rotated to -45 degrees.
			camera.rotateX(degrees);

			// Read the matrix
			camera.getMatrix(matrix);

			// Restore the camera
			camera.restore();

			// Makes the flip turn about the centre by shifting to the origin, applying the camera
			// matrix and shifting back. Without this the flip would turn about the top-left
			// corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);

		}

	}

}
