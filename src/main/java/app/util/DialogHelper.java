/*
 * Manages one dialog with an optional title, content, cancel button and OK button, plus static
 * shortcuts for login, bid and finish prompts. showDialogFull builds the dialog from
 * R.layout.layout_dialog, stores it in the dialog field and registers this object as click and
 * cancel listener. onClick and onCancel dismiss the dialog, clear the field and then run the
 * matching DialogButtonListener. setCancelable and the listeners must be set before showing, since
 * the dialog is built when shown; showing again replaces the stored reference without dismissing
 * the earlier dialog.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.chop.helper.SessionResolver;
import app.session.UserSession;

import com.garnevex.chop.R;
import com.garnevex.chop.model.WastePrice;
import com.garnevex.chop.ui.LoginActivity;
import com.garnevex.chop.ui.home.waste.WasteBidListActivity;

public class DialogHelper implements DialogInterface.OnCancelListener, View.OnClickListener {

    public interface DialogButtonListener {
        /**
         * Receives the helper's context and the clicked button, or the cancel button when the
         * dialog is cancelled by the back key.
         */
        void onAction(Context context, View view);
    }

    private Context context;
    private Dialog dialog;
    /**
     * Read only while a dialog is built; false hides the cancel button but does not stop the back
     * key from cancelling the dialog.
     */
    private boolean cancelable = true;
    private DialogButtonListener cancelListener;
    private DialogButtonListener okListener;

    public DialogHelper(Context ctx) {
        context = ctx;
    }

    public void showMessage(String message) {
        // The message goes into the title slot and the content view is hidden.
        showDialogFull(message, null, null, null);
    }

    public void showConfirm(String message, String cancelText, String okText) {
        showDialogFull(message, null, cancelText, okText);
    }

    public Dialog showDialog(String content, String title) {
        showDialogFull(title, content, null, null);
        // Returns the field, which is null when building failed.
        return dialog;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public DialogHelper setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Each branch acts only while a dialog is stored, so a second click after dismissal does
        // nothing; the listener runs after the field is cleared, so it may show a new dialog from
        // this same helper.
        if (view.getId() == R.id.cancel) {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                dialog = null;
                if (cancelListener != null) {
                    cancelListener.onAction(context, view);
                }
            }
        }
        else if (view.getId() == R.id.ok) {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
                dialog = null;
                if (okListener != null) {
                    okListener.onAction(context, view);
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Called on back-key cancel. The cancel button is looked up before the field is cleared,
        // so cancelListener gets a view even when the button is hidden.
        if (dialog != null) {
            try {
                dialog.dismiss();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            View view = dialog.findViewById(R.id.cancel);
            dialog = null;
            if (cancelListener != null) {
                cancelListener.onAction(context, view);
            }
        }
    }

    public void setCancelListener(DialogButtonListener listener) {
        cancelListener = listener;
    }

    public void setOkListener(DialogButtonListener listener) {
        okListener = listener;
    }

    public Dialog showPrompt(String msg) {
        // Same as showMessage, but returns the dialog, or null on failure.
        return showDialogFull(msg, null, null, null);
    }

    public Dialog showPromptWithTitle(String title,String msg) {
        // The title and message both show, with default button labels.
        return showDialogFull(title, msg, null, null);
    }

    public Dialog showDialogFull(String title, String content, String cancel, String ok) {
        try {
            // The new dialog replaces the stored reference before it is shown, so onClick and
            // onCancel act on this newest dialog.
            dialog = new Dialog(context, R.style.MyDialog);
            dialog.setContentView(R.layout.layout_dialog);
            TextView text = (TextView) dialog.findViewById(R.id.title);
            if (!TextUtils.isEmpty(title)) {
                text.setVisibility(View.VISIBLE);
                text.setText(title);
            }
            else {
                text.setVisibility(View.GONE);
            }

            text = (TextView) dialog.findViewById(R.id.content);
            if (!TextUtils.isEmpty(content)) {
                text.setVisibility(View.VISIBLE);
                text.setText(content);
            }
            else {
                text.setVisibility(View.GONE);
            }

            Button button = (Button) dialog.findViewById(R.id.cancel);
            // A non-cancelable dialog has no cancel button, but pressing back still reaches
            // onCancel and cancelListener.
            if (cancelable) {
                if (!TextUtils.isEmpty(cancel)) {
                    button.setText(cancel);
                }
                else {
                    button.setText(R.string.cancel);
                }
                button.setOnClickListener(this);
            }
            else {
                button.setVisibility(View.GONE);
            }

            button = (Button) dialog.findViewById(R.id.ok);
            // The OK button is always shown, with a default label when ok is empty.
            if (!TextUtils.isEmpty(ok)) {
                button.setText(ok);
            }
            else {
                button.setText(R.string.ok);
            }
            button.setOnClickListener(this);

            dialog.setOnCancelListener(this);
            // Touches outside the dialog do not cancel it; the back key still does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        }
        catch (Throwable t) {
            // Any failure while building or showing returns null, and the dialog field may still
            // hold the partly built dialog.
            t.printStackTrace();
        }
        return null;
    }

    public void dismissDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            dialog = null;
        }
    }

    /**
     * 检测登录
     */
    public static boolean checkLoginOrPrompt(Context context) {
        // A logged-in session returns true at once and shows no dialog.
        if (UserSession.isLoggedIn(SessionResolver.getSession(context))) {
            return true;
        }
        else {
            // The prompt is shown only on the main thread; on other threads the method just
            // returns false.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                DialogHelper dialogHelper = new DialogHelper(context);
                dialogHelper.setOkListener(new DialogButtonListener() {
                    @Override
                    public void onAction(Context context, View view) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });
                dialogHelper.showPrompt(context.getString(R.string.pls_login));
            }
            return false;
        }
    }

    /**
     * 检测权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // When the permission is not granted, this shows the login prompt on the main thread and
        // returns false.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The same main-thread rule as checkLoginOrPrompt applies.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            DialogHelper dialogHelper = new DialogHelper(context);
            dialogHelper.setOkListener(new DialogButtonListener() {
                @Override
                public void onAction(Context context, View view) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            });
            dialogHelper.showPrompt(context.getString(R.string.pls_login));
        }
        return false;
    }

    public static void promptLogin(Context context) {
        // Unlike checkLoginOrPrompt, there is no login or thread check, so this must be called on
        // the main thread.
        DialogHelper dialogHelper = new DialogHelper(context);
        dialogHelper.setOkListener(new DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
        dialogHelper.showPrompt(context.getString(R.string.pls_login));
    }

    public static void showRemindPrice(final WasteBidListActivity activity, final WastePrice price) {
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.setOkListener(new DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                // OK submits the bid; cancel only dismisses the dialog.
                activity.submitBid(price);
            }
        });
        dialogHelper.showPrompt(activity.getString(R.string.remind_pricee));
    }

    public static void showMessageNoCancel(Context context, String content) {
        DialogHelper dialogHelper = new DialogHelper(context);
        // No cancel button, and OK only dismisses the dialog.
        dialogHelper.setCancelable(false);
        dialogHelper.showPrompt(content);
    }

    public static void showMessageFinish(final Activity activity, String content) {
        DialogHelper dialogHelper = new DialogHelper(activity);
        // OK finishes the activity; back-key cancel only dismisses the dialog, since no cancel
        // listener is set.
        dialogHelper.setCancelable(false);
        dialogHelper.setOkListener(new DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                activity.finish();
            }
        });
        dialogHelper.showPrompt(content);
    }

    public static void showNetworkErrorFinish(final Activity activity) {
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.setOkListener(new DialogButtonListener() {
            @Override
            public void onAction(Context context, View view) {
                activity.finish();
            }
        });
        // Set after the listener but before showPrompt, which is the point where it is read.
        dialogHelper.setCancelable(false);
        dialogHelper.showPrompt(activity.getString(R.string.network_error));
    }
}
