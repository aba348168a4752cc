/*
 * Full-screen viewer for one image URL that can save the image to storage and announce the new
 * file to the media scanner. launch passes the URL under "contant_type". onCreate reads it from
 * there or, after recreation, from saved state under "url", and calls finish when neither has one.
 * Saving checks the WRITE_EXTERNAL_STORAGE permission first, then runs at once or from
 * onRequestPermissionsResult after a grant. SavePictureTask does the file work in the background
 * and keeps its own running flag, so savePicture will not start a second save while one is in
 * progress.
 */
package com.garnevex.chop.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.garnevex.chop.R;
import com.garnevex.chop.ui.base.BaseActivity;

import app.api.ApiClient;
import app.task.DialogAsyncTask;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util.BitmapUtils;
import app.util2.DateTimeUtil;
import app.util2.ToastUtil;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看证件原图。
 * 
 */
public class ShowWarrantActivity extends BaseActivity implements
		View.OnClickListener {

	public static void launch(Activity activity, String url) {
		Intent intent = new Intent(activity, ShowWarrantActivity.class);
		intent.putExtra("contant_type", url);
		activity.startActivity(intent);
	}

	private String url;
	private Button backButton;
	private Button saveButton;

	private PhotoView photoView;

	/**
	 * Request code matched in onRequestPermissionsResult to tell this storage request apart from
	 * others.
	 */
	private static final int REQUEST_STORAGE_PERMISSION = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before loadPhoto so the URL is set. The Intent is read only on first
		// creation.
		restoreUrl(savedInstanceState);
		setContentView(R.layout.activity_show_warrant);
		bindViews();
		setClickListeners();
		loadPhoto();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The URL is saved so that restoreUrl takes it from the bundle on recreation instead of
		// from the Intent.
		if (!TextUtils.isEmpty(url)) {
			outState.putString("url", url);
		}
	}

	private void restoreUrl(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			url = getIntent().getStringExtra("contant_type");
		else
			url = savedInstanceState.getString("url");

		if (url == null)
			finish();
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		saveButton = (Button) findViewById(R.id.btn_save);
		photoView = (PhotoView) findViewById(R.id.iv_photos);
	}

	private void setClickListeners() {
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	private void loadPhoto() {
		ImageLoader.loadWithPortraitFallback(this, photoView, url);
	}

	@Override
	public void onClick(View v) {
		// Taps that AppUtils.isDoubleClick reports as double clicks are dropped, including quick
		// repeat taps on the save button.
		if (AppUtils.isDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_save:
			int permissionCheck = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// When a rationale is needed, the explanation dialog is shown and the permission
				// is requested again.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					new DialogHelper(this).showDialog(
							getString(R.string.allow_to_accessstorge), null);
					// In this branch the rationale dialog is shown and the permission request is
					// made in the same step, without waiting for the dialog.
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							REQUEST_STORAGE_PERMISSION);
				} else {
					// No explanation needed, we can request the permission.
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							REQUEST_STORAGE_PERMISSION);
				}
			} else {
				savePicture();
			}
			break;

		}
	}

	private SavePictureTask saveTask;

	private void savePicture() {
		// A new task starts only for a non-empty URL, and only when there is no earlier task or
		// its isAlive reports false.
		if (!TextUtils.isEmpty(url)
				&& (saveTask == null || !saveTask.isAlive())) {
			saveTask = null;
			saveTask = new SavePictureTask(url);
			saveTask.execute(new Void[0]);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_STORAGE_PERMISSION:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Only the first entry is checked because only one permission is requested. On
				// denial, the toast repeats the storage message.
				savePicture();
			} else {
				ToastUtil.showToast(this, R.string.allow_to_accessstorge);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	/**
	 * Returns true only when every step completes. Any Throwable from the storage path, file
	 * creation, the ApiClient call or the broadcast is printed and gives false.
	 */
	private boolean saveToGallery(String url) {
		boolean saved;
		try {
			// The suffix starts at the last dot in the URL. For "a/b.png" the dot is at index 3,
			// giving ".png". With no dot, or a dot at index 0, the suffix falls back to ".jpg".
			int dotIndex = url.lastIndexOf(".");
			String suffix = dotIndex > 0 ? url.substring(dotIndex) : ".jpg";
			String prefix = "IMG_" + DateTimeUtil.currentTimeText();
			String dirPath = BitmapUtils.getStoragePath(this,
					R.id.default_application_sdpath);
			// createTempFile inserts a generated number between the prefix and the suffix, so two
			// saves with the same time text still get different file names.
			File file = File.createTempFile(prefix, suffix, new File(dirPath));
			ApiClient.uploadFile(this, url, file.getAbsolutePath());
			// The scan broadcast asks the media scanner to index the new file so gallery apps can
			// list it.
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
			saved = true;
		} catch (Throwable e) {
			e.printStackTrace();
			saved = false;
		}
		return saved;
	}

	private class SavePictureTask extends DialogAsyncTask {

		private String url;
		/**
		 * Set true in runSave on the worker thread and back to false in onSaveResult. savePicture
		 * reads it through isAlive.
		 */
		private boolean saving = false;

		public SavePictureTask(String url) {
			super(ShowWarrantActivity.this, true);
			this.url = url;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runSave((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onSaveResult((Boolean) result);
		}

		@Override
		public boolean isAlive() {
			return saving;
		}

		/**
		 * Lets DialogAsyncTask write the same flag that isAlive reports.
		 */
		@Override
		public void setRunning(boolean status) {
			saving = status;
		}

		protected Boolean runSave(Void... params) {
			saving = true;
			return saveToGallery(url);
		}

		/**
		 * The base onPostExecute runs first, and a null result counts as a failure. saving is
		 * cleared last so that a new save can start.
		 */
		protected void onSaveResult(Boolean result) {
			super.onPostExecute(result);
			if (result != null && result) {
				ToastUtil.showToast(taskActivity, R.string.save_picture_success);
			} else {
				ToastUtil.showToast(taskActivity, R.string.save_picture_failed);
			}
			saving = false;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
