package app.util2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class DialogUtil {
	/**
	 * Relies on private fields mAlert and mHandler of the platform dialog; if either is missing,
	 * the exception is printed and the dialog keeps its handler.
	 */
	public static void hookAlertHandler(Dialog dialog) {
		// Replace the alert controller's button handler with one that holds the dialog weakly
		try {
			Field mAlertField = dialog.getClass().getDeclaredField("mAlert");
			mAlertField.setAccessible(true);
			Object mAlert = mAlertField.get(dialog);

			Field mHandlerField = mAlert.getClass().getDeclaredField("mHandler");
			mHandlerField.setAccessible(true);

			mHandlerField.set(mAlert, new ButtonHandler(dialog));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holding the dialog weakly means a queued click message does not keep a dismissed dialog
	 * alive.
	 */
	static class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant
		private WeakReference<DialogInterface> dialog;
		// The alert controller sends this after a button click to close the dialog
		private static final int MSG_DISMISS_DIALOG = 1;

		public ButtonHandler(DialogInterface dialog) {
			this.dialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
				break;

			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
				break;
			}
		}
	}
}
