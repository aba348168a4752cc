/*
 * Opens the ShareSDK one-key share dialog and reports the results. showShareDialog fills
 * OnekeyShare with the title, text, URLs, image and site name, and replaces the text with title
 * plus URL on Sina Weibo. When a filter is given, a completed or failed share maps the platform
 * name to a number through recordShareResult and saveShareRecord, then posts the filter to MallApi
 * on an io thread.
 */
package com.garnevex.chop.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.garnevex.chop.R;
import com.garnevex.chop.model.ChopSearchFilter;
import com.mob.tools.utils.UIHandler;

import app.api.ApiClient;
import app.api.MallApi;
import app.util2.ToastUtil;
import http2.RequestResult;

import rx.Subscriber;

import java.util.HashMap;

public class ShareUtils {
	public static final String DEFAULT_LOGO_URL = ApiClient.toImageUrl("/images/logo/ccw/share/share_logo.png");

	public static void showShareDialog(final Context context, final String title, final String text, final String url, final String imgUrl, final ChopSearchFilter filter) {
		final OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
				if (platform.getName().equals(sina.getName())) {
					oks.setPlatform(sina.getName());
					setShareText(paramsToShare, title, text, url);
				}
			}
		});
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				if (filter != null) {
					recordShareResult(context, platform, filter, 2);
				}
				ToastUtil.showToast(context, R.string.share_failed);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				// The success toast goes through UIHandler.sendMessage with a callback, while
				// onError and onCancel show their toasts directly.
				UIHandler.sendMessage(new Message(), new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {
						ToastUtil.showToast(context, R.string.share_success);
						return false;
					}
				});
				if (filter!=null) {
					recordShareResult(context, platform, filter, 1);
				}
				
			}

			@Override
			public void onCancel(Platform platform, int action) {
				ToastUtil.showToast(context, R.string.share_cancel);
			}

		});
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(text);
		// imageUrl是图片的网络路径
		if(TextUtils.isEmpty(imgUrl)){
			// A null or empty image URL falls back to the fixed share logo that
			// ApiClient.toImageUrl builds when the class loads.
			oks.setImageUrl(DEFAULT_LOGO_URL);
		}else{
			oks.setImageUrl(imgUrl);
		}
		oks.setUrl(url);
		// comment是我对这条分享的评论
		oks.setComment(text);
		// site是分享此内容的网站名称
		oks.setSite(context.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.setSilent(true);
		oks.show(context);
	}

	public static void setShareText(Platform.ShareParams paramsToShare, String title, String text, String url) {
		// The Weibo text is the title directly followed by the URL, so "Deal" and "/a" give
		// "Deal/a".
		paramsToShare.setText(title+url);
	}

	public static void setShareTitleAndText(Platform.ShareParams paramsToShare, String title, String text, String url) {
		paramsToShare.setTitle(title);
		paramsToShare.setText(text);
	}

	/**
	 * byteAmount is 1 from onComplete and 2 from onError. The platform names map QQ to 1, QZone to
	 * 2, Wechat to 3, WechatMoments to 4 and SinaWeibo to 5, and any other name records nothing.
	 */
	public static void recordShareResult(Context context, Platform platform, ChopSearchFilter filter, int byteAmount){
		String paltformName = platform.getName();
		if (paltformName != null) {
			if (paltformName.equals("QQ")) {
				saveShareRecord(context, filter, byteAmount, 1);
			}else if (paltformName.equals("QZone")) {
				saveShareRecord(context, filter, byteAmount, 2);
			}else if (paltformName.equals("SinaWeibo")) {
				saveShareRecord(context, filter, byteAmount, 5);
			}else if (paltformName.equals("Wechat")) {
				saveShareRecord(context, filter, byteAmount, 3);
			}else if (paltformName.equals("WechatMoments")) {
				saveShareRecord(context, filter, byteAmount, 4);
			}
		}
	}
	
	/**
	 * The result code goes into the filter's sort order and the platform number into its min price
	 * before upload, so the caller's filter is changed in place.
	 */
	public static void saveShareRecord(Context context, ChopSearchFilter filter, int sort, int price){
		filter.setSortOrder(sort);
		filter.setMinPrice(price);
		reportShare(context, filter);
	}

	/**
	 * MallApi.saveSharedRecord runs on the rx io scheduler, and its result is delivered to an
	 * empty action on the main thread.
	 */
	public static void reportShare(final Context context, final ChopSearchFilter filter) {
		rx.Observable.create(new rx.Observable.OnSubscribe<RequestResult>() {
			@Override
			public void call(Subscriber<? super RequestResult> subscriber) {
				subscriber.onNext(MallApi.saveSharedRecord(context, filter));// 调转转分享记录接口
			}
		}).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<RequestResult>() {
			@Override
			public void call(RequestResult result) {

			}
		});
	}
}
