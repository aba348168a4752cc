/*
 * Picks directories for cached and stored files, preferring external storage and falling back to
 * the app's internal cache. getDefaultCacheDir is the base for the HTTP, image, audio and other
 * subdirectory helpers. External locations are used only when storage is mounted and the
 * write-external permission is held, or, on API 19 and above, when the platform reports an
 * app-specific external cache dir. Helpers create missing directories as a side effect, and
 * several add an empty .nomedia file so media scanners skip the contents.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import hk.taldazo.common.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Class for determining the correct directory name for http HTTP response
 * caching or other local storage.
 *
 */
public final class CacheDirUtil {
	private static final String TAG = "CacheStorageUtils";

	private static final String PERMISSION_WRITE_EXTERNAL = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String HTTP_CACHE_DIR_NAME = "httpcache";

	private CacheDirUtil() {}

	/**
	 * Determine the most appropriate place for storing http cache. Will return an SD
	 * card directory if available and writable and if not then will
	 * return the internal cache directory.
	 *
	 * @param context
	 *            to use for determining internal storage directory
	 * @return File for storing http cache
	 */
	
	public static File getDefaultCacheDir(Context context) {
		File dir = null;
		// Order of preference: the platform external cache dir on API 19+, then
		// Android/data/<package>/cache on external storage, then the internal cache dir, then a
		// fixed path under /data/data. The last step means a File is always returned, though it
		// may not exist.
		if (Build.VERSION.SDK_INT >= 19) {
			dir = context.getExternalCacheDir();
			if (dir != null)
				return dir;
		}
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (hasStoragePermission(context)) {
				dir = getExternalAppCacheDir(context);
			}
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (dir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			dir = new File(cacheDirPath);
		}
		
		return dir;
	}

	/**
	 * get http  cache dir
	 */
	public static File getHttpCacheDir(Context context) {
		File dir = getDefaultCacheDir(context);
		File cacheDir = new File(dir, HTTP_CACHE_DIR_NAME);
		// If the subdirectory cannot be created, the base cache dir is returned, so callers may
		// share it with other cached files.
		if (cacheDir.exists() || cacheDir.mkdir()) {
			return cacheDir;
		}
		
		return dir;
	}
	
	/**
	 * get external dir if not found use default dir
	 */
	public static File getExternalDir(Context context, String dirName) {
		
		File dir = null;
		final String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (hasStoragePermission(context)) {
				// Unlike the cache helpers, this is a top-level directory on external storage, not
				// one under the app's package.
				dir = new File(Environment.getExternalStorageDirectory(), dirName);
			}
		}
		if (dir != null && (dir.exists() || dir.mkdirs())) {
			return dir;
		} 
		
		// Falls back to the internal cache dir itself, not to a dirName subfolder of it.
		return context.getCacheDir();

	}
	
	/**
	 * Get external application cache directory
	 */
	private static File getExternalAppCacheDir(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
		// The .nomedia file is added only when the directory is newly created. A null return makes
		// getDefaultCacheDir fall back to the internal cache.
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				Logger.warn(TAG, "Unable to create external cache directory");
				return null;
			}
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				Logger.error(TAG,
						"Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}
	
	public static String getImageDirPath(Context context) {
		return getSubDirPath(context, "images");
	}
	
	/**
	 * Returns the path string of <cache dir>/<subDir>, or null only when the base dir cannot be
	 * created.
	 */
	public static String getSubDirPath(Context context, String subDir) {
		String dirPath = null;
		File externalCacheDir = getDefaultCacheDir(context);
		if (externalCacheDir != null) {
			if (externalCacheDir.exists() || externalCacheDir.mkdirs()) {
				dirPath = externalCacheDir.getAbsolutePath() + File.separator + subDir;
				File imageFile = new File(dirPath);
				if (!imageFile.exists()) {
					// The mkdirs result is not checked, so the returned path may not exist;
					// creating .nomedia then fails and is only logged.
					imageFile.mkdirs();
					try {
						new File(imageFile, ".nomedia").createNewFile();
					} catch (IOException e) {
						Logger.error(TAG,
								"Can't create \".nomedia\" file in application external cache directory");
					}
				}
				
			} else {
				Logger.warn(TAG, "Unable to create external cache directory");
				return null;
			}
			
		}
		return dirPath;
	}
	
	/**
	 * Follows the same flow as getSubDirPath with "audio", but adds no .nomedia file, so media
	 * scanners may index these files.
	 */
	public static String getAudioDirPath(Context context) {
		String dirPath = null;
		File externalCacheDir = getDefaultCacheDir(context);
		if (externalCacheDir != null) {
			if (externalCacheDir.exists() || externalCacheDir.mkdirs()) {
				dirPath = externalCacheDir.getAbsolutePath() + File.separator + "audio";
				File audioFile = new File(dirPath);
				if (!audioFile.exists()) {
					audioFile.mkdirs();
				}
				
			} else {
				Logger.warn(TAG, "Unable to create external cache directory");
				return null;
			}
			
		}
		return dirPath;
	}


	private static boolean hasStoragePermission(Context context) {
		// Checks the permission for both the calling process and the app itself; returns true only
		// if it is granted.
		return context.checkCallingOrSelfPermission(PERMISSION_WRITE_EXTERNAL) == PackageManager.PERMISSION_GRANTED;
	}
}
