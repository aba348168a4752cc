/*
 * Refreshes cached reference data on the IntentService worker thread. The static start methods
 * send an Intent whose "contant_type" extra names the job, and onHandleIntent dispatches on that
 * extra. Each job, when the network is up, calls the API and on success records the current day of
 * month in the session's PreferenceStore under the job's action key. The car database job also
 * keeps the installed version under ACTION_CAR_DB_VERSION and swaps in a downloaded file only when
 * its size matches the expected size.
 */
package com.garnevex.chop.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garnevex.chop.model.UpdateInfo;

import app.api.ApiClient;
import app.api.DictionaryApi;
import app.api.MallApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.util2.ToastUtil;
import http2.RequestResult;

import java.io.File;
import java.util.Calendar;

public class UpdateDataService extends IntentService {
	public static final String ACTION_CAR_DB = "com.garnevex.chop.service.action.CAR_DB";
	public static final String ACTION_CAR_DB_VERSION = "com.garnevex.chop.service.action.CAR_DB_VERSION";
	public static final String ACTION_UPDATE_COMPONENT = "com.garnevex.chop.service.action.UPDATE_COMPONENT";
	public static final String ACTION_UPDATE_WASTEB = "com.garnevex.chop.service.action.UPDATE_WASTEB";

	public UpdateDataService() {
		super("UpdateDataService");
	}

	public static void startCarDbUpdate(Context context) {
		Intent intent = new Intent(context, UpdateDataService.class);
		intent.putExtra("contant_type", ACTION_CAR_DB);
		context.startService(intent);
	}

	public static void startComponentUpdate(Context context) {
		Intent intent = new Intent(context, UpdateDataService.class);
		intent.putExtra("contant_type", ACTION_UPDATE_COMPONENT);
		context.startService(intent);
	}

	public static void startWasteUpdate(Context context) {
		Intent intent = new Intent(context, UpdateDataService.class);
		intent.putExtra("contant_type", ACTION_UPDATE_WASTEB);
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService handles queued intents one at a time, so the jobs never overlap; a missing
		// or unknown extra matches no branch and does no work.
		if (intent != null) {
			String action = intent.getStringExtra("contant_type");
			if (ACTION_CAR_DB.equals(action)) {
				updateCarDb();
			}else if (ACTION_UPDATE_COMPONENT.equals(action)) {
				updateComponent();
			}else if (ACTION_UPDATE_WASTEB.equals(action)) {
				updateWaste();
			}
		}
	}

	// 废品种类更新
	private void updateWaste() {
		try {
			if (ToastUtil.isNetworkConnected(UpdateDataService.this)) {
				RequestResult result = DictionaryApi.getDataListByType(UpdateDataService.this, 5);
				if (result != null && result.isSuccess()) {
					PreferenceStore dataCache = SessionResolver.getSession(UpdateDataService.this);
					if (dataCache != null) {
						// Only the day of month (1 to 31) is stored, so an update on the 14th
						// stores 14 in every month; nothing is written when offline or when the
						// result fails.
						dataCache.setCustomInt(ACTION_UPDATE_WASTEB,
								Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 部件更新
	private void updateComponent() {
		try {
			if (ToastUtil.isNetworkConnected(UpdateDataService.this)) {
				RequestResult result = DictionaryApi.getDataListByType(UpdateDataService.this, 4);
				if (result != null && result.isSuccess()) {
					PreferenceStore dataCache = SessionResolver.getSession(UpdateDataService.this);
					if (dataCache != null) {
						dataCache.setCustomInt(ACTION_UPDATE_COMPONENT,
								Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 数据库更新
	private void updateCarDb() {
		try {
			if (ToastUtil.isNetworkConnected(UpdateDataService.this)) {
				RequestResult result = MallApi.getCarDataLastVersion(UpdateDataService.this);
				if (result != null && result.isSuccess()) {
					UpdateInfo updateInfo = (UpdateInfo) result.getData();
					PreferenceStore dataCache = SessionResolver.getSession(UpdateDataService.this);
					if (dataCache != null) {
						String version = dataCache.getCustomString(ACTION_CAR_DB_VERSION);
						// With no stored version the database is taken to be 1.0.1, and that value
						// is saved so later runs compare against it.
						if (version == null) {
							version = "1.0.1";
							dataCache.setCustomString(ACTION_CAR_DB_VERSION, "1.0.1");
						}
						// 无可用更新或已是最新版本
						if (updateInfo == null || TextUtils.isEmpty(updateInfo.getDownloadUrl()) || TextUtils.isEmpty(updateInfo.getVersion())
								|| updateInfo.getVersion().equals(version)) {
							// Versions are compared by plain string equality, so any different
							// non-empty server version, higher or lower, leads to a download; a
							// stored "1.0.1" against a server "1.0.1" just records the day and
							// returns.
							dataCache.setCustomInt(ACTION_CAR_DB, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
							return;
						}
					}
					// The download goes to carTemp.db in the app's databases directory, so the
					// live car.db is touched only after the size check passes.
					File tmpFile = getDatabasePath("carTemp.db");
					if (!tmpFile.exists()) {
						tmpFile.createNewFile();
					}
					// ApiClient.uploadFile gets the download URL and the temp path; its int result
					// must equal expectedSize parsed as an int, and a non-numeric expectedSize
					// throws into the catch below.
					int size  = ApiClient.uploadFile(this, updateInfo.getDownloadUrl(), tmpFile.getPath());
					// 大小与预期一致时才替换数据库
					if (size == Integer.parseInt(updateInfo.getExpectedSize())) {
						File dbFile = getDatabasePath("car.db");
						if (dbFile.exists()) {
							dbFile.delete();
						}
						tmpFile.renameTo(new File(getDatabasePath("car.db").getPath()));
					} else {
						// On a size mismatch the temp file is removed and neither version nor day
						// is recorded, so the next run tries again.
						tmpFile.delete();
						return;
					}
					// Saving the new version makes the next run's equality check skip this same
					// download.
					dataCache.setCustomString(ACTION_CAR_DB_VERSION, updateInfo.getVersion());
					dataCache.setCustomInt(ACTION_CAR_DB, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
