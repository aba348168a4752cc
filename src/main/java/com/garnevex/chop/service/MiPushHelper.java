/*
 * Wraps the MiPushClient SDK: registering with the fixed app id and key, reading the registration
 * id, and pausing or resuming delivery. initPush registers only from the main process. togglePush
 * chooses pause or resume from the UserSession login state, so calling it again after a login or
 * logout keeps delivery in step with the session.
 */
package com.garnevex.chop.service;

import android.app.ActivityManager;
import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import app.session.UserSession;

import java.util.List;

public class MiPushHelper {
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
	public static final int DEFAULT_VALUE = 0;

	/**
	 * 获取android端的regID
	 */
	public static String getRegId(Context context){
		return MiPushClient.getRegId(context);
	}

	/**
	 * 初始化推送
	 */
	public static void initPush(Context context) {
		if (isMainProcess(context)) {
			MiPushClient.registerPush(context, APP_ID, APP_KEY);
		}
	}

	/**
	 * 启动或停止推送
	 */
	public static void togglePush(Context context) {
		if (UserSession.isLoggedIn(context)) {
			resumePush(context);
		}else{
			pausePush(context);
		}
	}

	/**
	 * 停止接收小米推送
	 */
	public static void pausePush(Context context){
		MiPushClient.pausePush(context, null);
	}

	/**
	 * 启动接收小米推送
	 */
	public static void resumePush(Context context){
		MiPushClient.resumePush(context, null);
	}
	
	/**
	 * 判断当前进程是否为主进程
	 */
	private static boolean isMainProcess(Context context){
		ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = context.getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

}
