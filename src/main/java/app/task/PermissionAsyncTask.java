/*
 * Starts an activity-bound task only when its activity is alive and the network is available. With
 * no network it shows the network error instead, and with a dead activity it does nothing.
 */
package app.task;

import android.app.Activity;

import app.util.AppUtils;

import app.util2.ToastUtil;

public abstract class PermissionAsyncTask<Params, Progress, Result> extends ActivityAsyncTask<Params, Progress, Result>{
	public PermissionAsyncTask(Activity activity) {
		super(activity);
	}

	public void showAccessDenied() {
		if (isActivityAlive()) {
			AppUtils.showNetworkError(AppUtils.toAppContext(taskActivity));
		} 
	}

	@Override
	public void executeTask(Params... params) {
	    if(isActivityAlive()){
			if (ToastUtil.isNetworkAvailable(AppUtils.toAppContext(taskActivity))) {
			   super.executeTask(params);
			   return;
			}
			showAccessDenied();
	    }
	}
}
