/*
 * Static lookups of device, process, package and display facts, plus reflection calls that have
 * fallbacks. Most methods take a Context and query Android system services or resources, with no
 * state kept between calls. Several return a neutral value instead of throwing, such as an empty
 * string, 0, false, 1 or null depending on the method, when the context is null, a permission is
 * missing or a lookup fails.
 */
package app.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.WindowManager;

import com.garnevex.chop.model.ShareAppInfo;

import app.util2.ToastUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备工具
 * 
 * */
public class DeviceUtils {
	/**
	 * private ctor
	 */
	private DeviceUtils() {
	}

	public static int getMemoryClass(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return am.getMemoryClass();
	}

	public static int getProcessId() {
		return android.os.Process.myPid();
	}

	public static String getProcessName(Context context) {
		if (context == null) {
			return "";
		}
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans running processes for this process's pid; an empty string comes back for a null
		// context or when no entry matches.
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == getProcessId()) {
				return process.processName;
			}
		}

		return "";
	}

	public static boolean isExternalStorageMounted() {
		String state = android.os.Environment.getExternalStorageState();
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取设备型号
	 * 
	 * @return device model
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取Android版本
	 * 
	 * @return android's version name
	 */
	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * use package info to get version code
	 */
	public static int getVersionCode(Context context) {
		// Stays 1 when the package info lookup fails; getVersionName likewise falls back to an
		// empty string.
		int vc = 1;
		try {
			String packageName = context.getPackageName();
			vc = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return vc;
	}

	/**
	 * use package info to get version name
	 */
	public static String getVersionName(Context context) {
		String vn = "";
		try {
			String packageName = context.getPackageName();
			vn = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return vn;
	}

	/**
	 * 判断程序是否在前台
	 * 
	 * @param context
	 *            上下文
	 */
	public static boolean isAppForeground(Context context) {
		if (context == null) {
			return false;
		}

		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 最近运行的任务
		List<ActivityManager.RunningTaskInfo> appTasks = activityManager.getRunningTasks(1);
		// Looks only at the most recent task; both its top and base activities must belong to this
		// package for a true result.
		if (null == appTasks || appTasks.size() <= 0) {
			return false;
		}

		ActivityManager.RunningTaskInfo info = appTasks.get(0);
		String topName = info.topActivity.getPackageName();
		String baseName = info.baseActivity.getPackageName();

		return topName.equals(packageName) && baseName.equals(packageName);
	}

	/**
	 * get DPI of the device
	 */
	public static int getDensityDpi(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		// The freshly created DisplayMetrics is discarded, and the value comes from the resources'
		// own metrics.
		dm = context.getResources().getDisplayMetrics();
		return dm.densityDpi;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	@SuppressWarnings("rawtypes")
	public static Menu createMenuBuilder(Context context) {
		Menu menu = null;
		try {
			// Builds the internal MenuBuilder by reflection; any failure is swallowed and null is
			// returned, so callers must check for null.
			Class cls = Class
					.forName("com.android.internal.view.menu.MenuBuilder");

			menu = (Menu) cls.getConstructor(Context.class).newInstance(
					context);
		} catch (Exception e) {
		}
		return menu;
	}

	/**
	 * 判断Intent是否有效。例如检查是否有浏览器，相机，路由等。
	 * */
	public static boolean canResolveIntent(final Context context,
			final Intent intent) {
		PackageManager packageManager = context.getPackageManager();

		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
		// startActivity requires for an implicit Intent.
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfos.size() > 0;
	}

	public static String getPhoneNumber(Context context) {
		String result = "";
		if (context == null) {
			return result;
		}

		// 检查是否允许读取电话状态权限
		if (!ToastUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
			return result;
		}

		final TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Exceptions are printed and a null number becomes "", so every path returns a
			// non-null string.
			result = tm.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		result = null == result ? "" : result;

		return result;
	}

	/**
	 * 获取当前屏幕的宽度
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Context context) {
		int width = 0;
		if (null == context) {
			return width;
		}

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// 通过反射调用getSize，失败时退回getWidth
		try {
			Class<?>[] parameterTypes = new Class<?>[] { Point.class };
			Point point = new Point();
			Method method = Display.class.getMethod("getSize", parameterTypes);
			method.invoke(display, point);

			// getSize fills the passed Point, so point.x holds the width in pixels.
			width = point.x;
		} catch (Exception e) {
			width = display.getWidth();
		}

		return width;
	}

	/**
	 * 获取共享文字的目标程序（相当与intent resolver）
	 * */
	public static List<ShareAppInfo> getShareTargets(final Context context) {
		// Matches activities that accept ACTION_SEND for any text MIME type.
		Intent resolveIntent = new Intent(Intent.ACTION_SEND);
		resolveIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resolveIntent.setType("text/*");

		PackageManager packageManager = context.getApplicationContext()
				.getPackageManager();
		List<ResolveInfo> infos = packageManager.queryIntentActivities(
				resolveIntent, 0);
		List<ShareAppInfo> results = new ArrayList<ShareAppInfo>();
		if (null != infos) {
			ShareAppInfo appInfo = null;
			for (ResolveInfo info : infos) {
				// Each resolved activity becomes one ShareAppInfo with its package, class name,
				// label and icon, all loaded through the same PackageManager.
				appInfo = new ShareAppInfo();

				appInfo.setPackageName(info.activityInfo.packageName);
				appInfo.setLauncherName(info.activityInfo.name);
				appInfo.setLabel(info.loadLabel(packageManager).toString());
				appInfo.setIcon(info.loadIcon(packageManager));

				results.add(appInfo);
			}

			// The query list is emptied after copying; only the new results list is returned.
			infos.clear();
		}

		return results;
	}
}
