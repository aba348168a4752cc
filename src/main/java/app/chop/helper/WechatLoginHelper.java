/*
 * Logs a user in through WeChat via ShareSDK. startWechatLogin checks the WeChat app, and
 * authorize starts a fresh authorization with this as listener. The listener callbacks post
 * messages to handleMessage through UIHandler. A completed authorization posts MSG_LOGIN carrying
 * the Platform, which starts WechatLoginTask to call the login API with the platform's user id and
 * token. On success the user is saved to the session and the activity finishes; error -431 opens
 * account linking instead.
 */
package app.chop.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.garnevex.chop.R;
import com.garnevex.chop.model.User;
import com.garnevex.chop.ui.user.RelateAccountActivity;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import app.api.ApiClient;
import app.api.UserApi;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.thread.ThreadPools;
import app.util2.ToastUtil;
import http2.RequestResult;

import java.util.HashMap;

public class WechatLoginHelper implements Handler.Callback, PlatformActionListener {

	private static final int MSG_USER_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	private Activity activity;
	private PreferenceStore session;
	
	public WechatLoginHelper(Activity activity) {
		this.activity = activity;
		// The session is read once here and is what WechatLoginTask logs the user into.
		this.session = SessionResolver.getSession(activity);
	}
	
	public void startWechatLogin() {
		if (!isWechatAvailable()) {
			ToastUtil.showToast(activity, activity.getString(R.string.pay_wx_uninstall));
		} else {
			Platform plat = ShareSDK.getPlatform(Wechat.NAME);
			if (null != plat) {
				authorize(plat);
			}
		}
	}
	
	private void removeAccount(Platform platform) {
		platform.removeAccount();
	}
	
	/**
	 * Registers the app key with the WeChat API before asking whether the app is installed and
	 * supports the API; both must hold.
	 */
	private boolean isWechatAvailable() {
		IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), 
				activity.getString(R.string.wechat_share_key));
		api.registerApp(activity.getString(R.string.wechat_share_key));
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_USER_FOUND:
			Toast.makeText(activity, 
					   R.string.userid_found, Toast.LENGTH_SHORT).show();
			break;
		case MSG_LOGIN: {
			Platform platform = (Platform) msg.obj;
			if (platform != null) {
				// executeOnExecutor exists only from HONEYCOMB on, so older versions fall back to
				// execute().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new WechatLoginTask(activity, platform).executeOnExecutor(ThreadPools.getExecutor(), new Void[0]);
				} else {
					new WechatLoginTask(activity, platform).execute(new Void[0]);
				}
			}
			break;
		}
		case MSG_AUTH_CANCEL:
			Toast.makeText(activity, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(activity, R.string.auth_error, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(activity, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			break;
		}
		return false;
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only action 8 is handled; completions for other actions are ignored.
		if (action == 8) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			sendLoginMessage(platform.getName(), platform.getDb().getUserId(), res, platform);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == 8) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		// The stack trace is printed for errors of every action, while the toast is only for
		// action 8.
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == 8) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/** 授权 */
	private void authorize(Platform plat) {
		// A still-valid stored account is removed first so a previous login is not reused.
		// showUser(null) then requests the user's info, which reports back through onComplete.
		if (plat.isValid()) {
			removeAccount(plat);
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}
	
	/** 发送登录消息 */
	private void sendLoginMessage(String plat, String userId,
			HashMap<String, Object> res, Platform platform) {
		// The Platform travels as msg.obj, which the MSG_LOGIN case casts back and hands to
		// WechatLoginTask.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}
	
	
	private class WechatLoginTask extends DialogAsyncTask {

		private Platform platform;
		
		public WechatLoginTask(Activity activity, Platform platform) {
			super(activity);
			this.platform = platform;
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return doLogin((Void[]) params);
		}
		
		/**
		 * Logs in with the WeChat user id and token only. On success the WeChat name and icon,
		 * when present, are copied into the user's remark and introduction. The platform is
		 * registered under the uid and the user is stored in the session.
		 */
		protected RequestResult doLogin(Void... params) {
			RequestResult result = UserApi.login(activity, null, null, platform.getDb().getUserId(), platform.getDb().getToken());
			if (result != null && result.isSuccess()) {
				User user = (User) result.getData();
				if (!TextUtils.isEmpty(platform.getDb().getUserName())) {
					user.setRemark(platform.getDb().getUserName());
				}
				if (!TextUtils.isEmpty(platform.getDb().getUserIcon())) {
					user.setIntroduction(platform.getDb().getUserIcon());
				}
				if (platform != null) {
					PlatformRegistry.putPlatform(user.getUid(), platform);
				}
				UserSession.login(activity, session, user);
				session.setWxUserInfo(activity, user);
			}
			return result;
		}
		
		/**
		 * Success finishes the activity. Error -431 opens RelateAccountActivity with the WeChat
		 * id, token, icon and name, then finishes; other error codes show nothing here. A null
		 * result is passed to ApiClient.handleResult.
		 */
		protected void onLoginResult(RequestResult result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.isSuccess()) {
				    activity.finish();
				} else {
					if (result.getErrorNo() == -431) {
						Intent intent = new Intent(activity, RelateAccountActivity.class);
						intent.putExtra("INTENT_WX_OPENID", platform.getDb().getUserId());
						intent.putExtra("INTENT_WX_ACCESS_TOKEN", platform.getDb().getToken());
						intent.putExtra("contant_type", platform.getDb().getUserIcon());
						intent.putExtra("NAME", platform.getDb().getUserName());
						activity.startActivity(intent);
						activity.finish();
					}
				}
			} else {
				ApiClient.handleResult(activity, result);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			onLoginResult((RequestResult) result);
		}
	}
}
