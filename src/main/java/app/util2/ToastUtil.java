/*
 * Static helpers for screens. The show* and *Toast variants all funnel into showToast(Context,
 * CharSequence), which moves to the main thread when needed. It keeps one static Toast, so each
 * new message cancels the one on screen. Other helpers read the active network from
 * ConnectivityManager, convert dp, hide the keyboard, and read the version, meta-data, permissions
 * and running tasks, some by forwarding to DeviceUtils and AppInfoUtils. The toast field is the
 * only state kept.
 */
package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.util.AppInfoUtils;
import app.util.DeviceUtils;

import java.util.List;

/**
 * Toasts, plus the small device and app checks the screens need (network, screen size, dp,
 * version, meta-data, permissions, running activities, keyboard).
 * One toast is shown at a time: a new message replaces the one on screen.
 */
public final class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so work posted from background threads runs
     * on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The last toast shown. replaceToast reads and replaces it only on the main thread.
     */
    private static Toast toast;

    private ToastUtil() {
    }

    // ---------------------------------------------------------------- toasts

    public static void show(Context context, CharSequence text) {
        // The show, showMessage, showText* and showToast* methods below all behave the same way;
        // each forwards to one of the two showToast overloads.
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showTextToast(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showToastMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showTextRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // getText keeps any styling in the resource. An unknown id throws
            // Resources.NotFoundException.
            showToast(context, context.getText(resId));
        }
    }

    /**
     * Empty text shows nothing. Safe to call from any thread.
     */
    public static void showToast(Context context, final CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used so that a posted toast does not hold on to an activity
        // that has since finished.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On the main thread the toast is swapped at once. From any other thread it is posted, so
        // it appears after the current main-thread work, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replaceToast(appContext, text);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    replaceToast(appContext, text);
                }
            });
        }
    }

    private static void replaceToast(Context context, CharSequence text) {
        // Cancelling first hides the earlier toast at once instead of letting it queue, so rapid
        // messages do not pile up.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancelToast(Context context) {
        if (toast != null) {
            toast.cancel();
            // The field is cleared too, so the next replaceToast has nothing to cancel.
            toast = null;
        }
    }

    // ---------------------------------------------------------------- network

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isConnected is false for a network that exists but is still connecting.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * The ConnectivityManager type of the active network (1 is TYPE_WIFI), or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Uses the same test as isNetworkAvailable, so a network that is still connecting also
        // gives -1.
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    // ---------------------------------------------------------------- screen

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenWidth(context);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only a focused view's window token can close the keyboard, so with no focus nothing is
        // hidden.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    // ---------------------------------------------------------------- app

    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return DeviceUtils.getVersionName(context);
    }

    /**
     * The application meta-data value under the key as text, or null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            // Without GET_META_DATA, info.metaData stays null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                // Any stored type is accepted, so an integer in the manifest comes back as its
                // text, with 123 giving "123".
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasPermission(Context context, String permission) {
        // Before Android 6, any permission declared in the manifest counts as granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether an activity of that class name is the base or the top of one of the app's tasks.
     */
    @SuppressWarnings("deprecation")
    public static boolean isActivityRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks is deprecated and, since Android 5, mostly lists the caller's own tasks.
        // At most the first 100 are checked.
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(100);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // The fully qualified class name must match exactly. An activity in the middle of
                // a task is not found.
                if ((task.baseActivity != null && className.equals(task.baseActivity.getClassName()))
                        || (task.topActivity != null && className.equals(task.topActivity.getClassName()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the home screen (a launcher) is the top activity, i.e. the user has left the app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isLauncherActivityOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager == null ? null : manager.getRunningTasks(1);
        // No task or no top activity counts as not being on the home screen.
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        String topPackage = tasks.get(0).topActivity.getPackageName();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // Packages are compared, not classes, so any activity from any installed home app on top
        // counts.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo != null && topPackage.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    public static void openUrl(Activity activity, String url) {
        AppInfoUtils.openUrl(activity, url);
    }

    /**
     * True for any non-null text of length one or more, whitespace included.
     */
    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
