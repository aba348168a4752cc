/*
 * Sends SMS verification codes, checks whether a phone number is registered, and registers or
 * re-binds a user, reporting back through ResultCallback. Code sending and registration run as
 * DialogAsyncTask subclasses that hold the activity weakly. The registration check is an RxJava
 * request on the io scheduler whose answer arrives on the main thread. A successful registration
 * or re-bind logs the user into UserSession before the callback fires. Certain server error codes
 * during code sending offer to move the user to RegisterActivity in the other mode.
 */
package com.garnevex.chop.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garnevex.chop.R;
import com.garnevex.chop.model.User;

import app.api.ApiClient;
import app.api.UserApi;
import app.chop.helper.SessionResolver;
import app.session.PreferenceStore;
import app.session.UserSession;
import app.task.DialogAsyncTask;
import app.util.ActivityIntents;
import app.util.DialogHelper;
import app.util2.ToastUtil;
import app.thread.ThreadPools;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import http2.RequestResult;

import java.lang.ref.WeakReference;

/**
 * 验证码发送，注册登录
 */
class UserAuthHelper {
	/**
	 * Builds the tasks and serves as the context for the registration check; it is held strongly
	 * for the helper's lifetime.
	 */
	private Activity activity;

	/**
	 * Each operation uses one overload: the registration check uses the Boolean one,
	 * submitUserAuth the type one, and sendVerifyCode the type-and-result one.
	 */
	public interface ResultCallback {

		void onResult(Boolean registered);

		/**
		 * 注册登录回调
		 * 
		 * @param type
		 */
		void onResult(String type);

		/**
		 * 发送验证码回调
		 * 
		 * @param type
		 * @param result
		 */
		void onResult(String type, boolean result);
	}

	public UserAuthHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 发送验证码
	 * 
	 * @param type
	 */
	public void sendVerifyCode(String number, String type, ResultCallback callback) {
		// From HONEYCOMB on, AsyncTask.execute runs tasks one at a time, so the shared ThreadPools
		// executor is used there instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new SendCodeTask(activity, number, type, callback)
					.executeOnExecutor(ThreadPools.getExecutor(), new Void[0]);
		else
			new SendCodeTask(activity, number, type, callback).execute();
	}

