/*
 * Shows the logged-in user's current portrait and lets them replace it or save it to the device
 * gallery. The title bar's right action opens SelectPictureActivity, whose result takes one of two
 * forms. It either carries a new local image, which is previewed and uploaded by
 * UploadPortraitTask, or the SET_SHOW_PICTURE flag, which runs SaveToGalleryTask after a storage
 * permission check. A successful upload updates the stored user and marks the avatar as changed,
 * so going back returns RESULT_OK. Until an upload succeeds, the gallery save copies the local
 * file in localPath; after that, it uses the remote icon URL.
 */
package com.garnevex.chop.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ImageInfo;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.base.BaseActivity;
import com.garnevex.chop.ui.photo.SelectPictureActivity;
import com.garnevex.chop.ui.widget.TopTitleView;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.BitmapUtils;
import app.util.DialogHelper;
import app.util.ImageLoader;
import app.util2.DateTimeUtil;
import app.util2.FileUtils;
import app.util2.ToastUtil;

import http2.RequestResult;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 用户查看头像并设置
 */
public class UserPortraitActivity extends BaseActivity
		implements
			View.OnClickListener {
	private ImageView portraitView;

	/**
	 * Session store holding the current user; it is read for the icon URL and written after a
	 * successful upload.
	 */
	private PreferenceStore userSession;

	private static final int REQUEST_PICK_PORTRAIT = 10;

	private static final int REQUEST_STORAGE = 11;

	/**
	 * Path of the most recently picked local image, cleared once its upload succeeds.
	 */
	private String localPath;

	/**
	 * Set only after a successful upload; it decides whether back navigation reports RESULT_OK.
	 */
	private boolean avatarChanged = false;

	/**
	 * Value of the optional "contant_type" extra, used as a fallback image source when the user
	 * has no icon URL.
	 */
	private String contactType;

	/**
	 * The extra is added only when non-empty, so loadPortrait treats an empty value as absent.
	 */
	public static void start(Activity activity, String contantType,
			int requestCode) {
		Intent intent = new Intent(activity, UserPortraitActivity.class);
		if (!TextUtils.isEmpty(contantType)) {
			intent.putExtra("contant_type", contantType);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userportrait);
		userSession = SessionResolver.getSession(this);
		if (!UserSession.isLoggedIn(userSession)) {
			finish();
			return;
		}
		initViews();
		loadPortrait();
	}

	private void loadPortrait() {
		User user = UserSession.getCurrentUser(userSession);
		if (getIntent().hasExtra("contant_type")) {
			contactType = getIntent().getStringExtra("contant_type");
		}
		// Source order: the user's icon URL first, then the "contant_type" extra, then the bundled
		// default portrait.
		if (!TextUtils.isEmpty(user.getIconUrl())) {
			ImageLoader.loadWithPortraitFallback(this, portraitView,
					user.getIconUrl());
		} else if (!TextUtils.isEmpty(contactType)) {
			ImageLoader.loadWithPortraitFallback(this, portraitView,
					contactType);
		} else {
			ImageLoader.loadResource(this, portraitView,
					R.drawable.default_user_portrait);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICK_PORTRAIT && resultCode == RESULT_OK
				&& data != null) {
			boolean isShowPicture = data.getBooleanExtra("SET_SHOW_PICTURE",
					false);
			if (isShowPicture) {
				// Without write access, the system permission prompt is shown unless a rationale
				// should be shown, in which case a dialog explains the need instead; the save then
				// waits for onRequestPermissionsResult.
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						ActivityCompat.requestPermissions(this,
								new String[]{
										Manifest.permission.WRITE_EXTERNAL_STORAGE},
								REQUEST_STORAGE);
					} else {
						new DialogHelper(UserPortraitActivity.this).showDialog(
								getString(R.string.allow_to_accessstorge),
								null);
					}
				} else {
					new SaveToGalleryTask().execute();
				}
			} else {
				// The picked image is shown at once from disk and then uploaded; localPath keeps
				// it for a gallery save until the upload succeeds.
				localPath = data.getStringExtra("PORTRAIT_FILE_PATH");
				ImageLoader.loadWithPlaceholder(this, portraitView, localPath,
						R.drawable.default_user_portrait);
				// 上传头像并设置
				new UploadPortraitTask(this, localPath).execute();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_STORAGE :
				// 0 is PackageManager.PERMISSION_GRANTED; any other result, or an empty array from
				// a cancelled request, shows a toast instead of saving.
				if (grantResults.length > 0 && grantResults[0] == 0) {
					new SaveToGalleryTask().execute();
				} else {
					ToastUtil.show(this, R.string.allow_to_accessstorge);
				}
				break;
			default :
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
		}

	}

	private void initViews() {
		TopTitleView topTitleView = (TopTitleView) findView(R.id.rl_title);
		topTitleView.setTopTitleViewClickListener(this);
		portraitView = (ImageView) findView(R.id.photo_view);
	}

	@Override
	public void onBackPressed() {
		// Without a successful upload no result is set, so the caller receives the default
		// RESULT_CANCELED.
		if (avatarChanged) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_left) {
			onBackPressed();

		} else if (id == R.id.tv_right) {
			UserSession.getCurrentUser(userSession);
			SelectPictureActivity.startPortraitWithOption(UserPortraitActivity.this,
					REQUEST_PICK_PORTRAIT, true);
			return;
		}
	}

	/**
	 * Runs on the background thread of SaveToGalleryTask. The extension comes from the icon URL:
	 * for ".../icons/42.png" the last dot gives ".png", while a URL with no dot past its first
	 * character keeps ".jpg". The file is created under the app's storage path with an "IMG_" plus
	 * current-time prefix. It is then filled from localPath when set, or through
	 * ApiClient.uploadFile with the URL otherwise. Returns false on any error.
	 */
	private boolean saveToGallery() {

		boolean result = false;
		try {
			User user = UserSession.getCurrentUser(userSession);
			String url = user.getIconUrl();
			String suffix = ".jpg";
			int index = url.lastIndexOf(".");
			if (index > 0) {
				suffix = url.substring(index);
			}
			String prefix = "IMG_" + DateTimeUtil.currentTimeText();
			String path = BitmapUtils.getStoragePath(
					UserPortraitActivity.this, R.id.default_application_sdpath);
			File tempFile = File.createTempFile(prefix, suffix, new File(path));
			if (localPath != null) {
				File source = new File(localPath);
				FileUtils.copy(source, tempFile);
			} else {
				ApiClient.uploadFile(UserPortraitActivity.this, url,
						tempFile.getAbsolutePath());
			}
			// The media scanner broadcast makes the new file visible to gallery apps.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(tempFile));
			sendBroadcast(intent);
			result = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return result;
	}

	/**
	 * Holds the activity weakly so an in-flight upload does not keep a closed screen alive; if the
	 * activity is gone, nothing is sent or shown.
	 */
	private static class UploadPortraitTask
			extends
				DialogAsyncTask<Void, Void, RequestResult> {
		private final WeakReference<UserPortraitActivity> activityRef;

		private final String localPath;

		public UploadPortraitTask(UserPortraitActivity activity,
				String localPath) {
			super(activity);
			activityRef = new WeakReference<UserPortraitActivity>(activity);
			this.localPath = localPath;
		}

		@Override
		protected RequestResult doInBackground(Void... params) {
			UserPortraitActivity activity = activityRef.get();
			if (activity == null) {
				return null;
			}
			User user = UserSession.getCurrentUser(activity.userSession);
			RequestResult result = UserApi.setUserIcon(activity, user.getUid(),
					localPath);
			// Only a successful upload updates the user's icon URLs and persists them; a failed
			// one leaves the stored user untouched.
			if (result != null && result.isSuccess()) {
				ImageInfo imgInfo = (ImageInfo) result.getData();
				user.setIconUrl(imgInfo.getImageUrl());
				user.setSmallIconUrl(imgInfo.getSmallUrl());
				activity.userSession.saveLoginUser(user);
			}
			return result;
		}

		@Override
		protected void onPostExecute(RequestResult result) {
			super.onPostExecute(result);
			UserPortraitActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (result != null && result.isSuccess()) {
				ImageInfo imgInfo = (ImageInfo) result.getData();
				ImageLoader.loadWithPortraitFallback(activity,
						activity.portraitView, imgInfo.getImageUrl());
				// Clearing localPath makes later gallery saves use the uploaded icon's URL.
				activity.localPath = null;
				activity.avatarChanged = true;
				ToastUtil.show(activity, R.string.modify_avatar_successed);
			} else {
				// A null or failed result goes to ApiClient.handleResult.
				ApiClient.handleResult(activity, result);
			}
		}
	}

	/**
	 * Inner class so it can call saveToGallery directly; a null or false result shows the failure
	 * toast.
	 */
	private class SaveToGalleryTask extends DialogAsyncTask<Void, Void, Boolean> {

		public SaveToGalleryTask() {
			super(UserPortraitActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return saveToGallery();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result != null && result.booleanValue()) {
				ToastUtil.show(taskActivity, R.string.save_picture_success);
			} else {
				ToastUtil.show(taskActivity, R.string.save_picture_failed);
			}
		}
	}
}
