/*
 * Handles run-time permissions. hasPermissions checks a whole set. The two request methods ask
 * only when something is missing, and their return value tells the caller whether it may go ahead
 * now. showSettingsDialog offers the app's settings page after the user has refused for good. When
 * a request method returns false, the answer arrives later in the activity's or fragment's
 * onRequestPermissionsResult, so the guarded work has to continue there.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import app.util2.ToastUtil;

import com.garnevex.chop.R;

/**
 * Run-time permissions: checking them, asking for them, and sending the user to the app's system
 * settings when they were refused for good.
 */
public final class PermissionUtils {

    /**
     * Only cancellation is reported. Opening the settings gives the caller no signal, so it learns
     * the outcome only by checking again later.
     */
    public interface PermissionCallback {
        /**
         * The user declined to open the settings.
         */
        void onCancel();
    }

    private PermissionUtils() {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // An empty array counts as all granted.
        for (String permission : permissions) {
            if (!ToastUtil.hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when all are granted already; otherwise asks for them and returns false, and the
     * activity's onRequestPermissionsResult gets the answer under requestCode.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * Like requestPermissions, with the answer going to the fragment.
     */
    public static boolean requestPermissionsFromFragment(Activity activity, Fragment fragment, String[] permissions,
            int requestCode) {
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        // The result goes to the fragment's own callback; the activity is used only for the grant
        // check.
        fragment.requestPermissions(permissions, requestCode);
        return false;
    }

    /**
     * Asks whether to open the app's settings page; cancelling tells the callback.
     */
    public static void showSettingsDialog(final Activity activity, final PermissionCallback callback) {
        DialogHelper dialog = new DialogHelper(activity);
        dialog.setOkListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                // Opens this app's details page in the system settings, where the user can grant a
                // permission the system no longer prompts for.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        dialog.setCancelListener(new DialogHelper.DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        dialog.showConfirm(activity.getString(R.string.permission_settings_tip), null, null);
    }
}