	/**
	 * 注册登录
	 * 
	 * @param number
	 * @param type
	 * @param callback
	 * @param nickeName4SafeInfo
	 *            注册用户昵称
	 * @param passwrd4SafeInfo
	 *            安全信息设置密码
	 */
	public void submitUserAuth(String number, String tel, String verifyCode,
			String nickname, String type, ResultCallback callback,
			String device_id, String devicetoken,
			String nickeName4SafeInfo, String passwrd4SafeInfo) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new RegisterLoginTask(activity, number, tel, verifyCode, nickname, type,
					callback, device_id, devicetoken, nickeName4SafeInfo,
					passwrd4SafeInfo).executeOnExecutor(ThreadPools.getExecutor(), new Void[0]);
		else
			new RegisterLoginTask(activity, number, tel, verifyCode, nickname, type,
					callback, device_id, devicetoken, nickeName4SafeInfo,
					passwrd4SafeInfo).execute();
	}

	/**
	 * 查询手机号是否已注册
	 * 
	 * @param phoneNumber
	 */
	public void checkPhoneRegistered(final String phoneNumber,
			final ResultCallback callback) {
		Observable.create(new Observable.OnSubscribe<RequestResult>() {

			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				subscriber.onNext(UserApi.checkUsername(activity, phoneNumber));
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<RequestResult>() {

					@Override
					public void call(RequestResult result) {
						// Data is expected to be an Integer: 0 reports unregistered, 1 reports
						// registered, any other value reports nothing, and a failed cast is caught
						// and only printed.
						if (result != null && result.isSuccess()) {
							try {
								int hasRegisted = (Integer) result.getData();
								if (hasRegisted == 0) {
									callback.onResult(false);
								} else if (hasRegisted == 1) {
									callback.onResult(true);
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
						} else {
							ApiClient.handleResult(activity, result);
						}

					}
				});
	}

	/**
	 * 发送验证码异步任务
	 */
	private static class SendCodeTask extends DialogAsyncTask {
		/**
		 * Held weakly so a pending request does not keep a finished activity alive; once cleared,
		 * the request returns null and all result handling is skipped.
		 */
		private final WeakReference<Activity> activityRef;
		private final String number;
		private final String type;
		private final ResultCallback callback;

		public SendCodeTask(Activity activity, String number, String type,
				ResultCallback callback) {
			super(activity);
			this.activityRef = new WeakReference<Activity>(activity);
			this.number = number;
			this.type = type;
			this.callback = callback;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return requestCode((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onCodeResult((RequestResult) result);
		}

		protected RequestResult requestCode(Void... params) {
			Activity activity = activityRef.get();

			if (activity == null)
				return null;
			RequestResult result = null;
			result = UserApi.sendSmsCodeWithReason(activity, number, type);
			return result;
		}

		protected void onCodeResult(RequestResult result) {
			// The base post-execute handling runs first, even when the activity is gone and the
			// rest is skipped.
			super.onPostExecute(result);
			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (result != null) {
				// Success reports true; a failure reports false, and then the error code decides
				// which message or redirect follows.
				if (result != null && result.isSuccess()) {
					notifyCallback(type, true);
				} else {
					notifyCallback(type, false);
					int errorCode = result.getErrorNo();
					// Error -431 on a "renew" request shows user_isnt_existed and, on OK, opens
					// RegisterActivity in "register" mode with the same number and finishes this
					// screen; with other types it falls back to the generic retry message.
					if (errorCode == -431) {
						if (type.equals("renew")) {
							DialogHelper mDialogHelper = new DialogHelper(
									activity);
							mDialogHelper
									.setOkListener(new DialogHelper.DialogButtonListener() {

										@Override
										public void onAction(Context context,
												View v) {
											Intent intent = new Intent(
													activity,
													RegisterActivity.class);
											intent.putExtra(
													"contant_type",
													"register");
											intent.putExtra(
													"constant_number",
													number);
											activity.startActivity(intent);
											activity.finish();
										}
									});
							mDialogHelper.showMessage(activity
									.getString(R.string.user_isnt_existed));

						} else {
							ApiClient.handleResultWithFallback(activity,
									result, R.string.get_verificationcode_later);
						}
					} else if (errorCode == -430) {
						// Error -430 mirrors the branch above: on a "register" request it shows
						// user_is_existed and, on OK, switches to "renew" mode with the same
						// number.
						if (type.equals("register")) {
							DialogHelper mDialogHelper = new DialogHelper(
									activity);
							mDialogHelper
									.setOkListener(new DialogHelper.DialogButtonListener() {

										@Override
										public void onAction(Context context,
												View v) {
											Intent intent = new Intent(
													activity,
													RegisterActivity.class);
											intent.putExtra(
													"contant_type",
													"renew");
											intent.putExtra(
													"constant_number",
													number);
											activity.startActivity(intent);
											activity.finish();
										}
									});

							mDialogHelper.showMessage(activity
									.getString(R.string.user_is_existed));

						} else {
							ApiClient.handleResultWithFallback(activity,
									result, R.string.get_verificationcode_later);
						}
					} else {
						notifyCallback(type, false);
						ApiClient.handleResultWithFallback(activity, result,
								R.string.get_verificationcode_later);
					}
				}
			} else {
				// A null result from UserApi goes to the same fallback handling with
				// get_verificationcode_later.
				ApiClient.handleResultWithFallback(activity, result,
						R.string.get_verificationcode_later);
			}
		}

		/**
		 * Wraps the callback so an exception it throws is printed and does not stop the error
		 * handling that follows.
		 */
		public void notifyCallback(String type, Boolean result) {
			// 保证callback产生的异常不会被抛出
			try {
				callback.onResult(type, result.booleanValue());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 注册异步任务
	 */
	private static class RegisterLoginTask extends DialogAsyncTask {
		private final WeakReference<Activity> activityRef;
		private final String number;
		private final String username;
		private final String verifyCode;
		private final String nickname;
		private final String type;
		private final ResultCallback callback;
		/**
		 * Holds the device_id passed to submitUserAuth and is sent in that position to
		 * UserApi.setPassword.
		 */
		private final String claim;
		private final String devicetoken;
		private final String nickeName4SafeInfo;
		private final String passwrd4SafeInfo;

		public RegisterLoginTask(Activity activity, String number,
				String username, String verifyCode, String nickname,
				String type, ResultCallback callback, String claim,
				String devicetoken, String nickeName4SafeInfo,
				String passwrd4SafeInfo) {
			super(activity);
			this.activityRef = new WeakReference<Activity>(activity);
			this.number = number;
			this.username = username;
			this.verifyCode = verifyCode;
			this.nickname = nickname;
			this.type = type;
			this.callback = callback;
			this.claim = claim;
			this.devicetoken = devicetoken;
			this.nickeName4SafeInfo = nickeName4SafeInfo;
			this.passwrd4SafeInfo = passwrd4SafeInfo;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return performAuth((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onAuthResult((RequestResult) result);
		}

		/**
		 * Runs on the worker thread and may make a second request; whatever it returns decides
		 * what onAuthResult shows.
		 */
		protected RequestResult performAuth(
				Void... params) {
			Activity activity = activityRef.get();
			if (activity == null)
				return null;
			RequestResult result = null;
			result = UserApi.setPassword(activity, number,
					username, verifyCode, nickname, type, claim,
					devicetoken);

			if (result != null && result.isSuccess()) {
				PreferenceStore ps = SessionResolver
						.getSession(activity);
				User user = null;
				user = (User) result.getData();
				// A successful response without a User returns null, so onAuthResult shows the
				// type-based fallback message.
				if (user == null) {
					return null;
				}
				// 设置telnumber字段
				user.setTelNumber(username);
				//注册
				if (type.equals("register")) {
					//完善信息的密码和昵称重新赋值
					if(!TextUtils.isEmpty(nickeName4SafeInfo))
						user.setIntroduction(nickeName4SafeInfo);
					if (!TextUtils.isEmpty(passwrd4SafeInfo))
						user.setRemark(passwrd4SafeInfo);

					// The user goes to setWxUserInfo only when both safe-info values are
					// non-empty, otherwise null is stored; each non-empty value has already
					// overwritten introduction or remark.
					if (!TextUtils.isEmpty(nickeName4SafeInfo)
							&& !TextUtils.isEmpty(passwrd4SafeInfo))
						// 完善信息的密码和昵称存在editor中
						ps.setWxUserInfo(activity, user);
					else
						ps.setWxUserInfo(activity, null);
					//登录
					UserSession.login(activity, ps, user);
				} else {
					// Any type other than "register" re-binds a number: if the stored user already
					// has this number, that user keeps its data and only takes the new auth token.
					User oldUser = UserSession.getCurrentUser(ps);
					if (oldUser != null
							&& oldUser.getTelNumber().equals(username)) {
						//保持原来的telnumber
						oldUser.setAuthToken(user.getAuthToken());
						UserSession.login(activity, ps, oldUser);
						return result;
					}

					// 换绑的uid与登录uid不同
					RequestResult res2 = UserApi.getUserInfoById(activity,
							user.getUid());
					// Otherwise the profile is fetched by the returned uid and logged in with the
					// new token; a failed fetch returns res2, so its text is shown instead of the
					// first result's.
					if (null != res2 && res2.isSuccess()) {
						User userInfo2 = (User) res2.getData();
						userInfo2.setAuthToken(user.getAuthToken());
						UserSession.login(activity, ps, userInfo2);
					} else {
						return res2;
					}
				}
			}

			return result;
		}

		protected void onAuthResult(RequestResult result) {
			super.onPostExecute(result);
			Activity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Success opens SelectUserTypeActivity for registrations only and then reports the
			// type; an exception from either step is caught and printed.
			if (result != null && result.isSuccess()) {
				try {
					User user = (User) result.getData();
					
					if (type.equals("register")) {
						ActivityIntents.startActivityWithParcelableNoResult(
								activity, SelectUserTypeActivity.class, user);
					}
					callback.onResult(type);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				// Server text is shown when present; otherwise the message depends on type,
				// register_later for "register" and findpwd_later for any other.
				if (result != null && result.getText() != null) {
					ToastUtil.showText(activity, result.getText());
				} else {
					if (type.equals("register"))
						ToastUtil.showTextRes(activity, R.string.register_later);
					else
						ToastUtil.showTextRes(activity, R.string.findpwd_later);
				}
			}
		}
	}
}
