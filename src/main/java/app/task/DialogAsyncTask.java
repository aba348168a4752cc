/*
 * Shows a loading dialog while an activity-bound task runs. The dialog is created in the
 * constructor only when asked for, shown before the background work, and dismissed once the result
 * arrives, before the base class checks the activity.
 */
package app.task;

import android.app.Activity;

import app.util.LoadingDialog;

/**
 * 带加载提示框的异步任务，执行前显示对话框，执行完成后关闭对话框
 */
public abstract class DialogAsyncTask<Params, Progress, Result> extends
		ActivityAsyncTask<Params, Progress, Result> {

	private LoadingDialog dialog;

	public DialogAsyncTask(Activity activity) {
		this(activity, true);
	}

	/**
	 * @param activity
	 * @param showDialog
	 *            是否显示对话框
	 */
	public DialogAsyncTask(Activity activity, boolean showDialog) {
		super(activity);
		if (showDialog) {
			dialog = new LoadingDialog(activity);
		}
	}

	@Override
	protected void onPreExecute() {
		if (dialog != null)
			dialog.show(null);
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null)
			dialog.dismiss();
		super.onPostExecute(result);
	}
}
