package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import hk.taldazo.common.log.Logger;

import java.lang.ref.WeakReference;

import app.thread.ThreadPools;

/**
 * Base task that runs on the shared pool from Honeycomb on and logs when its activity is gone or
 * the task was cancelled.
 */
public abstract class RecyclableAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	protected final WeakReference<Activity> activityRef;
	/**
	 * This strong field keeps the activity reachable for the task's whole life, so the weak
	 * reference below never clears while the task exists.
	 */
	protected final Activity activity;

	public RecyclableAsyncTask(Activity activity) {
		super();
		this.activity = activity;
		activityRef = new WeakReference<Activity>(activity);
	}

	private boolean isAlive() {
		return activityRef != null && activityRef.get() != null
				&& !isCancelled();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (!isAlive()) {
			Logger.log(activity.getClass().getName(),
					"  had recyled,so ExpandThreadAsyncTask failed");
		}
	}
	
	@SuppressWarnings("unchecked")
	public void executeTask(Params... params) {
		// A raw task called with no arguments gets an Object[], which its doInBackground cannot
		// read as the Void[] it casts to; an empty call hands on an empty Void[].
		if (params != null && params.length == 0 && params.getClass() == Object[].class) {
			params = (Params[]) new Void[0];
		}
		// From Honeycomb on, execute() runs tasks one after another, so the shared executor is
		// passed to let tasks run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(
					ThreadPools.getExecutor(),
					params);
		} else {
			execute(params);
		}
	}
}
