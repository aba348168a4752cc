/*
 * Holds its activity only through a weak reference, so the handler does not keep the activity
 * reachable. The base handleMessage does nothing but log once the activity has been collected.
 */
package app.task;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import hk.taldazo.common.log.Logger;

import java.lang.ref.WeakReference;

public class WeakActivityHandler<T extends Activity> extends Handler {
	protected final WeakReference<T> activityRef;

	public WeakActivityHandler(T activity) {
		activityRef = new WeakReference<T>(activity);
	}

	public boolean isActivityAlive() {
		return activityRef != null && activityRef.get() != null;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!isActivityAlive()) {
			Logger.log(activityRef.getClass().getName(),
					"  had recyled,so handler failed");
		}
	}

}
