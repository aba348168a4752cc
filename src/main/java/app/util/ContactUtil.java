/*
 * Small actions a screen takes on a contact: calling or dialling a number, copying text to the
 * clipboard, and a pass-through login check. A call is placed directly only when CALL_PHONE is
 * already granted. Otherwise it falls back to the dialer, which needs no permission, so these
 * methods never ask the user for one.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.session.UserSession;
import app.util2.ToastUtil;

/**
 * Calling a phone number, copying text, and the login check push messages use.
 */
public final class ContactUtil {

    private ContactUtil() {
    }

    /**
     * Calls at once when the app may place calls, otherwise opens the dialer with the number.
     */
    public static void callPhone(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // Without CALL_PHONE, starting ACTION_CALL throws a SecurityException, so the dialer is
        // used instead. The number is not checked beyond being non-empty.
        if (ToastUtil.hasPermission(activity, Manifest.permission.CALL_PHONE)) {
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } else {
            dial(activity, phone);
        }
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dial(Activity activity, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void copyToClipboard(Activity activity, String text) {
        if (text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // Copied with no label. Only null text is ignored, so an empty string still replaces
            // the clipboard.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static boolean isLoggedIn(Context context) {
        return UserSession.isLoggedIn(context);
    }
}
