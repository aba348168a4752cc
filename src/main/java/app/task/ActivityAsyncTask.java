package app.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import hk.taldazo.common.log.Logger;

import java.lang.ref.WeakReference;

import app.thread.ThreadPools;

/**
 * Base task with an external running flag, a finished check and an activity liveness check used by
 * subclasses.
 */
public abstract class ActivityAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	protected final WeakReference<Activity> taskActivityRef;
	protected final Activity taskActivity;

	/**
	 * Set only through setRunning; the task never changes it on its own.
	 */
	private boolean running = false;

	public ActivityAsyncTask(Activity activity) {
		super();
		this.taskActivity = activity;
		taskActivityRef = new WeakReference<Activity>(activity);
	}

	public void setRunning(boolean flag) {
		running = flag;
	}

	/**
	 * Reports only the external running flag, not the activity state; use isActivityAlive for that.
	 */
	public boolean isAlive() {
		return running ;
	}

	public boolean isNotFinished() {
		// True while PENDING or RUNNING.
		return getStatus() != Status.FINISHED;
	}

	public boolean isActivityAlive() {
		Activity activity = taskActivityRef != null ? taskActivityRef.get() : null;
		return activity != null && !activity.isFinishing()
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())
				&& !isCancelled();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (!isActivityAlive()) {
			Logger.log(taskActivity.getClass().getName(),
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
		// Uses the shared executor from Honeycomb on so tasks are not run one after another.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(
					ThreadPools.getExecutor(),
					params);
		} else {
			execute(params);
		}
	}
}
