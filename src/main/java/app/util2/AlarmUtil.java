/*
 * Schedules and cancels repeating broadcast alarms through the system AlarmManager. Every
 * PendingIntent here uses the same request code and FLAG_UPDATE_CURRENT. A cancel therefore
 * matches an earlier schedule whose intent has the same action and the other fields that
 * Intent.filterEquals compares. Scheduling again with a matching intent replaces the earlier alarm
 * instead of adding a second one.
 */
package app.util2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 
 * @ClassName: AlarmUtil
 */
public class AlarmUtil {

	static final int REQUEST_CODE = 56608;
	private static final String TAG = "AlarmManagerUtil";

	/**
	 * @Title: scheduleRepeating
	 * @Description: 启动重复发送的广播，返回PendingIntent
	 */
	public static PendingIntent scheduleRepeating(Context context, String action, int interval) {
		Intent intent = new Intent(action);
		return scheduleRepeating(context, intent, interval);
	}

	public static PendingIntent scheduleRepeating(Context context, Intent intent, int interval) {
		// Lets the broadcast also reach receivers in packages that are in the stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first trigger is the current wall-clock time and wakes the device. The interval is
		// in milliseconds; as an int it can be at most about 24.8 days. The system may shift each
		// delivery.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval,
				pIntent);
		return pIntent;
	}

	// 移除定时器
	public static void cancelAlarm(Context context, String action) {
		Intent intent = new Intent(action);
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	public static void cancelAlarm(Context context, PendingIntent pIntent) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	/**
	 * Unlike the String overload, this does not add FLAG_INCLUDE_STOPPED_PACKAGES, but Intent
	 * matching ignores flags, so the cancel still matches.
	 */
	public static void cancelAlarm(Context context, Intent intent) {
		PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

}
