/*
 * Sets up the helpdesk chat SDK for the app and holds the single instance through which activities
 * reach its UI provider and notifier. init must run first: only when the SDK initialises does it
 * create uiProvider, install the avatar and notification providers, and register the message
 * listener. addForegroundActivity, removeForegroundActivity, getNotifier and the listener all
 * dereference uiProvider, so they fail before that. The class can also ask the backend to create
 * an IM user for a uid, and log the chat client out.
 */
package com.garnevex.chop.helpdesk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.Notifier;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.easeui.util.UserUtil;
import com.hyphenate.helpdesk.util.Log;

import app.chop.helper.SessionResolver;
import app.api.ApiClient;
import http2.RequestParams;
import http2.RequestResult;
import app.session.UserSession;
import app.util.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class KfHelper {

	private static final String TAG = "KFHelper";

	private static final String APP_KEY = "";

	private static final String TEST_APP_KEY = "";

	private static final String TEST_TENANT_ID = "YOUR_TEST_TENANT_ID";

	private static final String TENANT_ID = "YOUR_TENANT_ID";

	/**
	 * Relative backend path that requestImUser turns into a full URL through ApiClient.toApiUrl.
	 */
	private static final String CREATE_IM_USER_PATH = "/CCW/malluser/createNewIMUserSingle.do";

	private UIProvider uiProvider;
	private ChatClient.ConnectionListener connectionListener;
	/**
	 * Created eagerly at class load; getInstance only returns this object.
	 */
	public static KfHelper INSTANCE = new KfHelper();

	private KfHelper() {
	}

	public static synchronized KfHelper getInstance() {
		return INSTANCE;
	}

	protected ChatManager.MessageListener messageListener = null;

	public void init(Context context) {

		ChatClient.Options options = new ChatClient.Options();
		/*
		 * 根据项目的不同环境进行配置
		 */
		if ("api.host.example".equals("api.host.example")) {
			// 线上环境配置
			options.setAppkey(APP_KEY);
			options.setTenantId(TENANT_ID);

		} else {
			// UAT 测试环境配置
			options.setAppkey(TEST_APP_KEY);
			options.setTenantId(TEST_TENANT_ID);

		}

		options.setMipushConfig("", "");

		// If SDK initialisation reports failure, no providers or listeners are installed and
		// uiProvider stays null.
		if (ChatClient.getInstance().init(context, options)) {

			ChatClient.getInstance().setDebugMode(false);

			uiProvider = UIProvider.getInstance();
			uiProvider.init(context);

			setupProviders(context);
			initListeners();

		}
	}

	public void setupProviders(final Context appContext) {
		UIProvider.getInstance().setUserProfileProvider(new UIProvider.UserProfileProvider() {
			@Override
			public void setNickAndAvatar(Context context, Message message, ImageView userAvatarView) {
				// Incoming messages show the agent's nickname and avatar. Outgoing ones clear the
				// background and load the current session user's icon.
				if (message.direct() == Message.Direct.RECEIVE) {
					UserUtil.setAgentNickAndAvatar(context, message, userAvatarView);
				} else {
					userAvatarView.setBackgroundColor(0x0);

					// 发送方显示当前登录用户的头像
					ImageLoader.load(context, userAvatarView,
							UserSession.getCurrentUser(SessionResolver.getSession(context)).getIconUrl());
				}
			}
		});

		getNotifier().setNotificationInfoProvider(new Notifier.NotificationInfoProvider() {

			@Override
			public String getTitle(Message message) {
				return null;
			}

			@Override
			public int getSmallIcon(Message message) {
				return 0;
			}

			@Override
			public String getDisplayedText(Message message) {
				// 设置状态栏的消息提示，可以根据message的类型做相应提示
				String ticker = CommonUtils.getMessageDigest(message, appContext);
				if (message.getType() == Message.Type.TXT) {
					ticker = ticker.replaceAll("", "");
				}
				return message.getFrom() + ": " + ticker;
			}

			@Override
			public String getLatestText(Message message, int fromUsersNum, int messageNum) {
				return null;
			}

			@Override
			public Intent getLaunchIntent(Message message) {
				// 点击通知时打开客服会话界面
				Intent intent = new IntentBuilder(appContext).setTargetClass(CcwKfActivity.class)
						.setServiceIMNumber(message.getFrom()).setShowUserNick(true).build();
				return intent;
			}
		});
	}

	private void initListeners() {
		// 设置消息监听,接收消息在这里执行
		registerMessageListener();
	}

	/*
	 * 收到消息在这里进行处理
	 */
	protected void registerMessageListener() {
		messageListener = new ChatManager.MessageListener() {

			@Override
			public void onMessage(List<Message> messages) {
				for (Message message : messages) {
					Log.d(TAG, "onMessageReceived id : " + message.getMsgId());

					// 程序在前台时播放提示音并震动
					if (uiProvider.hasForegroundActivies()) {
						getNotifier().viberateAndPlayTone(message);
					}
				}
			}

			@Override
			public void onCmdMessage(List<Message> cmdMessages) {
				// Command messages are only logged; their action triggers nothing.
				for (Message message : cmdMessages) {
					Log.d(TAG, "收到透传消息");
					// 获取消息body
					EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
					final String action = cmdMsgBody.action();// 获取自定义action

					Log.d(TAG, String.format("透传消息: action:%s,message:%s", action, message.toString()));
				}
			}

			@Override
			public void onMessageSent() {
			}

			@Override
			public void onMessageStatusUpdate() {
			}

		};

		// 注册消息监听，得到消息之后进行处理。 register message listener.
		ChatClient.getInstance().getChat().addMessageListener(messageListener);
	}

	public String getEventName(Message message) {
		// Walks weichat, then event, then eventName in the message attributes. It returns null if
		// any level is missing or the JSON cannot be read.
		try {

			JSONObject ext = message.getJSONObjectAttribute("weichat");
			if (ext != null && ext.has("event")) {
				JSONObject event = ext.getJSONObject("event");
				if (event != null && event.has("eventName")) {

					return event.getString("eventName");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void addForegroundActivity(Activity activity) {
		uiProvider.pushActivity(activity);
	}

	public void removeForegroundActivity(Activity activity) {
		uiProvider.popActivity(activity);
	}

	public Notifier getNotifier() {
		return uiProvider.getNotifier();
	}

	public RequestResult requestImUser(Context context, String uid) {
		RequestResult requestResult = null;
		try {
			// Posts {"uid": uid} as a JSON body. Returns null for a null uid or on any exception,
			// and otherwise returns whatever executeRequest produced.
			if (uid != null) {
				String url = ApiClient.toApiUrl(CREATE_IM_USER_PATH);
				JSONObject json = new JSONObject();
				json.put("uid", uid);
				RequestParams requestParams = new RequestParams(url);
				requestParams.setJsonBody(json);

				requestResult = ApiClient.executeRequest(context, requestParams, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return requestResult;
	}

	public void logout() {
		// Logs out only when a previous login exists. The callback ignores the outcome.
		if (ChatClient.getInstance().isLoggedInBefore()) {
			ChatClient.getInstance().logout(false, new CallBackImpl());
		}
	}

	/**
	 * Every callback method is empty, so logout success, errors and progress are all discarded.
	 */
	private class CallBackImpl implements Callback {

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError(int code, String error) {
		}

		@Override
		public void onProgress(int progress, String status) {
		}
	}

}
