/*
 * Shows a local image, given by its path in the EXTRA_PATH extra, inside a crop layout, lets the
 * user rotate it in 90-degree steps, and saves the cropped region as a PNG. Each load runs in
 * LoadPortraitTask: the first uses the photo's EXIF orientation and later ones come from the
 * rotate button. The task decodes a downsampled copy off the main thread and hands it to the UI
 * thread through progress updates. The activity keeps one displayed bitmap and the angle it was
 * drawn at, recycling the old bitmap before a new one is shown and on destroy. Saving returns the
 * written file's absolute path under EXTRA_PATH with RESULT_OK.
 */
package com.garnevex.chop.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.crop.ImageCropper;
import com.garnevex.chop.ui.crop.ImageIoUtils;
import com.garnevex.chop.ui.widget.TopTitleView;
import com.garnevex.chop.view.ClipImageLayout;

import app.task.DialogAsyncTask;
import app.util.BitmapUtils;
import app.tools.ImageTools;
import app.util2.ToastUtil;

import hk.taldazo.common.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SetPortraitActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SetPortraitActivity";

	private TopTitleView titleBar;

	private ClipImageLayout clipImageLayout;

	/**
	 * Path of the source image file, read once from the launching intent and used for every decode
	 * and for the EXIF lookup.
	 */
	private String imagePath;

	/**
	 * Bitmap currently shown in the crop layout; it is owned here and recycled by releaseBitmap
	 * before being replaced.
	 */
	private Bitmap bitmap;

	/**
	 * Absolute angle in degrees (0, 90, 180 or 270) of the image on screen, set only after a load
	 * succeeds.
	 */
	private int rotation;

	public static final String EXTRA_PATH = "PATH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portrait);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra(EXTRA_PATH);
		initViews();
		// -1 tells the task to take the starting angle from the file's EXIF orientation instead of
		// a fixed value.
		new LoadPortraitTask(-1).execute();
	}

	private void initViews() {
		clipImageLayout = (ClipImageLayout) findViewById(R.id.crop_image);

		titleBar = (TopTitleView) findViewById(R.id.title_bar);
		titleBar.setTopTitleViewClickListener(this);
		titleBar.setLeft2Text(0);
		titleBar.setLeftText(View.GONE);
		titleBar.setRightVisibility(View.VISIBLE, R.string.done);
		findViewById(R.id.btn_rotate).setOnClickListener(this);
	}

	/**
	 * Errors thrown by the layout while taking the bitmap are only printed, so a bad image leaves
	 * the screen as it was.
	 */
	private void showBitmap(final Bitmap bitmap) {
		if (bitmap != null) {
			try {
				clipImageLayout.setImage(bitmap);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseBitmap();
		System.gc();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_left_2) {
			setResult(RESULT_CANCELED);
			finish();

		} else if (id == R.id.tv_right) {
			saveCroppedPortrait();

		} else if (id == R.id.btn_rotate) {
			// Each tap reloads the file at the next absolute angle rather than turning the bitmap
			// already on screen; for example 270 plus 90 gives 360, which wraps to 0.
			if (rotation >= 0) {
				int newRotation = rotation + 90;
				if (newRotation >= 360) {
					newRotation = 0;
				}
				new LoadPortraitTask(newRotation).execute();
			}
		}
	}

	/**
	 * Rotates origin by alpha degrees into a new bitmap and then recycles origin, so the passed
	 * bitmap must not be used after this call.
	 */
	public static Bitmap rotateBitmap(Bitmap origin, int alpha) {
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(alpha);
		// 围绕原地进行旋转
		Bitmap newBM = Bitmap
				.createBitmap(origin, 0, 0, width, height, matrix, true);
		if (origin != null && !origin.isRecycled()) {
			origin.recycle();
		}
		return newBM;
	}

	private void saveCroppedPortrait() {
		File tempFile;
		try {
			Bitmap bitmap = clipImageLayout.clipImage();
			// The caller may name the output file through ImageCropper.EXTRA_OUTPUT; otherwise
			// BitmapUtils creates one, and a null file aborts with a failure toast.
			tempFile = getIntent().hasExtra(ImageCropper.EXTRA_OUTPUT) ? new File(getIntent().getStringExtra(ImageCropper.EXTRA_OUTPUT)) : BitmapUtils.createImageFile(this);
			if (tempFile == null) {
				ToastUtil.show(activity, R.string.portrait_clip_fail);
				return;
			}
			System.gc();
			BitmapUtils.saveBitmapPng(this, bitmap, tempFile);
			bitmap.recycle();
		} catch (Throwable t) {
			// Any failure while cropping or writing shows the failure toast and keeps the screen
			// open with no result set.
			t.printStackTrace();
			ToastUtil.show(activity, R.string.portrait_clip_fail);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PATH, tempFile.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Loads the image at one angle in the background; the bitmap goes to the UI thread through
	 * publishProgress and the angle through the result, which stays null when decoding fails.
	 */
	private class LoadPortraitTask extends DialogAsyncTask<Void, Bitmap, Integer> {
		private final int rotation;

		public LoadPortraitTask(int rotation) {
			super(SetPortraitActivity.this);
			this.rotation = rotation;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int rotation = this.rotation;
			if (rotation < 0) {
				rotation = readExifRotation();
			}
			Bitmap bitmap = loadBitmap(rotation);
			Integer intResult = null;
			if (bitmap != null) {
				publishProgress(bitmap);
				intResult = rotation;
			}
			return intResult;
		}

		@Override
		protected void onProgressUpdate(Bitmap... values) {
			super.onProgressUpdate(values);
			// The previous bitmap is freed before the new one is stored, so only one decoded copy
			// is held at a time.
			releaseBitmap();
			bitmap = values[0];
			showBitmap(bitmap);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On a failed load the recorded angle is left unchanged, so the next rotate step
			// starts from the image still shown.
			if (result != null) {
				SetPortraitActivity.this.rotation = result;
			}
		}

	}

	/**
	 * Maps the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180
	 * and 270, and any other value gives 0. A missing or unparsable tag, or an unreadable file,
	 * throws inside the try and also yields 0.
	 */
	private int readExifRotation() {
		try {
			ExifInterface exifReader = new ExifInterface(imagePath);
			int rotatexif = Integer.parseInt(exifReader.getAttribute(
					ExifInterface.TAG_ORIENTATION));
			int rotatetem = 0;
			if (rotatexif == ExifInterface.ORIENTATION_ROTATE_90
					|| rotatexif == ExifInterface.ORIENTATION_ROTATE_270
					|| rotatexif == ExifInterface.ORIENTATION_ROTATE_180) {
				rotatetem = rotatexif == ExifInterface.ORIENTATION_ROTATE_90 ? 90
						: rotatexif == ExifInterface.ORIENTATION_ROTATE_180 ? 180
								: 270;
			}
			return rotatetem;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void releaseBitmap() {
		try {
			// The layout drops its reference before the bitmap is recycled, so it is not left
			// holding a recycled bitmap.
			clipImageLayout.setImage(null);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * Decodes the file with a sample size from ImageIoUtils to limit memory, then rotates it
	 * through ImageTools.rotateBitmap. Returns null on any error, including out-of-memory, and
	 * closes the stream in every case.
	 */
	private Bitmap loadBitmap(int rotation) {
		InputStream is = null;
		try {
			File tempFile = new File(imagePath);
			Uri uri = Uri.fromFile(tempFile);
			int scale = ImageIoUtils.calculateSampleSize(SetPortraitActivity.this, uri);
			is = getContentResolver().openInputStream(uri);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inSampleSize = scale;

			Bitmap bitmap = BitmapFactory.decodeStream(is, null, option);
			bitmap = ImageTools.rotateBitmap(bitmap, rotation);
			return bitmap;
		} catch (IOException e) {
			Logger.error(TAG, "Error reading image: " + e.getMessage(), e);
		} catch (OutOfMemoryError e) {
			Logger.error(TAG, "OOM reading image: " + e.getMessage(), e);
		} catch (Throwable e) {
			Logger.error(TAG, "OOM reading image: " + e.getMessage(), e);
		} finally {
			ImageIoUtils.closeQuietly(is);
		}
		return null;
	}

}
