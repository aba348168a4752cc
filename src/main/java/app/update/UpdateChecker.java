/*
 * Compares the installed app version with a fetched UpdateInfo and then offers an update dialog,
 * shows a toast, or stays quiet. promptUpdate is the entry point: it calls checkVersion, and only
 * when a newer version is found does it show a dialog whose confirm button dismisses it and calls
 * startDownload, which passes the UpdateInfo URL to DownloadService. The silent flag suppresses
 * only the toasts for the latest and error outcomes, never the dialog.
 */
package app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.UpdateInfo;
import com.garnevex.chop.service.DownloadService;

import app.util.DialogHelper;

import app.util2.ToastUtil;

/**
 * 检查升级信息
 *
 */
public class UpdateChecker {
	public static int STATUS_LATEST = 1;// 当前是最新版本
	public static int STATUS_UPDATE = 2;// 当前版本已经不是最新版本
	public static int STATUS_ERROR = 3;// 查询版本信息出错
	private UpdateInfo updateInfo;
	private boolean silent;// 静默检查,不提示检查结果
	private Activity activity;

	public UpdateChecker(Activity activity, UpdateInfo updateInfo,
			boolean silent) {
		this.updateInfo = updateInfo;
		this.activity = activity;
		this.silent = silent;
	}

	/**
	 * Removes every dot from both version strings and compares them as integers, e.g. current
	 * "1.2.3" becomes 123 and offered "1.2.4" becomes 124, giving STATUS_UPDATE. A missing
	 * version, or one that is not all digits once the dots are gone, gives STATUS_ERROR.
	 */
	public int checkVersion() {
		String currentVersion = ToastUtil.getVersionName(activity);
		String updateVersion = updateInfo.getVersion();
		if (updateVersion != null && currentVersion != null) {
			try {
				int currentVersionInt = Integer.parseInt(currentVersion
						.replace(".", ""));
				int newVersion = Integer
						.parseInt(updateVersion.replace(".", ""));
				if (newVersion > currentVersionInt) {
					return STATUS_UPDATE;
				} else if (newVersion < currentVersionInt) {
					return STATUS_LATEST;// 都看成最新
				} else {
					return STATUS_LATEST;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return STATUS_ERROR;
			}

		} else {
			return STATUS_ERROR;
		}
	}

	public void startDownload() {
		Intent intent = new Intent(activity.getApplicationContext(),
				DownloadService.class);
		intent.putExtra("url", updateInfo.getUrl());
		activity.startService(intent);
	}

	public void promptUpdate() {
		int status = checkVersion();
		if (status == STATUS_UPDATE) {
			final DialogHelper dialogFull = new DialogHelper(activity);
			String dialogmMessage = updateInfo.getDescription();
			dialogFull.showDialogFull(
					activity.getString(R.string.new_version), dialogmMessage,
					activity.getString(R.string.cancel),
					activity.getString(R.string.update));
			dialogFull.setOkListener(new DialogHelper.DialogButtonListener() {

				@Override
				public void onAction(Context context, View v) {
					dialogFull.dismissDialog();
					startDownload();
				}
			});

		} else if (status == STATUS_LATEST) {
			if (!silent)
				ToastUtil.showToast(activity, R.string.newest_version);
		} else if (!silent) {
			ToastUtil.showToast(activity, R.string.update_fail);
		}
	}
}
